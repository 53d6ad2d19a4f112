/*
 * Shows one date-and-time question as two picker buttons with clear buttons, plus an optional
 * observation field, and stores the answer as a string shaped dd/MM/yyyy HH:mm:ss. The fields dia,
 * mes, ano, hora and minuto hold the current choice, while stringData and stringHora hold its
 * formatted halves. The picker dialogs call back onDateSet and onTimeSet, which update the fields,
 * rebuild the answer through preencherValoresData or preencherValoresHora and save it through the
 * parent QuestionarioItemFragment. The clear buttons blank one half and reset the fields to the
 * current moment. For a sub-question n > 0, the setters used carry n in their names.
 */
package br.zaldetro.controlmobile.fragment.questionario;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.fragment.DataDialogFragment;
import br.zaldetro.controlmobile.fragment.HoraDialogFragment;
import br.zaldetro.controlmobile.fragment.QuestionarioItemFragment;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.QuestionarioItemVO;
import br.zaldetro.controlmobile.vos.VisitaQuestionarioItemVO;

import java.util.Calendar;
import java.util.Locale;

public class DataHoraItemFragment extends ItemFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private Button btnRespostaData = null;
    private Button btnLimparData = null;

    private Button btnRespostaHora = null;
    private Button btnLimparHora = null;

    /**
     * Date and time parts of the current choice. mes is kept 1-based (1 to 12) and is converted to
     * 0-based only when handed to the date dialog.
     */
    private int dia = 0;
    private int mes = 0;
    private int ano = 0;
    private int hora = 0;
    private int minuto = 0;

    /**
     * Formatted halves of the answer, "dd/MM/yyyy" and "HH:mm:00". An empty string means that half
     * was never chosen or was cleared.
     */
    private String stringData = "";
    private String stringHora = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate, so item, subPergunta and pergunta are set
        // before onCreateView reads them.
        item					= (QuestionarioItemVO)	getArguments().getSerializable("itemQuestionario");
        visitaQuestionarioItem	= (VisitaQuestionarioItemVO)	getArguments().getSerializable("visitaQuestionarioItem");
        subPergunta = getArguments().getInt("subPergunta");
        if(subPergunta == null)
            subPergunta = 0;
        pergunta = item.getPergunta(subPergunta);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_datahora, container, false);
        txtPergunta				= (TextView)view.findViewById(R.id.txt_pergunta_descricao);
        btnRespostaData				= (Button)	view.findViewById(R.id.btn_fragment_data_resposta);
        btnLimparData				= (Button)	view.findViewById(R.id.btn_fragment_limpar_data);
        btnRespostaHora				= (Button)	view.findViewById(R.id.btn_fragment_hora_resposta);
        btnLimparHora				= (Button)	view.findViewById(R.id.btn_fragment_limpar_hora);
        txtObservacao			= (TextView)view.findViewById(R.id.txt_fragment_observacao);
        edtObservacao			= (EditText)view.findViewById(R.id.edt_fragment_observacao);
        //recuperando o fragment para poder utilizar o metodo salvarItemQuestionario
        fragment 				= (QuestionarioItemFragment)	getFragmentManager().findFragmentByTag(QuestionarioItemFragment.TAG);

        onViewCreated();
        return view;
    }

    private void onViewCreated() {
        txtPergunta.setText(pergunta.getPergunta());
        if(pergunta.getObrigatorio()) {
            txtPergunta.setCompoundDrawablePadding(5);
            txtPergunta.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_obrigatorio_gd, 0, 0, 0);
        }

        if (pergunta.getObservacao()) {
            txtObservacao.setVisibility(View.VISIBLE);
            edtObservacao.setVisibility(View.VISIBLE);
        }

        if(pergunta.getObrigatorio()) {
            txtPergunta.setCompoundDrawablePadding(5);
            txtPergunta.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_obrigatorio_gd, 0, 0, 0);
        }

        if(visitaQuestionarioItem != null) {
            String resposta = null;
            String observacao = null;
            if(subPergunta > 0) {
                resposta = (String)GlobalUtil.genericInvokMethod(visitaQuestionarioItem, "getResposta" + subPergunta, 0);
                observacao = (String)GlobalUtil.genericInvokMethod(visitaQuestionarioItem, "getObservacao" + subPergunta, 0);
            } else {
                resposta = visitaQuestionarioItem.getResposta();
                observacao = visitaQuestionarioItem.getObservacao();
            }
            // Anything of 15 characters or fewer is treated as no answer. A date with no time
            // ("dd/MM/yyyy " is 11 characters) therefore shows both buttons unset, with the fields
            // taken from the current time.
            if(resposta == null || resposta.equals("") || resposta.length() <= 15) {
                // initFields sets only the numeric fields, not the button texts or stringData and
                // stringHora, so the answer stays empty until the user picks something.
                initFields();
            } else {
                //data
                dia = Integer.parseInt(resposta.substring(0,2));
                // Together with the day parsed just above, these read fixed offsets of the layout
                // written by preencherValoresHora: day 0-2, month 3-5, year 6-10, hour 11-13,
                // minute 14-16. A non-digit at any of them makes parseInt throw
                // NumberFormatException.
                mes = Integer.parseInt(resposta.substring(3, 5));
                ano = Integer.parseInt(resposta.substring(6, 10));
                //hora
                hora = Integer.parseInt(resposta.substring(11, 13));
                minuto = Integer.parseInt(resposta.substring(14, 16));

                // Order matters: the date call still sees stringHora empty and briefly sets the
                // answer to "dd/MM/yyyy ", then the time call overwrites it with the full string.
                // Nothing is saved here.
                preencherValoresData();
                preencherValoresHora();
            }
            // The stored observation is set before the watcher is attached below, so restoring it
            // does not trigger a save.
            edtObservacao.setText(observacao);
        } else {
            initFields();
        }
        btnRespostaData.setOnClickListener(new SelecionarDataClickListener());
        btnLimparData.setOnClickListener(new LimparDataClickListener());

        btnRespostaHora.setOnClickListener(new SelecionarHoraClickListener());
        btnLimparHora.setOnClickListener(new LimparHoraClickListener());

        edtObservacao.addTextChangedListener(new ObservacaoTextWatcher());
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        hora = hourOfDay;
        minuto = minute;
        preencherValoresHora();
        fragment.salvarItemQuestionario(subPergunta, pergunta);
    }

    private void initFields() {
        Calendar c = Calendar.getInstance();
        ano = c.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so adding 1 keeps mes in the 1 to 12 range used everywhere
        // else here.
        mes = c.get(Calendar.MONTH) + 1;
        dia = c.get(Calendar.DAY_OF_MONTH);
        hora = c.get(Calendar.HOUR_OF_DAY);
        minuto = c.get(Calendar.MINUTE);
    }

    /**
     * Formats the date half with a two-digit day and month (5 becomes "05") and the year as is,
     * shows it on the button, and writes date + " " + stringHora as the answer, with the
     * observation, into pergunta. It does not save; its callers do. If stringHora is empty, the
     * answer ends with a trailing space.
     */
    private String preencherValoresData(){
        String diaAtual = String.format(Locale.US, "%02d", dia);
        String mesAtual = String.format(Locale.US, "%02d", mes);
        String anoAtual = String.valueOf(ano);

        btnRespostaData.setText(diaAtual+"/"+mesAtual+"/"+anoAtual);
        stringData = diaAtual+"/"+mesAtual+"/"+anoAtual;
        String dataHora = stringData + " " + stringHora;
        if(dataHora != null && !dataHora.equals("")) {
            if(subPergunta == 0) {
                pergunta.setResposta(dataHora);
                pergunta.setRespostaObservacao(edtObservacao.getText().toString());
            } else {
                GlobalUtil.genericInvokMethod(pergunta, "setResposta" + subPergunta, 1, dataHora);
                GlobalUtil.genericInvokMethod(pergunta, "setRespostaObservacao" + subPergunta, 1, edtObservacao.getText().toString());
            }
        }
        return dataHora;
    }

    /**
     * Mirrors preencherValoresData for the time half, with seconds always ":00". For example, hora
     * 9 and minuto 5 give the answer half "09:05:00" and the button text "09:05".
     */
    private String preencherValoresHora(){
        String horaAtual = String.format(Locale.US, "%02d", hora);
        String minutoAtual = String.format(Locale.US, "%02d", minuto);
        btnRespostaHora.setText(horaAtual+":"+minutoAtual);
        stringHora = horaAtual + ":" + minutoAtual;
        stringHora += ":00";
        String dataHora = stringData + " " + stringHora;
        if(dataHora != null && !dataHora.equals("")) {
            if(subPergunta == 0) {
                pergunta.setResposta(dataHora);
                pergunta.setRespostaObservacao(edtObservacao.getText().toString());
            } else {
                GlobalUtil.genericInvokMethod(pergunta, "setResposta" + subPergunta, 1, dataHora);
                GlobalUtil.genericInvokMethod(pergunta, "setRespostaObservacao" + subPergunta, 1, edtObservacao.getText().toString());
            }
        }
        return dataHora;
    }

    /**
     * Listener do Button Resposta
     *
     * Abre a tela de seleção de data
     */
    private class SelecionarDataClickListener implements View.OnClickListener {
        public void onClick(View v) {
            DataDialogFragment dialogFragment = new DataDialogFragment();
            dialogFragment.setDia(dia);
            // The dialog takes a 0-based month, as Calendar and DatePicker do.
            dialogFragment.setMes(mes - 1);
            dialogFragment.setAno(ano);
            dialogFragment.show(getActivity().getSupportFragmentManager(), ";datahora;" + getTag());
        }
    }

    /**
     * Listener do Button Limpar Data
     *
     * Limpa a data selecionada
     */
    private class LimparDataClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Clears only the date half. The stored answer becomes empty even if a time is still
            // chosen, while stringHora is kept for the next date pick.
            btnRespostaData.setText(R.string.btn_selecione_data);
            stringData = "";
            if(subPergunta == 0) {
                pergunta.setResposta("");
                pergunta.setRespostaObservacao(edtObservacao.getText().toString());
            } else {
                GlobalUtil.genericInvokMethod(pergunta, "setResposta" + subPergunta, 1, "");
                GlobalUtil.genericInvokMethod(pergunta, "setRespostaObservacao" + subPergunta, 1, edtObservacao.getText().toString());
            }

            fragment.salvarItemQuestionario(subPergunta, pergunta);
            // Resets the fields to the current moment so the next date dialog opens there, while
            // the button keeps its prompt text.
            initFields();
        }
    }


    /**
     * Listener do Button Resposta Hora
     *
     * Abre a tela de seleção de hora
     */
    private class SelecionarHoraClickListener implements View.OnClickListener {
        public void onClick(View v) {
            HoraDialogFragment horaFragment = new HoraDialogFragment();
            horaFragment.setHora(hora);
            horaFragment.setMinuto(minuto);
            horaFragment.show(getActivity().getSupportFragmentManager(), ";datahora;" + getTag());
        }
    }

    /**
     * Listener do Button Limpar Hora
     *
     * Limpa a hora selecionada
     */
    private class LimparHoraClickListener implements View.OnClickListener {
        public void onClick(View v) {
            btnRespostaHora.setText(R.string.btn_selecione_hora);
            // Clears only the time half. The answer becomes empty, while stringData is kept and
            // will be joined again on the next time pick.
            stringHora = "";
            if(subPergunta == 0) {
                pergunta.setResposta("");
                pergunta.setRespostaObservacao(edtObservacao.getText().toString());
            } else {
                GlobalUtil.genericInvokMethod(pergunta, "setResposta" + subPergunta, 1, "");
                GlobalUtil.genericInvokMethod(pergunta, "setRespostaObservacao" + subPergunta, 1, edtObservacao.getText().toString());
            }
            fragment.salvarItemQuestionario(subPergunta, pergunta);
            initFields();
        }
    }



    /**
     * Listener do EditText Observacao
     *
     * Atualiza a resposta do VO do item que o fragment representa
     */
    private class ObservacaoTextWatcher implements TextWatcher {
        /**
         * Every keystroke rebuilds the answer from the picked date and time and saves the whole item again.
         */
        public void afterTextChanged(Editable s) {
            // When both halves are cleared, the answer is an empty string rather than a lone
            // space.
            String dataHora = (stringData.equals("") && stringHora.equals("")) ? "" : stringData + " " + stringHora;
            if(subPergunta == 0) {
                pergunta.setResposta(dataHora);
                pergunta.setRespostaObservacao(edtObservacao.getText().toString());
            } else {
                GlobalUtil.genericInvokMethod(pergunta, "setResposta" + subPergunta, 1, dataHora);
                GlobalUtil.genericInvokMethod(pergunta, "setRespostaObservacao" + subPergunta, 1, edtObservacao.getText().toString());
            }

            fragment.salvarItemQuestionario(subPergunta, pergunta);
        }
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Acts only when the picker view is on screen; otherwise the fields and the answer stay
        // unchanged.
        if (view.isShown()) {
            dia = dayOfMonth;
            // monthOfYear arrives 0-based and is stored 1-based in mes.
            mes = monthOfYear + 1;
            ano = year;
            preencherValoresData();
            fragment.salvarItemQuestionario(subPergunta, pergunta);
        }
    }
}
