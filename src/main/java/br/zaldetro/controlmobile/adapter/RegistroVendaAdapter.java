/*
 * Shows RegistroVendaVO sales records, supplied through setLista, one row each with internal code,
 * product name, sale date, quantity and value. getView reuses recycled rows through a ViewHolder
 * tag and writes every field on each call. It falls back to fixed text when a date, quantity or
 * value is missing or not positive.
 */
package br.zaldetro.controlmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.vos.RegistroVendaVO;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class RegistroVendaAdapter extends BaseAdapter {
	/**
	 * Stays null until setLista is called, and getCount reports zero rows until then.
	 */
	private List<RegistroVendaVO> lista          = null;
	private LayoutInflater        mInflater      = null;
	
	public RegistroVendaAdapter(Context context) { 
		mInflater    = LayoutInflater.from(context);
	}//end-construtor

	@Override
	public int getCount() { 
		return lista != null 
				? lista.size() 
				: 0; 
	}
	

	@Override
	public RegistroVendaVO getItem(int posicao) { return lista != null ? lista.get(posicao) : null; }

	@Override
	public long getItemId(int posicao) { return posicao; }

	@Override
	public View getView(int posicao, View view, ViewGroup parent) {
		View             tempView   = view;
		ViewHolder       holder     = null;
		SimpleDateFormat formatoData = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		
		if(tempView == null) {
			tempView   = mInflater.inflate(R.layout.adapter_registro_venda, null);
			holder     = new ViewHolder();
			
			holder.txtCodInterno   = (TextView) tempView.findViewById(R.id.adapter_registro_venda_cod_interno);
			holder.txtQuantidade   = (TextView) tempView.findViewById(R.id.adapter_registro_venda_quantidade);
			holder.txtValor        = (TextView) tempView.findViewById(R.id.adapter_registro_venda_valor);
			holder.txtNome         = (TextView) tempView.findViewById(R.id.adapter_registro_venda_produto);
	
			
			holder.txtDataRegistro = (TextView) tempView.findViewById(R.id.adapter_registro_venda_data);
			tempView.setTag(holder);
		} else {
			holder = (ViewHolder) tempView.getTag();
		}
		
		RegistroVendaVO item = getItem(posicao);
		holder.txtCodInterno.setText(item.getCodInterno());
		holder.txtNome.setText(item.getNomeProduto());
		// Both branches write the field, so a recycled row never keeps the previous record's date.
		if(item.getDataVenda() != null) {
			holder.txtDataRegistro.setText(formatoData.format(item.getDataVenda()));
		} else {
			holder.txtDataRegistro.setText("");
		}

		// A null, zero or negative quantity shows "00"; a quantity of 3 shows "3", with no
		// padding.
		if(item.getQuantidade() != null && item.getQuantidade() > 0) {
			holder.txtQuantidade.setText(""+item.getQuantidade());
		} else {
			holder.txtQuantidade.setText("00");
		}

		// Positive values use the default locale's currency format; null or non-positive ones show
		// the fixed text "0,00", with no currency symbol.
		if(item.getValor() != null && item.getValor() > 0) {
			NumberFormat formatoMoeda = NumberFormat.getCurrencyInstance();
			holder.txtValor.setText(formatoMoeda.format(item.getValor()));
		} else {
			holder.txtValor.setText("0,00");
		}
		
		return tempView;
	}

	public List<RegistroVendaVO> getLista() {
		return lista;
	}

	/**
	 * Swaps the backing list without notifying the view; notifyDataSetChanged must be called for
	 * the list to redraw.
	 */
	public void setLista(List<RegistroVendaVO> lista) {
		this.lista = lista;
	}

	static class ViewHolder {
		TextView txtCodInterno     = null;
		TextView txtNome           = null;
		TextView txtQuantidade     = null;
		TextView txtValor          = null;
		TextView txtDataRegistro   = null;
	}
}//end-class
