/*
 * Builds the spinner's list as a placeholder entry followed by the given occurrences, so position
 * n of the spinner is element n-1 of the received list. The placeholder has id 0, and getItemId
 * returns each occurrence's own id.
 */
package br.zaldetro.controlmobile.entrega.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.zaldetro.controlmobile.entrega.R;
import br.zaldetro.controlmobile.entrega.vo.EntregaOcorrenciaVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Ocorrencias de entrega para o spinner. O primeiro item e "Selecione a ocorrência", com id 0, que
 * RegistrarEntregaAvulsaFragment recusa; a lista recebida nao e alterada.
 */
public class OcorrenciaAdapter extends BaseAdapter {

    /**
     * The adapter keeps its own list; addAll copies the references, so the received list is not
     * changed.
     */
    private List<EntregaOcorrenciaVO> lista = new ArrayList<>();
    private LayoutInflater mInflater = null;

    public OcorrenciaAdapter(List<EntregaOcorrenciaVO> ocorrencias, Context context) {
        mInflater = LayoutInflater.from(context);

        EntregaOcorrenciaVO nenhuma = new EntregaOcorrenciaVO();
        // Id 0 marks the placeholder.
        nenhuma.setIdEntregaOcorrencia(0);
        nenhuma.setDescricao("Selecione a ocorrência");
        lista.add(nenhuma);

        // A null list leaves only the placeholder.
        if (ocorrencias != null) {
            lista.addAll(ocorrencias);
        }
    }

    @Override
    public int getCount() {
        return lista.size();
    }

    @Override
    public EntregaOcorrenciaVO getItem(int position) {
        return lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the occurrence's id, not the position, so the placeholder at position 0
        // has id 0.
        return lista.get(position).getIdEntregaOcorrencia();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_ocorrencia, parent, false);
        }

        // The TextView is looked up on every call, recycled rows included.
        TextView txtDescricao = (TextView) convertView.findViewById(R.id.adapter_ocorrencia_descricao);
        txtDescricao.setText(getItem(position).getDescricao());

        return convertView;
    }
}
