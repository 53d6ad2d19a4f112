/*
 * Supplies a ViewPager with one stretched ImageView per photo record, decoding each file from the
 * app's internal files directory when its page is created. The ImageView itself is both the page
 * view and its key, so instantiateItem, destroyItem and isViewFromObject all handle the same
 * object.
 */
package br.zaldetro.controlmobile.entrega.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.zaldetro.controlmobile.entrega.vo.EntregaFotoVO;

import java.io.File;
import java.util.List;

public class GalleryImageAdapter extends PagerAdapter{
    private LayoutInflater mInflater = null;
    private List<EntregaFotoVO> fotos;
    private Context context;

    public GalleryImageAdapter (Context c, List<EntregaFotoVO> fotosEntrega){
        mInflater = LayoutInflater.from(c);
        fotos = fotosEntrega;
        context = c;
    }

    @Override
    public int getCount() {
        return fotos.size();
    }

    public EntregaFotoVO getItem(int position) {
        return fotos.get(position);
    }

    public long getItemId(int position) {
        // The id is just the index, so it matches a given photo only while the list order stays
        // the same.
        return position;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the view itself, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        EntregaFotoVO foto = fotos.get(position);
        // Resolves the same way as in AdapterImg: filesDir, then /, then the stored name.
        String caminhoFoto = context.getFilesDir() + "/" + foto.getFoto();
        File imageFile = new File(caminhoFoto);
        ImageView imagem = new ImageView(context);
        // FIT_XY stretches the bitmap to fill the page without keeping its aspect ratio.
        imagem.setScaleType(ImageView.ScaleType.FIT_XY);
        // There is no existence check; BitmapFactory.decodeFile returns null for a missing or
        // undecodable file, which leaves the page blank.
        imagem.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
        ((ViewPager) container).addView(imagem);
        return imagem;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((ImageView) object);
    }


}
