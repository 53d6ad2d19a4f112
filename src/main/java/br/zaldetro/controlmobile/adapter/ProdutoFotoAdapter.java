/*
 * Displays product photos as thumbnails loaded by URL through Picasso.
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
import br.zaldetro.controlmobile.vos.ProdutoFotoVO;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ProdutoFotoAdapter extends BaseAdapter {

	private Context context;
	private List<ProdutoFotoVO> fotos;
	
	public ProdutoFotoAdapter(Context context, List<ProdutoFotoVO> fotos) {
		this.context = context;
		this.fotos = fotos;
	}
	
	@Override
	public int getCount() {
		// The list must not be null, as the count is read from it without a check.
		return fotos.size();
	}

	@Override
	public Object getItem(int p) {
		return fotos.get(p);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// Every call inflates a fresh container and ignores convertView, so no row view is reused.
		LayoutInflater inflater = LayoutInflater.from(context);
		
		LinearLayout container = (LinearLayout) inflater.inflate(R.layout.adapter_planograma_img, null);
		
		ImageView foto = (ImageView) container.findViewById(R.id.adapter_planograma_imagem);

		ProdutoFotoVO f = fotos.get(position);
		
		String path = f.getUrlFoto();
		 
        // Picasso shows the placeholder icon until the image arrives, then scales it to fit inside
        // 110 by 110 pixels while keeping its aspect ratio.
        Picasso.with(context).load(path).placeholder(R.drawable.ic_action_imagem).resize(110, 110).centerInside().into(foto);
		
		return container;
	}

}
