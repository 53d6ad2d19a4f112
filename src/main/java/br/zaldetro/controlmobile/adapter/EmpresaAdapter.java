/*
 * List adapter for companies that shows each EmpresaVO's razaoSocial and nomeFantasia in two
 * TextViews. The list is given to the constructor and can be replaced with setLista; a null list
 * reads as empty. Rows are recycled, with their TextViews kept in a ViewHolder stored as the view
 * tag.
 */
package br.zaldetro.controlmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.vos.EmpresaVO;

import java.util.List;

public class EmpresaAdapter extends BaseAdapter {

    private List<EmpresaVO> lista = null;
    private LayoutInflater mInflater = null;

    public EmpresaAdapter(Context context, List<EmpresaVO> lista){
        mInflater = LayoutInflater.from(context);
        this.lista = lista;
    }

    @Override
    public int getCount() {
        return (lista != null)?  lista.size() : 0;
    }

    @Override
    public EmpresaVO getItem(int position) {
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
            // Inflated only when no recycled view is offered; the holder saved as the tag lets
            // later calls skip findViewById.
            convertView = mInflater.inflate(R.layout.adapter_empresa, null);
            holder = new ViewHolder();
            holder.txtRazaoSocial = (TextView)convertView.findViewById(R.id.adapter_empresa_razao_social);
            holder.txtNomeFantasia = (TextView)convertView.findViewById(R.id.adapter_empresa_nome_fantasia);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // getItem returns null only when the list is null, and then getCount is zero, so the list
        // never asks for a row here.
        EmpresaVO item = getItem(position);
        holder.txtRazaoSocial.setText(item.getRazaoSocial());
        holder.txtNomeFantasia.setText(item.getNomeFantasia());

        return convertView;
    }

    public List<EmpresaVO> getLista() {
        return lista;
    }

    public void setLista(List<EmpresaVO> lista) {
        this.lista = lista;
    }

    static class ViewHolder{
        TextView txtRazaoSocial;
        TextView txtNomeFantasia;

    }
}
