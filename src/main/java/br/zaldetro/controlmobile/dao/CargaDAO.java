/*
 * Persists loads (CargaVO) in the local database together with their documents and each document's
 * client. Saving a load upserts the load row, then walks its documents: delivered ones are
 * flagged, and each document is upserted with its client, keyed by document id. Reading documents
 * reattaches each client. Removal deletes client rows, then documents, then the load, and
 * removeCargasEntregues applies that to every load whose documents are all delivered.
 */
package br.zaldetro.controlmobile.dao;

import android.content.Context;

import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.CargaClienteVO;
import br.zaldetro.controlmobile.vos.CargaDocumentoVO;
import br.zaldetro.controlmobile.vos.CargaVO;

import com.the9tcat.hadi.DefaultDAO;

import java.util.ArrayList;
import java.util.List;

public class CargaDAO {

    private final String TAG = CargaDAO.class.getCanonicalName();
    private final DefaultDAO dao;

    public CargaDAO(Context context) {
        dao = new DefaultDAO(context);
    }

    /**
     * Upserts by ID_CARGA and saves the documents on both paths. The boolean reflects only the
     * insert result, since valor stays 0 when the load already existed.
     */
    public boolean salvarCarga(CargaVO vo){
        long valor = 0;

        if (this.buscarPorId(vo.getIdCarga()) == null){
            valor = dao.insert(vo);
            salvaDocumentos(vo.getDocumentos());
        } else {
            dao.update_by_primary(vo);
            salvaDocumentos(vo.getDocumentos());
        }

        return valor > 0;
    }

    /**
     * A document counts as delivered when it has a positive delivery id or a return date after the
     * epoch; e.g. idEntregaDocumento 15 sets entregue to true even with no return date.
     */
    private void salvaDocumentos(List<CargaDocumentoVO> documentos){
        for (CargaDocumentoVO documento: documentos){
            CargaDocumentoVO docVO = (CargaDocumentoVO) dao.findFirst(CargaDocumentoVO.class,
                    "ID_CARGA_DOCUMENTO = ?", new String[]{documento.getIdCargaDocumento().toString()});

            if ((documento.getIdEntregaDocumento() != null && documento.getIdEntregaDocumento() > 0)
                    || (documento.getDataDevolucao() != null && documento.getDataDevolucao().getTime() > 0)){
                documento.setEntregue(true);
            }

            if (docVO == null){
                dao.insert(documento);

                if (documento.getCliente() != null){
                    CargaClienteVO clienteVO = documento.getCliente();
                    // The client is linked to its document id before saving, because salvaCliente
                    // finds the existing client row by that id.
                    clienteVO.setIdCargaDocumento(documento.getIdCargaDocumento());
                    salvaCliente(clienteVO);
                }
            } else {
                // An existing row is overwritten only while its stored idEntregaDocumentoLocal is
                // 0. Once a local delivery is recorded, the incoming document and its client are
                // skipped, so that row and its client keep their stored values.
                if (docVO.getIdEntregaDocumentoLocal() == 0){
                    dao.update_by_primary(documento);

                    if (documento.getCliente() != null){
                        CargaClienteVO clienteVO = documento.getCliente();
                        clienteVO.setIdCargaDocumento(documento.getIdCargaDocumento());
                        salvaCliente(clienteVO);
                    }
                }
            }
        }

    }

    /**
     * Returns the single matching load or null; the query is limited to one row.
     */
    public CargaVO buscarPorId(Integer idCarga){
        CargaVO carga = null;

        List<CargaVO> cargas = dao.select(CargaVO.class, false ,"ID_CARGA"+" = ? ", new String[]{idCarga.toString()}, null, null, null, "1");

        if (cargas != null && cargas.size() == 1){
            carga = cargas.get(0);
        }

        return carga;
    }



    /**
     * Counts the load's documents stored with ENTREGUE = 1, the flag set in salvaDocumentos.
     */
    public int qtdEntregues(Integer idCarga){
        return (int)dao.count(CargaDocumentoVO.class, "ID_CARGA = ? AND ENTREGUE = 1", new String[]{idCarga.toString()});
    }

    /**
     * Filters by courier only, the same query that buscaCargasUsuario runs.
     */
    public List<CargaVO> buscaCargasPendentes(Integer idEntregador){
        return (List<CargaVO>) dao.select(CargaVO.class, true, "ID_ENTREGADOR = ?",
                new String[]{idEntregador.toString()}, null, null, null, null);
    }

    /**
     * Each document gets its client from a separate lookup by document id; the client is null when
     * no client row exists.
     */
    public List<CargaDocumentoVO> buscaDocumentosCarga(CargaVO vo){
        List<CargaDocumentoVO> listFinal = new ArrayList<>();
        List<CargaDocumentoVO> list = (List<CargaDocumentoVO>) dao.select(CargaDocumentoVO.class, true, "ID_CARGA = ?",
                new String[]{vo.getIdCarga().toString()}, null, null, null, null);

        for (CargaDocumentoVO doc : list){
            doc.setCliente((CargaClienteVO) dao.findFirst(CargaClienteVO.class,
                    "ID_CARGA_DOCUMENTO =?",
                    new String[]{doc.getIdCargaDocumento().toString()}));

            listFinal.add(doc);
        }

        return listFinal;
    }


    public void atualizaSituacaoCarga(CargaDocumentoVO vo){
        dao.update_by_primary(vo);
    }

    public void removeCargasEntregues(){

        List<CargaVO> cargas = (List<CargaVO>) dao.select(CargaVO.class, true, null,
                null, null, null, null, null);

        for (CargaVO carga : cargas){
            boolean todosEntregues = true;
            List<CargaDocumentoVO> documentos = buscaDocumentosCarga(carga);

            for (CargaDocumentoVO doc : documentos){
                if (!doc.getEntregue()){
                    todosEntregues = false;
                    break;
                }
            }

            if (todosEntregues){
                excluiCarga(carga);
            }
        }
    }

    public void excluiCarga(CargaVO carga){

        // Clients go first, by ID_CARGA_DOCUMENTO, then documents, by ID_CARGA, and then the carga row itself.
        for (CargaDocumentoVO doc : buscaDocumentosCarga(carga)){
            // Client rows are reached only through the document list, so they must be deleted
            // while the documents still exist.
            dao.delete(CargaClienteVO.class, "ID_CARGA_DOCUMENTO = ?", new String[]{doc.getIdCargaDocumento().toString()});
        }
        dao.delete(CargaDocumentoVO.class, "ID_CARGA = ?", new String[]{carga.getIdCarga().toString()});
        dao.delete_by_primary(carga);

        Log.i(TAG, "CARGA JA ENTREGUE/CANCELADA E REMOVIDA ID:"+carga.getIdCarga());
    }

    public List<CargaVO> buscaCargasUsuario(Integer idEntregador){
        return (List<CargaVO>) dao.select(CargaVO.class, true, "ID_ENTREGADOR = ?",
                new String[]{idEntregador.toString()}, null, null, null, null);
    }

    /**
     * Upserts keyed by ID_CARGA_DOCUMENTO, so this path keeps at most one client row per document.
     * The update uses the primary key carried by clienteVO.
     */
    private void salvaCliente(CargaClienteVO clienteVO){

        CargaClienteVO tmpClienteVO = (CargaClienteVO) dao.findFirst(CargaClienteVO.class,
                "ID_CARGA_DOCUMENTO = ?", new String[]{clienteVO.getIdCargaDocumento().toString()});

        if (tmpClienteVO == null){
            dao.insert(clienteVO);
        } else {
            dao.update_by_primary(clienteVO);
        }

    }
}
