/*
 * Base sync screen for subclasses that run work off the main thread and report on it. onCreate
 * builds a full-screen layout with a spinning icon, a progress bar and two text lines. The
 * protected helpers accept text, progress, maximum or an error from any thread and apply it on the
 * UI thread through runOnUiThread. Subclasses should call them only after onCreate, because the
 * views are looked up there.
 */
package br.zaldetro.controlmobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.zaldetro.vo.R;

public class SincronizacaoActivity extends AppCompatActivity {

	public static final String ACOES = "acoes";
	protected static int TIMEOUT = 30000;
	private Animation animationRotate;
	protected ProgressBar progresso;
	protected TextView itemSincronizacao;
	protected TextView itemQtd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT < 26) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// requestWindowFeature has to run before setContentView, which adds the window content;
		// calling it after would throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_sincronizacao);
        animationRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
		View iconSinc = (View) this.findViewById(R.id.sincronizacao_icone);
		iconSinc.startAnimation(animationRotate);

		progresso = (ProgressBar) SincronizacaoActivity.this.findViewById(R.id.sincronizacao_progresso);
		progresso.setProgress(0);
		// SRC_IN keeps the shape and alpha of the indeterminate drawable but paints it in the app
		// colour.
		progresso.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.ControlMobileColor), PorterDuff.Mode.SRC_IN);
		itemSincronizacao = (TextView) this.findViewById(R.id.sincronizacao_item);
		itemQtd = (TextView) this.findViewById(R.id.sincronizacao_item_qtd);
		atualizaItem("Iniciando sincronização....");
	}

	/**
	 * Sets the main status line; it is safe to call from a worker thread because the change is
	 * posted to the UI thread.
	 */
	protected void atualizaItem(final String texto) {
		SincronizacaoActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				itemSincronizacao.setText(texto);
			}
		});
	}

	/**
	 * Sets the secondary line shown under the main status, posted to the UI thread in the same
	 * way.
	 */
	protected void atualizaSubItem(final String texto) {
		SincronizacaoActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				itemQtd.setText(texto);
			}
		});
	}

	/**
	 * The value is set one step later than a plain runOnUiThread: the runnable itself posts
	 * another runnable to the progress bar's message queue.
	 */
	protected void atualizaProgresso(final int progressoValor) {
		SincronizacaoActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				progresso.post(new Runnable() {
					public void run() {
						progresso.setProgress(progressoValor);
					}
				});
			}
		});
	}

	/**
	 * Should be called before progress updates that go past the bar's current maximum, since
	 * ProgressBar clamps setProgress to max.
	 */
	protected void valorMaximoProgresso(final int valorMaximo) {
		SincronizacaoActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				progresso.post(new Runnable() {
					public void run() {
						progresso.setMax(valorMaximo);
					}
				});
			}
		});
	}

	/**
	 * The dialog cannot be cancelled with back or an outside touch, so its single button is the
	 * only way out, and that button also finishes the activity.
	 */
	protected void alertErro(final String mensagem) {
		SincronizacaoActivity.this.runOnUiThread(new Runnable() {
			public void run() {

				{
					new AlertDialog.Builder(SincronizacaoActivity.this)
						.setIcon(R.drawable.ic_warning)
						.setTitle(getString(R.string.app_name))
						.setMessage(mensagem)
						.setCancelable(false)
						.setPositiveButton(R.string.fechar_mensagem, new OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						}).create().show();
				}
			}
		});
	}

}
