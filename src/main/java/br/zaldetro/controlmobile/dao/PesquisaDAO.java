/*
 * Keeps surveys, their product lists and the answers recorded during visits in the local database.
 * Surveys and their products go through DefaultDAO together with PesquisaProdutoDAO and
 * ProdutoDAO. Answer rows in PESQUISA_VISITA are mostly read with raw SQLite queries, opened
 * through DatabaseManager on the stored context. Each raw-query method opens its own database
 * handle and closes its cursor and handle before returning. Answers are upserted by visit, survey
 * and product, checked for completeness against the survey's product list, and flagged as
 * synchronized once sent.
 */
package br.zaldetro.controlmobile.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.zaldetro.controlmobile.vos.PesquisaProdutoVO;
import br.zaldetro.controlmobile.vos.PesquisaVO;
import br.zaldetro.controlmobile.vos.PesquisaVisitaVO;
import br.zaldetro.controlmobile.vos.ProdutoVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import com.the9tcat.hadi.DatabaseManager;
import com.the9tcat.hadi.DefaultDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PesquisaDAO {
	private final PesquisaProdutoDAO pesquisaProdutoDAO;
	private final ProdutoDAO produtoDAO;
	private final DefaultDAO dao;
	/**
	 * Kept only to open DatabaseManager connections for the raw queries.
	 */
	private Context context;

	public PesquisaDAO(Context context) {
		this.context = context;
		dao = new DefaultDAO(context);
		pesquisaProdutoDAO = new PesquisaProdutoDAO(context);
		produtoDAO = new ProdutoDAO(context);
	}

	public boolean salvarPesquisa(PesquisaVO obj) {
		long resultSalvar = 0;
		// buscarPorIdRemoto also loads the stored product links. Only the scalar fields below are
		// copied onto the stored row, so its local key is kept for update_by_primary.
		PesquisaVO pesquisaPersistida = buscarPorIdRemoto(obj.getIdPesquisa());
		if (pesquisaPersistida == null) {
			resultSalvar = dao.insert(obj);
		} else {
			pesquisaPersistida.setNome(obj.getNome());
			pesquisaPersistida.setSituacao(obj.getSituacao());
			pesquisaPersistida.setIdEmpresa(obj.getIdEmpresa());
			resultSalvar = dao.update_by_primary(pesquisaPersistida);
		}

		// When products are present, the survey's links are replaced: all existing PesquisaProduto
		// rows for this survey are deleted, and each product is then saved and linked only if its
		// own save succeeds.
		if (resultSalvar > 0 && obj.getProdutos() != null) {
			dao.delete(PesquisaProdutoVO.class, "ID_PESQUISA = ?",
					new String[] { obj.getIdPesquisa().toString() });
			for (PesquisaProdutoVO pp : obj.getProdutos()) {
				ProdutoVO produtoPersistido = pp.getProduto();
				if (produtoDAO.salvarProduto(produtoPersistido)) {
					pesquisaProdutoDAO.salvarPesquisaProduto(pp);
				}
			}
		}

		// The result reflects only the survey row; a failed product or link save does not make it
		// false.
		if (resultSalvar <= 0) {
			return false;
		}
		return true;
	}

	public PesquisaVO buscarPorIdRemoto(Integer idPesquisaServidor) {
		PesquisaVO pesquisa = null;
		List<PesquisaVO> list = dao.select(PesquisaVO.class, false,
				"ID_PESQUISA = ? ", new String[] { idPesquisaServidor.toString() }, null,
				null, null, "1");
		if (list != null && list.size() == 1) {
			pesquisa = list.get(0);
			carregaFilhos(pesquisa);
		}
		return pesquisa;
	}

	private void carregaFilhos(PesquisaVO pesquisa) {
		pesquisa.setProdutos(pesquisaProdutoDAO.buscarPorPesquisa(pesquisa.getIdPesquisa()));
	}

	public PesquisaVisitaVO carregarResposta(Integer intPesqRemoto, Integer intVisita, Integer idProd) {
		PesquisaVisitaVO pesquisaVisita = null;
		// DATA_HORA > 0 limits this to answers that have a recorded time, so an unanswered row
		// comes back as null.
		List<PesquisaVisitaVO> list = dao.select(PesquisaVisitaVO.class, false,
				"ID_PESQUISA_REMOTO = ? AND ID_PRODUTO = ?  AND ID_VISITA = ? AND DATA_HORA > 0", new String[] {intPesqRemoto.toString(), idProd.toString(),
						intVisita.toString() }, null, null, null, "1");
		if (list != null && list.size() == 1) {
			pesquisaVisita = list.get(0);
		}
		return pesquisaVisita;
	}

	public List<PesquisaVO> consultarPesquisasAssociadas(VisitaVO visita) {
		List<PesquisaVO> lstPesquisas = new ArrayList<PesquisaVO>();
		DatabaseManager dbManager = new DatabaseManager(context);
		SQLiteDatabase db = dbManager.open();

		// Grouping by ID_PESQUISA_REMOTO returns each survey id once, even when the visit has one
		// answer row per product.
		Cursor c = db.query("PESQUISA_VISITA",
				new String[] { "ID_PESQUISA_REMOTO" }, "ID_VISITA = ?",
				new String[] { visita.getIdVisita().toString() },
				"ID_PESQUISA_REMOTO", "", "");

		while (c.moveToNext()) {
			lstPesquisas.add(buscarPorIdRemoto(c.getInt(0)));
		}
		c.close();
		db.close();
		return lstPesquisas;
	}

	public boolean existePerguntaPendentePesquisa(Integer idVisita, Integer idPesquisaServidor) {
		boolean toReturn = true;
		DatabaseManager dbManager = new DatabaseManager(context);
		SQLiteDatabase db = dbManager.open();
		String sql = "SELECT * FROM PESQUISA_VISITA WHERE ID_VISITA = ? AND "
				+ "ID_PESQUISA_REMOTO = ? AND DATA_HORA IS NOT NULL AND OBRIGATORIO = 1";
		
		String[] params = new String[] { String.valueOf(idVisita),
				String.valueOf(idPesquisaServidor) };

		Cursor c = db.rawQuery(sql, params);

		// Any row means a required answer with a recorded time exists, so true is returned only
		// when the visit has no timed required row for this survey.
		while (c.moveToNext()) {
			toReturn = false;
		}
		c.close();
		db.close();

		return toReturn;
	}

	public boolean existePerguntaObrigatoriaPesquisa(Integer idVisita, Integer idPesquisaServidor) {
		boolean toReturn = false;
		DatabaseManager dbManager = new DatabaseManager(context);
		SQLiteDatabase db = dbManager.open();
		String sql = "SELECT * FROM PESQUISA_VISITA WHERE ID_VISITA = ? AND ID_PESQUISA_REMOTO = ? AND OBRIGATORIO = 1";
		String[] params = new String[] { String.valueOf(idVisita),
				String.valueOf(idPesquisaServidor) };

		Cursor c = db.rawQuery(sql, params);

		while (c.moveToNext()) {
			toReturn = true;
		}
		c.close();
		db.close();

		return toReturn;
	}

	public boolean salvarResposta(PesquisaVisitaVO obj) {
		dao.findFirst(PesquisaVisitaVO.class);
		
		DatabaseManager dbManager = new DatabaseManager(context);
		SQLiteDatabase db = dbManager.open();
		
		// If several rows match, the last one's id is kept. If none match, the incoming id is left
		// unchanged, and that value decides below between update and insert.
		Cursor c = db.query("PESQUISA_VISITA", new String[] { "ID_PESQUISA_VISITA" },
				"ID_VISITA = ? AND ID_PESQUISA_REMOTO = ? AND ID_PRODUTO = ?",
				new String[] { obj.getIdVisita().toString(),
						obj.getIdPesquisaRemoto().toString(),
						obj.getIdProduto().toString() }, "", "", "");

		while (c.moveToNext())
			obj.setIdPesquisaVisita(c.getInt(0));

		c.close();
		db.close();
		
		long result = 0;
		// getIdPesquisaVisita must be non-null here; a positive id updates the row, otherwise a
		// new row is inserted.
		if (obj.getIdPesquisaVisita() > 0)
			result = dao.update_by_primary(obj);
		else
			result = dao.insert(obj);

		if (result <= 0) {
			return false;
		}

		return true;
	}

	/**
	 * The join keeps only answer rows whose product is still listed in the survey. The first count
	 * covers all such rows, and the second covers those with DATA_HORA > 0.
	 */
	public boolean todosRespondidos(Integer idVisita, Integer idPesquisa) {
		String sql = "SELECT COUNT(1) FROM PESQUISA_VISITA P "
				+ "INNER JOIN  PESQUISA_PRODUTO PP "
				+ "ON (PP.ID_PESQUISA = P.ID_PESQUISA_REMOTO AND PP.ID_PRODUTO = P.ID_PRODUTO) WHERE P.ID_VISITA =  ? AND "
				+ "P.ID_PESQUISA_REMOTO = ? ";
		
		String sql2 = sql + " AND P.DATA_HORA > 0";
		String[] params = new String[] { String.valueOf(idVisita),
				String.valueOf(idPesquisa) };
		
		DatabaseManager dbManager = new DatabaseManager(context);
		SQLiteDatabase db = dbManager.open();
		
		dao.findFirst(PesquisaVisitaVO.class);
		dao.findFirst(PesquisaProdutoVO.class);
		Cursor c = db.rawQuery(sql, params);
		c.moveToNext();
		int total = c.getInt(0);
		c.close();

		c = db.rawQuery(sql2, params);
		c.moveToNext();
		int answered = c.getInt(0);
		c.close();
		db.close();
		// For example, 4 joined rows with 4 timed gives true, 4 with 3 gives false, and a visit
		// with no rows gives false.
		return (total > 0 && total == answered) ? true : false;
	}

	public List<PesquisaVisitaVO> buscarPerguntasVisitaSincronizacao(VisitaVO visita) {
		return dao.select(PesquisaVisitaVO.class, false,
				"ID_VISITA =  ? AND ID_VISITA_REMOTO = ? ", new String[] {
						visita.getIdVisita().toString(),
						visita.getIdVisitaRemoto().toString() }, null,
				null, null, null);
	}
	
	public List<PesquisaVisitaVO> buscarPerguntasVisita(VisitaVO visita) {
		dao.findFirst(PesquisaVisitaVO.class);
		dao.findFirst(PesquisaProdutoVO.class);
		PesquisaVisitaVO pesquisa = null;
		List<PesquisaVisitaVO> toReturn = new ArrayList<PesquisaVisitaVO>();
		
		String whereClause = "P.ID_VISITA =  ? ";
		String[] params = new String[] {visita.getIdVisita().toString()};
		DatabaseManager dbManager = new DatabaseManager(context);
		SQLiteDatabase db = dbManager.open();
		String sql = "SELECT P.* FROM PESQUISA_VISITA P " +
				"INNER JOIN  PESQUISA_PRODUTO PP " +
				"ON (PP.ID_PESQUISA = P.ID_PESQUISA_REMOTO AND PP.ID_PRODUTO = P.ID_PRODUTO) WHERE " + whereClause;

		Cursor c = db.rawQuery(sql, params);
		while (c.moveToNext()) {
			pesquisa = new PesquisaVisitaVO();
			// DATA_HORA holds epoch milliseconds, and a NULL column maps to a null date.
			pesquisa.setDataHora(c.isNull(c.getColumnIndex("DATA_HORA")) ? null : new Date(c.getLong(c.getColumnIndex("DATA_HORA"))));
			pesquisa.setIdEmpresa(c.getInt(c.getColumnIndex("ID_EMPRESA")));
			pesquisa.setIdPesquisaProduto(c.getInt(c.getColumnIndex("ID_PESQUISA_PRODUTO")));
			pesquisa.setIdPesquisaRemoto(c.getInt(c.getColumnIndex("ID_PESQUISA_REMOTO")));
			pesquisa.setIdPesquisaVisita(c.getInt(c.getColumnIndex("ID_PESQUISA_VISITA")));
			pesquisa.setIdProduto(c.getInt(c.getColumnIndex("ID_PRODUTO")));
			pesquisa.setIdVisita(c.getInt(c.getColumnIndex("ID_VISITA")));
			pesquisa.setIdVisitaRemoto(c.getInt(c.getColumnIndex("ID_VISITA_REMOTO")));
			// Boolean columns are stored as integers, and any positive value is read as true.
			pesquisa.setObrigatorio(c.getInt(c.getColumnIndex("OBRIGATORIO")) > 0 ? true : false);
			pesquisa.setObservacao(c.getString(c.getColumnIndex("OBSERVACAO")));
			pesquisa.setQtdEstoque(c.getInt(c.getColumnIndex("QTD_ESTOQUE")));
			pesquisa.setQtdGondola(c.getInt(c.getColumnIndex("QTD_GONDOLA")));
			pesquisa.setSincronizado(c.getInt(c.getColumnIndex("SINCRONIZADO")) > 0 ? true : false);
			pesquisa.setValor(c.getFloat(c.getColumnIndex("VALOR")));
			toReturn.add(pesquisa);
		}
		c.close();
		db.close();
		// An empty result is returned as null rather than as an empty list, so callers must check
		// for null.
		if (toReturn.size() > 0)
			return toReturn;
		else
			return null;
	}

	public boolean removePesquisasInativas() {
		// Only survey rows with status 'I' are deleted; their product links remain.
		long result = dao.delete(PesquisaVO.class, "SITUACAO = 'I'", new String[0]);
		return result > 0;
	}

	public boolean marcaPerguntaComoSincronizada(PesquisaVisitaVO pesquisaVisita) {
		pesquisaVisita.setSincronizado(true);
		// Only the SINCRONIZADO column is written, keyed by the answer's local id.
		long result = dao.update(pesquisaVisita, new String[] { "SINCRONIZADO" },
				"ID_PESQUISA_VISITA = ?",
				new String[] { pesquisaVisita.getIdPesquisaVisita().toString() });
		return result > 0;
	}
	
	public List<PesquisaVisitaVO> listaPesquisaPendenteEnvio(){
		List<PesquisaVisitaVO> result = dao.select(PesquisaVisitaVO.class,false,"SINCRONIZADO = 0",new String[0],null,null,null,null);
		return result;
	}
}
