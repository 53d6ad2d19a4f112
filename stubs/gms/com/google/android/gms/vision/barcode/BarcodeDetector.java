/*
 * Stand-in for com.google.android.gms.vision.barcode.BarcodeDetector (Google Mobile Vision client,
 * which binds to the Google Play services app this host lacks). Decodes nothing: the barcodes come
 * from CameraSource.entregarQuadro, so the formats asked for are not used.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;

import com.google.android.gms.vision.Detector;

public class BarcodeDetector extends Detector<Barcode> {

    private BarcodeDetector() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
