/*
 * Lists the questionnaires of one visit, each row showing a description and a check icon that is
 * on only when the database reports every question answered for that visit. One QuestionarioDAO is
 * created in the constructor and reused for all rows, and setLista stores a copy of the given
 * list.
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
import br.zaldetro.controlmobile.dao.QuestionarioDAO;
import br.zaldetro.controlmobile.vos.QuestionarioVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import java.util.ArrayList;
import java.util.List;

public class QuestionarioAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater = null;
	
	private QuestionarioDAO questionarioDAO;
	
	private VisitaVO visita;
	
	private List<QuestionarioVO> lista = null;
	
	public QuestionarioAdapter(Context context, VisitaVO visita) {
		this.mInflater = LayoutInflater.from(context);
		this.questionarioDAO = new QuestionarioDAO(context);
		this.visita = visita;
	}
	
	@Override
	public int getCount() {
		return (lista != null ? lista.size() : 0);
	}

	@Override
	public QuestionarioVO getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.adapter_questionario, null);
			
			holder = new ViewHolder();
			holder.txtNome = (TextView) convertView.findViewById(R.id.adapter_questionario_descricao);
			holder.imgRespondido = (ImageView) convertView.findViewById(R.id.adapter_questionario_img);
			
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		
		final QuestionarioVO q = getItem(position);
		
		holder.txtNome.setText(q.getDescricao());
		
		// Queried on every bind, so the icon follows answers saved since the last redraw; the
		// argument order is questionnaire id first and visit id second.
		boolean todasRespondidas = questionarioDAO.todasPeguntasRespondidas(q.getIdQuestionario(), visita.getIdVisita());
		if (todasRespondidas)
			holder.imgRespondido.setImageResource(R.drawable.ic_action_symbol_check_icon);
		else 
			holder.imgRespondido.setImageResource(R.drawable.ic_action_symbol_check_icon_off);
		
		return convertView;
	}

	public List<QuestionarioVO> getLista() {
		return lista;
	}

	public void setLista(List<QuestionarioVO> lista) {
		// Copying lets the caller change its own list without affecting rows until setLista is
		// called again; passing null throws NullPointerException from addAll.
		List<QuestionarioVO> novaLista = new ArrayList<>();
		novaLista.addAll(lista);
		
		this.lista = novaLista;
	}

	/**
	 * Caches the row's views in the tag so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		
		TextView txtNome = null;
		
		ImageView imgRespondido = null;
	}
}
