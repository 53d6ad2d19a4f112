/*
 * Lists products with their name and internal code, hiding the code and its label for products
 * without an id. setLista takes a copy of the given list, and rows are drawn from that copy.
 */
package br.zaldetro.controlmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.vos.ProdutoVO;

import java.util.ArrayList;
import java.util.List;

public class ProdutoAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	
	private List<ProdutoVO> lista = null;
	
	public ProdutoAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return (lista != null ? lista.size() : 0);
	}

	@Override
	public ProdutoVO getItem(int position) {
		return (lista != null ? lista.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_produto, null);
			
			holder = new ViewHolder();
			holder.txtNome = (TextView) convertView.findViewById(R.id.adapter_produto_nome);
			holder.txtCodInterno = (TextView) convertView.findViewById(R.id.adapter_produto_cod);
			holder.lblCod = (TextView) convertView.findViewById(R.id.adapter_produto_lbl_cod);
			
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		
		final ProdutoVO p = getItem(position);

		holder.txtNome.setText(p.getNome());
		holder.txtCodInterno.setText(p.getCodigoInterno());

		// Both branches are needed because a recycled row keeps the visibility of the product
		// shown before; a row first drawn for a product with a null id and then reused for one
		// with an id must be made visible again.
		if (p.getIdProduto() == null) {
			holder.txtCodInterno.setVisibility(View.GONE);
			holder.lblCod.setVisibility(View.GONE);
		} else {
			holder.txtCodInterno.setVisibility(View.VISIBLE);
			holder.lblCod.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	public List<ProdutoVO> getLista() {
		return lista;
	}
	
	/**
	 * The copy means later changes to the caller's list don't reach the adapter until setLista is
	 * called again; a null argument throws NullPointerException from addAll.
	 */
	public void setLista(List<ProdutoVO> lista) {
		
		List<ProdutoVO> novaLista = new ArrayList<>();
		novaLista.addAll(lista);
		
		this.lista = novaLista;
	}

	static class ViewHolder {

		TextView txtNome;
		TextView txtCodInterno;
		TextView lblCod;
	}
}
