package br.zaldetro.controlmobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zaldetro.vo.R;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Mostra em tela cheia a imagem do extra "urlFoto" (endereco http, uri file:// ou caminho de
 * arquivo local) com o titulo do extra "titulo".
 */
public class FullScreenImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);

        ImageView imagem = (ImageView) findViewById(R.id.full_screen_imagem);
        TextView titulo = (TextView) findViewById(R.id.full_screen_titulo);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }

        titulo.setText(extras.getString("titulo"));

        String urlFoto = extras.getString("urlFoto");
        if (urlFoto != null && urlFoto.startsWith("/")) {
            Picasso.with(this).load(new File(urlFoto)).into(imagem);
        } else if (urlFoto != null) {
            Picasso.with(this).load(urlFoto).into(imagem);
        }
    }
}
