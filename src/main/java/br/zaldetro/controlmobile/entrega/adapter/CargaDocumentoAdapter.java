/*
 * Feeds a ListView with one row per CargaDocumentoVO, in the order of the given list, reusing
 * recycled rows through a ViewHolder kept in the view's tag. Each row shows the document number,
 * the client name and either ENTREGUE or PENDENTE. A null list is shown as empty.
 */
package br.zaldetro.controlmobile.entrega.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.zaldetro.controlmobile.entrega.R;
import br.zaldetro.controlmobile.vos.CargaDocumentoVO;

import java.util.List;

/**
 * Documentos de uma carga: numero, cliente e se ja foi entregue. As posicoes seguem a lista
 * recebida (RomaneioDocumentosFragment abre o documento pela posicao).
 */
public class CargaDocumentoAdapter extends BaseAdapter {

    private List<CargaDocumentoVO> lista = null;
    private LayoutInflater mInflater = null;

    public CargaDocumentoAdapter(List<CargaDocumentoVO> lista, FragmentActivity activity) {
        mInflater = LayoutInflater.from(activity);
        this.lista = lista;
    }

    @Override
    public int getCount() {
        // A null list counts as 0 rows.
        return (lista != null) ? lista.size() : 0;
    }

    @Override
    public CargaDocumentoVO getItem(int position) {
        return (lista != null) ? lista.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so callers find the document again by its position in the same
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // Inflation and lookups happen once per row view; recycled views reuse the holder from the
        // tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_carga_documento, null);
            holder = new ViewHolder();
            holder.txtNroDocumento = (TextView) convertView.findViewById(R.id.adapter_carga_documento_nro);
            holder.txtCliente = (TextView) convertView.findViewById(R.id.adapter_carga_documento_cliente);
            holder.txtSituacao = (TextView) convertView.findViewById(R.id.adapter_carga_documento_situacao);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CargaDocumentoVO item = getItem(position);
        holder.txtNroDocumento.setText(item.getNroDocumento());
        // A document without a client shows an empty name.
        holder.txtCliente.setText(item.getCliente() != null ? item.getCliente().getNomeCliente() : "");
        // Boolean.TRUE.equals treats a null entregue as not delivered, so such a document shows
        // PENDENTE.
        holder.txtSituacao.setText(Boolean.TRUE.equals(item.getEntregue()) ? "ENTREGUE" : "PENDENTE");

        return convertView;
    }

    static class ViewHolder {
        TextView txtNroDocumento;
        TextView txtCliente;
        TextView txtSituacao;
    }
}
