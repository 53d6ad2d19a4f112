package br.zaldetro.controlmobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.ProdutoVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

/**
 * Asks the user to pick a product; the caller reads the choice with getProdutoSelecionado.
 */
public class ProdutoFotoDialog extends Dialog {

	private final String TAG = "Control Mobile[Produto Visita Dialog]";
	
	private final Context context;
	private final String tituloJanela;
	private final VisitaVO visita;
	
	private ProdutoVO produtoSelecionado;	
	private ListView listaProdutos;
	private Button btnConfirmar;
	
	public ProdutoFotoDialog(Context context, String tituloJanela, VisitaVO visita) {
		super(context);
		this.context      = context;
		this.tituloJanela = tituloJanela;
		this.visita   = visita;
	}
	
	/**
	 * Null until a confirm click finds a selected list item.
	 */
	public ProdutoVO getProdutoSelecionado() {
		return produtoSelecionado;
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before bindView, or findViewById finds no views; bindActions
		// needs the views bindView stores.
		setContentView(R.layout.produto_montagem_dialog);
		setTitle(tituloJanela);
		bindView();
		bindActions();
		
		Log.i(TAG, "Dialog carregado");
	}
	
	private void bindView(){
		listaProdutos = (ListView) findViewById (R.id.produto_montagem_dialog_list);
		btnConfirmar  = (Button)   findViewById (R.id.produto_montagem_dialog_list_btn_ok);
	}
	
	private void bindActions(){
		btnConfirmar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProdutoVO pdv = (ProdutoVO) listaProdutos.getSelectedItem();
				
				// With no selected item, the earlier choice is kept and the dialog stays open.
				if (pdv != null) {
					produtoSelecionado = pdv;	
				}
			}
		});
	}
	
}
