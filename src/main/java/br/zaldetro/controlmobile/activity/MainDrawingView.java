package br.zaldetro.controlmobile.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * Area de assinatura: desenha o traco do dedo. Quando recebe o botao de salvar, habilita-o assim
 * que algo for desenhado. A imagem e gravada pela tela que a contem, desenhando a view num Bitmap.
 */
public class MainDrawingView extends View {

    private final Path caminho = new Path();
    private final Paint pincel = new Paint();
    private AttributeSet attrs;
    private Button btnSalvar;

    public MainDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;

        pincel.setAntiAlias(true);
        pincel.setColor(Color.BLACK);
        pincel.setStyle(Paint.Style.STROKE);
        pincel.setStrokeJoin(Paint.Join.ROUND);
        pincel.setStrokeCap(Paint.Cap.ROUND);
        pincel.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public MainDrawingView(Context context, Button btnSalvar, AttributeSet attrs) {
        this(context, attrs);
        this.btnSalvar = btnSalvar;
    }

    /**
     * Os atributos do layout com que a view foi criada, para criar outra igual ao limpar.
     */
    public AttributeSet getAttrs() {
        return attrs;
    }

    public void setBtnSalvar(Button btnSalvar) {
        this.btnSalvar = btnSalvar;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(caminho, pincel);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                caminho.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                caminho.lineTo(x, y);
                if (btnSalvar != null) {
                    btnSalvar.setEnabled(true);
                }
                break;
            default:
                return false;
        }

        invalidate();
        return true;
    }
}
