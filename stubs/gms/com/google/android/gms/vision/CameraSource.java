/*
 * Stand-in for com.google.android.gms.vision.CameraSource (Google Mobile Vision client, which binds
 * to the Google Play services app this host lacks). Opens no camera. A host or test plays the camera
 * with the one entry point CameraSource.entregarQuadro(Barcode...): the barcodes of one frame go to
 * the detector of the camera source that is started (start(holder) called, stop() not yet), whose
 * processor receives them as Detector.Detections, on the calling thread. Under Robolectric a
 * SurfaceView's holder never reports surfaceCreated by itself: a test calls its callbacks (from
 * ShadowSurfaceView's FakeSurfaceHolder) to start the camera source as the screen would.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.barcode.Barcode;

import java.io.IOException;

public class CameraSource {

    private static CameraSource iniciada;

    private final Detector<?> detector;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public CameraSource start(SurfaceHolder holder) throws IOException {
        iniciada = this;
        return this;
    }

    public void stop() {
        if (iniciada == this) iniciada = null;
    }

    public void release() {
        stop();
    }

    /** Entrega os codigos de um quadro da camera ao detector; false quando nenhuma camera esta iniciada. */
    @SuppressWarnings("unchecked")
    public static boolean entregarQuadro(Barcode... codigos) {
        CameraSource camera = iniciada;
        if (camera == null) return false;
        SparseArray<Barcode> itens = new SparseArray<Barcode>();
        for (int i = 0; i < codigos.length; i++) itens.put(i, codigos[i]);
        ((Detector<Barcode>) camera.detector).receberDeteccoes(itens);
        return true;
    }

    public static class Builder {

        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
