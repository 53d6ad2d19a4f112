package br.zaldetro.controlmobile.dao;

import android.content.Context;

import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.CidadeVO;
import br.zaldetro.controlmobile.vos.FeriadoVO;
import br.zaldetro.controlmobile.vos.PdvVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import com.the9tcat.hadi.DefaultDAO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Holiday access. A regional holiday applies only when the visit's PDV is in the holiday's city or
 * state.
 */
public class FeriadoDAO {

	private final DefaultDAO dao;
	private final CidadeDAO cidadeDAO;
	
	public FeriadoDAO(Context ctx){
		dao = new DefaultDAO(ctx);
		cidadeDAO = new CidadeDAO(ctx);
	}
	
	/**
	 * Salva os feriados vindos do serviço
	 */
	public Integer cadastrar(List<FeriadoVO> feriados){
		Long salvo = 0L;
		for (FeriadoVO feriado : feriados) {
			if(feriado.getCidade()!=null){
				feriado.setCidade(feriado.getCidade());
			}
		}
		salvo = dao.insert_list(feriados);
		return salvo.intValue();
	}
	
	/**
	 * Busca um feriado pelo identificador remoto
	 * @param idRemoto
	 * @return objeto FeriadoVO com o feriado encontrado
	 */
	public FeriadoVO buscaPorIdRemoto(Integer idRemoto){
		// The limit "1" means at most one row comes back, so the size check only turns a null or
		// empty result into null.
		List<FeriadoVO> feriados = (List<FeriadoVO>) dao.select(FeriadoVO.class, false, "ID_FERIADO = ? ", new String[]{idRemoto.toString()},null,null,null, "1");
		if(feriados == null || feriados.size()!=1){
			return null;
		}else{
			return feriados.get(0);
		}
	}
	
	/**
	 * Busca um feriado pelo identificador de controle (local)
	 * @param id
	 * @return objeto FeriadoVO com o feriado encontrado
	 */
	public FeriadoVO buscaPorId(Integer id){
		List<FeriadoVO> feriados = (List<FeriadoVO>) dao.select(FeriadoVO.class, false, "ID = ? ", new String[]{id.toString()},null,null,null, "1");
		if(feriados == null || feriados.size()!=1){
			return null;
		}else{
			return feriados.get(0);
		}
	}
	
	/**
	 * Retorna todos os feriados
	 * @return lista de objetos FeriadoVO com todos os feriados
	 */
	public List<FeriadoVO> todosFeriados(){
		// "ID_FERIADO > 0" keeps only rows that have a remote identifier. Results are ordered by
		// name.
		return (List<FeriadoVO>) dao.select(FeriadoVO.class, false, "ID_FERIADO > ? ", new String[]{"0"},null,null,"nome",null);
	}

	/**
	 * Consulta feriado por data no formato recebido (DD/MM)
	 * */
	public FeriadoVO consultarFeriadoPorData(String ddmm) {
		// The first 10 characters of DATA_FERIADO are read as Unix seconds and shown in device
		// local time as dd/mm, so a holiday matches on the same day and month every year. If
		// several match, the first row returned wins.
		List<FeriadoVO> feriados = (List<FeriadoVO>) dao.select(FeriadoVO.class, false, " strftime('%d/%m',datetime(substr(DATA_FERIADO,1,10), 'unixepoch','localtime')) = ? ", new String[] { ddmm }, null, null, null, null);
		if(feriados.size()>0){
			return feriados.get(0);
		}
		return null;
	}
	
	/**
	 * Verifica se "hoje" o dia em que se esta sendo acessado o sistema eh um feriado
	 * Se eh um feriado nacional nao requer municipio
	 * Se eh regional requer municipio
	 * */
	public FeriadoVO hojeEhFeriado(VisitaVO visita){
		Date hoje = new Date();
		// This must give the same zero-padded day/month text as strftime('%d/%m') in the query.
		SimpleDateFormat sdf_dd_mm = new SimpleDateFormat("dd/MM");
	
		FeriadoVO feriado = consultarFeriadoPorData(sdf_dd_mm.format(hoje));
		
		// A national holiday, or a call without a visit, returns the holiday without checking the
		// PDV's location.
		if(feriado != null && !feriado.getNacional() && visita != null){
			PdvVO pdv = (PdvVO) dao.findFirst(PdvVO.class, "ID_PDV_REMOTO = ?", new String[]{visita.getIdPdv().toString()});
			
			//verifica cidade
			if(feriado.getIdCidade()!=null && feriado.getIdCidade() > 0){
				if(pdv.getIdCidade().toString().equals(feriado.getIdCidade().toString())){
					return feriado;
				}else{
					return null;
				}
			//verifica estado
			}else if(feriado.getUf()!=null){
				List<CidadeVO> cidades = cidadeDAO.pesquisaArquivo(visita.getIdEmpresa(), pdv.getIdCidade().toString(), CidadeDAO.TipoPesquisa.ID_CIDADE);
				if(cidades!= null && cidades.size() == 1 && cidades.get(0).getUf().equals(feriado.getUf())){
					return feriado;
				}else{
					return null;
				}
			}
		}
		// Also reached when a regional holiday has neither a city nor a UF.
		return feriado;
	}
	
	public void limparEmpresa(Integer idEmpresa) {
		Long excluidos = dao.delete(FeriadoVO.class,"ID_EMPRESA = ?", new String[]{idEmpresa.toString()});
		Log.i("Feriados DAO", "LIMPEZA DE FERIADOS DA EMPRESA:"+ idEmpresa +" QTD:"+excluidos.toString());
	}
}
