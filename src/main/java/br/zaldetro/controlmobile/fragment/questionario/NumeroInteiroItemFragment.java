/*
 * Shows one questionnaire question answered by typing into a text field with the
 * fragment_numero_inteiro layout, plus an optional note, and saves both whenever either changes.
 * onCreate selects the question from the item by the subPergunta index. onCreateView binds the
 * views and finds the parent QuestionarioItemFragment by tag before the private onViewCreated
 * loads any saved answer and attaches the watchers. Every edit copies both field texts into
 * pergunta and hands it to the parent's salvarItemQuestionario.
 */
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

public class NumeroInteiroItemFragment extends ItemFragment {

    @Override
	public void onCreate(Bundle savedInstanceState) {
        this.item = (QuestionarioItemVO) getArguments().getSerializable("itemQuestionario");
        this.visitaQuestionarioItem = (VisitaQuestionarioItemVO) getArguments().getSerializable("visitaQuestionarioItem");
        // A missing "subPergunta" key gives 0 from getInt, meaning the main question.
        this.subPergunta = getArguments().getInt("subPergunta");

        if(this.subPergunta == null) {
            this.subPergunta = 0;
        }

        // Chosen before the view exists because onViewCreated reads pergunta right away.
        this.pergunta = this.item.getPergunta(this.subPergunta);

        super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_numero_inteiro, container, false);

        this.txtPergunta = (TextView) view.findViewById(R.id.txt_pergunta_descricao);
        this.edtResposta = (EditText) view.findViewById(R.id.edt_fragment_resposta);
        this.txtObservacao = (TextView) view.findViewById(R.id.txt_fragment_observacao);
        this.edtObservacao = (EditText) view.findViewById(R.id.edt_fragment_observacao);
        // Looked up here so the watcher can save through it on the first edit.
        this.fragment = (QuestionarioItemFragment) this.getFragmentManager().findFragmentByTag(QuestionarioItemFragment.TAG);

        onViewCreated();
	
		return view;
	}

    private void onViewCreated() {
        this.txtPergunta.setText(this.pergunta.getPergunta());

        if(this.pergunta.getObrigatorio()) {
            this.txtPergunta.setCompoundDrawablePadding(5);
            this.txtPergunta.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_obrigatorio_gd, 0, 0, 0);
        }

        // The note field is shown only when the question asks for a note, yet its text is saved on
        // every edit regardless.
        if(this.pergunta.getObservacao()) {
            this.txtObservacao.setVisibility(View.VISIBLE);
            this.edtObservacao.setVisibility(View.VISIBLE);
        }

        if (this.visitaQuestionarioItem != null) {
            String resposta;
            String observacao;

            // A sub-question's getters are found by name: subPergunta 3 calls getResposta3 and
            // getObservacao3 by reflection.
            if(this.subPergunta > 0) {
                resposta = (String) GlobalUtil.genericInvokMethod(this.visitaQuestionarioItem, "getResposta" + this.subPergunta, 0);
                observacao = (String) GlobalUtil.genericInvokMethod(this.visitaQuestionarioItem, "getObservacao" + this.subPergunta, 0);
            } else {
                resposta = this.visitaQuestionarioItem.getResposta();
                observacao = this.visitaQuestionarioItem.getObservacao();
            }

            // Saved values go in before the watchers are attached, so restoring them does not save
            // again.
            this.edtResposta.setText(resposta);
            this.edtObservacao.setText(observacao);
        }

        // The same watcher type on both fields writes both texts, so a change in either field
        // rewrites answer and note together.
        this.edtResposta.addTextChangedListener(new RespostaTextWatcher());
        this.edtObservacao.addTextChangedListener(new RespostaTextWatcher());
    }

	private class RespostaTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
            // The main question uses the plain setters; a sub-question, e.g. index 2, uses
            // setResposta2 and setRespostaObservacao2.
            if(NumeroInteiroItemFragment.this.subPergunta == 0) {
			    NumeroInteiroItemFragment.this.pergunta.setResposta(edtResposta.getText().toString());
			    NumeroInteiroItemFragment.this.pergunta.setRespostaObservacao(edtObservacao.getText().toString());
            } else {
                GlobalUtil.genericInvokMethod(pergunta, "setResposta"+ NumeroInteiroItemFragment.this.subPergunta, 1, edtResposta.getText().toString());
                GlobalUtil.genericInvokMethod(pergunta, "setRespostaObservacao"+ NumeroInteiroItemFragment.this.subPergunta, 1, edtObservacao.getText().toString());
            }

            // The parent is asked to save only after pergunta holds both current texts.
            NumeroInteiroItemFragment.this.fragment.salvarItemQuestionario(NumeroInteiroItemFragment.this.subPergunta, NumeroInteiroItemFragment.this.pergunta);
		}
	}
}
