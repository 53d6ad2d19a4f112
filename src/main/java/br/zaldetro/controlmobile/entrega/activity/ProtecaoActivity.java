/*
 * Guards destructive maintenance actions behind a challenge code. onCreate loads the logged user
 * from shared preferences as JSON and creates a random six-digit code. The action panel appears
 * only when the typed value equals the counter-code from confereCodigo. A wrong code from a logged
 * user is recorded as a finished, unsynchronised event. The actions clear all preferences or every
 * delivery record, and both are disabled when no user is stored.
 */
package br.zaldetro.controlmobile.entrega.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.dao.EventoDAO;
import br.zaldetro.controlmobile.entrega.R;
import br.zaldetro.controlmobile.entrega.dao.EntregaDocumentoDAO;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.EventoLogVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.Random;

public class ProtecaoActivity extends Activity {

    private LinearLayout llAcoes, llFormulario;
    private TextView codigoGerado, nomeUsuario;
    private Button btnConfirmar, btnLimparPreferencias, btnLimparEntregas;
    private EditText txtCodConfirmacao;
    /**
     * Set once per onCreate, so a recreated activity (for example after rotation) shows a new code
     * and the old counter-code stops working.
     */
    private Integer codigoLiberacao;
    private UsuarioVO usuarioLogado;
    private final int EVENTO_AUTOMATICO = 10;

    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protecao);

        // With no stored "CM_USER" value the default is null, and Gson returns null for null
        // input. That leaves usuarioLogado null and the clearing buttons disabled.
        String userString = GlobalUtil.getSharedString(this, ControlMobileApplication.PREFERENCES_NAME, "CM_USER", null);
        this.usuarioLogado = gson.fromJson(userString, UsuarioVO.class);

        // Must run before codigoLiberacao.toString() is used to fill codigoGerado; the field is
        // still null until then.
        gerarCodigo();

        llAcoes = findViewById(R.id.protecao_acoes);
        llFormulario = findViewById(R.id.protecao_formulario);

        codigoGerado = findViewById(R.id.protecao_txt_codigo);
        nomeUsuario = findViewById(R.id.protecao_txt_nome_logado);
        btnConfirmar = findViewById(R.id.protecao_btn_confirmar_codigo);
        btnLimparPreferencias = findViewById(R.id.protecao_btn_limpar_dados);
        btnLimparEntregas = findViewById(R.id.protecao_btn_limpar_visitas);
        txtCodConfirmacao = findViewById(R.id.protecao_txt_confirmar_codigo);

        codigoGerado.setText(codigoLiberacao.toString());

        txtCodConfirmacao.setImeOptions(EditorInfo.IME_ACTION_DONE);
        txtCodConfirmacao.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hides the keyboard on Done. Returning false leaves the default editor handling
                // in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtCodConfirmacao.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });

        if (this.usuarioLogado == null) {
            btnLimparPreferencias.setEnabled(false);
            btnLimparEntregas.setEnabled(false);
            nomeUsuario.setText("SEM USUÁRIO LOGADO");

            btnLimparPreferencias.setTextColor(0xFF888888);
            btnLimparEntregas.setTextColor(0xFF888888);
        } else {
            btnLimparPreferencias.setEnabled(true);
            btnLimparEntregas.setEnabled(true);

            btnLimparPreferencias.setTextColor(0xFF000000);
            btnLimparEntregas.setTextColor(0xFFFFFFFF);

            nomeUsuario.setText(usuarioLogado.getNome());
        }

        btnConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtCodConfirmacao.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // An empty field does nothing. Text that is not a valid int, such as "9999999999",
                // makes Integer.valueOf throw NumberFormatException.
                if (!txtCodConfirmacao.getText().toString().equals("")) {
                    if (confereCodigo(Integer.valueOf(txtCodConfirmacao.getText().toString()))) {
                        llAcoes.setVisibility(View.VISIBLE);
                        llFormulario.setVisibility(View.GONE);
                    } else {
                        // Only a logged user can be attached to the failure event, so anonymous
                        // attempts get the alert but no log entry.
                        if (usuarioLogado != null) {
                            EventoDAO eventoDAO = new EventoDAO(ProtecaoActivity.this);
                            EventoLogVO evento = new EventoLogVO();
                            evento.setIdEvento(EVENTO_AUTOMATICO);
                            evento.setIdPromotor(usuarioLogado.getIdUsuario().intValue());
                            evento.setDataHoraEvento(new Date());
                            evento.setSincronizado(false);
                            evento.setValorInicio("TENTATIVA DE LIMPAR DADOS DO APLICATIVO");
                            evento.setFinalizado(true);

                            eventoDAO.cadatrarLog(evento);
                        }
                        GlobalUtil.alerta(ProtecaoActivity.this, ProtecaoActivity.this, false, "Contra código informado é inválido, LOG com as informações foram gerados em caso de dúvida entre em contato com o Suporte.", 1);
                    }
                }
            }
        });

        btnLimparPreferencias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the default preferences and the app's named preference file, which
                // removes "CM_USER" too. commit writes synchronously. Both buttons are then
                // disabled so the wipe cannot be repeated on this screen.
                PreferenceManager.getDefaultSharedPreferences(ProtecaoActivity.this).edit().clear().commit();
                SharedPreferences.Editor editor = ProtecaoActivity.this.getSharedPreferences(ControlMobileApplication.PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
                editor.clear();
                editor.commit();

                btnLimparEntregas.setEnabled(false);
                btnLimparPreferencias.setEnabled(false);

                GlobalUtil.alerta(ProtecaoActivity.this, ProtecaoActivity.this, true, "Preferências e dados do usuário foram removidas. Realize o login novamente!", 1);
            }
        });

        btnLimparEntregas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // limparTudo removes the delivery document records. Only this button is disabled
                // afterwards; clearing preferences stays available.
                EntregaDocumentoDAO documentoEntregaDAO = new EntregaDocumentoDAO(ProtecaoActivity.this);
                documentoEntregaDAO.limparTudo();

                btnLimparEntregas.setEnabled(false);
                GlobalUtil.alerta(ProtecaoActivity.this, ProtecaoActivity.this, true, "Preferências e dados relacinados a entregas foram removidos. Realize o login novamente!", 1);
            }
        });

    }

    /**
     * nextInt(900000) gives 0..899999, and adding 100000 gives 100000..999999. The code therefore
     * always has six digits, which the substring(0, 3) in confereCodigo relies on.
     */
    public void gerarCodigo() {
        Random gerador = new Random();
        Integer numeroAleatorio = gerador.nextInt(900000) + 100000;
        codigoLiberacao = numeroAleatorio;
    }

    /**
     * Expected value = code - 8745 + its first three digits. For 123456: 123456 - 8745 = 114711,
     * plus 123 = 114834. The smallest code, 100000, gives 91355, so the value is never negative
     * and Math.abs leaves it unchanged.
     */
    public boolean confereCodigo(int codigo) {
        return (Math.abs(this.codigoLiberacao - 8745 + Integer.valueOf(this.codigoLiberacao.toString().substring(0, 3))) == codigo);
    }

}
