/*
 * Feeds a ViewPager with one page per visit photo: instantiateItem inflates the gallery layout,
 * adds it to the container, loads the photo file from app storage and wires a tap to full-screen
 * viewing and a button to the fragment's removerFoto. The caption TextView is returned as the page
 * key. destroyItem and isViewFromObject both climb three parents from that caption to reach the
 * page view, so the caption must stay exactly three levels below the inflated root.
 */
package br.zaldetro.controlmobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.activity.FullScreenImageLand;
import br.zaldetro.controlmobile.fragment.VisitaDetalhesFragment;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.VisitaFotoVO;

import java.io.File;
import java.util.List;

public class AdapterFotoVisitaImg extends PagerAdapter {

    /**
     * Fragment that owns the photo list; its removerFoto is called with the page position when the
     * delete button is tapped.
     */
    private final VisitaDetalhesFragment registraFotos;
    private Context context;
    private List<VisitaFotoVO> fotos;

    public AdapterFotoVisitaImg(Context context, List<VisitaFotoVO> fotos, VisitaDetalhesFragment visitaDetalhesFragment) {
        this.context = context;
        this.fotos = fotos;
        this.registraFotos = visitaDetalhesFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position){
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent and then added to the container by hand, so the pager holds this
        // RelativeLayout as the page view.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.adapter_gallery, null);
        container.addView(layout);

        ImageView imagem = (ImageView)layout.findViewById(R.id.adapter_gallery_imagem);
        final TextView tv = (TextView)layout.findViewById(R.id.adapter_gallery_texto_foto);

        // A null entry still gets a page, but with no image, caption text or listeners; its empty
        // caption is still returned as the key.
        if(fotos.get(position) != null) {

            String tipoFoto = fotos.get(position).getTipoFoto();

            // Photos are stored relative to the app's private files directory: a caminhoFoto of
            // fotos/x.jpg resolves to <filesDir>/fotos/x.jpg. If the file is missing, the
            // ImageView keeps whatever the layout gives it.
            final File imgFile = new File(context.getFilesDir()+"/"+fotos.get(position).getCaminhoFoto());
            if(imgFile.exists()){
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                imagem.setImageBitmap(myBitmap);
            }
            // Type A marks a signature photo, with a black caption and a bold label rendered
            // through fromHtml; any other or null type gets a plain yellow caption. Numbering is
            // 1-based, so position 0 shows Foto 1.
            if(tipoFoto != null && tipoFoto.equals("A")){
                tv.setTextColor(Color.parseColor("#000000"));
                tv.setText(GlobalUtil.fromHtml("Foto "+(position+1)+" <strong>(Assinatura)</strong>"));

            }else{
                tv.setTextColor(Color.parseColor("#FFCC00"));
                tv.setText("Foto "+(position+1));
            }

            imagem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer receives the photo as a file URI string under urlFoto and the
                    // caption currently shown under titulo.
                    Intent i = new Intent(context, FullScreenImageLand.class);
                    Bundle b = new Bundle();
                    Uri uri = Uri.fromFile(imgFile);
                    b.putString("urlFoto",uri.toString());
                    b.putString("titulo", tv.getText().toString());
                    i.putExtras(b);
                    context.startActivity(i);
                }
            });

            ImageView editarLegenda = (ImageView)layout.findViewById(R.id.adpter_galery_img_btn_excluir);
            editarLegenda.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured when this page was built.
                    registraFotos.removerFoto(position);
                }
            });
        }

        // The caption view is the page key; the page itself is reached through its parents
        return tv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        TextView tv = (TextView)object;
        // Walks up three parents from the caption key to the page root added in instantiateItem.
        container.removeView((View)tv.getParent().getParent().getParent());
    }

    @Override
    public int getCount() {
        return fotos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        TextView tv = (TextView)object;
        return view == tv.getParent().getParent().getParent();
    }
}
