/*
 * Shows one date question of a questionnaire item and keeps its answer in the item's question
 * object, saving through the host QuestionarioItemFragment on every change. onCreate picks the
 * question from the fragment arguments, onCreateView binds the views, and onViewCreated restores a
 * stored dd/MM/yyyy answer and observation before attaching the listeners. A picked date comes
 * back through onDateSet, the clear button writes an empty answer, and each observation edit
 * rewrites both answer and observation. Every path writes to the main setters when subPergunta is
 * 0 and to numbered setters found by name otherwise, while dia, mes and ano hold the 1-based date
 * all paths share.
 */
package br.zaldetro.controlmobile.fragment.questionario;

import android.app.DatePickerDialog;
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

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.fragment.DataDialogFragment;
import br.zaldetro.controlmobile.fragment.QuestionarioItemFragment;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.QuestionarioItemVO;
import br.zaldetro.controlmobile.vos.VisitaQuestionarioItemVO;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Receives the picked date as a DatePickerDialog listener; dia, mes and ano stay at zero until an
 * answer is restored, a date is picked or the answer is cleared.
 */
public class DataItemFragment extends ItemFragment implements DatePickerDialog.OnDateSetListener
{
    private Button btnResposta = null;
    private Button btnLimpar = null;

    private int dia = 0;
    private int mes = 0;
    private int ano = 0;
    /**
     * True once a date came from storage or the picker and false after clearing; the observation
     * watcher reads it to choose between saving the formatted date and an empty answer.
     */
    private boolean dataSelecionada = false;

    public DataItemFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The arguments must carry these keys; visitaQuestionarioItem may be missing, which
        // onViewCreated treats as a question with nothing stored yet.
        item = (QuestionarioItemVO) getArguments().getSerializable("itemQuestionario");
        visitaQuestionarioItem = (VisitaQuestionarioItemVO) getArguments().getSerializable("visitaQuestionarioItem");
        subPergunta = getArguments().getInt("subPergunta");

        if (subPergunta == null)
            subPergunta = 0;

        // subPergunta 0 selects the item's main question and a higher number one of its
        // sub-questions, and the same number later picks the numbered accessors.
        pergunta = item.getPergunta(subPergunta);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_data,
                container,
                false);

        txtPergunta = (TextView) view.findViewById(R.id.txt_pergunta_descricao);
        btnResposta = (Button) view.findViewById(R.id.btn_fragment_data_resposta);
        btnLimpar = (Button) view.findViewById(R.id.btn_fragment_limpar_data);
        txtObservacao = (TextView) view.findViewById(R.id.txt_fragment_observacao);
        edtObservacao = (EditText) view.findViewById(R.id.edt_fragment_observacao);

        // The host fragment found under its tag receives every save made here, so it has to be in
        // the fragment manager before this view is built.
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

        // With no visit item the answer button keeps its layout text and the observation field
        // stays empty.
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

            // The stored answer is read by fixed positions of dd/MM/yyyy, day at 0-2, month at 3-5
            // and year at 6-10, so a shorter string or non-digits there throws.
            if (resposta != null && !resposta.equals(""))
            {
                dia = Integer.parseInt(resposta.substring(0, 2));
                mes = Integer.parseInt(resposta.substring(3, 5));
                ano = Integer.parseInt(resposta.substring(6, 10));
                dataSelecionada = true;

                preencherValores();
            }

            // The observation is filled before the text watcher is attached below, so restoring it
            // does not trigger a save.
            edtObservacao.setText(observacao);
        }

        btnResposta.setOnClickListener(new SelecionarDataClickListener());
        btnLimpar.setOnClickListener(new LimparDataClickListener());
        edtObservacao.addTextChangedListener(new ObservacaoTextWatcher());
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        // The picker reports a 0-based month, so one is added to keep mes at 1 to 12 like the
        // stored text; monthOfYear 0 becomes mes 1 and is written as 01.
        this.dia = dayOfMonth;
        this.mes = monthOfYear + 1;
        this.ano = year;
        this.dataSelecionada = true;

        String resposta = preencherValores();

        if (resposta != null && !resposta.equals(""))
        {
            // Answer and observation are written together so a save never drops the observation;
            // with subPergunta 2, for example, setResposta2 and setRespostaObservacao2 are called
            // by name.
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
     * Resets the date to today's calendar date in GMT, so after a clear the dialog opens on that
     * day; the month is raised by one because Calendar counts months from 0.
     */
    private void initFields()
    {
        Calendar today = new GregorianCalendar(TimeZone.getTimeZone("GMT"));

        this.ano = today.get(Calendar.YEAR);
        this.mes = today.get(Calendar.MONTH) + 1;
        this.dia = today.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Pads day and month to two digits under Locale.US so the digits stay ASCII, shows the text on
     * the answer button and returns it; dia 7 and mes 3 give 07/03 followed by the unpadded year.
     */
    private String preencherValores()
    {
        String dia = String.format(Locale.US, "%02d", this.dia);
        String mes = String.format(Locale.US, "%02d", this.mes);
        String ano = String.valueOf(this.ano);

        btnResposta.setText(dia + "/" + mes + "/" + ano);

        return dia + "/" + mes + "/" + ano;
    }

    private class SelecionarDataClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View arg0)
        {
            DataDialogFragment fragment = new DataDialogFragment();
            fragment.setDia(dia);
            // The dialog takes the picker's 0-based month, so the 1-based mes is lowered by one
            // here and raised again in onDateSet.
            fragment.setMes(mes - 1);
            fragment.setAno(ano);

            // The dialog tag carries this fragment's own tag after the ;data; prefix.
            fragment.show(getActivity().getSupportFragmentManager(), ";data;" + getTag());
            Log.i(getTag(), " - " + fragment.getMes() + "/" + fragment.getDia());
        }
    }

    /**
     * Clearing saves an empty answer but keeps the current observation text, then resets the
     * fields to today so the next dialog opens on today's date.
     */
    private class LimparDataClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View arg0)
        {
            btnResposta.setText(R.string.btn_selecione_data);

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
            // Cleared before the save so later observation edits keep saving an empty answer
            // instead of the old date.
            dataSelecionada = false;

            fragment.salvarItemQuestionario(subPergunta, pergunta);

            initFields();
        }
    }

    private class ObservacaoTextWatcher implements TextWatcher
    {

        @Override
        public void afterTextChanged(Editable s)
        {
            // Each observation edit saves the answer again from the picked dia/mes/ano, or empty
            // when no date is picked, together with the observation text.
            String resposta = dataSelecionada ? preencherValores() : "";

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
