/*
 * Searches products by name. The search button captures the text field, calls
 * ProdutoService.localizarProduto with NOME for the current user on a worker thread, and then
 * lists the matches, or shows a message when there are none. Tapping a row stores that ProdutoVO
 * and closes the dialog, and the caller reads it through getProdutoSelecionado. The value stays
 * null if the dialog is cancelled before any tap. In onCreate, bindView has to run before
 * bindActions, since the listeners use the bound views.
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
import br.zaldetro.controlmobile.adapter.ProdutoAdapter;
import br.zaldetro.controlmobile.services.ProdutoService;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.ProdutoVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import java.util.List;

public class ProdutoArquivoDialog extends Dialog {
	private final Context context;
	
	private ListView listaProdutos; 
	private ImageButton btnPesquisar;
	private Button btnCancelar;
	private EditText txtNome;
	private TextView mensagem;
	
	private final UsuarioVO usuario;
	
	/**
	 * Result of the dialog. It is assigned only by a tap on a list row.
	 */
	private ProdutoVO produtoSelecionado;
	
	private final String TAG = "Control Mobile[PDV Arquivo Dialog]";
	
	private final String tituloJanela;
	
	public ProdutoArquivoDialog(Context context, UsuarioVO usuario) {
		super(context);
		this.context = context;
		this.usuario = usuario;
		// Fixed default title; the other constructor takes the title as given.
		this.tituloJanela = "Localizar Produto";
	}
	
	public ProdutoArquivoDialog(Context context, String titulo, UsuarioVO usuario) {
		super(context);
		this.context = context;
		this.tituloJanela = titulo;
		this.usuario = usuario;
	}
	
	public ProdutoVO getProdutoSelecionado() {
		return produtoSelecionado;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.produto_arquivo_dialog);
		this.setTitle(tituloJanela);
		bindView();
		bindActions();
		Log.i(TAG, "Dialog carregado");
	}
	
	private void bindActions() {
		btnPesquisar.setOnClickListener(new Pesquisar());
		btnCancelar.setOnClickListener(new Cancelar());
		listaProdutos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses the item from the adapter set by the last search. The dialog closes only
				// when that item is non-null.
				produtoSelecionado = (ProdutoVO) listaProdutos.getItemAtPosition(position);
				if(produtoSelecionado != null) {
					dismiss();
				}
			}
		});
	}
	
	private void bindView() {
		listaProdutos = (ListView) findViewById(R.id.produto_pesquisa_list);
		btnPesquisar = (ImageButton) findViewById(R.id.produto_pesquisa_btn_pesquisar);
		btnCancelar = (Button) findViewById(R.id.produto_pesquisa_btn_cancelar);
		txtNome = (EditText) findViewById(R.id.produto_pesquisa_txt_nome);
		mensagem = (TextView) findViewById(R.id.produto_pesquisa_msg);
	}
	
	private class Pesquisar implements View.OnClickListener {
		/**
		 * Search text passed from the UI-thread step to the background step. Every click
		 * overwrites it.
		 */
		private String valorPesquisa;
		
		@Override
		public void onClick(View v) {
			new AsyncTask<Void, Void, Void>() {
				private ProgressDialog progressBar;
				private List<ProdutoVO> produtos;
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					
					// Read before the progress dialog is shown, still on the UI thread, so
					// doInBackground uses this captured string.
					valorPesquisa = txtNome.getText().toString();
					
					progressBar = new ProgressDialog(context);
		            progressBar.setIndeterminate(true);
		            progressBar.setCancelable(false);
		            progressBar.setMessage("Pesquisando Produtos(s)...");
		            progressBar.show();
				}

				@Override
				protected Void doInBackground(Void... params) {
					// Goes through ProdutoService rather than a DAO. The search type is always
					// NOME.
					produtos = new ProdutoService(context).localizarProduto(usuario, valorPesquisa, ProdutoService.TipoPesquisa.NOME);
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					progressBar.dismiss();
					
					ProdutoAdapter adapter = new ProdutoAdapter(context);
					adapter.setLista(produtos);
					
					// Attaches the adapter and shows the list only when at least one product came
					// back. Otherwise the message is shown and the list is hidden.
					if(produtos.size() > 0) {
						listaProdutos.setAdapter(adapter);
						listaProdutos.setVisibility(View.VISIBLE);
						mensagem.setVisibility(View.GONE);
					} else {
						mensagem.setText("Nenhum Produto foi encotrado para a pesquisa.");
						mensagem.setVisibility(View.VISIBLE);
						listaProdutos.setVisibility(View.GONE);
					}
				}
			}.execute();			
		}
	}
	
	/**
	 * Closes without changing produtoSelecionado.
	 */
	private class Cancelar implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	}

}
