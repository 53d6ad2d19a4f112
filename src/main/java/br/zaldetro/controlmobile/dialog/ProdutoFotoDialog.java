/*
 * Builds a single-choice list of the products linked to a visit and lets the user confirm one with
 * OK. onCreate inflates the layout, then bindView looks each visit product up in the local product
 * table and fills the list. bindActions then wires the button, which reads the checked row, stores
 * it in produtoSelecionado and dismisses.
 */
package br.zaldetro.controlmobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.adapter.ProdutoAdapter;
import br.zaldetro.controlmobile.dao.ProdutoDAO;
import br.zaldetro.controlmobile.dao.VisitaProdutoDAO;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.ProdutoVO;
import br.zaldetro.controlmobile.vos.VisitaProdutoVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user to pick one of the visit's products; OK closes the dialog with the tapped one, which
 * the caller reads with getProdutoSelecionado.
 */
public class ProdutoFotoDialog extends Dialog {

	private final String TAG = "Control Mobile[Produto Visita Dialog]";
	
	private final Context context;
	private final String tituloJanela;
	private final VisitaVO visita;
	
	/**
	 * Null until OK is pressed with a row checked.
	 */
	private ProdutoVO produtoSelecionado;	
	private ListView listaProdutos;
	private Button btnConfirmar;
	
	/**
	 * Only stores its arguments; the database reads wait for onCreate, which runs when the dialog
	 * is first shown.
	 */
	public ProdutoFotoDialog(Context context, String tituloJanela, VisitaVO visita) {
		super(context);
		this.context      = context;
		this.tituloJanela = tituloJanela;
		this.visita   = visita;
	}
	
	public ProdutoVO getProdutoSelecionado() {
		return produtoSelecionado;
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.produto_montagem_dialog);
		setTitle(tituloJanela);
		// bindView has to run first, because bindActions uses the list and button fields it fills.
		bindView();
		bindActions();
		
		Log.i(TAG, "Dialog carregado");
	}
	
	private void bindView(){
		listaProdutos = (ListView) findViewById (R.id.produto_montagem_dialog_list);
		btnConfirmar  = (Button)   findViewById (R.id.produto_montagem_dialog_list_btn_ok);

		// Os produtos da visita, como estao cadastrados na base local, ou como vieram com a visita.
		List<ProdutoVO> produtos = new ArrayList<>();
		ProdutoDAO produtoDAO = new ProdutoDAO(context);
		// Visit products are fetched by the visit's remote id and each product by its remote id,
		// so the list keeps the visit's product order.
		for (VisitaProdutoVO visitaProduto : new VisitaProdutoDAO(context).buscaProdutosVisita(visita.getIdVisitaRemoto())) {
			ProdutoVO produto = produtoDAO.buscarPorIdRemoto(visitaProduto.getIdProduto());
			// A product missing locally still appears, as a new ProdutoVO given the id and name
			// from the visit record.
			if (produto == null) {
				produto = new ProdutoVO();
				produto.setIdProduto(visitaProduto.getIdProduto());
				produto.setNome(visitaProduto.getNome());
			}
			produtos.add(produto);
		}
		ProdutoAdapter adapter = new ProdutoAdapter(context);
		adapter.setLista(produtos);
		listaProdutos.setAdapter(adapter);
		// Single choice mode makes a tap check the row, which getCheckedItemPosition reads on OK.
		listaProdutos.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}
	
	private void bindActions(){
		btnConfirmar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing checked the position is ListView.INVALID_POSITION (-1), for which
				// getItemAtPosition returns null.
				ProdutoVO pdv = (ProdutoVO) listaProdutos.getItemAtPosition(listaProdutos.getCheckedItemPosition());
				
				// With no tapped item, the earlier choice is kept and the dialog stays open.
				if (pdv != null) {
					produtoSelecionado = pdv;	
					dismiss();
				}
			}
		});
	}
	
}
