/*
 * Feeds a ListView with one row per CargaVO from the list given at construction, reusing recycled
 * rows through a ViewHolder kept in the view's tag. A null list is shown as empty. Each row shows
 * the code, the delivery forecast formatted as dd/MM/yyyy and the document count padded to three
 * digits.
 */
package br.zaldetro.controlmobile.entrega.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.zaldetro.controlmobile.entrega.R;
import br.zaldetro.controlmobile.vos.CargaVO;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Lista de cargas (romaneios) do entregador: codigo, previsao de entrega e quantidade de
 * documentos. As posicoes seguem a lista recebida.
 */
public class CargaAdapter extends BaseAdapter {

    private List<CargaVO> lista = null;
    private LayoutInflater mInflater = null;
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

    public CargaAdapter(List<CargaVO> lista, FragmentActivity activity) {
        mInflater = LayoutInflater.from(activity);
        this.lista = lista;
    }

    @Override
    public int getCount() {
        // A null list gives a count of 0, so the list asks for no rows and getItem is not reached
        // with a null list.
        return (lista != null) ? lista.size() : 0;
    }

    @Override
    public CargaVO getItem(int position) {
        return (lista != null) ? lista.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not the load's id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A new row is inflated and its TextViews are looked up once; a recycled row brings its
        // holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_carga, null);
            holder = new ViewHolder();
            holder.txtCodigo = (TextView) convertView.findViewById(R.id.adapter_carga_codigo);
            holder.txtPrevisao = (TextView) convertView.findViewById(R.id.adapter_carga_previsao);
            holder.txtQtdDocumentos = (TextView) convertView.findViewById(R.id.adapter_carga_qtd_documentos);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CargaVO item = getItem(position);
        // Sem codigo interno mostra o id da carga.
        holder.txtCodigo.setText(item.getCodigoInterno() != null ? item.getCodigoInterno() : String.valueOf(item.getIdCarga()));
        // A missing forecast shows "--".
        holder.txtPrevisao.setText(item.getPrevisaoEntrega() != null ? sdf.format(item.getPrevisaoEntrega()) : "--");
        // %03d pads to three digits: 7 becomes "007", 1234 stays "1234" and a null count shows
        // "000".
        holder.txtQtdDocumentos.setText(String.format("%03d", item.getQtdDocumentos() != null ? item.getQtdDocumentos() : 0));

        return convertView;
    }

    static class ViewHolder {
        TextView txtCodigo;
        TextView txtPrevisao;
        TextView txtQtdDocumentos;
    }
}
