/*
 * Shows pre-scheduled appointments, each row taking the client name and item count from the linked
 * service order and the appointment time from the pre-scheduling itself. The list is fixed at
 * construction and has no setter.
 */
package br.zaldetro.controlmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.vos.OrdemServicoVO;
import br.zaldetro.controlmobile.vos.PreAgendamentoVO;

import java.text.SimpleDateFormat;
import java.util.List;

public class PreAgendamentoAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	
	private final List<PreAgendamentoVO> lista;
	
	public PreAgendamentoAdapter(Context context, List<PreAgendamentoVO> lista) {
		this.mInflater = LayoutInflater.from(context);
		this.lista = lista;
	}

	@Override
	public int getCount() {
		return (lista != null ? lista.size() : 0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public PreAgendamentoVO getItem(int position) {
		return (lista != null ? lista.get(position) : null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_pre_agendamento, null);
			
			holder = new ViewHolder();
			holder.txtNome = (TextView) convertView.findViewById(R.id.om_txt_nome_cliente);
			holder.txtDataHora = (TextView) convertView.findViewById(R.id.om_txt_data_agendamento);
			holder.txtQtdItens = (TextView) convertView.findViewById(R.id.om_txt_quantidade_itens);
			
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		
		// A new formatter is made per bind; it prints day, month and four-digit year, then the
		// hour on a 24-hour clock and the minutes.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		
		// The service order and its item list are dereferenced without checks, so each
		// pre-scheduling must carry both.
		PreAgendamentoVO preAgendamento = lista.get(position);
		OrdemServicoVO o = preAgendamento.getOrdemServico();
		
		holder.txtNome.setText(o.getNomeCliente());
		// %02d pads the item count to at least two digits: 3 items show as 03, 12 as 12, and 120
		// as 120.
		holder.txtQtdItens.setText("" + String.format("%02d", o.getItens().size()));
		holder.txtDataHora.setText(sdf.format(preAgendamento.getDataAgendamento()));
				
		return convertView;
	}

	static class ViewHolder {

		TextView txtNome;
		TextView txtDataHora;
		TextView txtQtdItens;
		
	}
}
