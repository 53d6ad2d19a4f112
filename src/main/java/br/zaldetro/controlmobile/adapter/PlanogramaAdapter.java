/*
 * Lists planograms as two-line rows, a plain title over a description parsed as HTML, reusing the
 * row layout whose ids carry the empresa names.
 */
package br.zaldetro.controlmobile.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.vos.PlanogramaVO;

import java.util.List;

public class PlanogramaAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	
	private List<PlanogramaVO> lista = null;
	
	public PlanogramaAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return (lista != null ? lista.size() : 0);
	}

	@Override
	public PlanogramaVO getItem(int position) {
		return (lista != null ? lista.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the planogram id, narrowed to int and then widened to long.
		return this.lista.get(position).getIdPlanograma().intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_empresa, null);
			
			holder = new ViewHolder();
			holder.titulo = (TextView) convertView.findViewById(R.id.adapter_empresa_razao_social);
			holder.descricao = (TextView) convertView.findViewById(R.id.adapter_empresa_nome_fantasia);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		PlanogramaVO p = getItem(position);
		
		holder.titulo.setText(p.getTitulo());
		// Html.fromHtml turns markup in the description into styled text, so a tag like <b> shows
		// as bold rather than as literal characters.
		holder.descricao.setText(Html.fromHtml(p.getDescricao()));
		
		return convertView;
	}
	
	public List<PlanogramaVO> getLista() {
		return lista;
	}

	/**
	 * Stores the caller's list without copying, so later changes to it appear on the next redraw.
	 */
	public void setLista(List<PlanogramaVO> lista) {
		this.lista = lista;
	}

	static class ViewHolder {

		TextView titulo = null;
		TextView descricao = null;
		
	}
}
