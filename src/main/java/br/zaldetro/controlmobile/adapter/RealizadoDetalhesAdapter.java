/*
 * Binds rows of key/value maps to one of three row layouts, chosen by the TipoDetalhe passed at
 * construction: visits, expenses or travel. getView inflates a layout only when it is given no
 * recycled view, caches that layout's TextViews in a ViewHolder stored as the view's tag, and then
 * hands every row to preencheTipo. preencheTipo blanks the cached views and fills the ones for the
 * current type from the row map, formatting dates, amounts and kilometres. Because the type is
 * final, an adapter only ever builds one layout, so a recycled view's holder carries the views the
 * fill step uses.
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
import br.zaldetro.controlmobile.vos.TipoDetalhe;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RealizadoDetalhesAdapter extends BaseAdapter {
	/**
	 * Colours of the situation label, parsed with Color.parseColor when ID_SITUACAO is "5", "3"
	 * and "1" respectively.
	 */
	private final String COR_REALIZADA   = "#51B400";
	private final String COR_JUSTIFICADA = "#626361";
	private final String COR_AGENDADA    = "#FF4500";
	
	/**
	 * Raw list whose elements are cast to Map in preencheTipo; each map must hold the keys read
	 * for the adapter's type.
	 */
	private List           lista         = null;
	private LayoutInflater mInflater     = null;
	/**
	 * Chooses both the layout inflated in getView and the branch taken in preencheTipo, for every
	 * row.
	 */
	private final TipoDetalhe tipoDetalhe;
	

	public RealizadoDetalhesAdapter(Context context, TipoDetalhe tipoDetalhe, List lista) {
		mInflater           = LayoutInflater.from(context);
		this.tipoDetalhe    = tipoDetalhe;
		this.lista          = lista;
	}//end-construtor

	@Override
	public int getCount() { 
		// A null list reports zero rows, so no position is ever requested from it.
		return lista !=null ? lista.size() : 0; 
	}

	@Override
	public Object getItem(int posicao) { 
		return lista != null ? lista.get(posicao) : null; 
	}

	@Override
	public long getItemId(int posicao) { 
		// The position doubles as the id, so ids shift when rows are inserted or removed.
		return posicao; 
	}

	@Override
	public View getView(int posicao, View view, ViewGroup parent) {
		View             tempView   = view;
		ViewHolder       holder     = null;
		
		if(tempView == null) {
			holder   = new ViewHolder();

			// Only the chosen layout's views are looked up; the holder fields of the other two
			// types stay null.
			switch (tipoDetalhe) {
				case VISITA:
					tempView = mInflater.inflate(R.layout.adapter_detalhe_visita, null);
					holder.txtVisitaPdv       = (TextView) tempView.findViewById(R.id.adapter_detalhes_txt_visita_pdv);
					holder.txtVisitaData      = (TextView) tempView.findViewById(R.id.adapter_detalhes_txt_visita_data);
					holder.txtVisitaSituacao  = (TextView) tempView.findViewById(R.id.adapter_detalhes_txt_visita_situacao);
					break;
				case DESPESAS:
					tempView = mInflater.inflate(R.layout.adapter_detalhe_despesa, null);
					holder.txtDespesaData       = (TextView) tempView.findViewById(R.id.adapter_detalhes_txt_data_despesa);
					holder.txtDespesaNome       = (TextView) tempView.findViewById(R.id.adapter_detalhes_txt_despesa);
					holder.txtDespesaObservacao = (TextView) tempView.findViewById(R.id.adapter_detalhes_txt_observacao_despesa);
					holder.txtDespesaValor      = (TextView) tempView.findViewById(R.id.adapter_detalhes_txt_despesa_valor);
					break;
				case DESLOCAMENTO:
					tempView = mInflater.inflate(R.layout.adapter_detalhe_deslocamento, null);
					holder.txtDeslocamentoTipo        = (TextView) tempView.findViewById(R.id.adapter_detalhes_txt_tipo_deslocamento);
					holder.txtDeslocamentoData        = (TextView) tempView.findViewById(R.id.adapter_detalhes_txt_data_deslocamento);
					holder.txtDeslocamentoTotalKM     = (TextView) tempView.findViewById(R.id.adapter_detalhes_txt_total_km);
					holder.txtDeslocamentoValor       = (TextView) tempView.findViewById(R.id.adapter_detalhes_txt_valor_deslocamento);
					break;
				default:
					break;
			}
			// Keeping the holder on the view lets a recycled view skip the findViewById lookups.
			tempView.setTag(holder);
		} else {
			holder = (ViewHolder) tempView.getTag();
		}
		
		// Runs for new and recycled views alike, because a recycled view still shows the previous
		// row's text.
		preencheTipo(holder, posicao, tipoDetalhe);

		return tempView;
	}

	@SuppressWarnings("rawtypes")
	private void preencheTipo(ViewHolder holder, int posicao, TipoDetalhe tipoDetalhe) {
		// A missing key, a null value or a wrong type throws inside this block. The exception is
		// logged, and the fields not yet filled stay blank.
		limparTextos(holder.txtVisitaPdv, holder.txtVisitaData, holder.txtVisitaSituacao,
				holder.txtDespesaData, holder.txtDespesaNome, holder.txtDespesaObservacao, holder.txtDespesaValor,
				holder.txtDeslocamentoTipo, holder.txtDeslocamentoData, holder.txtDeslocamentoTotalKM, holder.txtDeslocamentoValor);
		try {
			// Always two decimals: 12.5 prints as 12.50, with the decimal separator of the default
			// locale.
			DecimalFormat formatarValor  = new DecimalFormat("0.00");
			// A row that is not a Map throws ClassCastException here, and the catch below logs it.
			Map           linha          = (Map) lista.get(posicao);

			// The full date-time format serves expenses and travel; visits join the date-only and
			// time-only formats because their day and clock time come from separate keys.
			SimpleDateFormat formatoData     = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			SimpleDateFormat formatoHora     = new SimpleDateFormat("HH:mm:ss");
			SimpleDateFormat formatoData2    = new SimpleDateFormat("dd/MM/yyyy");

			switch (tipoDetalhe) {
				case VISITA:
					holder.txtVisitaPdv.setText(linha.get("RAZAO_SOCIAL").toString());					
					// ID_SITUACAO is compared as text, so Integer 1 and String "1" both match.
					// Only "1", "3" and "5" are handled. Any other value leaves the situation and
					// date views blank.
					if(linha.get("ID_SITUACAO").toString().equals("1")) {
						holder.txtVisitaSituacao.setTextColor(Color.parseColor(COR_AGENDADA));
						holder.txtVisitaSituacao.setText("AGENDADA");
						// A scheduled visit shows only the day of DATA_CADASTRO, with no time.
						holder.txtVisitaData.setText(GlobalUtil.fromHtml("<strong>Agendando para:</strong> " + 
								formatoData2.format(((Date)linha.get("DATA_CADASTRO")))));
					} else if(linha.get("ID_SITUACAO").toString().equals("3")) {
						holder.txtVisitaSituacao.setTextColor(Color.parseColor(COR_JUSTIFICADA));
						holder.txtVisitaSituacao.setText("JUSTIFICADA");
						// DATA_JUSTIFICATIVA supplies the day and HORA_JUSTIFICATIVA the clock
						// time, joined by a space.
						holder.txtVisitaData.setText(GlobalUtil.fromHtml("<strong>Data:</strong> " + 
								formatoData2.format(((Date)linha.get("DATA_JUSTIFICATIVA"))) + " " + 
								formatoHora.format(((Date)linha.get("HORA_JUSTIFICATIVA")))));
					} else if(linha.get("ID_SITUACAO").toString().equals("5")) {
						holder.txtVisitaSituacao.setTextColor(Color.parseColor(COR_REALIZADA));
						holder.txtVisitaSituacao.setText("REALIZADA");
						// Arrival and departure go on two lines split by <br/>, each built from
						// its own date key and time key.
						holder.txtVisitaData.setText(GlobalUtil.fromHtml("<strong>Chegada:</strong> " + 
								formatoData2.format(((Date)linha.get("DATA_CHEGADA"))) + " " + 
								formatoHora.format(((Date)linha.get("HORA_CHEGADA"))) + "<br/>" +
								"<strong>Saída:</strong> " + 
								formatoData2.format(((Date)linha.get("DATA_SAIDA"))) + " " + 
								formatoHora.format(((Date)linha.get("HORA_SAIDA")))));
					}
					break;
				case DESPESAS:
					// DateFormat.format(Object) accepts a Date or a Number of epoch milliseconds;
					// any other type throws IllegalArgumentException, which is caught below.
					holder.txtDespesaData.setText(GlobalUtil.fromHtml("<strong>Data:</strong> " + formatoData.format(linha.get("DATA_HORA"))));
					holder.txtDespesaNome.setText(linha.get("NOME").toString());
					holder.txtDespesaObservacao.setText(linha.get("OBSERVACAO").toString());
					// VALOR must be a Number, or the format call throws.
					holder.txtDespesaValor.setText(formatarValor.format(linha.get("VALOR")));
					break;
				case DESLOCAMENTO:
					holder.txtDeslocamentoTipo.setText(linha.get("NOME").toString());
					holder.txtDeslocamentoData.setText(GlobalUtil.fromHtml("<strong>Data:</strong> " + formatoData.format((Date) linha.get("DATA"))));
					// %03d pads to three digits, so 7 becomes "007" while 1234 stays "1234";
					// TOTAL_KM must be an integral type such as Integer or Long, or String.format
					// throws.
					holder.txtDeslocamentoTotalKM.setText(GlobalUtil.fromHtml("<strong>KM Percorrido:</strong> " + String.format("%03d", linha.get("TOTAL_KM"))));
					holder.txtDeslocamentoValor.setText(formatarValor.format(linha.get("VALOR")));
					break;
				default:
					break;
			}
			
		} catch(Exception e) {
			// The row is left partly filled; no fallback text is shown.
			Log.e(getClass().getName(), "Erro a construir adapter dos resumos " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Null entries are skipped because a holder only has the views of its own type, and the rest
	 * are null.
	 */
	private void limparTextos(TextView... campos) {
		for (TextView campo : campos) {
			if (campo != null) {
				campo.setText("");
			}
		}
	}
	
	/**
	 * Static and package-private so that VisitaPontuacaoAdapter can build and reuse the same
	 * holder for the visit layout.
	 */
	static class ViewHolder {
		//VISITA
		TextView  txtVisitaPdv        = null;
		TextView  txtVisitaData       = null;
		TextView  txtVisitaSituacao   = null;
		//DESPESA
		TextView txtDespesaData        = null;
		TextView txtDespesaNome        = null;
		TextView txtDespesaObservacao  = null;
		TextView txtDespesaValor       = null;
		//DESLOCAMENTO
		TextView txtDeslocamentoTipo   = null;
		TextView txtDeslocamentoData   = null;
		TextView txtDeslocamentoTotalKM= null;
		TextView txtDeslocamentoValor  = null;
	}
}//end-class
