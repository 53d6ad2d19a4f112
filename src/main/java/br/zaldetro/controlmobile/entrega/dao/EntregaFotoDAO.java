/*
 * Stores delivery photos through DefaultDAO: inserirFoto saves a photo as unsynchronized and
 * returns its new id as an int, buscaFotosParaEnvio lists the rows still flagged 0, and
 * marcaFotoSincronizada sets the flag and reports whether the update touched a row.
 */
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

    public List<EntregaFotoVO> buscaFotosParaEnvio() {
        return (List<EntregaFotoVO>) dao.select(EntregaFotoVO.class, false,
                "SINCRONIZADO = 0 ", new String[]{}, null,null, null, null);
    }

    public boolean marcaFotoSincronizada(EntregaFotoVO foto) {
        foto.setSincronizado(true);

        return Long.valueOf(dao.update_by_primary(foto)).intValue() > 0;
    }

}
