package br.zaldetro.controlmobile.dao;

import android.content.Context;

import br.zaldetro.controlmobile.vos.MensagemVO;
import br.zaldetro.controlmobile.vos.PromotorVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.the9tcat.hadi.DefaultDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Messages carry a situation (N, P, L) and a sync flag (F, T). Only the F/T flag tells what still
 * has to be sent.
 */
public class MensagemDAO {

	private final DefaultDAO dao;

	//mensagem pode ser Não Lida, Pendente, Lida
	public static final String NAO_LIDA = "N"; //N
	public static final String PENDENTE = "P"; //P
	public static final String LIDA = "L"; //L -> marca como L depois da leitura no Dialog
	//mensagem pode ser Não Sincronizada, Sincronizada
	public static final String NAO_SINCRONIZADA = "F"; //False -> Mensagem Salva no PAINEL (somente)
	public static final String SINCRONIZADA = "T"; //True -> Mensagem Salva no MOBILE também

	public MensagemDAO(Context context) {
		super();
		this.dao = new DefaultDAO(context);
	}

	/**
	 * Insere ou atualiza a mensagem na base de dados
	 *
	 * @param mensagem objeto MensagemVO com a mensagem a ser salva
	 * @return true se a mensagem foi salva ou ja estava lida na base de dados local
	 */
	public boolean salvarMensagem(MensagemVO mensagem, Boolean mobile) {
		Long idSalvo = 0L;
		// Messages saved from the mobile always re-enter as unread, whatever situation they
		// arrived with.
		if (mobile) mensagem.setSituacao("N");//N
		MensagemVO msg = buscarMensagemPorId(mensagem.getIdMensagem());

		if (msg == null) { //se nao encontra a mensagem, insere.
			mensagem.setDataNaoLida(new Date());//data que se a mensagem foi salva e a mensagem ainda nao foi lida
			idSalvo = this.dao.insert(mensagem);
		} else if (!msg.getSituacao().equals("L")) {//se a mensagem existe, mas ainda não foi lida, atualiza mantendo a data NAO_LIDA original
			//atualiza a situacao
			mensagem.setDataNaoLida(msg.getDataNaoLida());
			// Keeps the local primary key so update_by_primary overwrites the stored row instead
			// of missing it.
			mensagem.setIdMensagemLocal(msg.getIdMensagemLocal());
			idSalvo = this.dao.update_by_primary(mensagem);
		} else {//ja existe a mensagem no mobile e ela foi lida. 
			// A message already read is never overwritten, but the call still counts as saved.
			idSalvo = 1l;
		}

		return (idSalvo > 0);
	}

	/**
	 * Busca uma mensagem pelo identificador da mensagem
	 */
	private MensagemVO buscarMensagemPorId(Integer idLocal) {
		// Null or non-positive ids never match, so such messages are always inserted as new.
		if (idLocal != null && idLocal > 0) {
			List<MensagemVO> msgList = (List<MensagemVO>) this.dao.select(MensagemVO.class, false, "ID_MENSAGEM = ? ", new String[]{idLocal.toString()}, null, null, null, "1");
			if ((msgList == null) || (msgList.size() != 1)) {
				return null;
			} else {
				return msgList.get(0);
			}
		} else {
			return null;
		}
	}

	/**
	 * Lista todas as mensagens do usuário
	 *
	 * @param promotor objeto PromotorVO que representa o promotor
	 * @return lista de todas as mensagens
	 */
	public List<MensagemVO> listarMensagens(PromotorVO promotor) {

		int idPromotor = promotor.getIdPromotor();
		
		// Filters by recipient only, with no situation or company filter. An empty result becomes
		// an empty list, never null.
		List<MensagemVO> mensagens = (List<MensagemVO>) this.dao.select(MensagemVO.class, false, "ID_PROMOTOR_DESTINATARIO = ? ", new String[]{idPromotor + ""}, null, null, null, null);

		if(mensagens != null && mensagens.size() > 0){
			return mensagens;
		} else {
			return new ArrayList<MensagemVO>();
		}
	}

	/**
	 * Lista todas as mensagens não lidas do usuário
	 *
	 * @param usuario objeto UsuarioVO que representa o usuário
	 * @return lista de mensagens não lidas do usuário
	 */
	public List<MensagemVO> listarMensagensNaoLidas(UsuarioVO usuario) {
		Long idUsuario = usuario.getIdUsuario();
		
		Integer idEmpresa = usuario.getIdEmpresa();
		// The user id is compared against the recipient column, alongside the company.
		List<MensagemVO> mensagens = (List<MensagemVO>) this.dao.select(MensagemVO.class, false, "SITUACAO = ? AND ID_PROMOTOR_DESTINATARIO = ? AND ID_EMPRESA = ?", new String[]{NAO_LIDA, idUsuario + "", String.valueOf(idEmpresa)}, null, null, null, null);
		if (mensagens != null && mensagens.size() > 0) {
			return mensagens;
		} else
			return new ArrayList<MensagemVO>();
	}

	/**
	 * Conta todas as mensagens não lidas do usuário
	 *
	 * @param usuario objeto UsuarioVO que representa o usuário
	 * @return quantidade de mensagens não lidas do usuário
	 */
	public Integer contarMensagensNaoLidas(UsuarioVO usuario) {
		Long idUsuario = usuario.getIdUsuario();
		Integer idEmpresa = usuario.getIdEmpresa();
		Long count = this.dao.count(MensagemVO.class, "SITUACAO = ? AND ID_PROMOTOR_DESTINATARIO = ? AND ID_EMPRESA = ?", new String[]{NAO_LIDA, idUsuario + "", String.valueOf(idEmpresa)});
		return count.intValue();
	}

	/**
	 * Lista todas as mensagens lidas do usuário
	 *
	 * @param usuario objeto UsuarioVO que representa o usuário
	 * @return lista de mensagens lidas do usuário
	 */
	public List<MensagemVO> listarMensagensLidas(UsuarioVO usuario) {
		Long idUsuario = usuario.getIdUsuario();
		Integer idEmpresa = usuario.getIdEmpresa();
		List<MensagemVO> mensagens = (List<MensagemVO>) this.dao.select(MensagemVO.class, false, "SITUACAO = ? AND ID_PROMOTOR_DESTINATARIO = ? AND ID_EMPRESA = ?", new String[]{LIDA, idUsuario + "", String.valueOf(idEmpresa)}, null, null, null, null);
		if (mensagens != null && mensagens.size() > 0) {
			return mensagens;
		} else
			return new ArrayList<MensagemVO>();
	}

	/**
	 * Marca uma mensagem do banco como sincronizada e mantém apenas as 10 mensagens lidas e sincronizadas mais recentes
	 */
	public void marcaMensagemSincronizada(MensagemVO mensagem) {

		mensagem.setSincronizado(SINCRONIZADA);
		this.dao.update_by_primary(mensagem);

		// Keeps the 10 read and synced messages with the newest DATA_PENDENTE across the whole
		// table. For example, 13 rows delete indexes 10 to 12.
		List<MensagemVO> mensagens = (List<MensagemVO>) this.dao.select(MensagemVO.class, false, "SITUACAO = ? AND SINCRONIZADO = ? ", new String[]{LIDA, SINCRONIZADA}, null, null, "DATA_PENDENTE DESC", null);
		if (mensagens.size() > 10) {
			for (int i = 10; i < mensagens.size(); i++) {
				this.dao.delete_by_primary(mensagens.get(i));
			}
		}

	}

	/**
	 * Seleciona as mensagens ainda não sincronizadas
	 */
	public List<MensagemVO> selecionaMensagensNaoEnviadas() {
		return (List<MensagemVO>) this.dao.select(MensagemVO.class, false, "SINCRONIZADO = ?", new String[]{NAO_SINCRONIZADA}, null, null, null, null);
	}

	/**
	 * Atualiza uma mensagem do banco como lida após o usuário visualiza-la na tela
	 */
	public void editarSituacaoMensagemLida(MensagemVO mensagem) {

		// The read date is set on every call, even for a message already read.
		mensagem.setDataLida(new Date());
		mensagem.setSituacao(LIDA);
		mensagem.setSincronizado(NAO_SINCRONIZADA); //importante, para sabermos que ainda não foi propagada a leitura para o SERVIDOR

		this.dao.update_by_primary(mensagem);
	}

	/**
	 * Remove as mensagens descartáveis do mobile de acordo com o usuário local
	 */
	public Integer removeMensagensDescartaveis(UsuarioVO usuario) {

		Long delete = (long) 0;

		if (usuario != null && usuario.getIdUsuario() != null) {
			//deleta mensagens do MObile em que foi o usuario que autorizou (quem enviou).
			delete = this.dao.delete(MensagemVO.class, "(ID_MENSAGEM IS NOT NULL OR ID_MENSAGEM > 0) AND SINCRONIZADO = ? AND ID_PROMOTOR_REMETENTE = ? ",
					new String[]{SINCRONIZADA, usuario.getIdUsuario().toString()});
			// The same trim to 10 read, synced rows, but with no ORDER BY. Which ten survive
			// follows the order the select returns.
			List<MensagemVO> mensagens = (List<MensagemVO>) this.dao.select(MensagemVO.class, false, "SITUACAO = ? AND SINCRONIZADO = ? ", new String[]{LIDA, SINCRONIZADA}, null, null, null, null);
			if (mensagens.size() > 10) {
				for (int i = 10; i < mensagens.size(); i++) {
					this.dao.delete_by_primary(mensagens.get(i));
					delete++;
				}
			}
		}

		// The total is the rows removed by the delete plus each trimmed message. It is 0 when the
		// user or its id is null.
		return delete.intValue();
	}
}
