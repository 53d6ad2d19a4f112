/*
 * Runs a signature screen. onCreate reads the "documento" extra and wires three buttons. Clear
 * swaps the drawing view for a new, empty one. Save renders the whole signature container to a
 * bitmap and stores it through GlobalUtil.salvaImagem under a name built from the document. It
 * then returns the string salvaImagem gives back as the "assinatura" extra with result code
 * ASSINATURA_SALVA. Back just finishes, setting no result.
 */
package br.zaldetro.controlmobile.entrega.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import br.zaldetro.controlmobile.entrega.R;
import br.zaldetro.controlmobile.entrega.util.MainDrawingView;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.UsuarioVO;

public class AssinaturaActivity extends AppCompatActivity {

    /**
     * This is the result code that save passes to setResult. It is not RESULT_OK, so a caller must
     * test for this value to detect a saved signature.
     */
    public static final int ASSINATURA_SALVA = 95;

    private Button limpar, voltar, salvar;
    private String documento;
    private LinearLayout areaAssinatura;

    private Integer containerId;
    private UsuarioVO usuarioLogado;

    public static final String TAG = AssinaturaActivity.class.getName();

    public static AssinaturaActivity newInstance(UsuarioVO usuario, Integer containerId) {
        AssinaturaActivity assinaturaActivity = new AssinaturaActivity();
        assinaturaActivity.setContainerId(containerId);
        assinaturaActivity.setUsuario(usuario);
        return assinaturaActivity;
    }

    private void setUsuario(UsuarioVO usuarioLogado) {
        this.usuarioLogado = usuarioLogado;
    }

    private void setContainerId(Integer containerId) {
        this.containerId = containerId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assinatura);
        getSupportActionBar().hide();

        Bundle param = getIntent().getExtras();

        // With no extras at all, the image name becomes "_assinatura". With extras but no
        // "documento" key, getString yields null and Java concatenation produces
        // "null_assinatura".
        if (param != null)
            documento = param.getString("documento");
        else
            documento = "";

        // bindActions attaches listeners to the fields that bindView fills, so bindView must run
        // first.
        bindView();
        bindActions();
    }


    public void bindView() {
        limpar = findViewById(R.id.btn_limpar_assinatura);
        salvar = findViewById(R.id.btn_salvar_assinatura);
        voltar = findViewById(R.id.btn_voltar_assinatura);

        areaAssinatura = findViewById(R.id.area_assinatura);

    }

    public void bindActions() {
        limpar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing works by replacement. It copies the current drawing view's attributes
                // into a new MainDrawingView and gives it the same id, so later lookups by
                // R.id.assinatura_desenhada still find it. removeViewAt(0) and addView(..., 0)
                // assume the drawing view is the container's first child.
                MainDrawingView assinatura = areaAssinatura.findViewById(R.id.assinatura_desenhada);
                AttributeSet attr = assinatura.getAttrs();

                MainDrawingView novaAssinatura = new MainDrawingView(getApplicationContext(), attr);
                novaAssinatura.setId(R.id.assinatura_desenhada);

                areaAssinatura.removeViewAt(0);
                areaAssinatura.addView(novaAssinatura, 0);

                Log.i("assinatura", "LIMPAR ASSINATURA");

            }
        });

        salvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The capture covers the whole container, not only the drawing view.
                Bitmap bmp = getBitmapFromView(areaAssinatura);
                String assinatura = GlobalUtil.salvaImagem(AssinaturaActivity.this, documento + "_assinatura", bmp);
                Intent data = new Intent();
                data.putExtra("assinatura", assinatura);
                setResult(ASSINATURA_SALVA, data);
                finish();
            }
        });

        voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Draws a view into a new ARGB_8888 bitmap at its measured size. The view is laid out at (0,
     * 0) so it draws from the canvas origin. An unmeasured view has width or height 0, which
     * Bitmap.createBitmap rejects.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.draw(canvas);
        return returnedBitmap;
    }

}
