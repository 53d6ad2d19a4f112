package br.zaldetro.controlmobile.entrega.services;

import android.content.Context;

import br.zaldetro.controlmobile.entrega.dao.EntregaDocumentoDAO;
import br.zaldetro.controlmobile.entrega.vo.EntregaDocumentoVO;
import br.zaldetro.controlmobile.entrega.vo.EntregaFotoVO;
import br.zaldetro.controlmobile.sqs.ObjetoSQS;
import br.zaldetro.controlmobile.sqs.TipoObjetoSQS;
import br.zaldetro.controlmobile.utils.AWSUtil;
import br.zaldetro.controlmobile.utils.ConstanteServidorUtil;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.ArquivoS3VO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import java.util.List;

/**
 * Sends the registered deliveries: the photos of each document to S3, then the document to the
 * queue, and marks both synchronized locally. Sent documents and photo files are then removed.
 */
public class EntregaService {

    public static final String ENVIAR = "enviar_entregas";
    private final String TAG = "Control Mobile [Sincronizar Entrega Service]";
    private Context context;
    private UsuarioVO usuarioLogado;
    private EntregaDocumentoDAO entregaDocumentoDAO;

    public EntregaService(Context context, UsuarioVO usuario) {
        this.context = context;
        usuarioLogado = usuario;
        entregaDocumentoDAO = new EntregaDocumentoDAO(context);
    }

    private boolean enviarFila(EntregaDocumentoVO documento) {
        // The message carries the whole document, with the names of its photos.
        ObjetoSQS objetosqs = new ObjetoSQS(Integer.valueOf(usuarioLogado.getIdUsuario().intValue()), TipoObjetoSQS.ENTREGA_DOCUMENTO, documento);
        return AWSUtil.enviaSQS(context, objetosqs, 1);
    }

    private boolean enviarFotos(EntregaDocumentoVO documento) {
        // Each photo goes under the company id, e.g. company 5 and photo "a.jpg" give "5/a.jpg".
        // The first failed upload stops the document, which is tried again on the next run.
        String prefixo = documento.getIdEmpresa() + "/";
        for (EntregaFotoVO foto : documento.getFotos()) {
            ArquivoS3VO arquivoFoto = new ArquivoS3VO(prefixo + foto.getFoto(), foto.getFoto(), ConstanteServidorUtil.S3_ENTREGAS, "image/jpeg");
            if (!AWSUtil.enviarArquivoS3(context, arquivoFoto, null, null, false))
                return false;
        }
        return true;
    }

    public void processarEntregas(List<String> acoes) {
        Log.i(TAG, "EXECUTANDO ENTREGA SERVICE");
        if (!GlobalUtil.estaConectado(context) || acoes.size() == 0)
            return;
        if (acoes.contains(ENVIAR)) {
            // Each document comes with its photos not yet sent. They are marked only once the
            // document is queued, so a document sent again still lists all of them.
            for (EntregaDocumentoVO documento : entregaDocumentoDAO.buscaDocumentosParaEnvio()) {
                if (enviarFotos(documento) && enviarFila(documento)) {
                    for (EntregaFotoVO foto : documento.getFotos())
                        entregaDocumentoDAO.marcaFotoSincronizada(foto);
                    entregaDocumentoDAO.marcaDocumentoSincronizado(documento);
                }
            }
            entregaDocumentoDAO.limpaDocumentosSincronizados();
        }
    }
}
