/*
 * List adapter for CidadeVO rows that shows the city name and the uf in two TextViews. The list
 * starts null and is supplied later through setLista. getView inflates adapter_cidade only when no
 * recycled view is offered, and it keeps both TextViews in a ViewHolder stored as the view's tag.
 */
package br.zaldetro.controlmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.vos.CidadeVO;

import java.util.List;

public class CidadeAdater extends BaseAdapter {

    private List<CidadeVO> lista = null;
    private LayoutInflater mInflater = null;

    public CidadeAdater(Context context){
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the adapter can be attached before setLista is called.
        return (lista != null) ? lista.size() : 0;
    }

    @Override
    public CidadeVO getItem(int position) {
        return (lista != null) ? lista.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if(convertView == null){
            convertView = mInflater.inflate(R.layout.adapter_cidade, null);
            holder = new ViewHolder();

            holder.txtCidade = (TextView)convertView.findViewById(R.id.adapter_cidade_nome);
            holder.txtUf = (TextView)convertView.findViewById(R.id.adapter_cidade_uf);
            convertView.setTag(holder);
        }else{
            // Recycled rows carry their holder in the tag, which skips the findViewById lookups.
            holder = (ViewHolder)convertView.getTag();
        }

        CidadeVO item = getItem(position);
        holder.txtCidade.setText(item.getNome());
        holder.txtUf.setText(item.getUf());

        return convertView;
    }

    public List<CidadeVO> getLista() {
        return lista;
    }

    /**
     * Only swaps the reference; a list already on screen redraws after notifyDataSetChanged.
     */
    public void setLista(List<CidadeVO> lista) {
        this.lista = lista;
    }

    static class ViewHolder{
        TextView txtCidade;
        TextView txtUf;
    }
}
