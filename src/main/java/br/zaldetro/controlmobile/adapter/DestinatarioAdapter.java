/*
 * List adapter for recipient rows, each a CheckedTextView showing the name with a role prefix on a
 * role-specific background. The list starts null and comes from setLista, and rows are recycled
 * through a ViewHolder kept in the view tag.
 */
package br.zaldetro.controlmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.vos.UsuarioAparelhoVO;

import java.util.List;

public class DestinatarioAdapter extends BaseAdapter {

    private List<UsuarioAparelhoVO> lista = null;
    private LayoutInflater mInflater = null;

    public DestinatarioAdapter(Context context){
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return (lista != null) ? lista.size() : 0;
    }

    @Override
    public UsuarioAparelhoVO getItem(int position) {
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
            convertView = mInflater.inflate(R.layout.adapter_destinatario, null);
            holder = new ViewHolder();
            // The row uses the platform id text1, so the adapter_destinatario layout must give its
            // CheckedTextView that id.
            holder.txtDestinatario = (CheckedTextView)convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        UsuarioAparelhoVO item = getItem(position);

        // A missing type is written back into the VO as P, so the item itself is changed and later
        // reads of it see P.
        if(item.getTipo() == null){
            item.setTipo("P");
        }
        // Type A shows (G) with the gestor colour, and anything else shows (P) on white. Both
        // branches set the background, so a recycled row never keeps the previous row's colour.
        if(item.getTipo().equals("A")){
            holder.txtDestinatario.setText("(G) " + item.getNome() );
            convertView.setBackgroundResource(R.color.destinatario_gestor);
        }else{
            holder.txtDestinatario.setText("(P) " + item.getNome());
            convertView.setBackgroundResource(R.color.branco);
        }

        return convertView;
    }

    public List<UsuarioAparelhoVO> getLista() {
        return lista;
    }

    public void setLista(List<UsuarioAparelhoVO> lista) {
        this.lista = lista;
    }

    static class ViewHolder{
        CheckedTextView txtDestinatario = null;
    }
}
