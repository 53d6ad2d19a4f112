/*
 * Lists the surveys of one visit, each row showing the survey name and a check icon whose state
 * comes from a database query made during binding. The visit is fixed at construction and the list
 * is set afterwards; until then the adapter reports no rows.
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
import br.zaldetro.controlmobile.dao.PesquisaDAO;
import br.zaldetro.controlmobile.vos.PesquisaVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import java.util.List;

public class PesquisaAdapter extends BaseAdapter {
	
	private final LayoutInflater mInflater;

	private final VisitaVO visita;
	private List<PesquisaVO> lista = null;
	
	public PesquisaAdapter(Context context, VisitaVO visitaVO) {
		this.mInflater = LayoutInflater.from(context);
		this.visita = visitaVO;
	}
	
	@Override
	public int getCount() {
		return (lista != null ? lista.size() : 0);
	}

	@Override
	public PesquisaVO getItem(int position) {
		return (lista != null ? lista.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		// Uses the survey's id as the row id, narrowed to int before widening back to long.
		return this.lista.get(position).getIdPesquisa().intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_questionario, null);
			
			holder = new ViewHolder();
			holder.imgRespondido = (ImageView) convertView.findViewById(R.id.adapter_questionario_img);
			holder.txtNome = (TextView) convertView.findViewById(R.id.adapter_questionario_descricao);
			
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		
		final PesquisaVO p = getItem(position);
		
		holder.txtNome.setText(p.getNome());
		
		// A new PesquisaDAO is built and queried on every bind, visit id first and survey id
		// second, so the icon reflects the answers stored when the row is drawn.
		boolean todosRespondidos = new PesquisaDAO(parent.getContext()).todosRespondidos(visita.getIdVisita(), p.getIdPesquisa());
		if (todosRespondidos)
			holder.imgRespondido.setImageResource(R.drawable.ic_action_symbol_check_icon);
		else 
			holder.imgRespondido.setImageResource(R.drawable.ic_action_symbol_check_icon_off);
		
		return convertView;
	}
	
	public List<PesquisaVO> getLista() {
		return lista;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so changes made to it are seen on the
	 * next bind.
	 */
	public void setLista(List<PesquisaVO> lista) {
		this.lista = lista;
	}

	static class ViewHolder {
		
		ImageView imgRespondido = null;
		
		TextView txtNome = null;
	}

}
