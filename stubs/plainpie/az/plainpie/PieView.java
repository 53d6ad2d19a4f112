/*
 * Stand-in for az.plainpie.PieView (the plain-pie chart view, which no registry serves). Draws a
 * grey circle, the given percentage as an arc in the percentage colour and the percentage as text
 * in the middle. Reads no XML attributes of its own.
 */
package az.plainpie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PieView extends View {

    private final Paint pincel = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF area = new RectF();
    private float percentual;
    private int corPercentual = Color.BLUE;

    public PieView(Context context) {
        super(context);
    }

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setmPercentage(float percentage) {
        this.percentual = percentage;
        invalidate();
    }

    public void setPercentageBackgroundColor(int color) {
        this.corPercentual = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float lado = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (lado <= 0) return;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - lado) / 2;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - lado) / 2;
        area.set(x, y, x + lado, y + lado);

        pincel.setStyle(Paint.Style.FILL);
        pincel.setColor(Color.LTGRAY);
        canvas.drawOval(area, pincel);
        pincel.setColor(corPercentual);
        canvas.drawArc(area, -90, 360 * Math.max(0, Math.min(100, percentual)) / 100, true, pincel);

        pincel.setColor(Color.WHITE);
        canvas.drawCircle(area.centerX(), area.centerY(), lado * 0.35f, pincel);
        pincel.setColor(Color.DKGRAY);
        pincel.setTextSize(lado * 0.2f);
        pincel.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(Math.round(percentual) + "%", area.centerX(), area.centerY() - (pincel.descent() + pincel.ascent()) / 2, pincel);
    }
}
