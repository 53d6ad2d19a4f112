/*
 * Feeds a ViewPager with one page per photo record, loading each image from the app's internal
 * files directory and captioning it with its 1-based index. Each page is keyed by its caption
 * TextView rather than by the page root. destroyItem and isViewFromObject therefore climb three
 * parents from the caption to reach the root that was added to the container. A tap on a page's
 * delete icon is passed back to the fragment that owns the list.
 */
package br.zaldetro.controlmobile.entrega.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import br.zaldetro.controlmobile.entrega.R;
import br.zaldetro.controlmobile.entrega.fragment.RegistrarEntregaAvulsaFragment;
import br.zaldetro.controlmobile.entrega.vo.EntregaFotoVO;
import br.zaldetro.controlmobile.utils.GlobalUtil;

import java.io.File;
import java.util.List;

public class AdapterImg extends PagerAdapter {

    private Context context;
    private List<EntregaFotoVO> fotos;
    /**
     * Receives delete taps; the adapter never changes fotos itself, so removing the entry and
     * refreshing the pager are left to this fragment.
     */
    private final RegistrarEntregaAvulsaFragment registraFotos ;

    public AdapterImg(Context context, List<EntregaFotoVO> fotos, RegistrarEntregaAvulsaFragment registraFotos) {
        this.context = context;
        this.fotos = fotos;
        this.registraFotos = registraFotos;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated with a null parent, so the XML root's layout params are not resolved against
        // the container; the view is added to the container manually on the next line.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.adapter_gallery, null);
        container.addView(view);

        ImageView imagem = (ImageView) view.findViewById(R.id.adapter_gallery_imagem);
        String tipoFoto = fotos.get(position).getTipoFoto();
        // The stored value is treated as a name relative to getFilesDir(); for example, getFoto()
        // returning x.jpg gives <filesDir>/x.jpg.
        File imageFile = new File(context.getFilesDir()+ "/"+fotos.get(position).getFoto());
        // A missing file skips decoding and leaves the ImageView as the layout defines it.
        if(imageFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            imagem.setImageBitmap(myBitmap);
        }
        TextView texto = (TextView) view.findViewById(R.id.adapter_gallery_texto_foto);
        // tipoFoto must be non-null here. Type A gets black text plus a bold (Assinatura) suffix,
        // so position 0 shows Foto 1 (Assinatura); any other type shows just Foto 1 in #FFCC00.
        if(tipoFoto.equals("A")){
            texto.setTextColor(Color.parseColor("#000000"));
            texto.setText(GlobalUtil.fromHtml("Foto "+(position+1)+" <strong>(Assinatura)</strong>"));
        }else {
            texto.setTextColor(Color.parseColor("#FFCC00"));
            texto.setText("Foto "+(position+1));
        }
        ImageView btnExcluir = (ImageView) view.findViewById(R.id.adpter_galery_img_btn_excluir);
        btnExcluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the page is built, so removerFoto receives the index
                // the page had at creation.
                registraFotos.removerFoto(position);
            }
        });
        // The caption, not the page root, is returned as the page key, and both destroyItem and
        // isViewFromObject depend on that.
        return texto;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Three getParent calls lead from the caption back to the inflated root that was added to
        // the container. This holds only while the caption stays three levels deep in
        // adapter_gallery.
        container.removeView((View) ((TextView)object).getParent().getParent().getParent());
    }

    @Override
    public int getCount() {
        return fotos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == ((TextView)o).getParent().getParent().getParent();
    }
}
