/*
 * Stores questions and their links to questionnaires in the local database through one DefaultDAO.
 * cadastrar upserts a question by its remote id, using buscaPorId to choose between insert and
 * update, and then adds a PerguntaQuestionarioVO link unless a matching one already exists.
 * buscaPorIdQuestionario follows those links back to the stored questions, and limparAssociacao
 * deletes all of them.
 */
package br.zaldetro.controlmobile.dao;

import android.content.Context;

import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.PerguntaQuestionarioVO;
import br.zaldetro.controlmobile.vos.PerguntaVO;

import com.the9tcat.hadi.DefaultDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * Permite gravar, editar, excluir em armazenamento local
 */
public class PerguntaDAO {
	private final DefaultDAO dao;
	
	public PerguntaDAO(Context context) {
		dao = new DefaultDAO(context);
	}	
	
	public Integer cadastrar(PerguntaVO vo,Integer idEmpresa){
		Integer resultado = 0;
		// The lookup uses the question id only and ignores the parent, so a question already
		// stored under any parent is updated rather than inserted again.
		PerguntaVO perguntaBanco = buscaPorId(vo.getIdPergunta());
		if(perguntaBanco==null){
			resultado = inserir(vo);
		}else{
			// Copying the stored local key makes update_by_primary target the existing row instead
			// of the incoming object's unset key.
			vo.setIdLocal(perguntaBanco.getIdLocal());
			resultado = editar(vo);
		}
		
		// A null or non-positive questionnaire id skips linking, and the result is then just the
		// insert or update result.
		if(vo.getIdQuestionario()!=null && vo.getIdQuestionario()>0){
			PerguntaQuestionarioVO perguntaQuestionarioVO = new PerguntaQuestionarioVO();
			perguntaQuestionarioVO.setIdPergunta(vo.getIdPergunta());
			perguntaQuestionarioVO.setIdQuestionario(vo.getIdQuestionario());
			perguntaQuestionarioVO.setIdEmpresa(idEmpresa);
			perguntaQuestionarioVO.setIdPerguntaPai(vo.getIdPerguntaPai());
			
			String strPai = vo.getIdPerguntaPai() == null ? null : vo.getIdPerguntaPai().toString();
			String[] dados = null;
			String condicao = null;
			
			// With no parent the filter leaves out ID_PERGUNTA_PAI, so an existing link for the
			// same question and questionnaire under any parent counts as a match.
			if(strPai == null){
				dados = new String[] {vo.getIdPergunta().toString(), vo.getIdQuestionario().toString()};
				condicao = "ID_PERGUNTA = ? AND ID_QUESTIONARIO = ?";
			}else{
				dados = new String[] {vo.getIdPergunta().toString(), vo.getIdQuestionario().toString(), strPai };
				condicao = "ID_PERGUNTA = ? AND ID_QUESTIONARIO = ? AND ID_PERGUNTA_PAI = ?";
			}
			
			PerguntaQuestionarioVO perguntaQ = (PerguntaQuestionarioVO) dao.findFirst(PerguntaQuestionarioVO.class,condicao,dados);
			
			// A row found without a local key is treated as absent, so a new link is inserted.
			if(perguntaQ==null || perguntaQ.getIdLocal()==null){
				dao.insert(perguntaQuestionarioVO);
			}else{
				Log.i("Pergunta Questionario", "Pergunta ja associada ao questionario "+perguntaQuestionarioVO);				
			}
		}
		return resultado;
	}		
	
	/**
	 * Busca por id da pergunta e por id da pergunta pai
	 */
	public PerguntaVO buscaPorId(Integer idPergunta, Integer idPerguntaPai){
		PerguntaVO p = null;
		List<PerguntaVO> list = null;
		String where = "";
		String[] parametros = null;
		// A null parent matches rows whose parent is NULL or 0; for example, question 5 with no
		// parent finds a stored row that has ID_PERGUNTA_PAI = 0.
		if(idPerguntaPai==null){
			where = "ID_PERGUNTA = ? AND (ID_PERGUNTA_PAI is NULL OR ID_PERGUNTA_PAI = 0)";
			parametros = new String[] {idPergunta.toString()};
		}else{
			where = "ID_PERGUNTA = ? AND ID_PERGUNTA_PAI = ?";
			parametros = new String[] {idPergunta.toString(),idPerguntaPai.toString()};
		}
		list = dao.select(PerguntaVO.class,false,where,parametros,null,null,null,"1");
		if(list!=null && list.size() == 1)
			p = list.get(0);
		
		return p;
	}
	
	
	public PerguntaVO buscaPorId(Integer idPergunta){
		PerguntaVO p = null;
		List<PerguntaVO> list = null;
		list = dao.select(PerguntaVO.class,false,"ID_PERGUNTA = ? ",new String[]{ idPergunta.toString() },null,null,null,"1");
		if(list!=null && list.size() == 1)
			p = list.get(0);
		
		return p;
	}
	
	public List<PerguntaVO> buscaPorIdQuestionario(Integer idQuestionario){
		List<PerguntaVO> list = new ArrayList<PerguntaVO>();
		List<PerguntaQuestionarioVO> listQ = dao.select(PerguntaQuestionarioVO.class,false,"ID_QUESTIONARIO = ? ",new String[]{ idQuestionario.toString() },null,null,null,null);
		PerguntaVO p;
		// Each link is resolved to its question. Links whose question is not stored are skipped,
		// and a question linked more than once is added once per link.
		for(PerguntaQuestionarioVO pq:listQ){
			p = buscaPorId(pq.getIdPergunta());
			if(p!=null){
				list.add(p);
			}
		}
		return list;
	}
	
	private Integer inserir(PerguntaVO vo) {
		Integer idGerado = 0;
		// The long returned by insert is narrowed to int.
		idGerado = Long.valueOf(dao.insert(vo)).intValue();
		return idGerado;
	}	
	
	private Integer editar(PerguntaVO vo) {
		Long resultado = dao.update_by_primary(vo);
		return resultado.intValue();
	}
	
	public void limparAssociacao(){
		// ID_LOCAL > 0 selects every stored link with a positive local key, so associations for
		// all questionnaires are cleared; the number removed is logged.
		long rem = dao.delete(PerguntaQuestionarioVO.class,"ID_LOCAL > 0",new String[0]);
		Log.i("Pergunta Questionario", "associacoes removidas: "+rem);
	}
}
