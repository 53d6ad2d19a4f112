/*
 * Lists scored visits from rows of key/value maps, using the same visit row layout and ViewHolder
 * as RealizadoDetalhesAdapter. getView inflates the layout only when it is given no recycled view,
 * then calls preenche. preenche blanks the three text views and fills them with the store name,
 * the situation name in a colour taken from the row, and an HTML block with scheduling and
 * completion times plus the points earned.
 */
package br.zaldetro.controlmobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class VisitaPontuacaoAdapter extends BaseAdapter {
	/**
	 * Raw list cast to Map per row; each map must provide RAZAO_SOCIAL, COR, NOME_SITUACAO,
	 * DATA_AGENDAMENTO, DATA_CHEGADA and PONTOS.
	 */
	private List           lista         = null;
	private LayoutInflater mInflater     = null;
	

	public VisitaPontuacaoAdapter(Context context, List lista) {
		mInflater           = LayoutInflater.from(context);
		this.lista          = lista;
	}//end-construtor

	@Override
	public int getCount() { 
		return lista !=null ? lista.size() : 0; 
	}

	@Override
	public Object getItem(int posicao) { 
		return lista != null ? lista.get(posicao) : null; 
	}

	@Override
	public long getItemId(int posicao) { 
		return posicao; 
	}

	@Override
	public View getView(int posicao, View view, ViewGroup parent) {
		View             tempView   = view;
		// The holder type comes from RealizadoDetalhesAdapter, and only its three visit fields are
		// set here.
		RealizadoDetalhesAdapter.ViewHolder       holder     = null;
		
		if(tempView == null) {
			holder   = new RealizadoDetalhesAdapter.ViewHolder();

			tempView = mInflater.inflate(R.layout.adapter_detalhe_visita, null);
			holder.txtVisitaPdv       = (TextView) tempView.findViewById(R.id.adapter_detalhes_txt_visita_pdv);
			holder.txtVisitaData      = (TextView) tempView.findViewById(R.id.adapter_detalhes_txt_visita_data);
			holder.txtVisitaSituacao  = (TextView) tempView.findViewById(R.id.adapter_detalhes_txt_visita_situacao);

			tempView.setTag(holder);
		} else {
			// The tag is cast to RealizadoDetalhesAdapter.ViewHolder, which matches the holder
			// this method stores on the views it inflates.
			holder = (RealizadoDetalhesAdapter.ViewHolder) tempView.getTag();
		}
		
		preenche(holder, posicao);

		return tempView;
	}

	@SuppressWarnings("rawtypes")
	private void preenche(RealizadoDetalhesAdapter.ViewHolder holder, int posicao) {
		// Any missing key, null value, bad colour or wrong type is logged here, and the fields
		// not yet filled stay blank.
		holder.txtVisitaPdv.setText("");
		holder.txtVisitaData.setText("");
		holder.txtVisitaSituacao.setText("");
		try {
			DecimalFormat formatarValor  = new DecimalFormat("0.00");
			Map           linha          = (Map) lista.get(posicao);

			SimpleDateFormat formatoData     = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

			holder.txtVisitaPdv.setText(linha.get("RAZAO_SOCIAL").toString());					
			// COR must be a colour string that Color.parseColor understands, such as "#51B400".
			holder.txtVisitaSituacao.setTextColor(Color.parseColor(linha.get("COR").toString()));
			holder.txtVisitaSituacao.setText(linha.get("NOME_SITUACAO").toString());

			// Produces three lines, "Agendamento:", "Finalizado:" and "Pontuação:", with both
			// dates in dd/MM/yyyy HH:mm:ss and PONTOS printed through toString just as it is
			// stored.
			holder.txtVisitaData.setText(GlobalUtil.fromHtml("<strong>Agendamento:</strong> " + 
					formatoData.format(((Date)linha.get("DATA_AGENDAMENTO"))) + "<br/>" +
					"<strong>Finalizado:</strong> " + 
					formatoData.format(((Date)linha.get("DATA_CHEGADA"))) + "<br/>" + 
					"<strong>Pontuação:</strong> " + 
					linha.get("PONTOS").toString()));
					
		} catch(Exception e) {
			Log.e(getClass().getName(), "Erro a construir adapter dos resumos " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	static class ViewHolder {
		//VISITA
		TextView  txtVisitaPdv        = null;
		TextView  txtVisitaData       = null;
		TextView  txtVisitaSituacao   = null;
	}
}//end-class
