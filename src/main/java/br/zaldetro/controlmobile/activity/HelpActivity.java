/*
 * Shows a help screen whose close button also steps through a sequence of help images. The caller
 * can pass a layout resource id under HELPER_DISPLAY, which is inflated into helper_content, and
 * optionally a list of drawable ids under "imagens". With images, the button reads "Próximo" on an
 * orange background and each tap shows the next image. On the last image it switches to the
 * help_ok text on green. The button's text is the only state that decides whether a tap advances
 * or finishes.
 */
package br.zaldetro.controlmobile.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.utils.Log;

import java.util.ArrayList;

public class HelpActivity extends Activity {

	public static final String HELPER_DISPLAY = "helper_display";
	public Button btnFechar;
	private ImageView imagemHelp;
	private ArrayList<Integer> imagens;
	private int helperCount = 0;

	/**
	 * Portrait is locked only below API 26; on newer versions the orientation is left to the
	 * manifest or system.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT < 26) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		btnFechar = (Button) findViewById(R.id.btn_help_ok);
		btnFechar.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Once the text matches help_ok, tapping closes the screen instead of advancing.
				if (btnFechar.getText().equals(getText(R.string.help_ok))) {
					finish();
				} else {
					++helperCount;
					// Example with 3 images: helperCount starts at 0, the first tap shows index 1,
					// and the second tap shows index 2 and turns the button into OK.
					if (helperCount < imagens.size()) {
						Log.w("Help", "Help image:" + helperCount);
						imagemHelp.setBackgroundDrawable(ContextCompat.getDrawable(HelpActivity.this, imagens.get(helperCount)));
						if (helperCount == imagens.size() - 1) {
							btnFechar.setText(getText(R.string.help_ok));							
							btnFechar.setBackground(ContextCompat.getDrawable(HelpActivity.this, R.drawable.custom_btn_green));
						}
					}else{
						btnFechar.setBackground(ContextCompat.getDrawable(HelpActivity.this, R.drawable.custom_btn_green));						
						btnFechar.setText(getText(R.string.help_ok));
					}
				}
			}
		});
		// Without extras the button keeps the text and background defined in the layout.
		Bundle extra;
		if ((extra = getIntent().getExtras()) != null) {
			Integer helperLayout;
			if (extra.containsKey(HELPER_DISPLAY) && (helperLayout = extra.getInt(HELPER_DISPLAY)) != null) {
				LinearLayout helperArea = (LinearLayout) findViewById(R.id.helper_content);
				View.inflate(this, helperLayout, helperArea);
				// imagemHelp must come from the inflated helper layout, so that layout has to
				// contain an image_help view.
				if (extra.containsKey("imagens")) {
					imagens = extra.getIntegerArrayList("imagens");
					btnFechar.setText("Próximo");
					btnFechar.setBackground(ContextCompat.getDrawable(this, R.drawable.custom_btn_orange));
					imagemHelp = ((ImageView) helperArea.findViewById(R.id.image_help));
					imagemHelp.setBackgroundDrawable(ContextCompat.getDrawable(this, imagens.get(0)));
				}
			} else {
				extra.getInt("imagemHelp");
				btnFechar.setBackground(ContextCompat.getDrawable(this, R.drawable.custom_btn_green));
			}
		}
		// Moves the button to the end of its parent's child list so it is drawn over its siblings.
		btnFechar.bringToFront();
	}
}
