package br.zaldetro.controlmobile.fragment.questionario;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.fragment.QuestionarioItemFragment;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.QuestionarioItemPerguntaVO;
import br.zaldetro.controlmobile.vos.QuestionarioItemVO;
import br.zaldetro.controlmobile.vos.VisitaQuestionarioItemVO;

/**
 * Screen for a yes/no question. The answer is held as "S" or "N". subPergunta 0 is the main
 * question; a value above 0 picks a sub-question, whose fields are reached by getters and setters
 * with that number as a suffix.
 */
public class SimNaoItemFragment extends ItemFragment {

    private RadioGroup rgp = null;
    private String resposta = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The arguments must hold the item and the sub-question index; the saved visit answer may
        // be absent. pergunta is resolved before super.onCreate runs.
        this.item = (QuestionarioItemVO) getArguments().getSerializable("itemQuestionario");
        this.visitaQuestionarioItem = (VisitaQuestionarioItemVO) getArguments().getSerializable("visitaQuestionarioItem");
        this.subPergunta = getArguments().getInt("subPergunta");
        if (this.subPergunta == null) {
            this.subPergunta = 0;
        }
        this.pergunta = item.getPergunta(subPergunta);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_sim_nao, container, false);

        this.txtPergunta = (TextView) view.findViewById(R.id.txt_pergunta_descricao);
        this.rgp = (RadioGroup) view.findViewById(R.id.rgp);
        this.txtObservacao = (TextView) view.findViewById(R.id.txt_fragment_observacao);
        this.edtObservacao = (EditText) view.findViewById(R.id.edt_fragment_observacao);
        // The parent is found by tag. Every save and every sub-question rebuild goes through it,
        // so it must be attached under QuestionarioItemFragment.TAG before this view is built.
        this.fragment = (QuestionarioItemFragment) getFragmentManager().findFragmentByTag(QuestionarioItemFragment.TAG);

        onViewCreated();

        return view;
    }

    private void onViewCreated() {
        this.txtPergunta.setText(this.pergunta.getPergunta());

        if (this.pergunta.getObservacao() != null && this.pergunta.getObservacao()) {
            this.txtObservacao.setVisibility(TextView.VISIBLE);
            edtObservacao.setVisibility(EditText.VISIBLE);
        }

        if (this.pergunta.getObrigatorio()) {
            this.txtPergunta.setCompoundDrawablePadding(5);
            this.txtPergunta.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_obrigatorio_gd, 0, 0, 0);
        }

        if (visitaQuestionarioItem != null) {

            String observacao = "";
            if (subPergunta > 0) {
                // The accessor is picked by name, e.g. subPergunta 2 calls getResposta2 and
                // getObservacao2.
                this.resposta = (String) GlobalUtil.genericInvokMethod(visitaQuestionarioItem, "getResposta" + subPergunta, 0);
                observacao = (String) GlobalUtil.genericInvokMethod(visitaQuestionarioItem, "getObservacao" + subPergunta, 0);
            } else {
                this.resposta = visitaQuestionarioItem.getResposta();
                observacao = visitaQuestionarioItem.getObservacao();
            }

            // An empty saved answer leaves both buttons unchecked and shows no sub-questions.
            if (!this.resposta.equals("")) {

                if (this.resposta.equals("S")) {
                    this.rgp.check(R.id.rbt_fragment_sim);
                } else if (this.resposta.equals("N")) {
                    this.rgp.check(R.id.rbt_fragment_nao);
                }

                montarSubPergunta();
            }

            if (this.pergunta.getObservacao() != null && this.pergunta.getObservacao()) {
                this.edtObservacao.setText(observacao);
            }

        }

        if (this.pergunta.getObrigatorio()) {
            txtPergunta.setCompoundDrawablePadding(5);
            txtPergunta.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_obrigatorio_gd, 0, 0, 0);
        }

        edtObservacao.addTextChangedListener(new ObservacaoTextWatcher());

        // Attached only after the saved answer is restored, so the check() calls above do not
        // trigger a save.
        this.rgp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.rbt_fragment_sim) {
                    SimNaoItemFragment.this.resposta = "S";
                } else if (checkedId == R.id.rbt_fragment_nao) {
                    SimNaoItemFragment.this.resposta = "N";
                }

                if (subPergunta > 0) {
                    // The setter is picked by name, e.g. setResposta3 for subPergunta 3.
                    GlobalUtil.genericInvokMethod(pergunta, "setResposta" + subPergunta, 1, resposta);
                } else {
                    pergunta.setResposta(resposta);
                }

                // Sub-questions are rebuilt for the new answer before the parent saves.
                montarSubPergunta();

                SimNaoItemFragment.this.fragment.salvarItemQuestionario(subPergunta, pergunta);

                Log.w("FRAGMENT", "SIM/NAO SALVO");

            }
        });
    }

    /**
     * Only the main question with a non-empty answer drives sub-questions. Existing ones are
     * removed first, then each of slots 1 to 4 whose condition equals the answer ("S" or "N") is
     * shown again.
     */
    private void montarSubPergunta() {
        if (this.resposta != null && !this.resposta.equals("") && this.subPergunta == 0) {
            this.fragment.removerSubPergunta();

            for (int i = 1; i <= 4; i++) {
                QuestionarioItemPerguntaVO pergunta = this.item.getPergunta(i);
                if (pergunta != null) {
                    if (pergunta.getCondicao() != null && pergunta.getCondicao().equals(this.resposta)) {
                        this.fragment.mostraDadosPergunta(this.item, i);
                    }
                }
            }
        }
    }

    private class ObservacaoTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the checked button again so the saved answer matches the radio state. With
            // nothing checked, resposta keeps its previous value, possibly "".
            int rbtId = SimNaoItemFragment.this.rgp.getCheckedRadioButtonId();

            if (rbtId == R.id.rbt_fragment_sim) {
                SimNaoItemFragment.this.resposta = "S";
            } else if (rbtId == R.id.rbt_fragment_nao) {
                SimNaoItemFragment.this.resposta = "N";
            }

            if (subPergunta > 0) {
                GlobalUtil.genericInvokMethod(pergunta, "setResposta" + subPergunta, 1, resposta);
                GlobalUtil.genericInvokMethod(pergunta, "setRespostaObservacao" + subPergunta, 1, s.toString());
            } else {
                pergunta.setRespostaObservacao(s.toString());
                pergunta.setResposta(resposta);
            }

            SimNaoItemFragment.this.fragment.salvarItemQuestionario(subPergunta, pergunta);
        }
    }
}
