/*
 * Keeps the occurrence ids recorded for one visit as VisitaOcorrenciaVO rows with an 'F'/'T' sync
 * flag. Each row stores both the local and the remote visit id. Listing and removal key on the
 * remote id when the visit has one and on the local id otherwise, while marking a single
 * occurrence synced keys on the local id. The bulk helpers list unsynced rows and delete synced
 * rows across all visits.
 */
package br.zaldetro.controlmobile.dao;

import android.content.Context;

import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.VisitaOcorrenciaVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import com.the9tcat.hadi.DefaultDAO;

import java.util.ArrayList;
import java.util.List;

public class VisitaOcorrenciaDAO {

	public static final String NAO_SINCRONIZADO = "F";
	public static final String SINCRONIZADO = "T";

	private final VisitaVO visita;
	private final DefaultDAO dao;

	public VisitaOcorrenciaDAO(VisitaVO visita, Context context) {
		dao = new DefaultDAO(context);
		this.visita = visita;
	}

	public List<VisitaOcorrenciaVO> listaOcorrenciasAssociadas() {
		// ID_VISITA_REMOTO is matched with the remote id, or ID_VISITA with the local id while the
		// remote id is null.
		String coluna = visita.getIdVisitaRemoto() == null ? "ID_VISITA" : "ID_VISITA_REMOTO";
		// getIdVisita makes the same null check as coluna, so the column and its value always
		// refer to the same kind of id.
		List<VisitaOcorrenciaVO> ocorrencias = (List<VisitaOcorrenciaVO>) dao.select(VisitaOcorrenciaVO.class, false, coluna + " = ?", new String[] { getIdVisita().toString() }, null, null, null, null);
		return ocorrencias;
	}

	/** Cadastra localmente a lista de ocorrências */
	public boolean cadastrarVisitaOcorrenciaLocal(Integer[] ocorrencias) {

		// Each id becomes its own unsynced row, so duplicates in the array give duplicate rows.
		// Returns true without checking the insert results.
		int quantidade = ocorrencias.length;
		for (int indice = 0; indice < quantidade; indice++) {
			VisitaOcorrenciaVO vo = new VisitaOcorrenciaVO();
			vo.setIdOcorrencia(ocorrencias[indice]);
			vo.setSincronizado(NAO_SINCRONIZADO);
			vo.setIdVisita(visita.getIdVisita());
			vo.setIdVisitaRemoto(visita.getIdVisitaRemoto());

			dao.insert(vo);
		}

		return true;
	}

	/**
	 * Sets 'T' on every row of this visit that has the given occurrence id. Returns false only
	 * when matching rows existed and some update returned a non-positive id; returns true when
	 * nothing matched.
	 */
	public boolean marcarSincronizacaoOcorrenciaVisita(VisitaOcorrenciaVO visitaOcorrenciaVO) {
		// Here ID_VISITA is matched with the local visit id.
		List<VisitaOcorrenciaVO> lstVisOco = (List<VisitaOcorrenciaVO>) dao.select(VisitaOcorrenciaVO.class, false, "ID_VISITA = ? AND ID_OCORRENCIA = ?", new String[] { visita.getIdVisita().toString(), visitaOcorrenciaVO.getIdOcorrencia().toString() }, null, null, null, null);

		List<Integer> items = new ArrayList<Integer>();
		for (VisitaOcorrenciaVO objItem : lstVisOco) {
			objItem.setSincronizado(SINCRONIZADO);
			Long id = dao.update_by_primary(objItem);
			if (id > 0) {
				items.add(id.intValue());
			}
		}

		if (lstVisOco.size() > 0) {
			return (lstVisOco.size() == items.size());
		} else {
			return true;
		}
	}

	/**
	 * Deletes this visit's occurrences, synced or not, choosing the column the same way as
	 * listaOcorrenciasAssociadas.
	 */
	public void removeOcorrenciasVisita() {
		String coluna = visita.getIdVisitaRemoto() == null ? "ID_VISITA" : "ID_VISITA_REMOTO";
		List<VisitaOcorrenciaVO> visitasOcorrencia = (List<VisitaOcorrenciaVO>) dao.select(VisitaOcorrenciaVO.class, false, coluna + " = ?", new String[] { getIdVisita().toString() }, null, null, null, null);

		for (VisitaOcorrenciaVO visitaOcorrenciaVO : visitasOcorrencia) {
			dao.delete_by_primary(visitaOcorrenciaVO);
		}
	}
	/**
	 * Deletes synced rows of every visit, not only this one, and logs the count the DAO returned.
	 */
	public void removeOcorrenciasVisitaSincronizadas() {
		Long itemsExcluidos = dao.delete(VisitaOcorrenciaVO.class, "SINCRONIZADO = ? ", new String[] { "T" });
		Log.i("Visita Ocorrencia", itemsExcluidos + " items removidos apos sincronizacao.");
	}

	/** Retorna as Ocorrencias da visita que ainda não foram enviadas para
	 * o servidor */
	public List<VisitaOcorrenciaVO> listaOcorrenciasVisitaNAOSincronizadas() {
		// Not limited to this visit: returns unsynced rows of all visits.
		List<VisitaOcorrenciaVO> visitasOcorrencia = (List<VisitaOcorrenciaVO>) dao.select(VisitaOcorrenciaVO.class, false, "SINCRONIZADO = ?", new String[] { NAO_SINCRONIZADO }, null, null, null, null);
		return visitasOcorrencia;
	}

	/**
	 * Sets 'T' on the passed object and returns the update_by_primary result.
	 */
	public long marcaComoSincronizado(VisitaOcorrenciaVO visitaOcorrenciaVO){
		visitaOcorrenciaVO.setSincronizado("T");
		return  dao.update_by_primary(visitaOcorrenciaVO);
	}

	/**
	 * Returns the remote id when present, otherwise the local id.
	 */
	private Integer getIdVisita() {
		if (visita.getIdVisitaRemoto() == null) {
			return visita.getIdVisita();
		} else {
			return visita.getIdVisitaRemoto();
		}
	}

	/**
	 * Runs the same deletion as removeOcorrenciasVisitaSincronizadas but returns the count as an
	 * int instead of logging it.
	 */
	public Integer removeDescartaveis() {
		Long id = dao.delete(VisitaOcorrenciaVO.class, "SINCRONIZADO = ?", new String[] { SINCRONIZADO });
		return id.intValue();
	}
}
