/*
 * Saves and loads planograms with their item lists, keyed by planogram id and grouped by company.
 * A planogram's items are stored as a full replacement of its set. Clearing a company deletes the
 * items before the planograms themselves.
 */
package br.zaldetro.controlmobile.dao;

import android.content.Context;
import android.util.Log;

import br.zaldetro.controlmobile.vos.EmpresaVO;
import br.zaldetro.controlmobile.vos.PlanogramaItemVO;
import br.zaldetro.controlmobile.vos.PlanogramaVO;

import com.the9tcat.hadi.DefaultDAO;

import java.util.List;

public class PlanogramaDAO {
	private final DefaultDAO dao;
	
	public PlanogramaDAO(Context context){
		dao = new DefaultDAO(context);
	}
	
	public int salvarPlanograma(PlanogramaVO obj) {
		Long resultado = 0L;
		PlanogramaVO persisted = buscarPlanogramaPorId(obj.getIdPlanograma());
		
		if(persisted==null){
			resultado = dao.insert(obj);
		}else{
			// The incoming object is written as is, rather than being copied onto the stored row
			// as the other DAOs do.
			resultado = dao.update_by_primary(obj);
		}
		// Items are replaced only after a successful save: every stored item of this planogram is
		// deleted, and obj.getItens() is then inserted as one list.
		if(resultado>0){
			dao.delete(PlanogramaItemVO.class, "ID_PLANOGRAMA = ?", new String[]{obj.getIdPlanograma().toString()});
			dao.insert_list(obj.getItens());
		}		
		return resultado.intValue();
	}
	
	public PlanogramaVO buscarPlanogramaPorId(Integer idPlanogramaRemoto){
		PlanogramaVO p = null;
		List<PlanogramaVO> list = dao.select(PlanogramaVO.class,false,"ID_PLANOGRAMA = ? ",new String[]{ idPlanogramaRemoto.toString() },null,null,null,"1");
		if(list!=null && list.size()==1) p = list.get(0);
		return p;
	}

	public List<PlanogramaVO> listaPlanogramasPorEmpresa(EmpresaVO empresa){
		
		List<PlanogramaVO> list = dao.select(PlanogramaVO.class,false,"ID_EMPRESA = ? ",new String[]{ empresa.getIdEmpresa().toString() },null,null,null,null);
		
		// Items are loaded with one extra query per planogram.
		for(PlanogramaVO planograma:list){
			planograma.setItens(dao.select(PlanogramaItemVO.class,false,"ID_PLANOGRAMA = ? ",new String[]{ planograma.getIdPlanograma().toString() },null,null,null,null));
		}
		
		return list;
	}
	
	public void limparPlanogramasEmpresa(Integer idEmpresa){
		
		EmpresaVO emp = new EmpresaVO();
		emp.setIdEmpresa(idEmpresa);
		
		// Planograms are listed first so their items can be deleted by planogram id before the
		// planogram rows are removed; the number of planograms deleted is logged.
		List<PlanogramaVO> list = listaPlanogramasPorEmpresa(emp);
		
		for(PlanogramaVO planograma:list){
			dao.delete(PlanogramaItemVO.class,"ID_PLANOGRAMA = ?",new String[]{ planograma.getIdPlanograma().toString() } );
			
		}
		Long pdv = dao.delete(PlanogramaVO.class, "ID_EMPRESA = ?", new String[] { idEmpresa.toString() });
		Log.i(getClass().getCanonicalName(), "LIMPEZA DE PLANOGRAMAS DA EMPRESA:"+idEmpresa+" QTD:"+pdv );
		
	}
}
