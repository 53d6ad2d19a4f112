/*
 * Shows a city search dialog for the given user. The search button reads the name field and the UF
 * spinner, then runs CidadeDAO.pesquisaArquivo for the user's company on a worker thread and fills
 * the list with the matches. Tapping a row stores that CidadeVO and closes the dialog. The caller
 * then reads it through getCidadeSelecionada, which stays null if the user cancels without tapping
 * a row.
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
import android.widget.Spinner;
import android.widget.TextView;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.adapter.CidadeAdater;
import br.zaldetro.controlmobile.dao.CidadeDAO;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.CidadeVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import java.util.List;

public class CidadeArquivoDialog extends Dialog {
	private final Context context;
	
	private ListView listaCidades; 
	private ImageButton btnPesquisar;
	private Button btnCancelar;
	private EditText txtNomeCidade;
	private Spinner spUf;
	private TextView mensagem;
	
	private final UsuarioVO usuario;
	
	/**
	 * Result of the dialog. It is set only by a tap on a list row and is read by the caller after
	 * dismissal.
	 */
	private CidadeVO cidadeSelecionada;
	
	private final String TAG = "Control Mobile[Cidade Arquivo Dialog]";
	
	private final String tituloJanela;
	
	/**
	 * The title comes from the pesquisar_cidade_dialog string resource; the other constructor
	 * takes the title as given.
	 */
	public CidadeArquivoDialog(Context context, UsuarioVO usuario) {
		super(context);
		this.context = context;
		this.usuario = usuario;
		this.tituloJanela = context.getText(R.string.pesquisar_cidade_dialog).toString();
	}
	
	public CidadeArquivoDialog(Context context, String titulo, UsuarioVO usuario) {
		super(context);
		this.context = context;
		this.tituloJanela = titulo;
		this.usuario = usuario;
	}
	
	public CidadeVO getCidadeSelecionada() {
		return cidadeSelecionada;
	}
	
	/**
	 * bindView runs before bindActions because the listeners are attached to the view fields that
	 * bindView fills. Both run after setContentView, so findViewById can resolve the layout's ids.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cidade_arquivo_dialog);
		this.setTitle(tituloJanela);
		bindView();
		bindActions();
		Log.i(TAG, "Dialog carregado");
	}
	
	private void bindActions() {
		btnPesquisar.setOnClickListener(new Pesquisar());
		btnCancelar.setOnClickListener(new Cancelar());
		listaCidades.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Takes the row from whatever adapter the last search attached. The dialog closes
				// only when that item is non-null.
				cidadeSelecionada = (CidadeVO) listaCidades.getItemAtPosition(position);
				if(cidadeSelecionada != null) {
					dismiss();
				}
			}
		});
	}
	
	private void bindView() {
		listaCidades = (ListView) findViewById(R.id.cidade_pesquisa_list);
		btnPesquisar = (ImageButton) findViewById(R.id.cidade_pesquisa_btn_pesquisar);
		btnCancelar = (Button) findViewById(R.id.cidade_pesquisa_btn_cancelar);
		txtNomeCidade = (EditText) findViewById(R.id.cidade_pesquisa_txt_nome_cidade);
		mensagem = (TextView) findViewById(R.id.cidade_pesquisa_msg);
		spUf = (Spinner) findViewById(R.id.cidade_pesquisa_sp_uf);
	}
	
	private class Pesquisar implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each click starts a new AsyncTask. onPreExecute and onPostExecute run on the UI
			// thread, and doInBackground runs on a worker thread.
			new AsyncTask<Void, Void, Void>() {
				private ProgressDialog progressBar;
				private List<CidadeVO> cidades;
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();

					progressBar = new ProgressDialog(context);
		            progressBar.setIndeterminate(true);
		            // The progress dialog cannot be cancelled by the user. It is closed only in
		            // onPostExecute.
		            progressBar.setCancelable(false);
		            progressBar.setMessage("Pesquisando cidade(s)...");
		            progressBar.show();
				}

				@Override
				protected Void doInBackground(Void... params) {
					CidadeDAO dao = new CidadeDAO(context);
					CidadeDAO.TipoPesquisa tipo = CidadeDAO.TipoPesquisa.NOME_E_UF;	
					// The NOME_E_UF search gets the name and the UF joined by a semicolon. For
					// example, "Campinas" with "SP" selected gives "Campinas;SP", and an empty
					// name gives ";SP".
					String pesquisa = txtNomeCidade.getText().toString() + ";" + spUf.getSelectedItem().toString();
					
					cidades = dao.pesquisaArquivo(usuario.getIdEmpresa(), pesquisa, tipo);
					
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					progressBar.dismiss();
					
					CidadeAdater adapter = new CidadeAdater(context);
					adapter.setLista(cidades);
					
					// A non-empty result replaces the list adapter and hides the message. An empty
					// result shows the message and hides the list, without detaching the adapter
					// of an earlier search.
					if(cidades.size() > 0) {
						listaCidades.setAdapter(adapter);
						listaCidades.setVisibility(View.VISIBLE);
						mensagem.setVisibility(View.GONE);
					} else {
						mensagem.setText("Nenhuma cidade foi encotrada para a pesquisa.");
						mensagem.setVisibility(View.VISIBLE);
						listaCidades.setVisibility(View.GONE);
					}
				}
			}.execute();			
		}

	}
	
	/**
	 * Closes without changing cidadeSelecionada, so the caller sees null unless a row was tapped
	 * earlier.
	 */
	private class Cancelar implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	}
}
