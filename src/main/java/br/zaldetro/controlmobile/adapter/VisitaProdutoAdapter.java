/*
 * Shows a list of VisitaProdutoVO entries, given at construction, as rows of product name and
 * quantity. Rows are recycled through a ViewHolder tag.
 */
package br.zaldetro.controlmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.vos.VisitaProdutoVO;

import java.util.List;

public class VisitaProdutoAdapter extends BaseAdapter {
	/**
	 * Final and set only in the constructor; there is no setter, so showing another list takes a
	 * new adapter.
	 */
	private final List<VisitaProdutoVO> lista;

	private final LayoutInflater mInflater;
	private Context context;

	public VisitaProdutoAdapter(Context context, List<VisitaProdutoVO> lista) {
		this.context = context;
		this.lista = lista;
		this.mInflater = LayoutInflater.from(this.context);
	}// end-construtor

	@Override
	public int getCount() {
		return lista != null ? lista.size() : 0;
	}

	@Override
	public VisitaProdutoVO getItem(int posicao) {
		return lista != null ? lista.get(posicao) : null;
	}

	@Override
	public long getItemId(int posicao) {
		return posicao;
	}

	@Override
	public View getView(int posicao, View view, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();

		if (view == null) {
			view = mInflater.inflate(R.layout.adapter_visita_produto, null);

			holder.descricaoProduto    = (TextView) view.findViewById(R.id.adapter_produto_descricao);
			holder.quantidade          = (TextView) view.findViewById(R.id.adapter_produto_quantidade);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		VisitaProdutoVO item = getItem(posicao);
		holder.descricaoProduto.setText(item.getNome());
		// %02d pads to at least two digits, with a space on each side, so 5 prints " 05 " and 124
		// prints " 124 "; getQuantidade must return an integral number.
		holder.quantidade.setText(String.format(" %02d ", item.getQuantidade()));
		
		return view;
	}

	public List<VisitaProdutoVO> getLista() {
		return lista;
	}

	static class ViewHolder {
		
		TextView descricaoProduto = null;
		TextView quantidade       = null;
	}
}// end-class
