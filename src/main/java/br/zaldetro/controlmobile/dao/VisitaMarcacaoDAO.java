/*
 * Stores the marking ids chosen for a visit photo as VisitaMarcacaoVO rows with the unsynced flag
 * 'F'. Each row copies the photo's id, contador and local and remote visit ids. Pending rows are
 * sent one by one through AWSUtil.enviaSQS and switched to 'T' once sent. A photo's markings are
 * deleted when the photo is replaced.
 */
package br.zaldetro.controlmobile.dao;

import android.content.Context;

import br.zaldetro.controlmobile.sqs.ObjetoSQS;
import br.zaldetro.controlmobile.sqs.TipoObjetoSQS;
import br.zaldetro.controlmobile.utils.AWSUtil;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaFotoVO;
import br.zaldetro.controlmobile.vos.VisitaMarcacaoVO;

import com.the9tcat.hadi.DefaultDAO;

import java.util.ArrayList;
import java.util.List;

public class VisitaMarcacaoDAO {

	private final DefaultDAO dao;
	private UsuarioVO usuario;

	private final Context context;

	public VisitaMarcacaoDAO(Context context, UsuarioVO usuarioAutenticado) {
		this.context = context;
		dao = new DefaultDAO(context);
		this.usuario = usuarioAutenticado;
	}

	/**
	 * Inserts one row per marking id. Nothing is inserted when the photo is null or has no id yet,
	 * and the method returns true in every case.
	 */
	public boolean cadastrarVisitaMarcacaoLocal(Integer[] marcacoes, VisitaFotoVO foto, boolean enviarServidor) {

		int quantidade = marcacoes.length;
		for (int indice = 0; indice < quantidade; indice++) {
			if (foto != null && foto.getIdVisitaFoto() != null) {

				VisitaMarcacaoVO visitaMarcacaoVO = new VisitaMarcacaoVO();
				visitaMarcacaoVO.setIdVisitaFoto(foto.getIdVisitaFoto());
				visitaMarcacaoVO.setContador(foto.getContador());
				visitaMarcacaoVO.setIdMarcacao(marcacoes[indice]);
				visitaMarcacaoVO.setIdVisita(foto.getIdVisita());
				visitaMarcacaoVO.setIdVisitaRemoto(foto.getIdVisitaRemoto());
				visitaMarcacaoVO.setSincronizado("F");

				dao.insert(visitaMarcacaoVO);
			}
		}

		return true;
	}

	/**
	 * Sets 'T' on every unsynced marking of the local visit. Returns false only when rows existed
	 * and at least one update returned a non-positive id; an empty result counts as success.
	 */
	public boolean marcarSincronizacaoMarcacao(Integer idVisita) {

		List<VisitaMarcacaoVO> lstVisMar = (List<VisitaMarcacaoVO>) dao.select(VisitaMarcacaoVO.class, false, "ID_VISITA = ? AND SINCRONIZADO = 'F'", new String[] { idVisita.toString() }, null, null, null, null);

		List<Integer> items = new ArrayList<Integer>();
		for (VisitaMarcacaoVO visitaMarcacaoVO : lstVisMar) {
			visitaMarcacaoVO.setSincronizado("T");
			Long id = dao.update_by_primary(visitaMarcacaoVO);
			if (id > 0) {
				items.add(id.intValue());
			}
		}

		return (lstVisMar.size() > 0 && lstVisMar.size() != items.size() ? false : true);
	}

	/**
	 * Sends each unsynced marking in its own message, tagged with the user's id and
	 * VISITA_MARCACAO. Only rows whose send returned true are updated; the rest stay 'F' for a
	 * later call. usuario must be set.
	 */
	public void enviarServidor() {
		List<VisitaMarcacaoVO> lstVisMar = (List<VisitaMarcacaoVO>) dao.select(VisitaMarcacaoVO.class, false, "SINCRONIZADO = 'F'", new String[] {}, null, null, null, null);

		if (lstVisMar.size() > 0) {

			for (VisitaMarcacaoVO visitaMarcacaoVO : lstVisMar) {

				ObjetoSQS sqs = new ObjetoSQS(Integer.valueOf(usuario.getIdUsuario().intValue()), TipoObjetoSQS.VISITA_MARCACAO, visitaMarcacaoVO);

				if (AWSUtil.enviaSQS(context, sqs, 1)) {
					visitaMarcacaoVO.setSincronizado("T");
					dao.update_by_primary(visitaMarcacaoVO);
				}
			}
		}
	}

	/**
	 * Deletes every marking tied to the photo's id, which must be non-null.
	 */
	public void removeMarcacoesFoto(VisitaFotoVO foto) {

		List<VisitaMarcacaoVO> lstVisMar = (List<VisitaMarcacaoVO>) dao.select(VisitaMarcacaoVO.class, false, "ID_VISITA_FOTO = ?", new String[] { foto.getIdVisitaFoto().toString() }, null, null, null, null);

		for (VisitaMarcacaoVO visitaMarcacaoVO : lstVisMar) {
			dao.delete_by_primary(visitaMarcacaoVO);
		}
	}
}
