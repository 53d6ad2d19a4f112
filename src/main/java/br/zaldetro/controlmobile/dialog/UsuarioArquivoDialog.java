/*
 * Lets the user search points of sale by name and pick one from the results. Pressing search
 * starts an AsyncTask that shows a blocking progress dialog and reads the typed name on the UI
 * thread. It queries PdvDAO in the background, then on the UI thread shows either the results list
 * or a not-found message. Tapping a result stores it in pdvSelecionado and closes; cancel closes
 * without a choice.
 */
package br.zaldetro.controlmobile.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.adapter.PdvAdapter;
import br.zaldetro.controlmobile.dao.PdvDAO;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.PdvVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import java.util.List;

public class UsuarioArquivoDialog extends Dialog {
	
	private final String TAG = "Control Mobile[PDV Arquivo Dialog]";
	
	private final Context context;
	private final String tituloJanela;
	private final UsuarioVO usuario;
	
	/**
	 * Null until a result is tapped; cancel leaves it as is.
	 */
	private PdvVO pdvSelecionado;	
	private ListView listaPdv;
	private EditText txtNome;
	private ImageButton btnPesquisar;
	private Button btnCancelar;
	private TextView mensagem;
	
	public UsuarioArquivoDialog(Context context, UsuarioVO u) {
		super(context);
		this.context      = context;
		this.usuario      = u;
		// Uses the pesquisar_cidade_dialog string as the window title.
		this.tituloJanela = context.getText(R.string.pesquisar_cidade_dialog).toString();
	}
	
	public UsuarioArquivoDialog(Context context, String tituloJanela, UsuarioVO u) {
		super(context);
		this.context      = context;
		this.tituloJanela = tituloJanela;
		this.usuario      = u;
	}
	
	public PdvVO getPdvSelecionado() {
		return pdvSelecionado;
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pdv_arquivo_dialog);
		setTitle(tituloJanela);
		bindView();
		bindActions();
		
		Log.i(TAG, "Dialog carregado");
	}

	private void bindActions(){
		btnPesquisar.setOnClickListener(new Pesquisar());
		btnCancelar.setOnClickListener(new Cancelar());
		listaPdv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pdvSelecionado = (PdvVO) listaPdv.getItemAtPosition(position);
				
				// A null item keeps the dialog open and also clears any earlier choice, since the
				// field was just assigned.
				if (pdvSelecionado != null) {
					dismiss();
				}
			}
		});
	}
	
	private void bindView(){
		listaPdv      = (ListView)     findViewById(R.id.pdv_pesquisa_list);
		btnPesquisar  = (ImageButton)  findViewById(R.id.pdv_pesquisa_btn_pesquisar);
		btnCancelar   = (Button)       findViewById(R.id.pdv_pesquisa_btn_cancelar);
		txtNome       = (EditText)     findViewById(R.id.pdv_pesquisa_txt_nome_pdv);
		mensagem      = (TextView)     findViewById(R.id.pdv_pesquisa_msg);
	}
	
	private class Cancelar implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			dismiss();
		}
	}
	
	private class Pesquisar implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			new AsyncTask<Void, Void, Void>(){
				// Task fields carry state from onPreExecute through doInBackground to
				// onPostExecute.
				private ProgressDialog progressBar;
				private List<PdvVO>    pdvs;
				private String valorPesquisa;
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					progressBar = new ProgressDialog(context);
					progressBar.setIndeterminate(true);
					// Not cancelable, so the user cannot dismiss it while the query runs.
					progressBar.setCancelable(false);
					progressBar.setMessage("Pesquisando PDV(s)...");
					progressBar.show();
					
					// The text is read here on the UI thread, because doInBackground runs on a
					// worker thread where views must not be accessed.
					valorPesquisa = txtNome.getText().toString();
				}
				
				@Override
				protected Void doInBackground(Void... params) {
					PdvDAO pdvDAO = new PdvDAO(context);
					// Searches by name for this user; the result is kept in the field for
					// onPostExecute to read.
					pdvs          = pdvDAO.pesquisaArquivo(usuario,valorPesquisa, PdvDAO.TipoPesquisa.NOME);
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					progressBar.dismiss();
					PdvAdapter adapter = new PdvAdapter(context);
					adapter.setLista(pdvs);
					
					// With no results the message replaces the list; any earlier adapter stays on
					// the list but is hidden.
					if (pdvs.size() > 0) {
						listaPdv.setAdapter(adapter);
						listaPdv.setVisibility(View.VISIBLE);
						mensagem.setVisibility(View.GONE);
					}else{
						mensagem.setText("Nenhum PDV foi encotrado para a pesquisa.");
						mensagem.setVisibility(View.VISIBLE);
						listaPdv.setVisibility(View.GONE);
					}
				}
			}.execute();
			
		}
	}
}
