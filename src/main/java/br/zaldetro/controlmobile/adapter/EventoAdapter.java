/*
 * List adapter for events: each row shows the event name and at most one badge icon chosen from
 * the EventoVO flags. The list comes from the constructor or from setLista, and a null list counts
 * as empty. Views are recycled, with the name and badge views kept in a ViewHolder stored as the
 * tag.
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
import br.zaldetro.controlmobile.vos.EventoVO;

import java.util.List;

public class EventoAdapter extends BaseAdapter {

    private List<EventoVO> lista = null;
    private LayoutInflater mInflater = null;

    public EventoAdapter(Context context, List<EventoVO> lista){
        mInflater = LayoutInflater.from(context);
        this.lista = lista;
    }

    @Override
    public int getCount() {
        return (lista != null) ?  lista.size() : 0;
    }

    @Override
    public EventoVO getItem(int position) {
        return (lista != null) ? lista.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder holder = null;

        if(convertView == null){
            convertView = mInflater.inflate(R.layout.adapter_evento, null);
            holder = new ViewHolder();
            holder.txtNomeEvento = (TextView)convertView.findViewById(R.id.adapter_evento_nome);
            // One ImageView serves all three badges; only its image and visibility change from row
            // to row.
            holder.imgSomenteVisita = (ImageView)convertView.findViewById(R.id.adapter_evento_somente_em_visita);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        EventoVO item = getItem(position);
        holder.txtNomeEvento.setText(item.getNome());
        // Flags are checked in a fixed order and the first true one wins, so an event that is both
        // emVisita and despesa shows only the agenda icon. A null despesa or tipoTransporte counts
        // as false.
        if(item.getEmVisita()){
            holder.imgSomenteVisita.setVisibility(View.VISIBLE);
            holder.imgSomenteVisita.setImageResource(R.drawable.ic_action_agenda);
        }else if(item.getDespesa() != null && item.getDespesa() == true){
            holder.imgSomenteVisita.setVisibility(View.VISIBLE);
            holder.imgSomenteVisita.setImageResource(R.drawable.ic_action_despesa);
        }else if(item.getTipoTransporte() != null && item.getTipoTransporte() == true){
            holder.imgSomenteVisita.setVisibility(View.VISIBLE);
            holder.imgSomenteVisita.setImageResource(R.drawable.ic_action_transporte);
        }else{
            // GONE rather than INVISIBLE frees the icon's space. Setting visibility in every
            // branch keeps a recycled row from showing the previous row's badge.
            holder.imgSomenteVisita.setVisibility(View.GONE);
        }

        return convertView;
    }

    public List<EventoVO> getLista() {
        return lista;
    }

    public void setLista(List<EventoVO> lista) {
        this.lista = lista;
    }

    static class ViewHolder{
        TextView txtNomeEvento;
        ImageView imgSomenteVisita;
    }
}
