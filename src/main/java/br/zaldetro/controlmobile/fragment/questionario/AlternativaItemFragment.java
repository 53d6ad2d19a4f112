/*
 * Shows one multiple-choice question of a visit questionnaire as a spinner, plus an observation
 * field that appears only when the question asks for one. onCreate reads the item, the stored
 * visit answer and the sub-question index from the arguments and picks the question. onCreateView
 * inflates the layout, finds the parent QuestionarioItemFragment and fills the widgets. The
 * spinner listener and the text watcher then copy each change into pergunta and hand it to the
 * parent's salvarItemQuestionario. Sub-question 0 uses the plain setters; a sub-question n > 0
 * uses setters whose names end in n.
 */
package br.zaldetro.controlmobile.fragment.questionario;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.fragment.QuestionarioItemFragment;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.QuestionarioItemVO;
import br.zaldetro.controlmobile.vos.VisitaQuestionarioItemVO;

import java.util.ArrayList;

public class AlternativaItemFragment extends ItemFragment {

    private Spinner spn = null;

    /**
     * Spinner entries hold the prompt at index 0, then the trimmed alternatives in argument order,
     * so entry i+1 is alternative i. The selection listener reads the chosen answer from here by
     * position.
     */
    private ArrayList<String> lString = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate, so item, visitaQuestionarioItem,
        // subPergunta and pergunta are all set before onCreateView, which reads every one of them.
        item			= (QuestionarioItemVO)getArguments().getSerializable("itemQuestionario");
        visitaQuestionarioItem		= (VisitaQuestionarioItemVO)getArguments().getSerializable("visitaQuestionarioItem");
        subPergunta = getArguments().getInt("subPergunta");
        if(subPergunta == null)
            subPergunta = 0;
        // pergunta is the object every listener writes into and passes to salvarItemQuestionario.
        pergunta = item.getPergunta(subPergunta);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alternativa, container, false);
        txtPergunta			    = (TextView)view.findViewById(R.id.txt_pergunta_descricao);
        spn					    = (Spinner)view.findViewById(R.id.spn);
        txtObservacao		    = (TextView)view.findViewById(R.id.txt_fragment_observacao);
        edtObservacao		    = (EditText)view.findViewById(R.id.edt_fragment_observacao);
        //recuperando o fragment para poder utilizar o metodo salvarItemQuestionario
        fragment = (QuestionarioItemFragment) getFragmentManager().findFragmentByTag(QuestionarioItemFragment.TAG);
        // The parent must already be registered under QuestionarioItemFragment.TAG, because every
        // listener calls salvarItemQuestionario on it.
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
        String resposta = "";
        String observacao = "";
        if(visitaQuestionarioItem != null) {
            // For sub-question n > 0 the stored values come from getters named with that number;
            // for example, subPergunta 2 reads getResposta2 and getObservacao2.
            if(subPergunta > 0) {
                resposta = (String)GlobalUtil.genericInvokMethod(visitaQuestionarioItem, "getResposta" + subPergunta, 0);
                observacao = (String)GlobalUtil.genericInvokMethod(visitaQuestionarioItem, "getObservacao" + subPergunta, 0);
            } else {
                resposta = visitaQuestionarioItem.getResposta();
                observacao = visitaQuestionarioItem.getObservacao();
            }
        }
        // The stored observation is set before the watcher is attached at the end, so restoring it
        // does not trigger a save.
        edtObservacao.setText(observacao);
        int selectIndex = -1;

        String[] alternativas = getArguments().getStringArray("escolhas");
        lString = new ArrayList<>();
        lString.add(getString(R.string.spn_selecione_alternativa));
        int lenAlt = alternativas.length;
        // Matching uses the trimmed alternatives and is offset by one for the prompt. With
        // escolhas {" A", "B"} and stored answer "A", i = 0 matches and selectIndex becomes 1.
        // With no match selectIndex stays -1 and the prompt stays selected.
        for(int i = 0; i < lenAlt; i++) {
            lString.add(alternativas[i].trim());
            if(resposta != null && resposta.equals(alternativas[i].trim())) {
                selectIndex = (i + 1);
            }
        }
        ArrayAdapter<String> arrayAdpt = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, lString);
        arrayAdpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn.setAdapter(arrayAdpt);
        if(selectIndex >= 0)
            spn.setSelection(selectIndex);
        spn.setOnItemSelectedListener(new RespostaItemSelectedListener());
        edtObservacao.addTextChangedListener(new ObservacaoTextWatcher());
    }

    /**
     * Listener do EditText Observacao
     *
     * Atualiza a resposta do VO do item que o fragment representa
     */
    private class ObservacaoTextWatcher implements TextWatcher {

        /**
         * Writes only the observation, keeping whatever answer pergunta already holds, and saves
         * the item on every keystroke.
         */
        public void afterTextChanged(Editable s) {
            if(subPergunta == 0) {
                pergunta.setRespostaObservacao(edtObservacao.getText().toString());
            } else {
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

    private class RespostaItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String resposta = "";
            // Position 0 is the prompt and yields an empty answer. In that case nothing is written
            // or saved, and any earlier answer in pergunta is kept.
            if(position > 0) {
                resposta = lString.get(position);
            }
            if(!resposta.equals("")) {
                // The current observation is written along with the answer, so both reach
                // salvarItemQuestionario together.
                if(subPergunta == 0) {
                    pergunta.setResposta(resposta);
                    pergunta.setRespostaObservacao(edtObservacao.getText().toString());
                } else {
                    GlobalUtil.genericInvokMethod(pergunta, "setResposta" + subPergunta, 1, resposta);
                    GlobalUtil.genericInvokMethod(pergunta, "setRespostaObservacao" + subPergunta, 1, edtObservacao.getText().toString());
                }
                fragment.salvarItemQuestionario(subPergunta, pergunta);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Clears the answer to an empty string but keeps the typed observation, then saves.
            if(subPergunta == 0) {
                pergunta.setResposta("");
                pergunta.setRespostaObservacao(edtObservacao.getText().toString());
            } else {
                GlobalUtil.genericInvokMethod(pergunta, "setResposta" + subPergunta, 1, "");
                GlobalUtil.genericInvokMethod(pergunta, "setRespostaObservacao" + subPergunta, 1, edtObservacao.getText().toString());
            }
            fragment.salvarItemQuestionario(subPergunta, pergunta);
        }

    }
}
