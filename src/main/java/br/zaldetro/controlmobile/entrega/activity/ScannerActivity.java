/*
 * Reads barcodes with the Mobile Vision BarcodeDetector, fed by a CameraSource drawn on a
 * SurfaceView, and returns the first value found. The camera permission is requested in onCreate
 * without waiting for the answer. So the camera starts either from surfaceCreated, when the
 * permission is already granted, or from onRequestPermissionsResult once it is granted and the
 * surface exists. The detector's processor sets the result and finishes the activity on the first
 * detection; onDestroy releases the camera source and the detector.
 */
package br.zaldetro.controlmobile.entrega.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import br.zaldetro.controlmobile.entrega.R;
import br.zaldetro.controlmobile.utils.GlobalUtil;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

/**
 * Leitor de codigo de barras (qualquer formato) pela camera, usado para a chave de acesso da NF-e.
 * Devolve o valor lido, sem tratamento, no extra RESULT_VALUE com o resultado 9947.
 */
public class ScannerActivity extends AppCompatActivity {

    /**
     * Extra key under which the read value is returned to the caller.
     */
    public static final String RESULT_VALUE = "codigo";
    /**
     * Used as the result code instead of RESULT_OK, so the caller must compare the result against
     * 9947.
     */
    private static final int CODIGO_LIDO = 9947;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int CAMERA_CODE_PERMISSION = 579;

    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_barcode_reader);

        // The request is asynchronous: onCreate keeps going, and iniciarCamera refuses to start
        // until the grant arrives.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_CODE_PERMISSION);
        }

        SurfaceView surfaceView = findViewById(R.id.camera_preview);

        // The preview size asked for is the screen size in pixels; CameraSource picks the closest
        // size the camera supports.
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Sem setBarcodeFormats o detector le todos os formatos.
        barcodeDetector = new BarcodeDetector.Builder(context).build();
        cameraSource = new CameraSource.Builder(context, barcodeDetector)
                .setRequestedPreviewSize(metrics.widthPixels, metrics.heightPixels)
                .setAutoFocusEnabled(true)
                .build();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                iniciarCamera(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stopping here, and starting again in surfaceCreated, keeps the camera in step
                // with the surface across pauses and resumes.
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() > 0) {
                    Intent resultado = new Intent();
                    // Only the item at index 0 is returned; other codes detected in the same frame
                    // are dropped.
                    resultado.putExtra(RESULT_VALUE, barcodes.valueAt(0).displayValue);
                    setResult(CODIGO_LIDO, resultado);
                    finish();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_CODE_PERMISSION) {
            // An empty grantResults means the request was cancelled, and it is treated as a
            // denial.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                GlobalUtil.alerta(context, ScannerActivity.this, false, "Não foi concedida permissão para utilizar a câmera!");
                finish();
            } else {
                SurfaceView surfaceView = findViewById(R.id.camera_preview);
                SurfaceHolder holder = surfaceView.getHolder();
                // If the surface already exists, surfaceCreated ran before the grant and returned
                // early, so the camera starts here; otherwise surfaceCreated will start it later.
                if (holder.getSurface() != null && holder.getSurface().isValid()) {
                    iniciarCamera(holder);
                }
            }
        }
    }

    private void iniciarCamera(SurfaceHolder holder) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // An IOException here means the camera could not be opened; the user is told and the
            // screen closes.
            cameraSource.start(holder);
        } catch (IOException e) {
            e.printStackTrace();
            GlobalUtil.alerta(context, ScannerActivity.this, false, "Não foi possível iniciar a câmera!");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both the camera source and the detector are released when the activity is destroyed.
        cameraSource.release();
        barcodeDetector.release();
    }
}
