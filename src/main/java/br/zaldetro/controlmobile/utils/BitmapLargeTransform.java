/*
 * Picasso transformation that scales an image so that one side equals the configured limit while
 * the aspect ratio is kept.
 */
package br.zaldetro.controlmobile.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class BitmapLargeTransform implements Transformation {

    private final int maxWidth;
    private final int maxHeight;

    public BitmapLargeTransform(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {

        int targetWidth, targetHeight;

        // A landscape image fixes its width: 4000x3000 with 1024 limits gives 1024x768. A portrait
        // or square image fixes its height instead, so 3000x4000 gives 768x1024. Smaller images
        // are enlarged.
        if (source.getWidth() > source.getHeight()) {
			targetWidth = maxWidth;
			double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
			targetHeight = (int) (targetWidth * aspectRatio);
        } else {
			targetHeight = maxHeight;
			double aspectRatio = (double) source.getWidth() / (double) source.getHeight();
			targetWidth = (int) (targetHeight * aspectRatio);
        }

        // false skips bilinear filtering during scaling.
        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
        // Picasso requires the source to be recycled when a different bitmap is returned.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return maxWidth + "x" + maxHeight;
    }
}
