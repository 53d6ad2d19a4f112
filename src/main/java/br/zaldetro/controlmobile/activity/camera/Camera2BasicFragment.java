/*
 * Shows the live image of the first back-facing camera on an AutoFitTextureView. When the capture
 * button is pressed, it saves the frame currently on the texture as a JPEG in cacheDir/foto.tmp
 * and replaces itself with FotoPreviewFragment. The camera opens only once the texture's surface
 * exists, either straight from onResume or from the surface listener, and the preview session is
 * started from the device's onOpened callback. The fields camera and sessao are filled by those
 * callbacks and cleared by fecharCamera, which runs on pause and before leaving for the preview.
 * usuario, visita and substituirUltimaFoto come from the arguments set by newInstance and are
 * passed on unchanged.
 */
package br.zaldetro.controlmobile.activity.camera;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import androidx.core.content.ContextCompat;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Captura da foto no fluxo de Camera2Activity: mostra a imagem da primeira camera traseira e, no
 * botao, grava o quadro atual como JPEG em cacheDir/foto.tmp e passa para FotoPreviewFragment.
 * Sem camera o quadro gravado fica em branco.
 */
public class Camera2BasicFragment extends Fragment {

    /**
     * Tag for every log line written here.
     */
    public static final String TAG = Camera2BasicFragment.class.getName();

    /**
     * Read from the arguments in onCreate and only forwarded to FotoPreviewFragment in capturar;
     * without arguments they stay null and false.
     */
    private UsuarioVO usuario;
    private VisitaVO visita;
    private boolean substituirUltimaFoto;

    /**
     * camera is set in onOpened and sessao in onConfigured; both go back to null when closed,
     * which is how the callbacks and fecharCamera know what is still open.
     */
    private AutoFitTextureView textura;
    private CameraDevice camera;
    private CameraCaptureSession sessao;

    /**
     * The keys written here must match the ones read in onCreate; a null visita is stored and read
     * back as null.
     */
    public static Camera2BasicFragment newInstance(UsuarioVO usuario, VisitaVO visita, boolean substituirUltimaFoto) {
        Camera2BasicFragment fragment = new Camera2BasicFragment();
        Bundle args = new Bundle();
        args.putSerializable("usuario", usuario);
        args.putSerializable("visita", visita);
        args.putBoolean("substituirUltimaFoto", substituirUltimaFoto);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            usuario = (UsuarioVO) getArguments().get("usuario");
            visita = (VisitaVO) getArguments().get("visita");
            substituirUltimaFoto = getArguments().getBoolean("substituirUltimaFoto");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_camera2_basic, container, false);
        textura = (AutoFitTextureView) v.findViewById(R.id.camera2_textura);

        v.findViewById(R.id.camera2_btn_capturar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                capturar();
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the fragment resumes with the texture already alive, for example after a pause, the
        // camera opens at once; otherwise it waits for onSurfaceTextureAvailable, since
        // iniciarPreview needs the texture's SurfaceTexture.
        if (textura.isAvailable()) {
            abrirCamera();
        } else {
            textura.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    abrirCamera();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
        }
    }

    @Override
    public void onPause() {
        // Closing here, before super, frees the camera whenever the screen leaves the foreground;
        // onResume opens it again.
        fecharCamera();
        super.onPause();
    }

    /**
     * Abre a primeira camera traseira, se houver e com permissao, e repete o pedido de preview na
     * superficie da textura.
     */
    private void abrirCamera() {
        // Without the CAMERA permission nothing is opened and no permission is asked for here, so
        // no preview runs.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            // The first id whose lens faces back is opened and the return stops the loop, so at
            // most one openCamera call is made; with no back camera nothing is opened and nothing
            // is logged.
            for (String id : manager.getCameraIdList()) {
                // LENS_FACING may be null, and checking it before the comparison avoids unboxing a
                // null Integer.
                Integer lado = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (lado != null && lado == CameraCharacteristics.LENS_FACING_BACK) {
                    // With a null handler the callbacks run on the looper of the calling thread,
                    // here the main thread.
                    manager.openCamera(id, new CameraDevice.StateCallback() {
                        @Override
                        public void onOpened(CameraDevice cameraDevice) {
                            camera = cameraDevice;
                            iniciarPreview();
                        }

                        // On disconnection or error the device is closed and the field cleared, so
                        // fecharCamera does not close it again and onConfigured sees that the
                        // camera is gone.
                        @Override
                        public void onDisconnected(CameraDevice cameraDevice) {
                            cameraDevice.close();
                            camera = null;
                        }

                        @Override
                        public void onError(CameraDevice cameraDevice, int error) {
                            cameraDevice.close();
                            camera = null;
                        }
                    }, null);
                    return;
                }
            }
        } catch (CameraAccessException | SecurityException e) {
            Log.e(TAG, "CAMERA NAO DISPONIVEL " + e.getMessage());
        }
    }

    private void iniciarPreview() {
        try {
            // The same Surface is the request target and the only session output, because a
            // request may only target surfaces configured in its session.
            final Surface superficie = new Surface(textura.getSurfaceTexture());
            final CaptureRequest.Builder pedido = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            pedido.addTarget(superficie);

            camera.createCaptureSession(Arrays.asList(superficie), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The camera may have been closed by onPause, onDisconnected or onError while
                    // the session was being configured; in that case the session is not kept and
                    // no preview starts.
                    if (camera == null) {
                        return;
                    }
                    sessao = session;
                    try {
                        // The repeating request keeps frames flowing to the texture, with no
                        // per-frame listener.
                        sessao.setRepeatingRequest(pedido.build(), null, null);
                    } catch (CameraAccessException e) {
                        Log.e(TAG, "PREVIEW NAO INICIADO " + e.getMessage());
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.e(TAG, "PREVIEW NAO CONFIGURADO");
                }
            }, null);
        } catch (CameraAccessException e) {
            Log.e(TAG, "PREVIEW NAO INICIADO " + e.getMessage());
        }
    }

    /**
     * The session is closed before the device, and clearing each field makes a second call do
     * nothing, which matters because onPause runs again after capturar has already closed
     * everything.
     */
    private void fecharCamera() {
        if (sessao != null) {
            sessao.close();
            sessao = null;
        }
        if (camera != null) {
            camera.close();
            camera = null;
        }
    }

    /**
     * Grava o quadro atual da textura em cacheDir/foto.tmp (o arquivo que FotoPreviewFragment
     * mostra e grava) e abre a previa.
     */
    private void capturar() {
        // getBitmap copies what the texture shows and is null when the texture is not available;
        // then a white frame of the view's size is made instead, with 640x480 used when the view
        // is not measured yet (a width of 0 becomes 640).
        Bitmap quadro = textura.getBitmap();
        if (quadro == null) {
            quadro = Bitmap.createBitmap(textura.getWidth() > 0 ? textura.getWidth() : 640,
                    textura.getHeight() > 0 ? textura.getHeight() : 480, Bitmap.Config.ARGB_8888);
            quadro.eraseColor(Color.WHITE);
        }

        try {
            // The file name is fixed, so each capture overwrites the previous one, and
            // FotoPreviewFragment reads it from the same place.
            FileOutputStream fos = new FileOutputStream(new File(getActivity().getCacheDir(), "foto.tmp"));
            quadro.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
        } catch (Exception e) {
            Log.e(TAG, "FOTO NAO GRAVADA " + e.getMessage());
            // On a write failure the screen stays on the camera, with the preview still running.
            return;
        }

        // The camera is closed before the swap so that the preview screen never holds it.
        fecharCamera();
        getFragmentManager().beginTransaction()
                .replace(R.id.container, FotoPreviewFragment.newInstance(usuario, visita, 0, substituirUltimaFoto))
                .commit();
    }
}
