/*
 * Stand-in for com.google.android.gms.vision.barcode.Barcode (Google Mobile Vision client, which
 * binds to the Google Play services app this host lacks). A read code, as made by a test and handed
 * to CameraSource.entregarQuadro.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {

    public static final int QR_CODE = 256;

    public String displayValue;
}
