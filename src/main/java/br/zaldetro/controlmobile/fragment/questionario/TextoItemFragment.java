package br.zaldetro.controlmobile.fragment.questionario;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.fragment.QuestionarioItemFragment;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.QuestionarioItemVO;
import br.zaldetro.controlmobile.vos.VisitaQuestionarioItemVO;

/**
 * Screen for a free-text question with an optional observation. Both values are written to
 * pergunta and saved through the parent on every text change.
 */
public class TextoItemFragment extends ItemFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {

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
        view = inflater.inflate(R.layout.fragment_texto, container, false);
        this.txtPergunta = (TextView) view.findViewById(R.id.txt_pergunta_descricao);
        this.edtResposta = (EditText) view.findViewById(R.id.edt_fragment_resposta);
        this.txtObservacao = (TextView) view.findViewById(R.id.txt_fragment_observacao);
        this.edtObservacao = (EditText) view.findViewById(R.id.edt_fragment_observacao);

        this.fragment = (QuestionarioItemFragment) getFragmentManager().findFragmentByTag(QuestionarioItemFragment.TAG);

        onViewCreated();

        return view;
    }

    private void onViewCreated() {
        this.txtPergunta.setText(this.pergunta.getPergunta());

        if (pergunta.getObrigatorio()) {
            this.txtPergunta.setCompoundDrawablePadding(5);
            this.txtPergunta.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_obrigatorio_gd, 0, 0, 0);
        }

        if (this.pergunta.getObservacao()) {
            this.txtObservacao.setVisibility(TextView.VISIBLE);
            edtObservacao.setVisibility(EditText.VISIBLE);
        }

        if (this.visitaQuestionarioItem != null) {

            String resposta = "";
            String observacao = "";

            if (subPergunta > 0) {
                resposta = (String) GlobalUtil.genericInvokMethod(visitaQuestionarioItem, "getResposta" + subPergunta, 0);
                observacao = (String) GlobalUtil.genericInvokMethod(visitaQuestionarioItem, "getObservacao" + subPergunta, 0);
            } else {
                // Main-question values are shown in upper case; sub-question values are shown as
                // stored.
                resposta = this.visitaQuestionarioItem.getResposta().toUpperCase();
                observacao = this.visitaQuestionarioItem.getObservacao().toUpperCase();
            }

            // These setText calls run before the watchers are attached below, so restoring saved
            // text does not trigger a save.
            this.edtResposta.setText(resposta);
            this.edtObservacao.setText(observacao);
        }

        // Both fields share one watcher class. Any change writes the current text of both fields,
        // so each save carries a consistent pair.
        edtResposta.addTextChangedListener(new RespostaTextWatcher());
        edtObservacao.addTextChangedListener(new RespostaTextWatcher());
    }

    private class RespostaTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (subPergunta == 0) {
                pergunta.setResposta(TextoItemFragment.this.edtResposta.getText().toString());
                pergunta.setRespostaObservacao(TextoItemFragment.this.edtObservacao.getText().toString());
            } else {
                // For sub-questions the setters are picked by name, e.g. setResposta2 and
                // setRespostaObservacao2 for subPergunta 2.
                GlobalUtil.genericInvokMethod(pergunta, "setResposta" + subPergunta, 1, TextoItemFragment.this.edtResposta.getText().toString());
                GlobalUtil.genericInvokMethod(pergunta, "setRespostaObservacao" + subPergunta, 1, TextoItemFragment.this.edtObservacao.getText().toString());
            }

            // Runs after each edit, so a typed word saves once per character.
            TextoItemFragment.this.fragment.salvarItemQuestionario(subPergunta, pergunta);
        }

    }

}
