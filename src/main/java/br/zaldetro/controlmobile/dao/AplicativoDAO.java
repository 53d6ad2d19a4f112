/*
 * Stores AplicativoVO rows in the local database through a DefaultDAO, using the action value as
 * the natural key. Saving looks the record up by action first, then inserts or updates it. Listing
 * and deletion go straight to the DefaultDAO.
 */
package br.zaldetro.controlmobile.dao;

import android.content.Context;

import br.zaldetro.controlmobile.vos.AplicativoVO;

import com.the9tcat.hadi.DefaultDAO;

import java.util.ArrayList;
import java.util.List;

public class AplicativoDAO {


    private final DefaultDAO dao;

    public AplicativoDAO(Context context) {
        dao = new DefaultDAO(context);
    }

    public void salvarAplicativo(AplicativoVO vo){
        // A failed lookup returns null here, so an error inside buscaPorAction sends the record
        // down the insert path.
        if (this.buscaPorAction(vo.getAction()) == null){
            dao.insert(vo);
        } else {
            dao.update_by_primary(vo);
        }
    }

    public ArrayList<AplicativoVO> listaTodos(){
        Class<?> voClass = AplicativoVO.class;
        return (ArrayList<AplicativoVO>)dao.select(voClass,false,null, null, null, null, null, null);
    }

    /**
     * Returns the first row whose ACTION matches, or null when nothing matches or the query
     * throws.
     */
    public AplicativoVO buscaPorAction(String action){
        AplicativoVO rota = null;

        try {
            List<AplicativoVO> rotas = dao.select(AplicativoVO.class, false,
                        "ACTION = ?" , new String[]{action}, null, null, null, "1");

            if (rotas != null && rotas.size() > 0) {
                rota = rotas.get(0);
            }
        } catch (Exception exc){
            exc.printStackTrace();
        }

        return rota;
    }

    public boolean delete(AplicativoVO vo){
        return dao.delete_by_primary(vo) > 0;
    }


}
