package br.zaldetro.controlmobile.entrega.dao;

import android.content.Context;

import br.zaldetro.controlmobile.entrega.vo.EntregaFotoVO;

import com.the9tcat.hadi.DefaultDAO;

import java.util.List;

public class EntregaFotoDAO {

    private final DefaultDAO dao;

    public EntregaFotoDAO(Context ctx) {
        dao = new DefaultDAO(ctx);
    }

    public int inserirFoto(EntregaFotoVO foto){
        foto.setSincronizado(false);
        return Long.valueOf(dao.insert(foto)).intValue();
    }

    public List<EntregaFotoVO> buscaDocumentosParaEnvio() {
        return (List<EntregaFotoVO>) dao.select(EntregaFotoVO.class, false,
                "SINCRONIZADO = 0 ", new String[]{}, null,null, null, null);
    }

    public boolean marcaDocumentoSincronizado(EntregaFotoVO ed) {
        ed.setSincronizado(true);

        return Long.valueOf(dao.update_by_primary(ed)).intValue() > 0;
    }

}
