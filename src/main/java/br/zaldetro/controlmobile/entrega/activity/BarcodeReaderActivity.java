/*
 * Reads QR codes with the Play Services Vision API. A CameraSource feeds frames to a
 * BarcodeDetector and previews on a SurfaceView; the camera starts in surfaceCreated or, if
 * permission arrives later, in onRequestPermissionsResult. The detector's processor Base64-decodes
 * the first code and splits it on "|". With five or more fields it returns the decoded text as the
 * "codigo" extra with RESULT_OK; otherwise it raises one alert per sighting. Tapping the preview
 * flashes the grid overlay and forces a focus mode through reflection.
 */
package br.zaldetro.controlmobile.entrega.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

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
import java.lang.reflect.Field;

public class BarcodeReaderActivity extends AppCompatActivity {

    public static int CODIGO_LIDO = 47436;
    /**
     * Request code sent with the camera permission request and matched in
     * onRequestPermissionsResult.
     */
    public static int CAMERA_CODE_PERMISSION = 578;
    private ImageView qrCodeGrade;
    private BarcodeDetector barcodeDetector;
    private SurfaceView surfaceView;
    private CameraSource cameraSource;
    private TextView textView;
    private Context context;
    /**
     * Written from the detector callback, which hands UI work to runOnUiThread, so it is volatile
     * to make each callback see the latest value. It stays true while frames keep showing codes
     * and resets on a frame with none. A badly formatted code therefore alerts once until it
     * leaves the view.
     */
    private volatile boolean alertaExibido;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_barcode_reader);

        // Setup continues even while permission is pending; the camera is only started once the
        // permission is granted.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_CODE_PERMISSION);
        }

        surfaceView = findViewById(R.id.camera_preview);
        textView = findViewById(R.id.codigo_lido);
        qrCodeGrade = findViewById(R.id.grade_qr);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        barcodeDetector = new BarcodeDetector.Builder(context).setBarcodeFormats(Barcode.QR_CODE).build();
        // The requested preview size is the screen's pixel size; CameraSource picks the closest
        // size the camera supports.
        cameraSource = new CameraSource.Builder(context, barcodeDetector)
                .setRequestedPreviewSize(metrics.widthPixels, metrics.heightPixels)
                .setAutoFocusEnabled(true)
                .build();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Without permission the surface is left idle. onRequestPermissionsResult starts
                // the camera later if this surface is still valid.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                try {
                    cameraSource.start(holder);
                } catch (IOException e) {
                    e.printStackTrace();
                    GlobalUtil.alerta(context, BarcodeReaderActivity.this, false, "Não foi possível abrir a camera!");
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                cameraSource.stop();
            }
        });

        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The grid overlay fades from alpha 0.1 to 0 over 500 ms and plays once.
                Animation animation = new AlphaAnimation(0.1f, 0.0f);
                animation.setDuration(500);
                animation.setInterpolator(new LinearInterpolator());
                animation.setRepeatMode(Animation.REVERSE);

                qrCodeGrade.startAnimation(animation);

                // The boolean from cameraFocus is ignored, so a failed focus change goes
                // unnoticed.
                cameraFocus(cameraSource, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Only the item at index 0 of the sparse array is used when several codes are in
                // view.
                SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() > 0) {
                    byte[] codigoEncondado;
                    try {
                        // Text that is not valid Base64 becomes an empty array. That decodes to
                        // "", split returns [""] with length 1, and control reaches the alert
                        // branch.
                        codigoEncondado = Base64.decode(barcodes.valueAt(0).displayValue, Base64.NO_WRAP);
                    } catch (IllegalArgumentException e) {
                        codigoEncondado = new byte[0];
                    }
                    String codigo = new String(codigoEncondado);
                    // The pipe is escaped because split takes a regex. Trailing empty fields are
                    // dropped, so "a|b|c|d|" yields 4 values and is rejected, while "a|b|c|d|e"
                    // yields 5 and is accepted.
                    String[] valores = codigo.split("\\|");
                    Integer qtdeValores = valores.length;
                    if (qtdeValores >= 5) {
                        Intent resultado = new Intent();
                        resultado.putExtra("codigo", codigo);
                        setResult(RESULT_OK, resultado);
                        finish();
                    } else if (!alertaExibido) {
                        alertaExibido = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GlobalUtil.alerta(context, BarcodeReaderActivity.this, false, "Código lido, não esta no formato correto do aplicativo.");
                            }
                        });
                    }
                } else {
                    alertaExibido = false;
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_CODE_PERMISSION) {
            // An empty grantResults array (the request was interrupted) is treated like a denial:
            // alert, then finish.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                GlobalUtil.alerta(context, BarcodeReaderActivity.this, false, "Não foi concedido permissao para utilziar a camera!");
                finish();
            } else if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
                try {
                    cameraSource.start(surfaceView.getHolder());
                } catch (IOException e) {
                    e.printStackTrace();
                    GlobalUtil.alerta(context, BarcodeReaderActivity.this, false, "Não foi possível abrir a camera!");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // CameraSource.release also frees the underlying detector.
        cameraSource.release();
    }

    /**
     * Reaches the Camera held privately inside CameraSource. It takes the first declared field of
     * type Camera, reads it, and sets the focus mode. It returns true on success, false when the
     * camera is not open yet, and false after an IllegalAccessException (via break). It depends on
     * CameraSource's internal fields, and setParameters can throw for a mode the camera does not
     * support.
     */
    private static boolean cameraFocus(@NonNull CameraSource cameraSource, @NonNull String focusMode) {
        Field[] declaredFields = CameraSource.class.getDeclaredFields();
        Log.i("Control Mobile", "TENTANDO AJUSTAR O FOCUS QRCODE");

        for (Field field : declaredFields) {
            if (field.getType() == Camera.class) {
                field.setAccessible(true);
                try {
                    Camera camera = (Camera) field.get(cameraSource);
                    if (camera != null) {
                        Camera.Parameters params = camera.getParameters();
                        params.setFocusMode(focusMode);
                        camera.setParameters(params);
                        return true;
                    }

                    return false;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        return false;
    }
}
