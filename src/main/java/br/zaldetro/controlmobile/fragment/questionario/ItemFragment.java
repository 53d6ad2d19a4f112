/*
 * Holds the views and questionnaire state shared by the question fragments, which fill these
 * fields in onCreate and onCreateView and then read them in their listeners and save paths.
 */
package br.zaldetro.controlmobile.fragment.questionario;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.zaldetro.controlmobile.fragment.QuestionarioItemFragment;
import br.zaldetro.controlmobile.vos.QuestionarioItemPerguntaVO;
import br.zaldetro.controlmobile.vos.QuestionarioItemVO;
import br.zaldetro.controlmobile.vos.VisitaQuestionarioItemVO;

public class ItemFragment extends Fragment
{
    protected TextView txtPergunta = null;
    protected TextView txtObservacao = null;
    protected EditText edtObservacao = null;
    protected EditText edtResposta = null;

    protected QuestionarioItemVO item;
    protected QuestionarioItemFragment fragment;
    protected QuestionarioItemPerguntaVO pergunta;
    protected VisitaQuestionarioItemVO visitaQuestionarioItem;
    /**
     * 0 means the item's main question; a higher value selects a sub-question whose answer is read
     * and written through numbered accessors.
     */
    protected Integer subPergunta;
}
