/*
 * Local store for delivery documents and their photos, built on DefaultDAO and driven by the
 * SINCRONIZADO flag. insereDocumento saves a document as unsynchronized. buscaDocumentosParaEnvio
 * returns unsynchronized documents with their unsynchronized photos, their occurrence and an
 * entregador object carrying only its id. After upload, the marca methods set the flag.
 * limpaDocumentosSincronizados then deletes synchronized photo files and rows first, and after
 * that synchronized documents that have no synchronized photo left.
 */
package br.zaldetro.controlmobile.entrega.dao;

import android.content.Context;

import br.zaldetro.controlmobile.entrega.vo.CargaVO;
import br.zaldetro.controlmobile.entrega.vo.DeslocamentoVO;
import br.zaldetro.controlmobile.entrega.vo.EntregaDocumentoVO;
import br.zaldetro.controlmobile.entrega.vo.EntregaFotoVO;
import br.zaldetro.controlmobile.entrega.vo.EntregaOcorrenciaVO;
import br.zaldetro.controlmobile.entrega.vo.EntregaVO;
import br.zaldetro.controlmobile.entrega.vo.EventoLogVO;
import br.zaldetro.controlmobile.entrega.vo.MensagemVO;
import br.zaldetro.controlmobile.entrega.vo.UsuarioAparelhoVO;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.CargaClienteVO;
import br.zaldetro.controlmobile.vos.PromotorVO;

import com.the9tcat.hadi.DefaultDAO;

import java.io.File;
import java.util.List;

public class EntregaDocumentoDAO {

    private static final String TAG = EntregaDocumentoDAO.class.getSimpleName();
    private final DefaultDAO dao;
    private final Context context;

    public EntregaDocumentoDAO(Context ctx) {
        dao = new DefaultDAO(ctx);
        this.context = ctx;
    }

    public int insereDocumento(EntregaDocumentoVO documento) {
        documento.setSincronizado(false);
        // DefaultDAO returns the new row id as a long; it is narrowed to int.
        return Long.valueOf(dao.insert(documento)).intValue();
    }

    public List<EntregaDocumentoVO> buscaDocumentosParaEnvio() {


        List<EntregaDocumentoVO> retorno = (List<EntregaDocumentoVO>) dao.select(EntregaDocumentoVO.class, false,
                "SINCRONIZADO = 0 ", new String[]{}, null, null, null, null);

        for (EntregaDocumentoVO entregaDocumentoVO : retorno) {

            // Photos link to a document through ID_ENTREGA, which holds the document's local id.
            List<EntregaFotoVO> fotos = (List<EntregaFotoVO>) dao.select(EntregaFotoVO.class, false, "ID_ENTREGA = ? AND SINCRONIZADO = 0", new String[]{entregaDocumentoVO.getIdLocal().toString()}, null, null, null, null);

            // Calls toString on the occurrence id, so a document without one throws
            // NullPointerException here.
            entregaDocumentoVO.setOcorrencia((EntregaOcorrenciaVO) dao.findFirst(EntregaOcorrenciaVO.class,"ID_ENTREGA_OCORRENCIA = ?", new String[]{entregaDocumentoVO.getIdEntregaOcorrencia().toString()} ));
            entregaDocumentoVO.setFotos(fotos);
            // Only the id is set on this PromotorVO.
            PromotorVO p = new PromotorVO();
            p.setIdPromotor(entregaDocumentoVO.getIdEntregador());
            entregaDocumentoVO.setEntregador(p);

        }

        return retorno;

    }

    public boolean marcaDocumentoSincronizado(EntregaDocumentoVO ed) {
        ed.setSincronizado(true);

        // update_by_primary reports affected rows, so false means no row had that key.
        return Long.valueOf(dao.update_by_primary(ed)).intValue() > 0;
    }

    public boolean marcaFotoSincronizada(EntregaFotoVO f){
        f.setSincronizado(true);

        // Does the same as marcaDocumentoSincronizado, for a photo.
        return Long.valueOf(dao.update_by_primary(f)) > 0;
    }

    public void limpaDocumentosSincronizados() {
        int fotosDescartadas = 0;
        int documentosDescartados = 0;

        List<EntregaFotoVO> list = (List<EntregaFotoVO>) dao.select(EntregaFotoVO.class, false, "SINCRONIZADO = 1", new String[]{}, null, null, null, null);
        for(EntregaFotoVO entregaFotoVO : list){

            // The row is deleted only when deleting the file succeeds; a photo whose file cannot
            // be deleted stays and is tried again on the next call.
            if((new File(context.getFilesDir(), entregaFotoVO.getFoto())).delete()){
                dao.delete_by_primary(entregaFotoVO);
                fotosDescartadas++;
            }
        }

        // Runs after the photo pass, so documents whose synchronized photos were just removed now
        // count as having none.
        List<EntregaDocumentoVO> documentos = (List<EntregaDocumentoVO>) dao.select(EntregaDocumentoVO.class, false, "SINCRONIZADO = 1 ", new String[]{}, null, null, null, null);

        for(EntregaDocumentoVO entregaDocumentoVO : documentos){
            List<EntregaFotoVO> fotos = (List<EntregaFotoVO>) dao.select(EntregaFotoVO.class, false, "ID_ENTREGA = ? AND SINCRONIZADO = 1", new String[]{entregaDocumentoVO.getIdLocal().toString()}, null, null, null, null);

            // Only photos flagged as synchronized are counted here.
            if(fotos == null || fotos.size() == 0){
               dao.delete_by_primary(entregaDocumentoVO);
                documentosDescartados++;
            }
        }

        Log.i(TAG, "FOTOS SINCRONIZADAS DESCARTADAS: " + fotosDescartadas);
        Log.i(TAG, "DOCUMENTOS SINCRONIZADOS DESCARTADAS: " + documentosDescartados);
    }

    public void limparTudo() {

        // Each condition matches every row with a key above -1, so these seven tables are emptied
        // in full.
        dao.delete(EventoLogVO.class, "ID_LOCAL  > -1", new String[]{});
        dao.delete(EntregaDocumentoVO.class, "ID_LOCAL  > -1", new String[]{});
        dao.delete(DeslocamentoVO.class, "ID_DESLOCAMENTO  > -1 ", new String[]{});
        dao.delete(EntregaVO.class, "ID_LOCAL  > -1 ", new String[]{});
        dao.delete(MensagemVO.class, "ID_MENSAGEM_LOCAL  > -1 ", new String[]{});
        dao.delete(UsuarioAparelhoVO.class, "ID_USUARIO  > -1 ", new String[]{});
        dao.delete(CargaVO.class, "ID_CARGA  > -1 ", new String[]{});
    }

    public List<EntregaFotoVO> buscaFotosParaEnvio() {
        return (List<EntregaFotoVO>) dao.select(EntregaFotoVO.class,false, "SINCRONIZADO = 0", new String[]{}, null,null, null, null);
    }

    /**
     * A missing row counts as synchronized, as after limpaDocumentosSincronizados has deleted it.
     */
    public boolean documentoSincronizado(Integer idLocal){
        EntregaDocumentoVO e = (EntregaDocumentoVO) dao.findFirst(EntregaDocumentoVO.class, "ID_LOCAL = ?", new String[] {idLocal.toString()});

        if(e == null){
            return true;
        }else {
            return e.getSincronizado();
        }
    }

    /**
     * Looks up by ID_CARGA_DOCUMENTO; a null id throws NullPointerException.
     */
    public CargaClienteVO buscaCargaCliente(Integer id){
        return (CargaClienteVO) dao.findFirst(CargaClienteVO.class, "ID_CARGA_DOCUMENTO = ?", new String[] {id.toString()});
    }
}
