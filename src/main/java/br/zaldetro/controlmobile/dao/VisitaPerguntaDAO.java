/*
 * Stores and edits the per-visit answer rows of a questionnaire through the hadi DefaultDAO. When
 * a visit is created, associarPerguntasVisita copies each question of the questionnaire, plus each
 * question whose parent is that question, into VisitaPerguntaVO rows. Those rows are built by
 * populaObjetoVisitaPergunta and marked unsynchronized. Screens then read top-level rows, parent
 * rows and conditional child rows, and write answers and notes back by ID_VISITA_PERGUNTA. Answer
 * edits reset the synchronized flag, and removeDescartaveis deletes the rows already synchronized.
 */
package br.zaldetro.controlmobile.dao;

import android.content.Context;

import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.PerguntaVO;
import br.zaldetro.controlmobile.vos.VisitaPerguntaVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import com.the9tcat.hadi.DefaultDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VisitaPerguntaDAO {
    private final static String TAG = "VisitaPerguntaDAO";
    private final DefaultDAO dao;
    /**
     * Used only to load the questionnaire's question list when associating questions with a visit.
     */
    private final PerguntaDAO perguntaDAO;

    public VisitaPerguntaDAO(Context context) {
        this.dao = new DefaultDAO(context);
        this.perguntaDAO = new PerguntaDAO(context);
    }

    /**
     * Looks up one answer row by its id. The parent id and parent condition narrow the match only
     * when both are given; otherwise only the id is filtered. The query is limited to one row, and
     * null comes back when nothing matches, so a row whose parent or condition differs also yields
     * null.
     */
    public VisitaPerguntaVO buscarPorId(Integer visitaPergunta, Integer idPerguntaPai, String condicaoPerguntaPai) {
        String where = "ID_VISITA_PERGUNTA = ? ";
        String[] whereargs = {visitaPergunta.toString()};
        if (idPerguntaPai != null && condicaoPerguntaPai != null) {
            where += " AND ID_PERGUNTA_PAI = ? AND CONDICAO_PERGUNTA_PAI = ?";
            whereargs = new String[]{visitaPergunta.toString(), idPerguntaPai.toString(), condicaoPerguntaPai.toString()};
        }
        List<VisitaPerguntaVO> visitaPerguntas = (List<VisitaPerguntaVO>) dao.select(VisitaPerguntaVO.class, false, where, whereargs, null, null, null, "1");
        if (visitaPerguntas.size() > 0) {
            return visitaPerguntas.get(0);
        }
        return null;
    }

    /**
     * Quando a visita é criada é necessário que para cada pergunta do questionário
     * seja associado a esta visita, onde será armazenado a resposta da pegunta daquela visita
     */
    public Integer associarPerguntasVisita(VisitaVO visitaVO, Integer idQuestionario) {
        // Returns -1 when the visit or questionnaire is missing, otherwise the number of questions
        // loaded for the questionnaire. Child rows inserted along the way are not counted, so 3
        // questions with 2 children each insert 9 rows but return 3.
        Integer i = -1;
        if (visitaVO == null || idQuestionario == null) {
            return i;
        }
        i = 0;
        List<PerguntaVO> perguntas = perguntaDAO.buscaPorIdQuestionario(idQuestionario);
        for (PerguntaVO perguntaVO : perguntas) {
            //Associa a pergunta pai a visita
            VisitaPerguntaVO visitaPerguntaVO = populaObjetoVisitaPergunta(visitaVO, perguntaVO, idQuestionario);
            dao.insert(visitaPerguntaVO);
            //Se houver perguntas filhas associa a visita
            associarPerguntasFilha(perguntaVO.getIdPergunta(), visitaVO, idQuestionario);
            i++;
        }

        return i;
    }

    /**
     * Selects the questions whose ID_PERGUNTA_PAI equals the given id and inserts one
     * unsynchronized answer row for each; with no children nothing is inserted and the log shows a
     * count of 0.
     */
    private void associarPerguntasFilha(final Integer idPergunta, VisitaVO visitaVO, Integer idQuestionario) {
        List<PerguntaVO> perguntasFilha = (List<PerguntaVO>) dao.select(PerguntaVO.class, false, "ID_PERGUNTA_PAI = ?",
                new String[]{idPergunta.toString()}, null, null, null, null);
        for (PerguntaVO perguntaVO : perguntasFilha) {
            VisitaPerguntaVO visitaPerguntaVO = populaObjetoVisitaPergunta(visitaVO, perguntaVO, idQuestionario);
            dao.insert(visitaPerguntaVO);
        }
        Log.i(TAG, idPergunta + " tem perguntas filhas(" + perguntasFilha.size() + ")");
    }

    /**
     * Builds an unsaved answer row from a visit and a question. It copies the local and remote
     * visit ids, the questionnaire, the question, its parent, the required flag and the parent
     * condition, and the row starts as not synchronized. No answer is set here.
     */
    public VisitaPerguntaVO populaObjetoVisitaPergunta(VisitaVO visitaVO, PerguntaVO perguntaVO, Integer idQuestionario) {
        VisitaPerguntaVO visitaPerguntaVO = new VisitaPerguntaVO();
        visitaPerguntaVO.setIdVisita(visitaVO.getIdVisita());
        visitaPerguntaVO.setIdVisitaRemoto(visitaVO.getIdVisitaRemoto());
        visitaPerguntaVO.setIdQuestionario(idQuestionario);
        visitaPerguntaVO.setIdPergunta(perguntaVO.getIdPergunta());
        visitaPerguntaVO.setIdPerguntaPai(perguntaVO.getIdPerguntaPai());
        visitaPerguntaVO.setObrigatorio(perguntaVO.getObrigatorio());
        visitaPerguntaVO.setCondicaoPerguntaPai(perguntaVO.getCondicaoPerguntaPai());
        visitaPerguntaVO.setSincronizado(false);
        return visitaPerguntaVO;
    }

    /**
     * Saves an answer and does nothing when the row has no id yet. A null or empty answer counts
     * as cleared: answer and value become empty strings and both timestamps null. Any other answer
     * stamps date and time from the same instant. The row is marked unsynchronized and updated
     * with no column list, unlike editarObservacao, which names only OBSERVACAO.
     */
    public void editarResposta(VisitaPerguntaVO pergunta) {
        if (pergunta.getIdVisitaPergunta() == null) {
            return;
        }
        Date date = new Date();
        if (pergunta.getResposta() == null || pergunta.getResposta().length() == 0) {
            pergunta.setResposta("");
            pergunta.setValor("");
            pergunta.setDataResposta(null);
            pergunta.setHoraResposta(null);
        } else {
            pergunta.setDataResposta(date);
            pergunta.setHoraResposta(date);
        }
        pergunta.setSincronizado(false);
        long x = dao.update(pergunta, null, "ID_VISITA_PERGUNTA = ?", new String[]{pergunta.getIdVisitaPergunta().toString()});
        Log.i(TAG, "VISITA PERGUNTA RESPOSTA EDITADA " + pergunta.getIdVisitaPergunta() + " [" + x + "]");
    }

    /**
     * Writes only the OBSERVACAO column, storing an empty string in place of null; the row id must
     * be set, since it is turned into the where argument.
     */
    public void editarObservacao(VisitaPerguntaVO visitaPerguntaVO) {
        if (visitaPerguntaVO.getObservacao() == null) {
            visitaPerguntaVO.setObservacao("");
        }
        long txt = dao.update(visitaPerguntaVO, new String[]{"OBSERVACAO"}, "ID_VISITA_PERGUNTA = ?", new String[]{visitaPerguntaVO.getIdVisitaPergunta().toString()});
        Log.i(TAG, "OBSERVACAO ATUALIZADA " + visitaPerguntaVO.getIdVisitaPergunta() + " [" + txt + "]");
    }

    /**
     * Lista as perguntas que não dependem de outras para serem exibidas
     */
    public List<VisitaPerguntaVO> listaPerguntaAssociadaVisitaQuestionario(Integer visita, Integer idQuestionario) {
        // Top-level rows are those whose parent id is NULL or 0; the arguments follow the where
        // order, questionnaire first, then visit.
        String where = "ID_QUESTIONARIO = ? AND ID_VISITA = ? AND " +
                "(ID_PERGUNTA_PAI IS NULL OR ID_PERGUNTA_PAI = 0)";
        List<VisitaPerguntaVO> lstPergunta = (List<VisitaPerguntaVO>) dao.select(VisitaPerguntaVO.class, false, where, new String[]{idQuestionario.toString(), visita.toString()}, null, null, null, null);
        return lstPergunta;
    }

    /**
     * Finds the answer row of the given question within this visit and questionnaire, for use as
     * the parent of conditional questions; it is limited to one row and returns null when absent.
     */
    public VisitaPerguntaVO consultarVisitaPerguntaPai(Integer idVisita, Integer idQuestionario, Integer idPergunta) {
        String where = "ID_QUESTIONARIO = ? AND ID_VISITA = ? AND ID_PERGUNTA = ? ";
        List<VisitaPerguntaVO> lista = (List<VisitaPerguntaVO>) dao.select(VisitaPerguntaVO.class, false, where, new String[]{idQuestionario.toString(), idVisita.toString(), idPergunta.toString()}, null, null, null, "1");
        Log.i(TAG, "Consulta pergunta pai, questionario:" + idQuestionario + " pergunta:" + idPergunta + " visita:" + idVisita);
        if (lista.size() > 0) {
            return lista.get(0);
        }
        return null;
    }

    /**
     * Returns the child rows of a parent question created for the given condition, or null rather
     * than an empty list when none match, so callers must check for null.
     */
    public List<VisitaPerguntaVO> consultarVisitaPergunta(Integer visita, Integer idQuestionario, Integer perguntaPai, String condicao) {
        String where = "ID_VISITA = ? AND ID_QUESTIONARIO = ? AND ID_PERGUNTA_PAI = ? AND CONDICAO_PERGUNTA_PAI = ? ";
        List<VisitaPerguntaVO> lista = (List<VisitaPerguntaVO>) dao.select(VisitaPerguntaVO.class, false, where, new String[]{visita.toString(), idQuestionario.toString(), perguntaPai.toString(), condicao}, null, null, null, null);
        if (lista.size() > 0) {
            return lista;
        }
        return null;
    }

    /**
     * Consulta as perguntas associadas vinculadas a pergunta pai e cria a uma VisitaPergunta para ser inserida no banco
     * via populaObjetoVisitaPergunta();
     */
    public ArrayList<VisitaPerguntaVO> consultarPerguntaFilha(Integer visita, Integer idPergunta, Integer questionario, String condicao) {
        // The condition is added to the filter only when given; with a null condicao, every child
        // of the question is returned whatever its condition.
        String where = "ID_PERGUNTA_PAI = ? ";
        String[] params = {idPergunta.toString()};
        if (condicao != null) {
            where += "AND CONDICAO_PERGUNTA_PAI = ?";
            params = new String[]{idPergunta.toString(), condicao};
        }
        List<PerguntaVO> lista = (List<PerguntaVO>) dao.select(PerguntaVO.class, false, where, params, null, null, null, null);
        if (lista.size() > 0) {
            // The visit object carries only the local id, so the built rows have no remote visit
            // id; they are returned unsaved for the caller to insert.
            VisitaVO visitaVO = new VisitaVO();
            ArrayList<VisitaPerguntaVO> visitaPergunta = new ArrayList<VisitaPerguntaVO>();
            visitaVO.setIdVisita(visita);
            for (PerguntaVO perguntaVO : lista) {
                visitaPergunta.add(populaObjetoVisitaPergunta(visitaVO, perguntaVO, questionario));
            }
            return visitaPergunta;
        }
        // Null, not an empty list, when the question has no matching children.
        return null;
    }

    /**
     * Remove a resposta de uma pergunta, deixando os campos em branco
     */
    public void removerVisitaPergunta(VisitaPerguntaVO pergunta) {
        VisitaPerguntaVO visitaPerguntaVO = new VisitaPerguntaVO();
        // Clears the answer, both timestamps and the synchronized flag on the given row, then
        // updates only the listed columns of the row with its id.
        pergunta.setResposta(null);
        pergunta.setSincronizado(false);
        pergunta.setDataResposta(null);
        pergunta.setHoraResposta(null);
        long x = dao.update(pergunta, new String[]{"CONTADOR", "DATA_RESPOSTA", "RESPOSTA", "SINCRONIZADO"}, "ID_VISITA_PERGUNTA = ?", new String[]{pergunta.getIdVisitaPergunta().toString()});
        Log.i(TAG, "VISITA PERGUNTA REMOVIDA " + pergunta.getIdVisitaPergunta() + " [" + x + "]");
    }

    /**
     * Clears the answers of all child rows of one parent question within a visit and questionnaire
     * in a single update. A transient VO holds the cleared values and the three filter ids, so
     * pergunta, visita and idQuestionario must all be non-null.
     */
    public void removerVisitaPerguntaFilha(Integer pergunta, Integer visita, Integer idQuestionario) {
        VisitaPerguntaVO visitaPerguntaVO = new VisitaPerguntaVO();
        visitaPerguntaVO.setResposta(null);
        visitaPerguntaVO.setSincronizado(false);
        visitaPerguntaVO.setDataResposta(null);
        visitaPerguntaVO.setHoraResposta(null);
        visitaPerguntaVO.setIdVisita(visita);
        visitaPerguntaVO.setIdQuestionario(idQuestionario);
        visitaPerguntaVO.setIdPerguntaPai(pergunta);
        long x = dao.update(visitaPerguntaVO, new String[]{"CONTADOR", "DATA_RESPOSTA", "RESPOSTA", "SINCRONIZADO"}, "ID_VISITA = ? AND ID_QUESTIONARIO = ?  AND ID_PERGUNTA_PAI = ?", new String[]{visitaPerguntaVO.getIdVisita().toString(), visitaPerguntaVO.getIdQuestionario().toString(), visitaPerguntaVO.getIdPerguntaPai().toString()});
        Log.i(TAG, "VISITA PERGUNTA FILHA REMOVIDO RESPOSTAS " + visitaPerguntaVO.getIdVisitaPergunta() + " [" + x + "]");
    }

    public Integer removeDescartaveis() {
        // Deletes every row already marked synchronized and returns how many were removed,
        // narrowed to int.
        long x = dao.delete(VisitaPerguntaVO.class, "SINCRONIZADO = 1", new String[0]);
        return (int) x;
    }
}
