/*
 * Stand-in for com.google.android.gms.vision.Detector (Google Mobile Vision client, which binds to
 * the Google Play services app this host lacks). Reads no images: what it detects is handed to it by
 * the CameraSource stand-in (CameraSource.entregarQuadro) and passed on to its processor.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public class Detector<T> {

    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public void release() {
        if (processor != null) processor.release();
    }

    void receberDeteccoes(SparseArray<T> itens) {
        if (processor != null) processor.receiveDetections(new Detections<T>(itens));
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {

        private final SparseArray<T> itens;

        public Detections(SparseArray<T> itens) {
            this.itens = itens;
        }

        public SparseArray<T> getDetectedItems() {
            return itens;
        }
    }
}
