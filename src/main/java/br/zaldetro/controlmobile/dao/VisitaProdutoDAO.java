/*
 * Reads and updates the products attached to visits, keyed by the remote visit id. A product is
 * pending while its DATA_HORA is empty; atualizarProdutoMontagem stamps it with the current time.
 * marcaProdutoSincronizado sets the synchronized flag, and both methods save through the primary
 * key. buscaProdutosPendentesSemVisita finds products whose remote visit id matches no stored
 * visit, and removeProduto deletes one by primary key.
 */
package br.zaldetro.controlmobile.dao;

import android.content.Context;

import br.zaldetro.controlmobile.vos.VisitaProdutoVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import com.the9tcat.hadi.DefaultDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VisitaProdutoDAO {
    private final DefaultDAO dao;

    public VisitaProdutoDAO(Context context) {
        this.dao = new DefaultDAO(context);
    }

    public List<VisitaProdutoVO> buscaProdutosVisita(Integer idVisitaRemoto) {
        return (List<VisitaProdutoVO>) dao.select(VisitaProdutoVO.class, false, "ID_VISITA_REMOTO = ?",
                new String[]{idVisitaRemoto.toString()}, null, null, null, null);
    }

    public List<VisitaProdutoVO> buscaProdutosPendentes(Integer idVisitaRemoto) {
        // A missing or non-positive DATA_HORA means the product has not been stamped yet.
        return (List<VisitaProdutoVO>) dao.select(VisitaProdutoVO.class, false, "ID_VISITA_REMOTO = ? AND (DATA_HORA IS NULL OR DATA_HORA <=0)",
                new String[]{idVisitaRemoto.toString()}, null, null, null, null);
    }

    public long atualizarProdutoMontagem(VisitaProdutoVO prod) {
        prod.setDataHora(new Date());
        return dao.update_by_primary(prod);
    }

    public long marcaProdutoSincronizado(VisitaProdutoVO produto){
        produto.setSincronizado(true);
        return  dao.update_by_primary(produto);
    }

    public List<VisitaProdutoVO> buscaProdutosPendentesSemVisita() {
        List<VisitaProdutoVO> prods = new ArrayList<VisitaProdutoVO>();
        // Starting the list with 0 keeps the IN clause valid when there are no visits; with remote
        // ids 5 and 9 it becomes NOT IN (0,5,9), so products with remote id 0 are also left out.
        String inClause = "0";
        List<VisitaVO> visitas = (List<VisitaVO>) dao.select(VisitaVO.class, true, null, null, null, null, null, null);
        for (VisitaVO visitaVO : visitas) {
            inClause += "," + visitaVO.getIdVisitaRemoto();
        }
        prods = (List<VisitaProdutoVO>) dao.select(VisitaProdutoVO.class, false,
                "ID_VISITA_REMOTO NOT IN (" + inClause + ")",
                new String[]{}, null, null, null, null);

        return prods;
    }

    public void removeProduto(VisitaProdutoVO remover) {
        dao.delete_by_primary(remover);
    }
}
