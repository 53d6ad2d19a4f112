/*
 * Stores visit photos and signature images on the device. Each image's bytes go to an app-private
 * file whose name is built from the visit's fields, and a VisitaFotoVO row recording that name is
 * inserted or updated through the DefaultDAO. Overwriting a photo reuses the row with the highest
 * id, drops its markings through VisitaMarcacaoDAO and deletes its old file. Signatures are rows
 * with TIPO_FOTO 'A' that are kept out of the visit's photo list and replaced whole. Other methods
 * list rows pending upload, flag rows as synced and delete synced rows that are at least three
 * days old.
 */
package br.zaldetro.controlmobile.dao;

import android.content.Context;
import android.util.Log;

import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaAssinaturaVO;
import br.zaldetro.controlmobile.vos.VisitaFotoVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import com.the9tcat.hadi.DefaultDAO;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class VisitaFotoDAO {

	/**
	 * Persistence helper shared by every query this instance runs.
	 */
	private final DefaultDAO dao;
	private Context context;
	private static final String TAG = "VISITA FOTO DAO";

	/**
	 * Only the first and third constructors set this. The two cadastrar methods and
	 * buscaFotosDaVisitaCorrente dereference it, so they need an instance built by one of those.
	 */
	private VisitaVO visitaAcontecendo;
	/**
	 * Passed on to VisitaMarcacaoDAO and VisitaDAO; the first constructor leaves it null.
	 */
	private UsuarioVO usuario;

	public VisitaFotoDAO(Context context, VisitaVO visitaAcontecendo) {
		dao = new DefaultDAO(context);
		this.context = context;
		this.visitaAcontecendo = visitaAcontecendo;
	}

	public VisitaFotoDAO(Context context, UsuarioVO usuarioAutenticado) {
		dao = new DefaultDAO(context);
		this.context = context;
		this.usuario = usuarioAutenticado;
	}

	public VisitaFotoDAO(Context context, VisitaVO visitaAndamento, UsuarioVO usuarioAutenticado) {
		dao = new DefaultDAO(context);
		this.context = context;
		this.visitaAcontecendo = visitaAndamento;
		this.usuario = usuarioAutenticado;
	}

	/**
	 * Saves one photo for the current visit and returns the row id from insert or
	 * update_by_primary as an int. contador is the photo's sequence number: with N rows already
	 * stored for the visit, it becomes N+1 for a new photo or stays N when sobrescrever replaces
	 * the row with the highest id. rotateImage is both stored and written into the file name.
	 */
	public Integer cadastrarVisitaFotoLocal(byte[] foto, int rotateImage, boolean sobrescrever, int idProduto) {

		Date dataAtual = new Date();

		VisitaFotoVO visitaFotoVO = new VisitaFotoVO();
		visitaFotoVO.setIdVisita(visitaAcontecendo.getIdVisita());
		visitaFotoVO.setIdVisitaRemoto(visitaAcontecendo.getIdVisitaRemoto());

		// Sorted by ID_VISITA_FOTO descending, so element 0 is the row with the highest id, which
		// the overwrite path reuses.
		List<VisitaFotoVO> fotos = (List<VisitaFotoVO>) dao.select(VisitaFotoVO.class, false, "ID_VISITA = ?", new String[] { visitaAcontecendo.getIdVisita().toString() }, null, null, "ID_VISITA_FOTO DESC", null);
		Integer contador = fotos.size();
		// Example: with 2 existing photos and sobrescrever true, contador stays 2 and the highest
		// id is reused; with sobrescrever false, contador becomes 3 and a new row follows. With no
		// photos, contador becomes 1 in both cases.
		if (contador > 0 && sobrescrever) {
			// Pega o ultimo id que foi usado e sobreescreve ele
			visitaFotoVO.setIdVisitaFoto(fotos.get(0).getIdVisitaFoto());
		} else {
			contador++;
		}
		// The scheduling date is read in GMT so the year, month and day in the name don't depend
		// on the device's time zone. MONTH is zero-based, hence the +1.
		Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		calendar.setTimeInMillis(visitaAcontecendo.getDataAgendamento().getTime());
		// The name fields are: empresa, yyyy, MM, dd, remote visit id, contador, pdv, promotor,
		// rotation, current millis, an optional produto and the literal S3. The millisecond field
		// gives an overwrite a different file name from the one it replaces.
		String nomeArquivo = "" + visitaAcontecendo.getIdEmpresa();
		nomeArquivo += "-" + calendar.get(Calendar.YEAR);
		nomeArquivo += "-" + String.format("%02d", calendar.get(Calendar.MONTH) + 1);
		nomeArquivo += "-" + String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
		nomeArquivo += "-" + visitaAcontecendo.getIdVisitaRemoto();
		nomeArquivo += "-" + contador;
		nomeArquivo += "-" + visitaAcontecendo.getIdPdv();
		nomeArquivo += "-" + visitaAcontecendo.getIdPromotor();
		nomeArquivo += "-" + rotateImage;
		nomeArquivo += "-" + dataAtual.getTime();

		// The product id is appended only when positive, so the name has one fewer field for
		// photos without a product.
		if (idProduto > 0) {
			nomeArquivo += "-" + idProduto;
		}

		nomeArquivo += "-S3";

		// The id check covers the case with no earlier photos, where sobrescrever has nothing to
		// replace. Markings of the reused row are removed first.
		if (sobrescrever && visitaFotoVO.getIdVisitaFoto() != null) {

			new VisitaMarcacaoDAO(context, usuario).removeMarcacoesFoto(visitaFotoVO);

			// Apaga a foto do storage do aplicativo
			VisitaFotoDAO fotoDAO = new VisitaFotoDAO(context, visitaAcontecendo);
			// The old row is read before the update, because the update stores the new name in
			// caminhoFoto and the old file's name would be lost.
			VisitaFotoVO fotoAnterior = fotoDAO.buscaPorId(visitaFotoVO.getIdVisitaFoto());

			if (fotoAnterior != null) {
				// deleteFile takes the bare name, matching how gravarFoto created the file with
				// openFileOutput.
				if (context.deleteFile(fotoAnterior.getCaminhoFoto())) {
					Log.i("FOTO REMOVIDA", fotoAnterior.getCaminhoFoto());
				} else {
					Log.i("FOTO NAO REMOVIDA", fotoAnterior.getCaminhoFoto());
				}
			}
		}

		visitaFotoVO.setIdVisita(visitaAcontecendo.getIdVisita());
		visitaFotoVO.setCaminhoFoto(nomeArquivo);
		visitaFotoVO.setAnguloRotacao(rotateImage);
		visitaFotoVO.setSincronizado(false);
		visitaFotoVO.setContador(contador);
		visitaFotoVO.setDataHoraFoto(dataAtual);
		visitaFotoVO.setIdProduto(idProduto);

		// gravar a foto
		gravarFoto(foto, nomeArquivo);

		// A null id means a new photo and leads to insert; otherwise update_by_primary rewrites
		// the reused row.
		Long id = visitaFotoVO.getIdVisitaFoto() == null ? dao.insert(visitaFotoVO) : dao.update_by_primary(visitaFotoVO);
		Log.i(TAG, "Visita foto:" + id);

		// Only a positive id stores contador as the visit's photo count and updates the visit row.
		if (id > 0) {
			visitaAcontecendo.setQtdFoto(contador);

			// marca para atualizar a visita com a nova
			// qtdFoto.
			dao.update_by_primary(visitaAcontecendo);
		}

		return id.intValue();
	}

	/**
	 * Saves the visit's signature image as a row with tipo 'A', contador 0 and rotation 0, and
	 * returns the row id. With sobrescrever, the visit's existing signature row and its file are
	 * deleted rather than reused.
	 */
	public Integer cadastrarVisitaAssinaturaLocal(byte[] assinatura, boolean sobrescrever) {

		Date dataAtual = new Date();

		VisitaFotoVO visitaFotoVO = new VisitaFotoVO();
		visitaFotoVO.setIdVisita(visitaAcontecendo.getIdVisita());
		visitaFotoVO.setIdVisitaRemoto(visitaAcontecendo.getIdVisitaRemoto());

		// Fixed at 0, so the name carries 0 both in the counter position and in the position that
		// holds rotation in photo names.
		Integer contador = 0;

		Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		calendar.setTimeInMillis(visitaAcontecendo.getDataAgendamento().getTime());
		String nomeArquivo = "" + visitaAcontecendo.getIdEmpresa();
		nomeArquivo += "-" + calendar.get(Calendar.YEAR);
		nomeArquivo += "-" + String.format("%02d", calendar.get(Calendar.MONTH) + 1);
		nomeArquivo += "-" + String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
		nomeArquivo += "-" + visitaAcontecendo.getIdVisitaRemoto();
		nomeArquivo += "-" + contador;
		nomeArquivo += "-" + visitaAcontecendo.getIdPdv();
		nomeArquivo += "-" + visitaAcontecendo.getIdPromotor();
		nomeArquivo += "-" + contador;
		nomeArquivo += "-" + dataAtual.getTime();
		nomeArquivo += "-S3";

		if (sobrescrever) {

			// Looks up the signature by the local visit id.
			VisitaFotoVO visitaFotoAssinatura = buscaFotoAssinatura(visitaAcontecendo.getIdVisita());

			if (visitaFotoAssinatura != null) {

				deletaAssinaturaVisita(visitaFotoAssinatura);

				// Se ja hava uma assinatura, esta eh removida do telefone.
				if (context.deleteFile(visitaFotoAssinatura.getCaminhoFoto())) {
					Log.i("FOTO REMOVIDA", visitaFotoAssinatura.getCaminhoFoto());
				} else {
					Log.i("FOTO NAO REMOVIDA", visitaFotoAssinatura.getCaminhoFoto());
				}
			}
		}

		visitaFotoVO.setCaminhoFoto(nomeArquivo);
		visitaFotoVO.setAnguloRotacao(0);
		visitaFotoVO.setSincronizado(false);
		visitaFotoVO.setContador(0);
		visitaFotoVO.setTipoFoto("A");
		visitaFotoVO.setDataHoraFoto(dataAtual);

		// gravar a foto
		gravarFoto(assinatura, nomeArquivo);

		Long id = visitaFotoVO.getIdVisitaFoto() == null ? dao.insert(visitaFotoVO) : dao.update_by_primary(visitaFotoVO);

		// tambem atualiza os dados da assinatura. (informacoes para
		// envio)
		VisitaDAO visitaDAO = new VisitaDAO(context, usuario);
		// The signature details fetched for the user are reset to unsynced with contador 0 only
		// when their remote visit id equals this image's; otherwise they stay as they are.
		VisitaAssinaturaVO visitaAssinatura = visitaDAO.buscaDadosAssinatura(usuario);
		if (visitaAssinatura != null && visitaAssinatura.getIdVisitaRemoto().equals(visitaFotoVO.getIdVisitaRemoto())) {
			visitaAssinatura.setContador(0);
			visitaAssinatura.setSincronizado(false);
			visitaAssinatura.setIdVisitaRemoto(visitaFotoVO.getIdVisitaRemoto());
			dao.update_by_primary(visitaAssinatura);
		}

		Log.i(TAG, "Visita foto:" + id);

		return id.intValue();
	}

	/**
	 * Removes the row only; the caller deletes the file.
	 */
	private long deletaAssinaturaVisita(VisitaFotoVO visitaFotoAssinatura) {
		return dao.delete_by_primary(visitaFotoAssinatura);
	}

	/**
	 * Returns the single row with this id, or null when none matches. The id must be non-null
	 * because toString is called on it.
	 */
	public VisitaFotoVO buscaPorId(Integer idVisitaFoto) {
		List<VisitaFotoVO> fotos = (List<VisitaFotoVO>) dao.select(VisitaFotoVO.class, false, "ID_VISITA_FOTO = ? ", new String[] { idVisitaFoto.toString() }, null, null, null, "1");

		if (fotos != null && fotos.size() == 1) {
			return fotos.get(0);
		}

		return null;
	}

	/**
	 * Writes the bytes to an app-private file, replacing any file with that name because
	 * MODE_PRIVATE does not append. A null array still leaves an empty file. Returns false when
	 * opening, writing or closing throws; the exception is only printed.
	 */
	public boolean gravarFoto(byte[] foto, String nomeArquivo) {
		try {

			FileOutputStream fileOuputStream = context.openFileOutput(nomeArquivo, Context.MODE_PRIVATE);

			try {
				if (foto != null)
					fileOuputStream.write(foto);
			} finally {
				if (fileOuputStream != null)
					fileOuputStream.close();
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Returns photos matching both the local and the remote id of the current visit, with
	 * signatures excluded. Rows with a null TIPO_FOTO count as photos. Returns null instead of an
	 * empty list.
	 */
	public List<VisitaFotoVO> buscaFotosDaVisitaCorrente() {

		List<VisitaFotoVO> imagens = (List<VisitaFotoVO>) dao.select(VisitaFotoVO.class, false, "ID_VISITA = ? AND ID_VISITA_REMOTO = ? AND (TIPO_FOTO IS  NULL OR TIPO_FOTO <> 'A')", new String[] { visitaAcontecendo.getIdVisita().toString(), visitaAcontecendo.getIdVisitaRemoto().toString() }, null, null, null, null);

		if (imagens != null && imagens.size() > 0) {
			return imagens;
		}

		return null;
	}

	/**
	 * Sets the flag on the passed object and writes only the SINCRONIZADO column for its id.
	 * Returns true when the update result is positive.
	 */
	public boolean marcaFotoComoSincronizada(VisitaFotoVO foto) {

		foto.setSincronizado(true);

		Long resultado = dao.update(foto, new String[] { "SINCRONIZADO" }, "ID_VISITA_FOTO = ?", new String[] { foto.getIdVisitaFoto().toString() });

		return resultado > 0;
	}

	/**
	 * Returns unsynced rows (flag 0 or null) that already have a remote visit id, photos and
	 * signatures alike, or null when there are none.
	 */
	public List<VisitaFotoVO> fotosPendentes() {

		List<VisitaFotoVO> fotos = (List<VisitaFotoVO>) dao.select(VisitaFotoVO.class, false, "(SINCRONIZADO = 0 OR SINCRONIZADO IS NULL) AND ID_VISITA_REMOTO > 0 ", new String[] {}, null, null, null, null);

		if (fotos != null && fotos.size() > 0) {
			return fotos;
		}

		return null;
	}

	/**
	 * Deletes synced photo rows taken at or before a cutoff three days back, but only when the
	 * visit found by the user's id, the user's company and the photo's remote visit id exists with
	 * situation 3 or 5. Then it deletes every synced signature-data row, whatever its age.
	 */
	public Integer removeDescartaveis(UsuarioVO usuarioAutenticado) {

		Date dataAtual = new Date();
		Calendar dataRemocao = Calendar.getInstance();
		dataRemocao.setTime(dataAtual);

		// 3 dias
		dataRemocao.add(Calendar.DAY_OF_MONTH, -3);

		// The cutoff goes in as epoch milliseconds in string form. Example: called at noon, it
		// matches photos taken at or before noon three days earlier.
		String[] params = new String[] { "1", "" + (dataRemocao.getTime().getTime()) };

		Long id = (long) 0;

		VisitaDAO visitaDAO = new VisitaDAO(context, usuarioAutenticado);

		List<VisitaFotoVO> imagens = (List<VisitaFotoVO>) dao.select(VisitaFotoVO.class, false, "SINCRONIZADO = ? AND DATA_HORA_FOTO <= ?", params, null, null, null, null);

		List<Integer> situacoes = new ArrayList<Integer>();
		situacoes.add(3);
		situacoes.add(5);

		for (VisitaFotoVO foto : imagens) {

			VisitaVO visita = new VisitaVO();
			visita.setIdPromotor(usuarioAutenticado.getIdUsuario().intValue());
			visita.setIdVisitaRemoto(foto.getIdVisitaRemoto());
			visita.setIdEmpresa(usuarioAutenticado.getIdEmpresa());

			VisitaVO vis = visitaDAO.buscaVisita(visita);
			if (vis != null) {
				// Verifica se a situacao da visita permite descartar a foto
				if (situacoes.contains(vis.getIdSituacao())) {
					dao.delete_by_primary(foto);
				}
			}
		}

		List<VisitaAssinaturaVO> assinaturas = (List<VisitaAssinaturaVO>) dao.select(VisitaAssinaturaVO.class, false, "SINCRONIZADO = ? ", new String[] { "1" }, null, null, null, null);
		for (VisitaAssinaturaVO assinatura : assinaturas) {
			dao.delete_by_primary(assinatura);
		}

		return id.intValue();
	}

	/**
	 * Returns the first signature row for the local visit id, or null. If there are several, the
	 * query sets no order for which one comes back.
	 */
	public VisitaFotoVO buscaFotoAssinatura(Integer idVisita) {

		List<VisitaFotoVO> fotos = (List<VisitaFotoVO>) dao.select(VisitaFotoVO.class, false, "TIPO_FOTO = 'A' AND ID_VISITA = ?", new String[] { idVisita.toString() }, null, null, null, null);

		if (fotos != null && !fotos.isEmpty()) {
			return fotos.get(0);
		}
		return null;
	}

	/**
	 * Returns the delete_by_primary result as an int.
	 */
	public Integer delete(VisitaFotoVO fotoReprovada) {
		Long id = dao.delete_by_primary(fotoReprovada);
		return id.intValue();
	}
}
