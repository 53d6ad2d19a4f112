package br.zaldetro.controlmobile.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Activity para tirar foto.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback{

	public static final int
					CAMERA = 22,
					FOTO   = 18;

	public static final String
					TAG = CameraActivity.class.getCanonicalName(),
					TMP_FOTO = "foto.tmp";

	private static final String FRAGMENT_DIALOG = "dialog";
	private static final int REQUEST_CAMERA_PERMISSION = 1;

	// Componentes da tela e seu respectivos valores
	private ImageView
		imgTirarFoto = null,
		imgConfirmar = null,
		imgDescartar = null,
		imgFlash     = null;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;

	private OrientationEventListener
		oel  = null;
	private Camera
		camera = null;
	private int
		anguloRotacao = -1;
	private boolean
		inPreview      = false,
		cameraConfigured = false,
		tirandoFoto = false,
		confirmando = false,
		descartando = false,
		flashLigado = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle params = getIntent().getExtras();
		if ((params != null) && (params.containsKey("FLASH")))
			flashLigado = params.getBoolean("FLASH");
		// permite que a tela tenha transparência
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// titulo da janela é null e hide status bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_camera);
		// obtém referências dos components da tela
		imgTirarFoto = (ImageView) findViewById(R.id.img_tirar_foto);
		imgTirarFoto.setOnClickListener(new TirarFotoClickListener());
		imgConfirmar = (ImageView) findViewById(R.id.img_confirmar);
		imgConfirmar.setOnClickListener(new ConfirmarClickListener());
		imgDescartar = (ImageView) findViewById(R.id.img_descartar);
		imgDescartar.setOnClickListener(new DescartarClickListener());
		imgFlash = (ImageView) findViewById(R.id.img_ligar_flash);
		// cria da área para renderizar a câmera
		surfaceView = (SurfaceView) findViewById(R.id.surface_view);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		imgFlash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flash state is flipped in this activity's own intent and the activity is
				// recreated. onCreate reads FLASH again, so the new state survives recreate.
				if (!flashLigado)
					getIntent().putExtra("FLASH", true);
				else
					getIntent().putExtra("FLASH", false);
				recreate();
			}
		});
		// não possui flash, esconde o botão
		if (!getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_FLASH))
			imgFlash.setVisibility(View.GONE);
		// configura o ícone para o estado do flash
		if (flashLigado)
			imgFlash.setImageResource(R.drawable.ic_flash_on);
		else
			imgFlash.setImageResource(R.drawable.ic_flash_off);
		// listener de orientação para guardar o ângulo em que o aparelho
		// está sendo segurado
		oel = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {
				anguloRotacao = orientation;
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			this.camera = Camera.open();
			if ((camera != null) && surfaceHolder.getSurface().isValid()) {
				// A surface kept from an earlier run may not report a change again, so the new
				// camera is configured and its preview restarted here.
				surfaceChanged(surfaceHolder, PixelFormat.TRANSLUCENT,
						surfaceView.getWidth(), surfaceView.getHeight());
			}
			// The listener stays disabled on devices that cannot detect orientation, so
			// anguloRotacao keeps its initial -1.
			if ((oel != null) && (oel.canDetectOrientation()))
				oel.enable();
		} catch (Exception e) {
			e.printStackTrace();
			GlobalUtil.alerta(this, this, false, "Não foi possível abrir a câmera", 1);
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onPause() {
		// The preview must be stopped before the camera is released.
		if (camera != null) {
			if (inPreview)
				camera.stopPreview();
			camera.release();
			camera = null;
		}
		inPreview = false;
		cameraConfigured = false;
		if ((oel != null) && (oel.canDetectOrientation()))
			oel.disable();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder,
			int format, int width, int height) {
		if (camera != null) {
			if (holder.getSurface() != null) {
				try {
					// The preview display must be set before startPreview.
					camera.setPreviewDisplay(holder);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// Parameters are applied on the first surface change after the camera opens;
				// later changes reuse them.
				if (!cameraConfigured) {
					Camera.Parameters parameters = configCamera(camera.getParameters());
					parameters.setJpegQuality(75);
					parameters.setPictureFormat(ImageFormat.JPEG);
					// obtém os tamanhos disponíveis para a foto capturada
					Camera.Size tamanhoCameraSize = null;
					for (Camera.Size tamanhoCamera : parameters.getSupportedPictureSizes()) {
						// Picks the narrowest supported picture size at least 680 wide, e.g.
						// widths 640, 800 and 1024 give 800.
						if (tamanhoCamera.width >= 680) {
							if ((tamanhoCameraSize == null)
									|| (tamanhoCamera.width < tamanhoCameraSize.width))
								tamanhoCameraSize = tamanhoCamera;
						}
					}
					if (tamanhoCameraSize != null)
						parameters.setPictureSize(tamanhoCameraSize.width, tamanhoCameraSize.height);
					// Torch mode keeps the flash lit through preview and capture, not just at the
					// shutter.
					if (flashLigado)
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					// configura o preview
					Camera.Size previewSize = getOptimalPreviewSize(parameters.getSupportedPreviewSizes(), width, height);
					if (previewSize != null)
						parameters.setPreviewSize(previewSize.width, previewSize.height);
					camera.setParameters(parameters);
					cameraConfigured = true;
				}
			}
			if (cameraConfigured && !inPreview && (imgConfirmar.getVisibility() != View.VISIBLE)) {
				// Any previous temp photo is deleted before a new preview, so only the latest
				// capture exists. A photo awaiting confirm or discard is kept.
				new File(getCacheDir(), TMP_FOTO).delete();
				camera.startPreview();
				inPreview = true;
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	private Camera.Parameters configCamera(Camera.Parameters parameters) {
		Camera.Parameters localParameters = camera.getParameters();
		// define a tolerância da compressão da imagem capturada
		localParameters.setJpegQuality(100);
		localParameters.setPictureFormat(ImageFormat.JPEG);
		// define a qualidade em 100
		localParameters.setJpegQuality(100);
		localParameters.setPictureFormat(ImageFormat.JPEG);
		// obtém os tamanhos disponíveis para a foto capturada
		Camera.Size pictureSize = null;
		// Chooses the narrowest supported picture size at least 600 wide.
		for (Camera.Size cameraSize : localParameters.getSupportedPictureSizes()) {
			if (cameraSize.width >= 600) {
				if ((pictureSize == null)
						|| (cameraSize.width < pictureSize.width))
					pictureSize = cameraSize;
			}
		}
		// define o tamanho da foto como o menor tamanho com largura a partir de 600
		if (pictureSize != null)
			localParameters.setPictureSize(pictureSize.width, pictureSize.height);
		// configurando o Preview
		Camera.Size size = getOptimalPreviewSize(localParameters.getSupportedPreviewSizes(),
				surfaceView.getWidth(), surfaceView.getHeight());
		// encontrou um tamanho, aplica ao preview
		if (size != null)
			localParameters.setPreviewSize(size.width, size.height);
		camera.setParameters(localParameters);
		cameraConfigured = true;
		return parameters;
	}

	/**
	 * Obtém o tamanho ideal para o preview da câmera
	 * @param sizes Lista de tamanhos possíveis
	 * @param width largura
	 * @param height altura
	 * @return Camera.Size - null caso não tenha lista de tamanhos
	 */
	private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int width, int height) {
		final double ASPECT_TOLERANCE = 0.1;
		double targetRatio = (double) width / height;
		if (sizes == null) return null;

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		int targetHeight = height;

		// Try to find an size match aspect ratio and size
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			// Sizes whose width/height ratio is more than 0.1 away from the surface's are skipped,
			// e.g. for a 1280x720 surface (1.78), 640x480 (1.33) is skipped and 1280x720 beats
			// 1920x1080 with a height difference of 0. If height is 0 the target ratio is
			// infinite, so every size is skipped here and the fallback decides.
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
			if(Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height -targetHeight);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height -targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height -targetHeight);
				}
			}
		}
		return optimalSize;
	}

	/**
	 * Listener para tirar a foto
	 *
	 */
	private class TirarFotoClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Ignores taps while a capture is pending; confirm or discard clears the flag.
			if (!tirandoFoto) {
				tirandoFoto = true;
				confirmando = false;
				descartando = false;
				// Stores the angle as it was when the shutter was pressed.
				getIntent().putExtra("anguloRotacao", getOrientacao(anguloRotacao));
				camera.takePicture(null, null, new PictureTaken());
			}
		}
	}

	/**
	 * Callback da câmera ao finalizar a foto
	 *
	 */
	private class PictureTaken implements Camera.PictureCallback {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Stopping the preview leaves the captured frame on screen while the user decides.
			CameraActivity.this.camera.stopPreview();
			imgTirarFoto.setVisibility(View.GONE);
			imgConfirmar.setVisibility(View.VISIBLE);
			imgDescartar.setVisibility(View.VISIBLE);
			// salva a foto no arquivo temporário
			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(new File(getCacheDir(), TMP_FOTO));
				// escreve o arquivo
				if (data != null)
					outputStream.write(data);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				throw new RuntimeException(e);
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Listener para descartar a foto capturada
	 *
	 */
	private class DescartarClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// descartando stays true until the next shot, so after a discard both confirm and
			// discard are ignored until a new picture is taken.
			if (confirmando || descartando)
				return;
			tirandoFoto = false;
			confirmando = false;
			descartando = true;
			imgTirarFoto.setVisibility(View.VISIBLE);
			imgConfirmar.setVisibility(View.GONE);
			imgDescartar.setVisibility(View.GONE);
			// deleta o arquivo temporário
			new File(getCacheDir(), TMP_FOTO).delete();
			try {
				if (camera != null) {
					// reinicia o preview para tirar a foto novamente
					camera.stopPreview();
					camera.startPreview();
				}
			} catch (Exception e) {
				// apenas loga a exceção
				e.printStackTrace();
			}
		}
	}

	/**
	 * Listener para confirmar a foto capturada
	 *
	 */
	private class ConfirmarClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (confirmando || descartando)
				return;
			Log.i(TAG, "********************* CONFIRMANDO");
			tirandoFoto = false;
			confirmando = true;
			descartando = false;
			// retorna o ângulo de rotação
			Intent params = new Intent();
			params.putExtra("anguloRotacao",
					getIntent().getIntExtra("anguloRotacao", getOrientacao(anguloRotacao)));
			// The result code is CAMERA (22), not RESULT_OK. The picture itself is not in the
			// intent; the caller reads TMP_FOTO from the cache directory.
			setResult(CAMERA, params);
			finish();
		}
	}

	/**
	 * Pega o ângulo com base no modelo do aparelho
	 *
	 * @param anguloRotacao ângulo lido pelo sensor de orientação
	 * @return ângulo da foto, ou -1
	 */
	private int getOrientacao(int anguloRotacao) {
		int tipoDispositivo;
		if (GlobalUtil.getModelo().equals("GT-P7500"))
			tipoDispositivo = 1;
		else
			tipoDispositivo = 2;
		if (tipoDispositivo == 1) {
			// Every int falls into one of the four ranges, since anything below 45, including -1
			// for an unknown orientation, lands in the first one. For example, 100 gives 90 on the
			// checked model and 180 on all others.
			if ((anguloRotacao >= 315) || (anguloRotacao < 45)) {
				return 0;
			} else if ((anguloRotacao >= 45) && (anguloRotacao < 135)) {
				return 90;
			} else if ((anguloRotacao >= 135) && (anguloRotacao < 225)) {
				return 180;
			} else if ((anguloRotacao >= 225) && (anguloRotacao < 315)) {
				return 270;
			} else {
				return -1;
			}
		} else if (tipoDispositivo == 2) {
			if ((anguloRotacao >= 315) || (anguloRotacao < 45)) {
				return 90;
			} else if ((anguloRotacao >= 45) && (anguloRotacao < 135)) {
				return 180;
			} else if ((anguloRotacao >= 135) && (anguloRotacao < 225)) {
				return 270;
			} else if ((anguloRotacao >= 225) && (anguloRotacao < 315)) {
				return 0;
			} else {
				return -1;
			}
		}
		return -1;
	}

	public static class ConfirmationDialog extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			getParentFragment();
			return new AlertDialog.Builder(getActivity())
					.setMessage(R.string.dialogo_camera)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Request code 1 identifies this camera permission request in the
							// activity's permission result callback.
							ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
						}
					}).create();
		}
	}
}
