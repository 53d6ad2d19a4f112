/*
 * Supplies a TextureView that, once given a width:height ratio, measures itself to the largest
 * size of that ratio fitting inside the space its parent offers. Until a ratio is set, or when
 * either side is zero, it simply takes the full offered size.
 */
package br.zaldetro.controlmobile.activity.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

/**
 * TextureView que ajusta suas dimensões à proporção definida em setAspectRatio.
 */
public class AutoFitTextureView extends TextureView {
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Zero is accepted and turns the ratio off; requestLayout makes the new ratio take effect on
     * the next measure pass.
     */
    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (0 == mRatioWidth || 0 == mRatioHeight) {
            setMeasuredDimension(width, height);
        } else {
        	// Example: ratio 4:3 with 1080x1920 offered gives 1920*4/3 = 2560, which is above
        	// 1080, so the view is 1080 wide and 1080*3/4 = 810 high. Integer division rounds
        	// down.
        	if (width < height * mRatioWidth / mRatioHeight) {
        		setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
        	} else {
        		setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
        	}
        }
    }
}
