/*
 * Shows one time question of a questionnaire item and keeps its answer in the item's question
 * object, saving through the host QuestionarioItemFragment on every change. onCreate picks the
 * question from the fragment arguments, onCreateView binds the views, and onViewCreated restores a
 * stored answer and observation before attaching the listeners. A picked time arrives through
 * onTimeSet, the clear button writes an empty answer, and each observation edit rewrites both
 * fields. Every path writes to the main setters when subPergunta is 0 and to numbered setters
 * found by name otherwise, sharing hora, minuto and the respondido flag.
 */
package br.zaldetro.controlmobile.fragment.questionario;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.fragment.HoraDialogFragment;
import br.zaldetro.controlmobile.fragment.QuestionarioItemFragment;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.QuestionarioItemVO;
import br.zaldetro.controlmobile.vos.VisitaQuestionarioItemVO;

import java.util.Calendar;
import java.util.Locale;

/**
 * Receives the picked time as a TimePickerDialog listener; hora and minuto stay at zero until an
 * answer is restored, a time is picked or the answer is cleared.
 */
public class HoraItemFragment extends ItemFragment implements TimePickerDialog.OnTimeSetListener
{
    private Button btnResposta = null;
    private Button btnLimpar = null;

    private int hora = 0;
    private int minuto = 0;
    /**
     * True once a time came from storage or the picker and false after clearing; the observation
     * watcher reads it to choose between the formatted time and an empty answer.
     */
    private boolean respondido = false;

    public HoraItemFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The arguments must carry these keys; visitaQuestionarioItem may be missing, meaning
        // nothing was answered yet.
        item = (QuestionarioItemVO) getArguments().getSerializable("itemQuestionario");
        visitaQuestionarioItem = (VisitaQuestionarioItemVO) getArguments().getSerializable("visitaQuestionarioItem");
        subPergunta = getArguments().getInt("subPergunta");

        if (subPergunta == null)
            subPergunta = 0;

        pergunta = item.getPergunta(subPergunta);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_hora,
                container,
                false);

        txtPergunta = (TextView) view.findViewById(R.id.txt_pergunta_descricao);
        btnResposta = (Button) view.findViewById(R.id.btn_fragment_hora_resposta);
        btnLimpar = (Button) view.findViewById(R.id.btn_fragment_limpar_hora);
        txtObservacao = (TextView) view.findViewById(R.id.txt_fragment_observacao);
        edtObservacao = (EditText) view.findViewById(R.id.edt_fragment_observacao);

        // The host fragment found under its tag receives every save made here, so it has to exist
        // before this view is built.
        fragment = (QuestionarioItemFragment) getFragmentManager().findFragmentByTag(QuestionarioItemFragment.TAG);

        onViewCreated();

        return view;
    }

    private void onViewCreated()
    {
        txtPergunta.setText(pergunta.getPergunta());

        if (pergunta.getObrigatorio())
        {
            txtPergunta.setCompoundDrawablePadding(5);
            txtPergunta.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_obrigatorio_gd, 0, 0, 0);
        }
        if (pergunta.getObservacao())
        {
            txtObservacao.setVisibility(View.VISIBLE);
            edtObservacao.setVisibility(View.VISIBLE);
        }

        if (pergunta.getObrigatorio())
        {
            txtPergunta.setCompoundDrawablePadding(5);
            txtPergunta.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_obrigatorio_gd, 0, 0, 0);
        }

        if (visitaQuestionarioItem != null)
        {
            String resposta;
            String observacao;

            if (subPergunta > 0)
            {
                // sub-questions use numbered getters, looked up by name
                resposta = (String) GlobalUtil.genericInvokMethod(visitaQuestionarioItem, "getResposta" + subPergunta, 0);
                observacao = (String) GlobalUtil.genericInvokMethod(visitaQuestionarioItem, "getObservacao" + subPergunta, 0);
            }
            else
            {
                resposta = visitaQuestionarioItem.getResposta();
                observacao = visitaQuestionarioItem.getObservacao();
            }

            // Hour and minute are read from positions 0-2 and 3-5, so the saved HH:mm:00 form
            // parses the same way with its seconds ignored, while a shorter string throws.
            if (resposta != null && !resposta.equals(""))
            {
                hora = Integer.parseInt(resposta.substring(0, 2));
                minuto = Integer.parseInt(resposta.substring(3, 5));

                preencherValores();
                respondido = true;
            }

            // The observation is filled before the text watcher is attached below, so restoring it
            // does not trigger a save.
            edtObservacao.setText(observacao);
        }

        btnResposta.setOnClickListener(new SelecionarHoraClickListener());
        btnLimpar.setOnClickListener(new LimparHoraClickListener());
        edtObservacao.addTextChangedListener(new ObservacaoTextWatcher());
    }

    /**
     * The picker reports the hour of day from 0 to 23 and the minute as is, so both are stored
     * without any offset.
     */
    @Override
    public void onTimeSet(TimePicker view, int hora, int minuto)
    {
        this.hora = hora;
        this.minuto = minuto;
        respondido = true;

        String resposta = preencherValores();

        if (resposta != null && !resposta.equals(""))
        {
            // Answer and observation are written together; with subPergunta 2, for example,
            // setResposta2 and setRespostaObservacao2 are called by name.
            if (subPergunta == 0)
            {
                pergunta.setResposta(resposta);
                pergunta.setRespostaObservacao(edtObservacao.getText().toString());
            }
            else
            {
                GlobalUtil.genericInvokMethod(pergunta, "setResposta" + subPergunta, 1, resposta);
                GlobalUtil.genericInvokMethod(pergunta, "setRespostaObservacao" + subPergunta, 1, edtObservacao.getText().toString());
            }

            fragment.salvarItemQuestionario(subPergunta, pergunta);
        }
    }

    /**
     * Resets to the current hour and minute in the device's default time zone, so after a clear
     * the dialog opens at the present time.
     */
    private void initFields()
    {
        Calendar today = Calendar.getInstance();

        this.hora = today.get(Calendar.HOUR_OF_DAY);
        this.minuto = today.get(Calendar.MINUTE);
    }

    /**
     * The button shows hours and minutes while the returned answer adds zero seconds; hora 9 and
     * minuto 5 show 09:05 and return 09:05:00, with Locale.US keeping the digits ASCII.
     */
    private String preencherValores()
    {
        String hora = String.format(Locale.US, "%02d", this.hora);
        String minuto = String.format(Locale.US, "%02d", this.minuto);

        btnResposta.setText(hora + ":" + minuto);

        String horaMinuto = hora + ":" + minuto;

        return horaMinuto + ":00";
    }

    private class SelecionarHoraClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View arg0)
        {
            HoraDialogFragment fragment = new HoraDialogFragment();
            fragment.setHora(hora);
            fragment.setMinuto(minuto);

            // The dialog tag carries this fragment's own tag after the ;hora; prefix.
            fragment.show(getActivity().getSupportFragmentManager(), ";hora;" + getTag());
        }
    }

    /**
     * Clearing saves an empty answer but keeps the current observation text, then drops the
     * answered flag and resets the fields to the current time.
     */
    private class LimparHoraClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View arg0)
        {
            btnResposta.setText(R.string.btn_selecione_hora);

            if (subPergunta == 0)
            {
                pergunta.setResposta("");
                pergunta.setRespostaObservacao(edtObservacao.getText().toString());
            }
            else
            {
                GlobalUtil.genericInvokMethod(pergunta, "setResposta" + subPergunta, 1, "");
                GlobalUtil.genericInvokMethod(pergunta, "setRespostaObservacao" + subPergunta, 1, edtObservacao.getText().toString());
            }

            fragment.salvarItemQuestionario(subPergunta, pergunta);

            respondido = false;
            initFields();
        }
    }

    private class ObservacaoTextWatcher implements TextWatcher
    {

        @Override
        public void afterTextChanged(Editable s)
        {
            // Each observation edit saves the answer again (from the current hora/minuto once a
            // time is answered, otherwise empty) together with the observation text.
            String resposta = respondido ? preencherValores() : "";

            if (subPergunta == 0)
            {
                pergunta.setResposta(resposta);
                pergunta.setRespostaObservacao(edtObservacao.getText().toString());
            }
            else
            {
                GlobalUtil.genericInvokMethod(pergunta, "setResposta" + subPergunta, 1, resposta);
                GlobalUtil.genericInvokMethod(pergunta, "setRespostaObservacao" + subPergunta, 1, edtObservacao.getText().toString());
            }

            fragment.salvarItemQuestionario(subPergunta, pergunta);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

    }
}
