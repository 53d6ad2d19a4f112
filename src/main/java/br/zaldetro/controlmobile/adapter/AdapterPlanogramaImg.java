/*
 * Backs a list or grid of planogram item images, loading one fixed-size thumbnail per
 * PlanogramaItemVO from its URL with Picasso. The list passed to the constructor is read directly
 * for the count and the items, and the item id is just the position.
 */
package br.zaldetro.controlmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.vos.PlanogramaItemVO;

import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterPlanogramaImg extends BaseAdapter {

    private Context context;
    private List<PlanogramaItemVO> fotos;

    public AdapterPlanogramaImg(Context context, List<PlanogramaItemVO> fotos) {
        this.context = context;
        this.fotos = fotos;
    }

    @Override
    public int getCount() {
        return fotos.size();
    }

    @Override
    public Object getItem(int position) {
        return fotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new layout is inflated on every call; convertView is never reused.
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.adapter_planograma_img, null);
        ImageView imagem = (ImageView)layout.findViewById(R.id.adapter_planograma_imagem);

        String caminhoFoto = fotos.get(position).getUrlFoto();


        // Picasso shows the placeholder icon until the URL loads, then scales the image to fit
        // inside a 110 by 110 box while keeping its aspect ratio; a 220x440 image becomes 55x110.
        Picasso.with(context)
                .load(caminhoFoto)
                .placeholder(R.drawable.ic_action_imagem)
                .resize(110, 110)
                .centerInside()
                .into(imagem);

        return layout;
    }
}
