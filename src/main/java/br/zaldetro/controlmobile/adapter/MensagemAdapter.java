/*
 * List adapter for messages: each row shows an icon and text style based on read state, a sender
 * label, the message text and its pending date. The sender label comes from a UsuarioAparelhoDAO
 * lookup made inside getView, so every row bind queries the DAO. The list starts null and is set
 * with setLista, and rows are recycled through a ViewHolder kept in the view tag.
 */
package br.zaldetro.controlmobile.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.dao.UsuarioAparelhoDAO;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.MensagemVO;
import br.zaldetro.controlmobile.vos.UsuarioAparelhoVO;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class MensagemAdapter extends BaseAdapter {

    private List<MensagemVO> lista = null;
    private LayoutInflater mInflater = null;
    /**
     * Created once in the constructor from the adapter's context and reused for every row lookup.
     */
    private UsuarioAparelhoDAO usuarioAparelhoDAO;

    public MensagemAdapter(Context context){
        mInflater = LayoutInflater.from(context);
        usuarioAparelhoDAO = new UsuarioAparelhoDAO(context);
    }

    @Override
    public int getCount() {
        return (lista != null) ? lista.size() : 0;
    }

    @Override
    public MensagemVO getItem(int position) {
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
            convertView = mInflater.inflate(R.layout.adapter_mensagem, null);

            holder = new ViewHolder();
            holder.imgIcone = (ImageView)convertView.findViewById(R.id.mensagem_img_icone);
            holder.txtRemetente = (TextView)convertView.findViewById(R.id.mensagem_txt_remetente);
            // The summary text is found under the id destinatario_nome in adapter_mensagem.
            holder.txtResumo = (TextView)convertView.findViewById(R.id.destinatario_nome);
            holder.txtDataPendente = (TextView)convertView.findViewById(R.id.mensagem_txt_data_pendente);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        MensagemVO item = getItem(position);
        // Situacao N draws the unread icon with bold 16sp text on all three labels, and L draws
        // the read icon with regular 14sp text. Each branch sets all three sizes and typefaces, so
        // switching between these two states on a recycled row leaves no trace of the other style.
        if(item.getSituacao().equals("N")){
            holder.imgIcone.setImageResource(R.drawable.ic_nao_lida);
            holder.txtRemetente.setTextSize(16);
            holder.txtResumo.setTextSize(16);
            holder.txtDataPendente.setTextSize(16);
            holder.txtRemetente.setTypeface(Typeface.DEFAULT_BOLD);
            holder.txtResumo.setTypeface(Typeface.DEFAULT_BOLD);
            holder.txtDataPendente.setTypeface(Typeface.DEFAULT_BOLD);


        }else if(item.getSituacao().equals("L")){
            holder.imgIcone.setImageResource(R.drawable.ic_lida);
            holder.txtRemetente.setTextSize(14);
            holder.txtResumo.setTextSize(14);
            holder.txtDataPendente.setTextSize(14);
            holder.txtRemetente.setTypeface(Typeface.DEFAULT);
            holder.txtResumo.setTypeface(Typeface.DEFAULT);
            holder.txtDataPendente.setTypeface(Typeface.DEFAULT);

        }

        // When neither sender id is set, this stays null, so the id fallback below
        // runs instead of the name branch.
        UsuarioAparelhoVO usuarioAparelhoVO = null;
        String sFuncao = "";
        // The gestor id is checked first, so a message carrying both ids is attributed to the
        // gestor. The fallback label is the id plus the role: id 42 gives 42 - GESTOR when no
        // local user has that remote id.
        if(item.getIdUsuarioRemetente() != null){
            usuarioAparelhoVO = usuarioAparelhoDAO.buscarUsuarioPorIdRemoto(item.getIdUsuarioRemetente().longValue());
            sFuncao = item.getIdUsuarioRemetente()+" - "+"GESTOR";
        }else if(item.getIdPromotorRemetente() != null){
            usuarioAparelhoVO = usuarioAparelhoDAO.buscarUsuarioPorIdRemoto(item.getIdPromotorRemetente().longValue());
            sFuncao = item.getIdPromotorRemetente()+" - "+"PROMOTOR";
        }
        // A found user shows its name through GlobalUtil.getNomeTela. Otherwise the row shows the
        // id-and-role label, or an empty string when neither id is set.
        if(usuarioAparelhoVO != null){
            holder.txtRemetente.setText(GlobalUtil.getNomeTela(usuarioAparelhoVO.getNome()+""));
        }else{
            holder.txtRemetente.setText(sFuncao);
        }

        holder.txtResumo.setText(item.getMensagem());

        // Formats as two-digit day and month, four-digit year and 24-hour time. Locale.US keeps
        // the digits ASCII whatever the device locale is. A new formatter is built for each row.
        SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
        String sDataPendente = dt.format(item.getDataPendente());
        holder.txtDataPendente.setText(sDataPendente);

        return convertView;
    }

    public List<MensagemVO> getLista() {
        return lista;
    }

    public void setLista(List<MensagemVO> lista) {
        this.lista = lista;
    }

    static class ViewHolder{
        ImageView imgIcone = null;
        TextView txtRemetente = null;
        TextView txtResumo = null;
        TextView txtDataPendente = null;
    }
}
