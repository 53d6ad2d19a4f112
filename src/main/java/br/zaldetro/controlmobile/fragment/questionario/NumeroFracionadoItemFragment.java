/*
 * Shows one questionnaire question answered by typing into a text field with the
 * fragment_numero_fracionado layout, plus an optional note, and saves both on every edit. onCreate
 * chooses the question from the item by the subPergunta index. onCreateView binds the views and
 * finds the parent QuestionarioItemFragment by tag, and the private onViewCreated fills the texts
 * and attaches the watchers. Each change in either field copies both field texts into pergunta and
 * asks the parent to save.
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
import br.zaldetro.controlmobile.vos.QuestionarioItemPerguntaVO;
import br.zaldetro.controlmobile.vos.QuestionarioItemVO;
import br.zaldetro.controlmobile.vos.VisitaQuestionarioItemVO;

public class NumeroFracionadoItemFragment extends ItemFragment {
    private QuestionarioItemFragment fragment;
    private QuestionarioItemVO item;
    /**
     * The question that receives every write; it is chosen in onCreate so that onViewCreated can
     * read it.
     */
    private QuestionarioItemPerguntaVO pergunta;
    private Integer subPergunta;
    private VisitaQuestionarioItemVO visitaQuestionarioItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        this.item = (QuestionarioItemVO) getArguments().getSerializable("itemQuestionario");
        this.visitaQuestionarioItem = (VisitaQuestionarioItemVO) getArguments().getSerializable("visitaQuestionarioItem");
        // getInt yields 0 when the key is absent, which selects the main question.
        this.subPergunta = getArguments().getInt("subPergunta");

        if(this.subPergunta == null) {
            this.subPergunta = 0;
        }

        this.pergunta = this.item.getPergunta(this.subPergunta);

        super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_numero_fracionado, container, false);

        this.txtPergunta = (TextView) view.findViewById(R.id.txt_pergunta_descricao);
        this.edtResposta = (EditText) view.findViewById(R.id.edt_fragment_resposta);
        this.txtObservacao = (TextView) view.findViewById(R.id.txt_fragment_observacao);
        this.edtObservacao = (EditText) view.findViewById(R.id.edt_fragment_observacao);
        // The watcher needs this parent to save, so it is found before any text can change.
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

        // The note field is shown only when the question asks for a note, yet the watcher reads
        // and saves its text either way.
        if(this.pergunta.getObservacao()) {
            this.txtObservacao.setVisibility(View.VISIBLE);
            this.edtObservacao.setVisibility(View.VISIBLE);
        }

        if (this.visitaQuestionarioItem != null) {
            String resposta;
            String observacao;

            // For a sub-question the getter name carries the index: subPergunta 1 calls
            // getResposta1 and getObservacao1 by reflection.
            if(this.subPergunta > 0) {
                resposta = (String) GlobalUtil.genericInvokMethod(this.visitaQuestionarioItem, "getResposta" + this.subPergunta, 0);
                observacao = (String) GlobalUtil.genericInvokMethod(this.visitaQuestionarioItem, "getObservacao" + this.subPergunta, 0);
            } else {
                resposta = this.visitaQuestionarioItem.getResposta();
                observacao = this.visitaQuestionarioItem.getObservacao();
            }

            // The texts are filled before the watchers are attached, so loading saved values does
            // not trigger a save.
            this.edtResposta.setText(resposta);
            this.edtObservacao.setText(observacao);
        }

        // Both fields use the same watcher type, which always writes both current texts, so
        // editing only the note also rewrites the answer.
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
            // Index 0 uses the plain setters; others build the setter name from the index, e.g.
            // setResposta2 and setRespostaObservacao2.
            if(NumeroFracionadoItemFragment.this.subPergunta == 0) {
			    NumeroFracionadoItemFragment.this.pergunta.setResposta(edtResposta.getText().toString());
			    NumeroFracionadoItemFragment.this.pergunta.setRespostaObservacao(edtObservacao.getText().toString());
            } else {
                GlobalUtil.genericInvokMethod(pergunta, "setResposta"+String.valueOf(NumeroFracionadoItemFragment.this.subPergunta), 1, edtResposta.getText().toString());
                GlobalUtil.genericInvokMethod(pergunta, "setRespostaObservacao"+String.valueOf(NumeroFracionadoItemFragment.this.subPergunta), 1, edtObservacao.getText().toString());
            }

            // Saving comes only after both values are set on pergunta.
            NumeroFracionadoItemFragment.this.fragment.salvarItemQuestionario(NumeroFracionadoItemFragment.this.subPergunta, NumeroFracionadoItemFragment.this.pergunta);
		}
	}
}
