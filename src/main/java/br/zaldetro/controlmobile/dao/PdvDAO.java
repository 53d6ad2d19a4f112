/*
 * Keeps points of sale (PDVs) in the local database and searches a per-user text file of them.
 * cadastrar uses the remote id to choose between inserting and updating. cadastrarAleatoria also
 * matches by CNPJ and tags new rows as pending ("P") or synced ("S"). atualizarIdRemoto later
 * writes a remote id back onto a local row. pesquisaArquivo reads the user's file from app-private
 * storage through the stored Context, one semicolon-separated PDV per line.
 */
package br.zaldetro.controlmobile.dao;

import android.content.Context;

import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.CidadeVO;
import br.zaldetro.controlmobile.vos.ClassificacaoPdvVO;
import br.zaldetro.controlmobile.vos.PdvVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.the9tcat.hadi.DefaultDAO;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PdvDAO {
	
	private final DefaultDAO dao;
	/**
	 * Used only by openFileInput in pesquisaArquivo.
	 */
	private Context context;
	
	public PdvDAO(Context ctx) {
		this.dao = new DefaultDAO(ctx);
		this.context  = ctx;
	}
	
	/**
	 * Salva o PDV no banco de dados, inserindo ou atualizando pelo identificador remoto
	 * @return o resultado da insercao ou da atualizacao no banco de dados local
	 */
	public Integer cadastrar(PdvVO pdv) {
		Long salvo = 0L;
		PdvVO pdvExistente = buscaPorIdRemoto(pdv.getIdPdvRemoto());
		// An existing row is updated in place, so it keeps its local ID_PDV.
		salvo = (pdvExistente == null ? inserir(pdv) : editarPdv(pdv));
		return salvo.intValue();
	}
	
	private Long editarPdv(PdvVO pdv) {
		// Loads the stored row again and copies only the fields listed below onto it. Status,
		// CNPJ, CEP and city are not copied, so they keep their stored values.
		PdvVO pdvExistente = buscaPorIdRemoto(pdv.getIdPdvRemoto());
		pdvExistente.setEndereco(pdv.getEndereco());
		pdvExistente.setRazaoSocial(pdv.getRazaoSocial());
		pdvExistente.setNomeFantasia(pdv.getNomeFantasia());
		pdvExistente.setBairro(pdv.getBairro());
		pdvExistente.setNumero(pdv.getNumero());
		pdvExistente.setLatitude(pdv.getLatitude());
		pdvExistente.setLongitude(pdv.getLongitude());
		pdvExistente.setTelefone(pdv.getTelefone());
		pdvExistente.setTelefoneExtra(pdv.getTelefoneExtra());
		pdvExistente.setNomeGerente(pdv.getNomeGerente());
		pdvExistente.setQuestionarios(pdv.getQuestionarios());
		pdvExistente.setMarcacoes(pdv.getMarcacoes());
		pdvExistente.setPesquisas(pdv.getPesquisas());
		pdvExistente.setObservacaoCliente(pdv.getObservacaoCliente());
		return (long) this.dao.update_by_primary(pdvExistente);
		
	}

	private Long inserir(PdvVO pdv) {
		return this.dao.insert(pdv);
	}

	/**
	 * Remove o PDV
	 * @return o resultado da remocao no banco de dados local
	 */
	public Integer excluirPdv(PdvVO pdv) {
		Long finalizado = this.dao.delete_by_primary(pdv);
		return finalizado.intValue();
	}
	
	public PdvVO buscaPorId(Integer idLocal){
		// ID_PDV is the local key, while ID_PDV_REMOTO holds the server's id.
		List<PdvVO> pdvs = (List<PdvVO>) this.dao.select(PdvVO.class, false, "ID_PDV = ? ", new String[]{idLocal.toString()},null,null,null, "1");
		if(pdvs == null || pdvs.size()!=1){
			return null;
		}else{
			return pdvs.get(0);
		}
	}
	
	public PdvVO buscaPorIdRemoto(Integer idRemoto){
		List<PdvVO> pdvs = (List<PdvVO>) this.dao.select(PdvVO.class, false, "ID_PDV_REMOTO = ? ", new String[]{idRemoto.toString()},null,null,null, "1");
		if(pdvs == null || pdvs.size()!=1){
			return null;
		}else{
			return pdvs.get(0);
		}
	}

	/**
	 * Returns the local ID_PDV of a matching or newly inserted row. For example, remote id 120
	 * already stored returns that row's id. No remote id and a CNPJ match returns the matched row.
	 * No remote id and no match inserts the PDV with status "P" and remote id 0. Remote id 120 not
	 * yet stored inserts it with status "S", keeping 120.
	 */
	public Integer cadastrarAleatoria(PdvVO pdv){
		boolean controle = false;
		List<PdvVO> list = null;
		if(pdv.getIdPdvRemoto() != null && pdv.getIdPdvRemoto() > 0){
			// Set when the PDV already carries a remote id; this later picks status "S" instead of
			// "P".
			controle = true;
			PdvVO pdvAux = buscaPorIdRemoto(pdv.getIdPdvRemoto());
			if(pdvAux != null){
				return pdvAux.getIdPdv();
			}
		} else if(pdv.getCnpj() != null && !pdv.getCnpj().equals("")){
			// The CNPJ lookup runs only when there is no usable remote id.
			list = (List<PdvVO>) this.dao.select(PdvVO.class, false, "CNPJ = ?", new String[]{ pdv.getCnpj() }, null, null, null, "1");
		}
		
		if(list != null && list.size() == 1){
			return list.get(0).getIdPdv(); 
		} else if (controle == false){
			// PDV novo: fica pendente de envio, ainda sem identificador remoto
			pdv.setStatus("P");
			pdv.setIdPdvRemoto(0);
			return Long.valueOf(this.dao.insert(pdv)).intValue();
		} else {
			pdv.setStatus("S");
			return Long.valueOf(this.dao.insert(pdv)).intValue();
		}
	}

	public Boolean atualizarIdRemoto(PdvVO pdvRetorno) {
		// Writes only the ID_PDV_REMOTO column of the row with this local ID_PDV; returns true
		// when at least one row changed.
		long update = this.dao.update(pdvRetorno, new String[]{ "ID_PDV_REMOTO" }, "ID_PDV = ?", new String[]{ pdvRetorno.getIdPdv().toString() });
		return update > 0;
	}

	public List<PdvVO> buscarPorEmpresa(Integer idEmpresa) {
		List<PdvVO> pdvs = (List<PdvVO>) this.dao.select(PdvVO.class, false, "ID_EMPRESA = ? ", new String[]{idEmpresa.toString()},null,null,null, null);
		return pdvs;
	}
	
	public ClassificacaoPdvVO buscaClassificacao(PdvVO pdv){
		// Returns null when no classification has the PDV's ID_CLASSIFICACAO_PDV.
		ClassificacaoPdvVO classificacao = (ClassificacaoPdvVO) this.dao.findFirst(ClassificacaoPdvVO.class, "ID_CLASSIFICACAO_PDV = ?",new String[]{pdv.getIdClassificacaoPdv().toString()});
		
		if(classificacao != null){
			return classificacao;
		} else {
			return null;
		}
	}

	/**
	 * Realiza pesquisa em arquivo por nome (razao social ou nome fantasia) ou id do PDV
	 * IMPORTANTE: no maximo 30 PDVs sao retornados
	 */	
	public List<PdvVO> pesquisaArquivo(UsuarioVO promotor, String str, TipoPesquisa tipo) {
		// One file per user; for example, user 37 reads "PDV_37.dat".
		String filename = "PDV_"+promotor.getIdUsuario()+".dat";
		List<PdvVO> pdvs = new ArrayList<PdvVO>(); 
		int contador = 0;
		BufferedReader buffreader = null;
		try {
			FileInputStream instream = context.openFileInput(filename);
			buffreader = new BufferedReader(new InputStreamReader(instream));
			String line = null;
			while ( ( line = buffreader.readLine() ) != null) {
				// Checked before each line is parsed. The count only grows in NOME mode, because
				// an ID_PDV search stops at its first match.
				if(contador>=30){
					Log.i("PdvDAO", "LIMTE DE LISTAGEM DE 30 PDVS APENAS");
					break;
				}
				if(line.contains(";")){
					// A limit of -1 keeps trailing empty fields. The fields are: 0 remote id, 1
					// company, 2 city id, 3 corporate name, 4 trade name, 5 CNPJ, 6 address, 7
					// number, 8 district, 9 CEP, 10 city name, 11 UF.
					String[] att = line.split(";", -1);
					if(tipo == TipoPesquisa.NOME){
						// Needs at least 12 fields. The match is a case-sensitive substring search
						// in either name.
						if(att.length>11 && (att[3].contains(str) || att[4].contains(str))){
							PdvVO pdv = new PdvVO();
							pdv.setIdPdvRemoto(Integer.valueOf(att[0]));
							pdv.setIdEmpresa(Integer.valueOf(att[1]));
							pdv.setIdCidade(Integer.valueOf(att[2]));
							pdv.setRazaoSocial(att[3]);
							pdv.setNomeFantasia(att[4]);
							pdv.setCnpj(att[5]);
							pdv.setEndereco(att[6]);
							pdv.setNumero(att[7]);
							pdv.setBairro(att[8]);
							pdv.setCep(att[9]);
							
							CidadeVO cidade = new CidadeVO();
							cidade.setIdCidade(Integer.valueOf(att[2]));
							cidade.setNome(att[10]);
							cidade.setUf(att[11]);
							pdv.setCidade(cidade);
							
							pdvs.add(pdv);
							
							contador++;
						}
					}else if(tipo == TipoPesquisa.ID_PDV){
						// Exact text match on the remote id field; the loop ends after the first
						// hit.
						if(att.length>11 && att[0].equals(str)){
							PdvVO pdv = new PdvVO();
							pdv.setIdPdvRemoto(Integer.valueOf(att[0]));
							pdv.setIdEmpresa(Integer.valueOf(att[1]));
							pdv.setIdCidade(Integer.valueOf(att[2]));
							pdv.setRazaoSocial(att[3]);
							pdv.setNomeFantasia(att[4]);
							pdv.setCnpj(att[5]);
							pdv.setEndereco(att[6]);
							pdv.setNumero(att[7]);
							pdv.setBairro(att[8]);
							pdv.setCep(att[9]);
							
							CidadeVO cidade = new CidadeVO();
							cidade.setIdCidade(Integer.valueOf(att[2]));
							cidade.setNome(att[10]);
							cidade.setUf(att[11]);
							pdv.setCidade(cidade);
							
							pdvs.add(pdv);
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing file or a non-numeric id field, ends the scan. The
			// PDVs parsed so far are still returned.
			Log.e("PdvDAO", "Erro ao pesquisar pdvs. POS:"+contador+"\n"+e.getMessage());
			e.printStackTrace();
		} finally {
			// The reader is still null if opening the file failed.
			if (buffreader != null) {
				try {
					buffreader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return pdvs;
	}

	/**
	 * Selects which match rule pesquisaArquivo applies to each line.
	 */
	public enum TipoPesquisa{
		NOME,ID_PDV;
	}
}
