/*
 * Activity whose onCreate only calls the superclass, setting no layout and binding neither the
 * message text view nor the close button field.
 */
package br.zaldetro.controlmobile.entrega;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

public class GCMMensagemActivity extends Activity{
	private TextView txtMensagem;
	private Button fechar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
