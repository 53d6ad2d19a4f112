/*
 * Lists TipoTransporteVO entries by name, reusing the event row layout adapter_evento. Rows are
 * recycled through a ViewHolder tag, and the layout's icon view is hidden on every row.
 */
package br.zaldetro.controlmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.vos.TipoTransporteVO;

import java.util.List;

public class TipoTransporteAdapter extends BaseAdapter {
	/**
	 * Set by the constructor or by setLista; a null list gives zero rows.
	 */
	private List<TipoTransporteVO> lista          = null;
	private LayoutInflater         mInflater      = null;

	public TipoTransporteAdapter(Context context, List<TipoTransporteVO> lista) { 
		mInflater    = LayoutInflater.from(context);
		this.lista   = lista;
	}//end-construtor

	@Override
	public int getCount() { 
		return lista != null ? lista.size() : 0; 
	}

	@Override
	public TipoTransporteVO getItem(int posicao) { return lista != null ? lista.get(posicao) : null; }

	@Override
	public long getItemId(int posicao) { return posicao; }

	@Override
	public View getView(int posicao, View view, ViewGroup parent) {
		View             tempView   = view;
		ViewHolder       holder     = null;
		
		if(tempView == null) {
			tempView   = mInflater.inflate(R.layout.adapter_evento, null);

			holder = new ViewHolder();	
			
			holder.txtNomeEvento     = (TextView) tempView.findViewById(R.id.adapter_evento_nome);
			// Looked up only so that getView can hide it.
			holder.imgSomenteVisita  = (ImageView) tempView.findViewById(R.id.adapter_evento_somente_em_visita);
			
			tempView.setTag(holder);
		} else {
			holder = (ViewHolder) tempView.getTag();
		}
		
		
		TipoTransporteVO item = getItem(posicao);
		holder.txtNomeEvento.setText(item.getNome());
		// Set on every bind, so a recycled view never shows the icon.
		holder.imgSomenteVisita.setVisibility(View.GONE);

		return tempView;
	}

	public List<TipoTransporteVO> getLista() {
		return lista;
	}

	/**
	 * Does not notify the view; call notifyDataSetChanged after swapping the list.
	 */
	public void setLista(List<TipoTransporteVO> lista) {
		this.lista = lista;
	}

	static class ViewHolder {
		TextView txtNomeEvento    = null;
		ImageView imgSomenteVisita = null;
	}

}//end-class
