/*
 * Lists VisitaVO visits, set through setLista, each with a coloured situation icon, the
 * point-of-sale name and the scheduling text. For each row getView loads the matching PdvVO
 * through PdvDAO, trying the remote id first and then the local id. It picks the icon from the
 * visit's situation and date, and chooses between trade name and legal name by the company setting
 * on the user. It then formats the scheduled date and time. Rows are recycled through a ViewHolder
 * tag.
 */
package br.zaldetro.controlmobile.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.dao.VisitaDAO;
import br.zaldetro.controlmobile.dao.PdvDAO;
import br.zaldetro.controlmobile.vos.PdvVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class VisitasAdapter extends BaseAdapter {
	
	private List<VisitaVO> lista	 = null;
	private LayoutInflater  mInflater = null;
	/**
	 * Queried on every getView call, so each displayed row costs one or two PdvDAO lookups.
	 */
	private PdvDAO 			pdvDAO;
	private Context context;
	/**
	 * Its company's getOrigemNomePdv decides which PDV name is shown.
	 */
	private UsuarioVO usuario;
	
	public VisitasAdapter(Context context, UsuarioVO usuario) { 
		this.context = context;
		mInflater    = LayoutInflater.from(context);
		pdvDAO		 = new PdvDAO(context);
		this.usuario = usuario;
	}

	@Override
	public int getCount() { 
		return lista !=null ? lista.size() : 0; 
	}

	@Override
	public VisitaVO getItem(int posicao) { return lista != null ? lista.get(posicao) : null; }

	@Override
	public long getItemId(int posicao) { return posicao; }

	@Override
	public View getView(int posicao, View view, ViewGroup parent) {
		View             tempView   = view;
		ViewHolder       holder     = null;
		
		// Locale.US keeps the digits of these numeric patterns fixed whatever the device locale.
		SimpleDateFormat formatoData = new SimpleDateFormat("dd/MM/yyyy",Locale.US);
		SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm",Locale.US);

		if(tempView == null) {
			tempView   = mInflater.inflate(R.layout.adapter_visitas, null);

			holder = new ViewHolder();	
			holder.imgIcone            = (View)     tempView.findViewById(R.id.img_situacao);
			holder.txtRazaoSocial      = (TextView) tempView.findViewById(R.id.txt_razao_social);
			holder.txtDataAgendamento  = (TextView) tempView.findViewById(R.id.txt_data_agendamento);
			
			
			tempView.setTag(holder);
		} else {
			holder = (ViewHolder) tempView.getTag();
		}
		
		// getIdPdv is first matched as a remote id; only when that finds nothing is it looked up
		// as a local id.
		PdvVO pdv = pdvDAO.buscaPorIdRemoto(getItem(posicao).getIdPdv());
		if(pdv == null) {
			pdv = pdvDAO.buscaPorId(getItem(posicao).getIdPdv());
		}
		VisitaVO item = getItem(posicao); 
		int icone = getIcone(item.getDataAgendamento(), item.getIdSituacao());

		@SuppressWarnings("deprecation")
		int sdk = Build.VERSION.SDK_INT;
		// setBackground exists only from API 16 (Jelly Bean), so older devices use the deprecated
		// setBackgroundDrawable.
		if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
			holder.imgIcone.setBackgroundDrawable( context.getResources().getDrawable(icone));
		} else {
			holder.imgIcone.setBackground(context.getResources().getDrawable(icone));
		}
		// "R" selects the legal name; any other value, or null, prefers the trade name and falls
		// back to the legal name when the trade name is null or empty.
		if (usuario.getEmpresa().getOrigemNomePdv() != null && usuario.getEmpresa().getOrigemNomePdv().equals("R")) {
			holder.txtRazaoSocial.setText(pdv.getRazaoSocial());
		} else {
			String nomeFantasia = pdv.getNomeFantasia();
			if (nomeFantasia != null && !nomeFantasia.equals("")) {
				holder.txtRazaoSocial.setText(nomeFantasia);
			} else {
				holder.txtRazaoSocial.setText(pdv.getRazaoSocial());
			}
		}

		// A null time, or one at epoch zero, shows only "Agendado para:" and the date.
		if(item.getHoraAgendamento() != null && item.getHoraAgendamento().getTime() > 0) {
			// A time that formats as exactly "00:00" counts as unset and shows the date followed
			// by a red "Sem Horário"; 14:30, for example, shows "Agendado" with the date and "às
			// 14:30" in green.
			if(!formatoHora.format(item.getHoraAgendamento()).equals("00:00")) {
				holder.txtDataAgendamento.setText(Html.fromHtml("Agendado <font color='#00913D'>" + formatoData.format(item.getDataAgendamento()) + "</font>"+
										" às <font color='#00913D'><strong>" + 
										formatoHora.format(item.getHoraAgendamento()) + "</strong></font>"));
			} else {
				holder.txtDataAgendamento.setText(Html.fromHtml(formatoData.format(item.getDataAgendamento())+ " - "+
										"<span style='color:red'><strong>Sem Horário</strong></span>")); 
			}
		} else {
			holder.txtDataAgendamento.setText("Agendado para: "+formatoData.format(item.getDataAgendamento()));
		}
		return tempView;
	}
	
	/**
	 * Maps a visit situation to a circle drawable. Only AGENDADA depends on the date: a visit
	 * scheduled for today or later gets the red circle, and one from an earlier day gets the blue
	 * circle. JUSTIFICADA, ACONTECENDO and REALIZADA map to grey, yellow and green, and any other
	 * situation returns 0.
	 */
	private int getIcone(Date dataAgendamento, int idSituacaoVisita) {

		// Clearing every time field drops the clock time, so the comparison works on whole days; a
		// visit at 09:00 today and a current time of 17:00 both become midnight today.
		Calendar agendamentoCalendar = new GregorianCalendar();
		agendamentoCalendar.setTime(dataAgendamento);
		agendamentoCalendar.clear(Calendar.HOUR_OF_DAY);
		agendamentoCalendar.clear(Calendar.HOUR);
		agendamentoCalendar.clear(Calendar.AM_PM);
		agendamentoCalendar.clear(Calendar.MINUTE);
		agendamentoCalendar.clear(Calendar.SECOND);
		agendamentoCalendar.clear(Calendar.MILLISECOND);

		Calendar hojeCalendar = new GregorianCalendar();
		hojeCalendar.setTime(new Date());
		hojeCalendar.clear(Calendar.HOUR_OF_DAY);
		hojeCalendar.clear(Calendar.HOUR);
		hojeCalendar.clear(Calendar.AM_PM);
		hojeCalendar.clear(Calendar.MINUTE);
		hojeCalendar.clear(Calendar.SECOND);
		hojeCalendar.clear(Calendar.MILLISECOND);

		int icone = 0;
		switch (idSituacaoVisita) {
			case VisitaDAO.AGENDADA : {
				// Equal days compare as 0, so a visit scheduled earlier today still gets the red
				// circle.
				if(agendamentoCalendar.compareTo(hojeCalendar) >= 0) {
					icone = R.drawable.circulo_vermelho;
				} else {
					icone = R.drawable.circulo_azul;
				}
				break;
			}
			case VisitaDAO.JUSTIFICADA : {
				icone = R.drawable.circulo_cinza;
				break;
			}
			case VisitaDAO.ACONTECENDO : {
				icone = R.drawable.circulo_amarelo;
				break;
			}
			case VisitaDAO.REALIZADA : {
				icone = R.drawable.circulo_verde;
				break;
			}
			default : 
				break;
		}

		return icone;
	}

	public List<VisitaVO> getLista() {
		return lista;
	}

	/**
	 * Replaces the list without notifying; notifyDataSetChanged is needed for the view to refresh.
	 */
	public void setLista(List<VisitaVO> lista) {
		this.lista = lista;
	}

	static class ViewHolder {
		View     imgIcone         = null;
		TextView txtRazaoSocial   = null;
		TextView txtDataAgendamento   = null;
	}

}//end-class
