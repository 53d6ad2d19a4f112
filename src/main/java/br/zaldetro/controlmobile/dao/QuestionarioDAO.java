/*
 * Keeps questionnaires and their items in the local database and checks a visit's answers against
 * them. `cadastrar` looks a questionnaire up with `buscaPorId` and then goes to `inserir` or
 * `editar`. When that save returns a positive result and the questionnaire carries items, all of
 * its stored items are deleted and each item is saved again through `cadastrarQuestionarioItem`.
 * `todasPeguntasRespondidas` reads the active items and fetches each answer through `VisitaDAO`.
 * The last two methods list visit answers still waiting to be sent and flag each one once it has
 * been sent.
 */
package br.zaldetro.controlmobile.dao;

import android.content.Context;
import android.util.Log;

import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.QuestionarioItemVO;
import br.zaldetro.controlmobile.vos.QuestionarioVO;
import br.zaldetro.controlmobile.vos.VisitaQuestionarioItemVO;

import com.the9tcat.hadi.DefaultDAO;

import java.util.List;

public class QuestionarioDAO {
	private final DefaultDAO dao;
	private final Context context;
	
	public QuestionarioDAO(Context context){
		this.dao = new DefaultDAO(context);
		this.context = context;
	}
	
	/**
	 * Returns the insert or update result as an Integer; the branch depends only on whether a row
	 * with the same ID_QUESTIONARIO already exists.
	 */
	public Integer cadastrar(QuestionarioVO vo){
		Integer retorno = 0;
		QuestionarioVO vAux = buscaPorId(vo.getIdQuestionario());
		if (vAux  == null){
			retorno = inserir(vo);
		}else{
			retorno = editar(vo);
		}
		
		return retorno;
	}
	
	/**
	 * Passes "1" as the final select argument and returns null unless exactly one row comes back;
	 * `idQuestionario` must not be null because `toString` is called on it.
	 */
	public QuestionarioVO buscaPorId(Integer idQuestionario){
		QuestionarioVO va = null;
		List<QuestionarioVO> lVa = (List<QuestionarioVO>) dao.select(QuestionarioVO.class, 
				false, "ID_QUESTIONARIO = ? ", new String[]{idQuestionario.toString()}, null, null, null, "1");
		if (lVa != null && lVa.size() == 1){
			va = lVa.get(0);
		}
		return va;
	}
	
	private Integer inserir(QuestionarioVO vo){
		Long retorno = dao.insert(vo);
		// Items are replaced only when the insert returned more than zero and the list is
		// non-empty; a null or empty list leaves stored items untouched. Deleting first drops
		// items that are absent from the new list.
		if (retorno > 0 && vo.getItens() != null && vo.getItens().size() > 0){
			Long itensDeletados = dao.delete(QuestionarioItemVO.class, "ID_QUESTIONARIO = ?", new String[]{vo.getIdQuestionario().toString()});
			Log.i(getClass().getCanonicalName(), "Atualizacao de itens do questionario:" + itensDeletados);
			for(QuestionarioItemVO qItem: vo.getItens()) {
				cadastrarQuestionarioItem(qItem);
			}
		}
		return retorno.intValue();
	}
	
	private Integer editar(QuestionarioVO vo) {
		Long retorno = dao.update_by_primary(vo);
		// This follows the same rule as `inserir`: if `update_by_primary` returns 0, the stored
		// items are left as they were.
		if (retorno > 0 && vo.getItens() != null && vo.getItens().size() > 0){
			Long itensDeletados = dao.delete(QuestionarioItemVO.class, "ID_QUESTIONARIO = ?", new String[]{vo.getIdQuestionario().toString()});
			List<QuestionarioItemVO> lQuestItens = vo.getItens();
			Log.i(getClass().getCanonicalName(), "Atualizacao de itens do questionario:" + itensDeletados);
			for(QuestionarioItemVO qItem: lQuestItens) {
				cadastrarQuestionarioItem(qItem);
			}
		}
		return retorno.intValue();
	}
	
	public List<QuestionarioVO> consultarQuestionarios(String idTipoVisita){
		// The argument is placed directly inside the IN clause, so it must be a comma-separated id
		// list such as "3,7"; no placeholders are used, so the argument array is empty.
		List<QuestionarioVO> lQuestionario = (List<QuestionarioVO>) dao.select(QuestionarioVO.class, false, "ID_QUESTIONARIO in (" + idTipoVisita + ") ", new String[]{}, null, null, null, null);
		return lQuestionario;
	}

	/**
	 * Returns false as soon as a mandatory item has no stored answer. For an "SN" item, for each
	 * sub-question N from 1 to 4 whose condition equals the answer, it also returns false if that
	 * sub-question is mandatory and `getRespostaN` is null or "". Example: answer "S",
	 * `getSubPergunta2Condicao` is "S", sub-question 2 is mandatory and `getResposta2` is "", so
	 * the result is false. Getters are called by name through `GlobalUtil.genericInvokMethod`.
	 */
	public boolean todasPeguntasRespondidas(Integer idQuestionario, Integer idVisita) {
		List<QuestionarioItemVO> lFull = buscarItensQuestionario(idQuestionario);

		// An empty list of active items means there is nothing to answer, so the check passes.
		if (lFull.size() <= 0) return true;
		VisitaDAO visitaDAO = new VisitaDAO(context, null);

		for(QuestionarioItemVO iQuiz: lFull) {
			if (iQuiz.getObrigatorio()){
				VisitaQuestionarioItemVO vItem = visitaDAO.buscaVisitaQuestionarioItem(idVisita, idQuestionario, iQuiz.getIdItem());
				if (vItem == null) return false;
				if (iQuiz.getTipo().equals("SN")){
					// sub-perguntas 1..4 exigidas quando a resposta bate com a condicao
					for (int i = 1; i <= 4; i++){
						if (vItem.getResposta().equals((String) GlobalUtil.genericInvokMethod(iQuiz, "getSubPergunta" + i + "Condicao", 0))){
							Boolean subObrigatorio = (Boolean) GlobalUtil.genericInvokMethod(iQuiz, "getSubPergunta" + i + "Obrigatorio", 0);
							String respostaS = (String) GlobalUtil.genericInvokMethod(vItem, "getResposta" + i, 0);

							if (subObrigatorio!= null && subObrigatorio
									&& (respostaS == null || respostaS.equals(""))){ return false; }
						}
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Looks the item up by ID_ITEM alone, without its questionnaire id, and then updates by
	 * primary key or inserts; the Long result is truncated to int.
	 */
	public Integer cadastrarQuestionarioItem(QuestionarioItemVO qItem){
		Long retorno = 0L;
		QuestionarioItemVO v = (QuestionarioItemVO) dao.findFirst(QuestionarioItemVO.class, "ID_ITEM = ? ", new String[]{qItem.getIdItem().toString()});
		if (v != null){
			retorno = dao.update_by_primary(qItem);
		}else{
			retorno = dao.insert(qItem);
		}
		return retorno.intValue();
	}
	
	public List<QuestionarioItemVO> buscarItensQuestionario(Integer idQuestionario){
		return (List<QuestionarioItemVO>) dao.select(QuestionarioItemVO.class, false, "ID_QUESTIONARIO = ? AND ATIVO = 1", new String[]{idQuestionario.toString()}, null, null, null, null);
		
	}
	
	/**
	 * The flag is set on the object before the update, so the row is written with SINCRONIZADO
	 * true.
	 */
	public Integer marcaItemQuestionarioSincronizado(VisitaQuestionarioItemVO vItem){
		vItem.setSincronizado(true);
		return Long.valueOf(dao.update_by_primary(vItem)).intValue();
	}
	
	/**
	 * Returns every visit answer with SINCRONIZADO = 0 for sending;
	 * `marcaItemQuestionarioSincronizado` takes them out of this result.
	 */
	public List<VisitaQuestionarioItemVO> buscaVisitaQuesionarioItemParaEnvio(){
		return (List<VisitaQuestionarioItemVO>) dao.select(VisitaQuestionarioItemVO.class, false, "SINCRONIZADO = 0", new String[]{}, null, null, null, null);
	}
}
