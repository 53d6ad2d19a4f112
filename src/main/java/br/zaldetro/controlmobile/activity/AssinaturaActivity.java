/*
 * Screen for capturing a signature for a document, with an optional line showing the visit ID.
 * onCreate installs an ErrorAssistente as the default uncaught-exception handler, reads the
 * "documento" and "dadosExtras" extras, loads the logged-in user from shared preferences when none
 * was set, and then calls bindView and bindActions in that order. bindView inflates a fresh
 * drawing area into the container, and bindActions wires the buttons. Saving renders the whole
 * container to a bitmap, stores it through GlobalUtil.salvaImagem and returns the stored path to
 * the caller. The recipient-data dialog reads and writes the visit's signature record through
 * VisitaDAO.
 */
package br.zaldetro.controlmobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.dao.VisitaDAO;
import br.zaldetro.controlmobile.utils.ErrorAssistente;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaAssinaturaVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AssinaturaActivity extends Activity{
	
	public   final static String TAG              		  = AssinaturaActivity.class.getName(); 
	/**
	 * Result code passed to setResult on save, together with the "assinatura" extra holding the
	 * saved image path.
	 */
	public static final int ASSINATURA_SALVA			  = 95 ;
	private UsuarioVO usuarioLogado;
	private Button salvar, limpar, voltar, dados;
	private LinearLayout localAssinatura;
	private View viewAssinatura;
	private TextView areaExtra;
	private String dadosExtras, documento;
	private Integer containerId;
	private ErrorAssistente errorAssistente;
	private Thread.UncaughtExceptionHandler handlerAnterior;
	
	/**
     * @param  UsuarioVO
     * @return AssinaturaActivity
     */
	
    public static AssinaturaActivity newInstance( UsuarioVO UsuarioVO, Integer containerId )
    {
            // Sets the user and container on the instance it builds, before any onCreate; onCreate
            // loads the user from preferences only when none was set here.
            AssinaturaActivity frApp = new AssinaturaActivity();       
            frApp.setContainerId( containerId );
            frApp.setUsuario( UsuarioVO );
            return frApp;
    }
    
//------------------------------------------------------------------------------------------------
    
    /**
     * Define o usuário.
     * @param UsuarioVO
     */
     private void setUsuario( UsuarioVO UsuarioVO ){
    	 usuarioLogado = UsuarioVO;
    }
//------------------------------------------------------------------------------------------------
    
    /**
     * Define o id do container.
     * @param containerId
     */
     private void setContainerId( Integer containerId ){
    	 this.containerId = containerId;
   }
    
//------------------------------------------------------------------------------------------------
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assinatura);
		
		// The handler installed at this moment is passed to ErrorAssistente and restored in
		// onDestroy.
		handlerAnterior = Thread.getDefaultUncaughtExceptionHandler();
		// The previous handler is kept so that onDestroy can put it back.
		errorAssistente = new ErrorAssistente(this, handlerAnterior, false);
		Thread.setDefaultUncaughtExceptionHandler(errorAssistente);
		
		// Without any extras both values become empty strings. If extras exist but a key is
		// missing, getString gives null, and the image name at save becomes "null_assinatura".
		Bundle  extras = getIntent().getExtras();
		if (extras != null) {
			documento = extras.getString("documento");
			dadosExtras = extras.getString("dadosExtras");
		}else{
			documento = "";
			dadosExtras = "";
		}
			
		// If the preference is absent, jsonUsuario is null and Gson returns null. The user then
		// stays null, which the dialog's Salvar button checks before writing.
		if(usuarioLogado == null) {
			final String prefsKey = ControlMobileApplication.USUARIO_LOGADO;
			final String jsonUsuario;
			jsonUsuario = GlobalUtil.getSharedString(this, ControlMobileApplication.PREFERENCES_NAME, prefsKey, null);
			
			//Trata data
			final GsonBuilder builder = new GsonBuilder();
			// Dates in the stored user JSON are parsed with this pattern.
			builder.setDateFormat("yyyy-MM-dd hh:mm:ss");
			
			//Monta Usuário logado
			final Gson gson = builder.create();
			usuarioLogado = gson.fromJson(jsonUsuario, UsuarioVO.class);
		}
		
		

		
		bindView();
		bindActions();
		
	}
	
	@Override
	protected void onDestroy() {
		// Restores the earlier handler only while ours is still installed, so a handler set later
		// by other code is not replaced.
		if (Thread.getDefaultUncaughtExceptionHandler() == errorAssistente) {
			Thread.setDefaultUncaughtExceptionHandler(handlerAnterior);
		}
		super.onDestroy();
	}
	
	//------------------------------------------------------------------------------------------------
	
	/**
	 * Método responsavel por cadastrar os objetos em memoria para uso na tela.
	 */
	public void bindView() {
		limpar 			 = (Button) findViewById ( R.id.btn_limpar_assinatura );
		salvar 			 = (Button) findViewById ( R.id.btn_salvar_assinatura );
		voltar 			 = (Button) findViewById ( R.id.btn_voltar_assinatura );
		dados 			 = (Button) findViewById ( R.id.btn_dados_assinatura );
		localAssinatura  = (LinearLayout) findViewById( R.id.local_assinatura );
	
		LayoutInflater layoutInflater = LayoutInflater.from( this ); 
		// Inflated with no parent and attached to the container just below. Each call to bindView
		// gives a new, empty drawing view.
		viewAssinatura = layoutInflater.inflate( R.layout.area_assinatura, null );
		areaExtra =  (TextView) viewAssinatura.findViewById( R.id.area_assinatura_extras );
		
		localAssinatura.addView( viewAssinatura );
		
		MainDrawingView desenharView = (MainDrawingView) viewAssinatura.findViewById( R.id.assinatura_desenhada );
		
		// The visit line is shown only when both strings are non-null and non-empty; otherwise it
		// is removed from the layout, so it takes no space in the saved image.
		if(documento != null && dadosExtras != null && !documento.isEmpty() && !dadosExtras.isEmpty()) {
			areaExtra.setText(GlobalUtil.fromHtml("<strong>ID Visita:</strong> " + dadosExtras));
		}else{
			areaExtra.setVisibility(View.GONE);
		}
		
		// Save starts disabled on every bind; the drawing view gets a reference to this button
		// through setBtnSalvar.
		salvar.setEnabled(false);
		
		AttributeSet attrs = desenharView.getAttrs();
		
		MainDrawingView men = new MainDrawingView(getApplicationContext(), salvar, attrs);
		men.setBtnSalvar(salvar);
		
		desenharView.setBtnSalvar( salvar );
		
	}
	
//------------------------------------------------------------------------------------------------

	public void bindActions() {

		limpar.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
			
				// Clearing throws away the drawn view and rebinds a new one. bindActions need not
				// run again, because the buttons belong to the activity layout and keep their
				// listeners.
				localAssinatura.removeAllViews();
				bindView();
				Log.i("assinatura", "LIMPAR ASSINATURA"); 
				
			}
		});
		
		salvar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				
				//Trata data
				final GsonBuilder builder = new GsonBuilder();
				builder.setDateFormat("yyyy-MM-dd hh:mm:ss");
				final Gson gson = builder.create();		
			
				// The image is taken from the whole container, so the visible visit-ID text is
				// part of the saved signature.
				Bitmap bitmap = getBitmapFromView(localAssinatura);
				// For documento "123" the file is named "123_assinatura"; the path returned by
				// salvaImagem goes back to the caller.
				String destino = GlobalUtil.salvaImagem(AssinaturaActivity.this, documento+"_assinatura", bitmap);
				Intent i = new Intent();
				i.putExtra("assinatura", destino);
				setResult(ASSINATURA_SALVA, i);
				finish();
			}
		});
		
		dados.setOnClickListener( new View.OnClickListener() {			
			@Override
			public void onClick( View arg0 ) { 
				
				View view = getLayoutInflater().inflate(R.layout.dialog_dados_assinatura, null);
				
				final TextView txtNomeRecebedor		= (TextView) view.findViewById( R.id.txt_nome_recebedor ) ;
				final TextView txtDocRecebedor		= (TextView) view.findViewById( R.id.txt_recebedor_documento ) ;
				final TextView txtObservacao		= (TextView) view.findViewById( R.id.txt_observacao ) ;
				
				
				// The DAO is built per click; an existing signature record for the user fills the
				// three fields so it can be edited.
				final VisitaDAO dao = new VisitaDAO(AssinaturaActivity.this, usuarioLogado);
				
				VisitaAssinaturaVO assinaturaVO = dao.buscaDadosAssinatura(usuarioLogado);
				if(assinaturaVO != null) {
					
					txtNomeRecebedor.setText(assinaturaVO.getNome());
					txtDocRecebedor.setText(assinaturaVO.getDocumento());
					txtObservacao.setText(assinaturaVO.getObservacao());
				}
				
				
				AlertDialog.Builder builder = new AlertDialog.Builder( AssinaturaActivity.this );
				
				builder.setView( view );
				
				AlertDialog dialog;
				
				builder.setNegativeButton("Fechar", new DialogInterface.OnClickListener(){
				    public void onClick(DialogInterface dialog, int id){
				    	dialog.dismiss();
				    }
				}).setPositiveButton("Salvar", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each save writes a new record marked as not synchronized, with counter 0
						// and receberQA set to true.
						VisitaAssinaturaVO assinaturaVO = new VisitaAssinaturaVO();
						assinaturaVO.setNome(txtNomeRecebedor.getText().toString());
						assinaturaVO.setDocumento(txtDocRecebedor.getText().toString());
						assinaturaVO.setObservacao(txtObservacao.getText().toString());
						assinaturaVO.setReceberQA(true);
						assinaturaVO.setContador( 0 );
						assinaturaVO.setSincronizado(false);
						
						// With no logged-in user, nothing is written and the dialog is closed.
						if (usuarioLogado == null) {
							dialog.dismiss();
							return;
						}
						dao.salvarDadosAssinatura(assinaturaVO, usuarioLogado.getIdUsuario());
						}
					
				});
				
				dialog = builder.create();
				dialog.show();
				
			}
		});
		voltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	//------------------------------------------------------------------------------------------------
  
	/**
	 * Gerar Imagem da View como Bitmap.
	 */
	
	public static Bitmap getBitmapFromView( View view )
	{
	    // Uses the measured size, so the view must already be measured; a zero width or height
	    // makes createBitmap throw. At ARGB_8888 a 600x300 view needs 600*300*4 = 720,000 bytes.
	    Bitmap returnedBitmap = Bitmap.createBitmap( view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888 );
	    Canvas canvas = new Canvas( returnedBitmap);
	    
	    // Lays the view out at the origin so it draws starting at the bitmap's top-left corner.
	    view.layout( 0, 0, view.getMeasuredWidth(), view.getMeasuredHeight() );
	    view.draw( canvas );
	    
	    return returnedBitmap;
	    
	}
}
