/*
 * Shows one multiple-choice question of a questionnaire item and saves the chosen options together
 * with an optional note. onCreate picks the question from the item by the subPergunta index.
 * onCreateView binds the views and finds the parent QuestionarioItemFragment by tag, then the
 * private onViewCreated fills the texts, pre-checks saved options and builds the selection dialog
 * once. Confirming the dialog, or editing the note, writes the answer into pergunta and calls
 * salvarItemQuestionario on the parent. The chosen options live in resposta as one string joined
 * by semicolons, shared by both save paths.
 */
package br.zaldetro.controlmobile.fragment.questionario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.fragment.QuestionarioItemFragment;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.QuestionarioItemVO;
import br.zaldetro.controlmobile.vos.VisitaQuestionarioItemVO;

public class MultiplaEscolhaItemFragment extends ItemFragment {
    private Button btnMultiplaEscolha = null;
    private AlertDialog dialog = null;
    /**
     * Answer as semicolon-joined option texts, e.g. "A;C". It is loaded from the saved visit item
     * and rebuilt on each confirm. The note watcher reuses it, so editing the note keeps the
     * chosen options.
     */
    private String resposta = "";
    private String observacao = "";
    /**
     * Option texts from the "escolhas" argument; positions checked in the dialog list index into
     * this array when the answer is rebuilt.
     */
    private String[] escolhas;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.item = (QuestionarioItemVO) getArguments().getSerializable("itemQuestionario");
        this.visitaQuestionarioItem = (VisitaQuestionarioItemVO) getArguments().getSerializable("visitaQuestionarioItem");
        // Bundle.getInt yields 0 when the key is absent, so a missing index selects the main
        // question.
        this.subPergunta = getArguments().getInt("subPergunta");

        if (this.subPergunta == null) {
            this.subPergunta = 0;
        }

        // pergunta receives every later write and is read as soon as the view is built, so it must
        // be chosen here before onCreateView runs.
        this.pergunta = this.item.getPergunta(this.subPergunta);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multipla_escolha, container, false);

        this.txtPergunta = (TextView) view.findViewById(R.id.txt_pergunta_descricao);
        this.btnMultiplaEscolha = (Button) view.findViewById(R.id.me_btn_dialog);
        this.txtObservacao = (TextView) view.findViewById(R.id.txt_fragment_observacao);
        this.edtObservacao = (EditText) view.findViewById(R.id.edt_fragment_observacao);
        // Both save paths call this parent fragment, so it is looked up before any listener can
        // fire.
        this.fragment = (QuestionarioItemFragment) this.getFragmentManager().findFragmentByTag(QuestionarioItemFragment.TAG);

        onViewCreated();

        return view;
    }

    private void onViewCreated() {
        this.txtPergunta.setText(this.pergunta.getPergunta());

        if (this.pergunta.getObrigatorio()) {
            this.txtPergunta.setCompoundDrawablePadding(5);
            this.txtPergunta.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_obrigatorio_gd, 0, 0, 0);
        }

        if (this.pergunta.getObservacao()) {
            this.txtObservacao.setVisibility(View.VISIBLE);
            this.edtObservacao.setVisibility(View.VISIBLE);
        }

        if (this.pergunta.getObrigatorio()) {
            this.txtPergunta
                    .setCompoundDrawablePadding(5);
            this.txtPergunta
                    .setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_obrigatorio_gd, 0, 0, 0);
        }

        Bundle bundle = getArguments();

        String[] escolhas = bundle.getStringArray("escolhas");

        // One flag per option, all false at first, so with no saved answer nothing starts checked
        // and qtdeSelecionar stays 0.
        boolean[] checked = new boolean[escolhas.length];
        int qtdeSelecionar = 0;

        this.escolhas = escolhas;

        //preenche os itens que ja foram selecionados
        if (this.visitaQuestionarioItem != null) {
            // For a sub-question the getter name carries the index: subPergunta 2 calls
            // getResposta2 and getObservacao2 by reflection.
            if (this.subPergunta > 0) {
                this.resposta = (String) GlobalUtil.genericInvokMethod(this.visitaQuestionarioItem, "getResposta" + this.subPergunta, 0);
                this.observacao = (String) GlobalUtil.genericInvokMethod(this.visitaQuestionarioItem, "getObservacao" + this.subPergunta, 0);
            } else {
                this.resposta = this.visitaQuestionarioItem.getResposta();
                this.observacao = this.visitaQuestionarioItem.getObservacao();
            }

            // An option is pre-checked when its text is a whole ";"-separated entry of the saved
            // answer. qtdeSelecionar counts these for the button label.
            if (this.resposta != null && !this.resposta.equals("")) {
                for (int i = 0, size = escolhas.length; i < size; i++) {
                    if (this.resposta != null && (";" + this.resposta + ";").indexOf(";" + escolhas[i] + ";") >= 0) {
                        checked[i] = true;
                        qtdeSelecionar++;
                    } else {
                        checked[i] = false;
                    }
                }
            }
        }

        //construindo dialog de multipla escolha
        this.dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.btn_selecione_multipla_escolha))
                .setMultiChoiceItems(escolhas, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    // Nothing happens per click; the dialog's list keeps the check states itself
                    // and the confirm button reads them from there.
                    @Override
                    public void onClick(DialogInterface dialog, int i, boolean isChecked) {
                    }
                })
                .setPositiveButton(R.string.btn_confirmar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog alert = ((AlertDialog) dialog);
                        ListView list = alert.getListView();
                        // This array can hold entries valued false for options that were checked
                        // and then cleared, so only true values are counted and appended.
                        SparseBooleanArray checked = list.getCheckedItemPositions();
                        int i = 0;
                        MultiplaEscolhaItemFragment.this.resposta = "";

                        // Keys come in ascending position order, so the answer follows option
                        // order: with options A, B, C and A and C checked, resposta becomes "A;C"
                        // and i ends at 2.
                        for (int j = 0, size = checked.size(); j < size; j++) {
                            if (checked.valueAt(j)) {
                                i++;
                                int it = checked.keyAt(j);

                                // The separator is added only between entries, never before the
                                // first one.
                                if (MultiplaEscolhaItemFragment.this.resposta != null && MultiplaEscolhaItemFragment.this.resposta.length() > 0) {
                                    MultiplaEscolhaItemFragment.this.resposta += ";";
                                } else {
                                    MultiplaEscolhaItemFragment.this.resposta = "";
                                }

                                MultiplaEscolhaItemFragment.this.resposta += MultiplaEscolhaItemFragment.this.escolhas[it];
                            }
                        }

                        // The label shows the count: none restores the prompt text, one gives "1
                        // selecionado" and three give "3 selecionados".
                        if (i == 0) {
                            MultiplaEscolhaItemFragment.this.btnMultiplaEscolha.setText(R.string.btn_selecione_multipla_escolha);
                        } else if (i == 1) {
                            MultiplaEscolhaItemFragment.this.btnMultiplaEscolha.setText(i + " selecionado");
                        } else if (i > 1) {
                            MultiplaEscolhaItemFragment.this.btnMultiplaEscolha.setText(i + " selecionados");
                        }

                        dialog.dismiss();

                        // The note is read from its field at confirm time, so answer and note are
                        // written together; the setter names carry the index as the getters do.
                        if (MultiplaEscolhaItemFragment.this.subPergunta > 0) {
                            GlobalUtil.genericInvokMethod(MultiplaEscolhaItemFragment.this.pergunta, "setResposta" + MultiplaEscolhaItemFragment.this.subPergunta, 1, MultiplaEscolhaItemFragment.this.resposta);
                            GlobalUtil.genericInvokMethod(MultiplaEscolhaItemFragment.this.pergunta, "setRespostaObservacao" + MultiplaEscolhaItemFragment.this.subPergunta, 1, MultiplaEscolhaItemFragment.this.edtObservacao.getText().toString());
                        } else {
                            if (MultiplaEscolhaItemFragment.this.resposta == null) {
                                MultiplaEscolhaItemFragment.this.resposta = "";
                            }

                            MultiplaEscolhaItemFragment.this.pergunta.setResposta(MultiplaEscolhaItemFragment.this.resposta);
                            MultiplaEscolhaItemFragment.this.pergunta.setRespostaObservacao(MultiplaEscolhaItemFragment.this.edtObservacao.getText().toString());
                        }

                        // The parent saves only after pergunta already holds both new values.
                        MultiplaEscolhaItemFragment.this.fragment.salvarItemQuestionario(MultiplaEscolhaItemFragment.this.subPergunta, MultiplaEscolhaItemFragment.this.pergunta);
                    }
                })
                .create();

        // With nothing pre-checked the button keeps the text it has from the layout.
        if (qtdeSelecionar == 1) {
            this.btnMultiplaEscolha.setText(qtdeSelecionar + " selecionado");
        } else if (qtdeSelecionar > 1) {
            this.btnMultiplaEscolha.setText(qtdeSelecionar + " selecionados");
        }

        // The saved note is filled in before the watcher is attached, so loading it does not
        // trigger a save.
        this.edtObservacao.setText(this.observacao);

        this.btnMultiplaEscolha.setOnClickListener(new SelecionarMultiplaEscolhaClickListener());
        this.edtObservacao.addTextChangedListener(new ObservacaoTextWatcher());
    }

    /**
     * Reuses the single dialog built in onViewCreated instead of building a new one on each click.
     */
    private class SelecionarMultiplaEscolhaClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            MultiplaEscolhaItemFragment.this.dialog.show();
        }
    }

    /**
     * Saves on every note edit, pairing the new note with the last confirmed or loaded resposta.
     */
    private class ObservacaoTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Index 0 uses the plain setters; any other index, e.g. 3, goes through setResposta3
            // and setRespostaObservacao3 by reflection.
            if (MultiplaEscolhaItemFragment.this.subPergunta == 0) {
                MultiplaEscolhaItemFragment.this.pergunta.setResposta(MultiplaEscolhaItemFragment.this.resposta);
                MultiplaEscolhaItemFragment.this.pergunta.setRespostaObservacao(s.toString());
            } else {
                GlobalUtil.genericInvokMethod(MultiplaEscolhaItemFragment.this.pergunta, "setResposta" + MultiplaEscolhaItemFragment.this.subPergunta, 1, MultiplaEscolhaItemFragment.this.resposta);
                GlobalUtil.genericInvokMethod(MultiplaEscolhaItemFragment.this.pergunta, "setRespostaObservacao" + MultiplaEscolhaItemFragment.this.subPergunta, 1, s.toString());
            }

            MultiplaEscolhaItemFragment.this.fragment.salvarItemQuestionario(MultiplaEscolhaItemFragment.this.subPergunta, MultiplaEscolhaItemFragment.this.pergunta);
        }
    }
}
