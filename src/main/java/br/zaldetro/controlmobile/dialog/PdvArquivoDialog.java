/*
 * Searches PDVs by name. The search button captures the text field, runs PdvDAO.pesquisaArquivo
 * with NOME for the current user on a worker thread, and then lists the matches, or shows a
 * message when there are none. Tapping a row stores that PdvVO and closes the dialog, and the
 * caller reads it through getPdvSelecionado. The value stays null if the user cancels before
 * tapping a row. In onCreate, bindView must precede bindActions because the listeners use the view
 * fields.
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

public class PdvArquivoDialog extends Dialog {
	private final Context context;
	
	private ListView listaPdv; 
	private ImageButton btnPesquisar;
	private Button btnCancelar;
	private EditText txtNome;
	private TextView mensagem;
	
	private final UsuarioVO usuario;
	
	/**
	 * Result of the dialog. It is set only by a tap on a list row.
	 */
	private PdvVO pdvSelecionado;
	
	private final String TAG = "Control Mobile[PDV Arquivo Dialog]";
	
	private final String tituloJanela;
	
	public PdvArquivoDialog(Context context, UsuarioVO usuario) {
		super(context);
		this.context = context;
		this.usuario = usuario;
		// Fixed default title; the other constructor takes the title as given.
		this.tituloJanela = "Localizar PDV";
	}
	
	public PdvArquivoDialog(Context context, String titulo, UsuarioVO usuario) {
		super(context);
		this.context = context;
		this.tituloJanela = titulo;
		this.usuario = usuario;
	}
	
	public PdvVO getPdvSelecionado() {
		return pdvSelecionado;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdv_arquivo_dialog);
		this.setTitle(tituloJanela);
		bindView();
		bindActions();
		Log.i(TAG, "Dialog carregado");
	}
	
	private void bindActions() {
		btnPesquisar.setOnClickListener(new Pesquisar());
		btnCancelar.setOnClickListener(new Cancelar());
		listaPdv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses the item from the adapter attached by the last search. The dialog closes
				// only when that item is non-null.
				pdvSelecionado = (PdvVO) listaPdv.getItemAtPosition(position);
				if(pdvSelecionado != null) {
					dismiss();
				}
			}
		});
	}
	
	private void bindView() {
		listaPdv = (ListView) findViewById(R.id.pdv_pesquisa_list);
		btnPesquisar = (ImageButton) findViewById(R.id.pdv_pesquisa_btn_pesquisar);
		btnCancelar = (Button) findViewById(R.id.pdv_pesquisa_btn_cancelar);
		txtNome = (EditText) findViewById(R.id.pdv_pesquisa_txt_nome_pdv);
		mensagem = (TextView) findViewById(R.id.pdv_pesquisa_msg);
	}
	
	private class Pesquisar implements View.OnClickListener {
		/**
		 * Search text shared between the task's UI-thread step and its background step. There is
		 * one field per listener instance, and each click overwrites it.
		 */
		private String valorPesquisa;
		
		@Override
		public void onClick(View v) {
			new AsyncTask<Void, Void, Void>() {
				private ProgressDialog progressBar;
				private List<PdvVO> pdvs;
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					
					progressBar = new ProgressDialog(context);
		            progressBar.setIndeterminate(true);
		            progressBar.setCancelable(false);
		            progressBar.setMessage("Pesquisando PDV(s)...");
		            progressBar.show();
		            
					// Captured on the UI thread before doInBackground starts, so the background
					// step only reads this string.
					valorPesquisa = txtNome.getText().toString();
				}

				@Override
				protected Void doInBackground(Void... params) {
					PdvDAO dao = new PdvDAO(context);
					PdvDAO.TipoPesquisa tipo = PdvDAO.TipoPesquisa.NOME;	
					// The whole UsuarioVO is passed, not just a company id as in the city search.
					pdvs = dao.pesquisaArquivo(usuario, valorPesquisa, tipo);
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					progressBar.dismiss();
					
					PdvAdapter adapter = new PdvAdapter(context);
					adapter.setLista(pdvs);
					// Set to true only when the company's getOrigemNomePdv equals "R". The
					// comparison is case-sensitive, so "r" gives false.
					adapter.setMostraRazaoSocial(usuario.getEmpresa().getOrigemNomePdv().equals("R"));
					
					// An empty result shows the message and hides the list. A non-empty result
					// attaches the new adapter and hides the message.
					if(pdvs.size() > 0) {
						listaPdv.setAdapter(adapter);
						listaPdv.setVisibility(View.VISIBLE);
						mensagem.setVisibility(View.GONE);
					} else {
						mensagem.setText("Nenhum PDV foi encotrado para a pesquisa.");
						mensagem.setVisibility(View.VISIBLE);
						listaPdv.setVisibility(View.GONE);
					}
				}
			}.execute();			
		}
	}
	
	/**
	 * Closes without touching pdvSelecionado.
	 */
	private class Cancelar implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	}
}
