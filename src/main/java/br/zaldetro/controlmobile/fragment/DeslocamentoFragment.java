/*
 * Lets the logged-in user start or finish a travel record, deciding the mode by whether a pending
 * record exists for that user. onCreateView clears the container, builds the DAOs and resolves the
 * user. onActivityCreated loads the pending record, binds the views, then fills the transport-type
 * spinner and sets the form to start or finish mode. Saving runs SalvarTask off the UI thread: it
 * validates the input and the photo cached by the camera screen, stores the record and a shared
 * flag, and returns "I", "F" or an error message. onPostExecute then alerts the user and calls
 * voltar, which after a finish also uploads records in the background.
 */
package br.zaldetro.controlmobile.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.activity.CameraActivity;
import br.zaldetro.controlmobile.dao.DeslocamentoDAO;
import br.zaldetro.controlmobile.dao.EmpresaDAO;
import br.zaldetro.controlmobile.dao.TipoTransporteDAO;
import br.zaldetro.controlmobile.services.DeslocamentoService;
import br.zaldetro.controlmobile.services.UsuarioService;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.DeslocamentoVO;
import br.zaldetro.controlmobile.vos.EmpresaVO;
import br.zaldetro.controlmobile.vos.TipoTransporteVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class DeslocamentoFragment extends Fragment {
	
	/**
	 * Also used as the fragment tag when the camera-permission rationale dialog is shown.
	 */
	public static final String TAG = DeslocamentoFragment.class.getName();
	
	/**
	 * Name of the file in the cache directory that is read as the photo. It is deleted whenever
	 * the form is bound, so each save needs a photo taken on this screen.
	 */
	private static final String IMAGE_DESLOCAMENTO = "foto.tmp";
	
	/**
	 * May arrive null or without an id; onCreateView then falls back to the logged user from
	 * GlobalUtil.
	 */
	private UsuarioVO usuario;
	private Integer containerId;
	private Fragment fragmentHome;
	
	/**
	 * Null means start mode and non-null means finish mode. When starting, SalvarTask fills this
	 * field with the newly stored record.
	 */
	private DeslocamentoVO deslocamentoPendente;
	
	private DeslocamentoDAO deslocamentoDAO;
	private TipoTransporteDAO tipoTransporteDAO;
	private EmpresaDAO empresaDAO;
	private UsuarioService usuarioService;
	
	/**
	 * Spinner positions are one ahead of this list, because position 0 holds the prompt text.
	 */
	private List<TipoTransporteVO> lTipoTransporte;
	
	private Spinner spnTipoTransporte;
	private TextView txtTicketKm;
	private EditText edtTicketKm;
	private EditText edtKmFim;
	private Button btnRegistrarFoto;
	private Button btnSalvar;
	private Button btnVoltar;
	
	private ViewGroup container;
	
	/**
	 * The user, container id and home fragment go into fields, not the bundle. The empty Bundle is
	 * attached so that getArguments() is non-null later, when the camera rotation angle is stored
	 * in it.
	 */
	public static DeslocamentoFragment newInstance(UsuarioVO usuario, Integer containerId, Fragment fragmentHome ){

		DeslocamentoFragment  deslocamentoFragment = new DeslocamentoFragment();
        final Bundle args = new Bundle();
        deslocamentoFragment.setArguments( args );
        deslocamentoFragment.setUsuario( usuario );
        deslocamentoFragment.setContainerId( containerId );
        deslocamentoFragment.setFragmentHome( fragmentHome );
        
		return deslocamentoFragment;
	}
	
	
	private void setFragmentHome(Fragment fragmentHome) {
		this.fragmentHome = fragmentHome;
	}

	private void setContainerId(Integer containerId) {
		this.containerId = containerId;
	}

	private void setUsuario(UsuarioVO usuario) {
		
		this.usuario = usuario;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceSate) {
		
		this.container = container;
		// Removes every view already in the container; inflate below passes attachToRoot false, so
		// the fragment manager adds the new view itself.
		this.container.removeAllViews();
		
		deslocamentoDAO = new DeslocamentoDAO( getActivity() );
		tipoTransporteDAO = new TipoTransporteDAO( getActivity() );
		empresaDAO = new EmpresaDAO( getActivity() );
		
		usuarioService = new UsuarioService( getActivity() );
		
		if ( usuario == null || usuario.getIdUsuario() == null ) {
			usuario = GlobalUtil.getUsuarioLogado(inflater.getContext());
		}
		
		return inflater.inflate( R.layout.fragment_deslocamento, container, false );
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Must run before binding the actions, since the pending record decides the mode; needs
		// usuario resolved by onCreateView.
		deslocamentoPendente = deslocamentoDAO.buscaDeslocamentoPendente(usuario.getIdUsuario());
		
		// Views are looked up first because bindActionMensagemDetalhes uses these fields.
		bindViewMensagensDetalhes();
		bindActionMensagemDetalhes();
	}

	private void bindActionMensagemDetalhes() {
		
		EmpresaVO empresa = empresaDAO.buscarEmpresaPorId( usuario.getIdEmpresa() );
		
		lTipoTransporte = tipoTransporteDAO.consultarTipoTransporte(empresa);
		// One slot longer than the list; with 3 types the array has 4 entries, the prompt at 0 and
		// type i at i+1.
		String[] arrTipoTransporte = new String[lTipoTransporte.size() + 1];
		arrTipoTransporte[0] = getString(R.string.spn_selecione_tipo_transporte);
		
		for (int i = 0, tamanho = lTipoTransporte.size(); i < tamanho; i++) {
			arrTipoTransporte[i+1] = lTipoTransporte.get(i).getNome();
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arrTipoTransporte);  
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        spnTipoTransporte.setAdapter( adapter );
        spnTipoTransporte.setOnItemSelectedListener( new TipoTransporteItemSelectedListener() );
        
		String momento = "";
		
        if (deslocamentoPendente != null) {
            spnTipoTransporte.setEnabled(false);
            // Selects the type whose id matches the pending record; a match at list index 2
            // selects spinner position 3.
            for (int i = 0, tamanho = lTipoTransporte.size(); i < tamanho; i++) {
                if (lTipoTransporte.get(i).getIdTipoTransporte().compareTo(deslocamentoPendente.getIdTipoTransporte()) == 0) {
                    spnTipoTransporte.setSelection(i + 1);
                    break;
                }
            }
            
            // Disabled before its text is set, so the selection listener, which clears the field
            // only while it is enabled, keeps the restored value.
            edtTicketKm.setEnabled(false);
            TipoTransporteVO tipoTransporte = lTipoTransporte.get(spnTipoTransporte.getSelectedItemPosition() - 1);
            // Ticket types show the stored ticket value; other types show the start km in the same
            // field.
            if(tipoTransporte.getTicket().compareTo(true) == 0){
                edtTicketKm.setText(String.valueOf(deslocamentoPendente.getValor()));
            } else {
                edtTicketKm.setText(String.valueOf(deslocamentoPendente.getKmInicio()));
            }
            
            btnSalvar.setText(getString(R.string.deslocamento_acao, "Finalizar"));
            momento = "fim";
        } else {
            edtKmFim.setEnabled(false);
            btnSalvar.setText(getString(R.string.deslocamento_acao, "Iniciar"));
            momento = "início";
        }

        TextView txtTitulo = (TextView) getView().findViewById(R.id.txt_deslocamento_titulo);
        txtTitulo.setText(getString(R.string.deslocamento_titulo, momento));

        btnRegistrarFoto.setOnClickListener(new RegistrarFotoClickListener());
        btnSalvar.setOnClickListener(new SalvarClickListener());
        btnVoltar.setOnClickListener(new VoltarClickListener());

        // Any photo left from an earlier visit is removed; a missing file is fine, as the result
        // of delete is ignored.
        File imagePath = new File( getActivity().getCacheDir(), IMAGE_DESLOCAMENTO );
        imagePath.delete();
	}

	private void bindViewMensagensDetalhes() {
		// Relies on getView(), so it can only run once onCreateView has returned the inflated
		// layout.
		spnTipoTransporte = (Spinner) getView().findViewById( R.id.spn_tipo_transporte );
		txtTicketKm = ( TextView ) getView().findViewById( R.id.txt_ticket_km );
		edtTicketKm = ( EditText ) getView().findViewById( R.id.edt_ticket_km );
		edtKmFim = ( EditText ) getView().findViewById( R.id.edt_km_fim );

		btnRegistrarFoto = (Button) getView().findViewById( R.id.btn_deslocamento_registrar_foto );
		btnSalvar = ( Button ) getView().findViewById( R.id.btn_deslocamento_salvar );
		btnVoltar = ( Button ) getView().findViewById( R.id.btn_deslocamento_voltar );
	}

	@Override
    public void onSaveInstanceState(Bundle savedInstanceState){
       // A fixed entry is added before the superclass saves its state; the empty commit that
       // follows allows state loss, and any exception it throws is ignored.
       savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
       super.onSaveInstanceState(savedInstanceState);
       try{
            getFragmentManager().beginTransaction().commitAllowingStateLoss();
       }
       catch(Exception e){
       		// faz nada ...
       }
    }
	
	/**
	 * Replaces the container content with the home fragment and adds the change to the back stack.
	 * Only a finished record passes true to start the upload.
	 */
	public void voltar(Boolean executarTransmissao){

        try {

            // If the transaction throws IllegalStateException it is printed and swallowed, and the
            // upload below is never started.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.addToBackStack( null );
            ft.replace( containerId, fragmentHome, null ).commit();

            if(executarTransmissao) {
                new AsyncTask<Void, Void, Void>() {
                        
                        @Override
                        protected Void doInBackground( Void... params ) {

                            // Runs only while connected. For companies with IMEI blocking, the
                            // server key is compared with the locally computed hash; a mismatch
                            // sends the user home and skips the upload, and a null server key
                            // counts as no mismatch.
                            if ( GlobalUtil.estaConectado( getActivity() ) ) {
                                // Confere a chave de liberacao do aparelho com a do servidor
                                if ( usuario.getEmpresa().isComBloqueioImei() ) {
                                    String hashImeiAppServidor = usuarioService.buscaChaveUnicaServidor( usuario.getIdUsuario() );
                                    String hashImeiApp = GlobalUtil.hashLiberacao( usuario, getActivity() );

                                    if(hashImeiAppServidor != null) {
                                        if (!hashImeiAppServidor.equals(hashImeiApp)) {
                                            GlobalUtil.voltarHome(getFragmentManager(), usuario, containerId);
                                            return null;
                                        }
                                    }
                                }
                                DeslocamentoService deslocamentoService = new DeslocamentoService(getActivity(), usuario);
                                // Asks the service to run only its "enviar_deslocamento" step.
                                deslocamentoService.processarDeslocamento(Arrays.asList("enviar_deslocamento"), getActivity());
                            }
                            
                            return null;
                        }   
                    }.execute();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
	}




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result code equal to CameraActivity.CAMERA counts as a photo; the request code is
        // not checked. The angle defaults to 0 and is kept in the arguments for SalvarTask.
        if (resultCode == CameraActivity.CAMERA) {
            int anguloRotacao = data.getIntExtra( "anguloRotacao", 0 );
            getArguments().putInt( "anguloRotacao", anguloRotacao );

            File imagePath = new File( getActivity().getCacheDir(), IMAGE_DESLOCAMENTO );
            String absolutePath = imagePath.getAbsolutePath();
            Bitmap bitmap  = BitmapFactory.decodeFile( absolutePath );
            ImageView imageView = (ImageView) getView().findViewById( R.id.deslocamento_img );
            imageView.setImageBitmap( bitmap );

        }
        // Re-enabled on every result, undoing the disable done before the camera was launched.
        btnRegistrarFoto.setEnabled( true );
    }

    /**
     * The result string follows a contract: "I" means started, "F" means finished, and any other
     * value is a message to show.
     */
    private class SalvarTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            // Position 0 is the prompt, so no type has been chosen yet.
            if ( spnTipoTransporte.getSelectedItemPosition() == 0 ) {
                return "Por favor, selecione o tipo de transporte";
            }
            TipoTransporteVO tipoTransporte = lTipoTransporte.get( spnTipoTransporte.getSelectedItemPosition() - 1);

            // Ticket values must be present, parse as a float and be at most 10. For example "8"
            // passes, while "12.5" and "8,5" (which fails to parse) both get the incorrect-value
            // message.
            if(tipoTransporte.getTicket()) {
                if(edtTicketKm.length() == 0) {
                    return "Por favor, informe o valor do ticket";
                } else {
                    try {
                        if(Float.valueOf(edtTicketKm.getText().toString()) > 10)
                            return "O valor do ticket esta incorreto";
                    } catch (NumberFormatException e) {
                        return "O valor do ticket esta incorreto";
                    }
                }
            } else {
                // In finish mode this field holds the start km from the pending record, and the
                // end km must be larger. With a start of 1200, an end of 1200 is rejected and 1250
                // passes.
                if ( edtTicketKm.length() == 0 ) {
                    return "Por favor, informe o km início";

                } else if ( deslocamentoPendente != null && edtKmFim.length( ) == 0 ) {
                    return "Por favor, informe o km fim";

                } else if (deslocamentoPendente != null && Integer.parseInt(edtKmFim.getText().toString()) <=  Integer.parseInt(edtTicketKm.getText().toString())){
                    return "O km fim dever ser maior do que o km início";

                }
            }

            // Any failure to read the cached photo is logged and leaves the data null, which the
            // check below turns into a message.
            byte[] dadosFoto = null;
            try {
                File imagePath = new File( getActivity().getCacheDir(), IMAGE_DESLOCAMENTO );
                dadosFoto = GlobalUtil.pathToImageByteArray(imagePath.getPath());
            } catch ( Exception e ) {
                Log.e(getTag(), String.valueOf(e.getMessage()));
                e.printStackTrace();
            }

            if(dadosFoto == null || dadosFoto.length == 0) {
                // For ticket types, a pending record with no start photo returns an empty message,
                // and otherwise the ticket-photo message. Km types always get the km-photo
                // message.
                return tipoTransporte.getTicket() ? deslocamentoPendente != null &&  deslocamentoPendente.getFotoInicio() == null ? "" : "Por favor, tire a foto do ticket" : "Por favor, tire a foto do km";
            }

            // Yields -1 when no camera result has stored an angle in the arguments.
            int anguloRotacao = getArguments().getInt( "anguloRotacao", -1 );

            // Start: builds a new record with company, user, type, value or start km, photo and
            // start angle, stores it, and sets the per-company active flag to true.
            if ( deslocamentoPendente == null ) {
                deslocamentoPendente = new DeslocamentoVO();
                deslocamentoPendente.setIdEmpresa( usuario.getEmpresa().getIdEmpresa() );
                deslocamentoPendente.setIdPromotor(usuario.getIdUsuario().intValue());

                deslocamentoPendente.setIdTipoTransporte( tipoTransporte.getIdTipoTransporte() );;
                if(tipoTransporte.getTicket()){
                    deslocamentoPendente.setValor(Float.valueOf(edtTicketKm.getText().toString()));
                }else {
                    deslocamentoPendente.setKmInicio( Integer.valueOf( edtTicketKm.getText().toString() ) );
                }

                deslocamentoPendente.setDadosFoto( dadosFoto );
                deslocamentoPendente.setAnguloRotacaoInicio(anguloRotacao);

                deslocamentoDAO.cadastrar(deslocamentoPendente);

                GlobalUtil.setSharedValue(getActivity(), ControlMobileApplication.PREFERENCES_NAME, "CM_DESLOCAMENTO_ATIVO" + usuario.getIdEmpresa(), true);

                return "I";
            } else {

                // Ticket types hide the end-km field, so the end km is set only when it was typed.
                if( edtKmFim.length() > 0 ){
                    deslocamentoPendente.setKmFim( Integer.valueOf( edtKmFim.getText().toString() ) );
                }

                // The finish photo replaces the photo data on the same record, which is then
                // stored again through cadastrar. The active flag goes back to false.
                deslocamentoPendente.setDadosFoto(dadosFoto);
                deslocamentoPendente.setAnguloRotacaoFim(anguloRotacao);

                deslocamentoDAO.cadastrar( deslocamentoPendente );

                GlobalUtil.setSharedValue(getActivity(), ControlMobileApplication.PREFERENCES_NAME, "CM_DESLOCAMENTO_ATIVO" + usuario.getIdEmpresa(), false);

                return "F";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Start returns home without upload and finish returns with upload. Any other result
            // is shown, and the save button is enabled again.
            if (result.equals("I") || result.equals("F")) {
                
                if (result.equals("I")) {
                    GlobalUtil.alerta(getActivity(), getActivity(), true, "Deslocamento iniciado com sucesso", Toast.LENGTH_LONG);
                    voltar(false);
                } else if (result.equals("F")) {
                    GlobalUtil.alerta(getActivity(), getActivity(), true, "Deslocamento finalizado com sucesso", Toast.LENGTH_LONG);
                    voltar(true);
                }
            }
            else {
                
                GlobalUtil.alerta(getActivity(), getActivity(), null, result, Toast.LENGTH_LONG);
                btnSalvar.setEnabled(true);
            }
        }
    }
	
	/**
	 * Switches the first field between ticket value and start km, and shows or hides the end-km
	 * row, to match the chosen type.
	 */
	private class TipoTransporteItemSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View view, int position,
				long id) {
			
			// Cleared only while editable, so a restored pending value survives when the spinner
			// fires for the preset selection.
			if ( edtTicketKm.isEnabled( ) ) {
				edtTicketKm.setText( "" );
			}
			
			LinearLayout lltKmFim = ( LinearLayout ) getView().findViewById( R.id.llt_km_fim );
			
			// Ticket types accept decimals and hide the end km; km types accept integers, take
			// focus and show the end km. The prompt position hides all three.
			if ( position > 0 ) {
				TipoTransporteVO tipoTransporte = lTipoTransporte.get( position - 1 );
				
				if ( tipoTransporte.getTicket() ) {
					txtTicketKm.setText( R.string.txt_ticket );
					edtTicketKm.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL );
					lltKmFim.setVisibility( View.GONE );
				}
				else {
					txtTicketKm.setText( R.string.txt_km_inicio );
					edtTicketKm.setInputType( InputType.TYPE_CLASS_NUMBER );
					edtTicketKm.requestFocus();
					lltKmFim.setVisibility( View.VISIBLE );
				}
				
				txtTicketKm.setVisibility( View.VISIBLE );
				edtTicketKm.setVisibility( View.VISIBLE );
			}
			else {
				txtTicketKm.setVisibility( View.GONE );
				edtTicketKm.setVisibility( View.GONE );
				lltKmFim.setVisibility( View.GONE );
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			// nao faz nada
		}
	}
	
	private class SalvarClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            // Disabled so repeated taps cannot start a second task; only a validation failure
            // enables it again.
            btnSalvar.setEnabled(false);
            SalvarTask salvarTask = new SalvarTask();
            salvarTask.execute();
        }

    }
	
	private class RegistrarFotoClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			// On Android M and later without camera permission, the app shows the rationale dialog
			// or requests the permission with code 1. Either way it returns without opening the
			// camera, so the user must tap again.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
	            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
	                new CameraActivity.ConfirmationDialog().show(getActivity().getFragmentManager(), DeslocamentoFragment.TAG);
	            } else {
	                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 1);
	            }
	            return;
	        }
			// The camera opens only after a type is chosen and the first field is filled.
			if ( spnTipoTransporte.getSelectedItemPosition() < 1 ) {
				return;
			}

            if(edtTicketKm.getText().toString().equals("")){

                TipoTransporteVO tipoTransporte = lTipoTransporte.get( spnTipoTransporte.getSelectedItemPosition() - 1);
                String mensagemAlerta = tipoTransporte.getTicket() ? "Informe o valor do Ticket!" : "Informe o KM inicial!";
                GlobalUtil.alerta(getActivity(), getActivity(), null, mensagemAlerta, Toast.LENGTH_LONG);

                return;
            }

            btnRegistrarFoto.setEnabled( false );

            // The camera screen is started with request code FOTO; onActivityResult decides by
            // result code alone.
            startActivityForResult(new Intent( getActivity( ), CameraActivity.class ), CameraActivity.FOTO );
		}
	}
	
	private class VoltarClickListener implements OnClickListener {

		@Override
		public void onClick( View v ) {
			// Plain return to the home fragment, with no upload.
			voltar(false);
		}
		
	}
}
