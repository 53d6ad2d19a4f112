/*
 * Stores per-user tracking schedule rows and finds the row for a given day whose start-to-end time
 * window contains the current clock time.
 */
package br.zaldetro.controlmobile.dao;

import android.content.Context;

import br.zaldetro.controlmobile.vos.RastreamentoVO;

import com.the9tcat.hadi.DefaultDAO;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RastreamentoDAO {

    private final DefaultDAO dao;


    public RastreamentoDAO(Context context){
        this.dao = new DefaultDAO(context);
    }

    /**
     * Deletes every tracking row of the user and reports true only if at least one row was
     * removed.
     */
    public boolean limparAgendaUsuario(Integer idUsuario){
        return dao.delete(RastreamentoVO.class, "ID_USUARIO = ?", new String[]{idUsuario.toString()}) > 0;
    }
    public Integer salvar(RastreamentoVO agenda){
        // A null schedule returns 0 without touching the database.
        if (agenda == null) return 0;
        return Long.valueOf(dao.insert(agenda)).intValue();
    }

    /**
     * The current time is formatted as "HH:mm:ss" and compared with SQLite `time()` of
     * `hora_inicio` and `hora_fim`, with both ends inclusive under BETWEEN. Example: at 14:30:00,
     * a row for the same DIA and user with 08:00:00 to 18:00:00 matches. The `count` query runs
     * first, and `findFirst` runs only when it is positive.
     */
    public RastreamentoVO buscarRastreamentoDia(Integer dia, Integer idUsuario) {
        RastreamentoVO rastreamentoVO = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            long count = dao.count(RastreamentoVO.class,
                     "DIA = ? "
                    + " AND ID_USUARIO = ? "
                    + "AND time(?) BETWEEN time(hora_inicio) and time(hora_fim)",
                    new String[]{dia.toString(), idUsuario.toString(),formatter.format(new Date())});

            if(count > 0) {
                rastreamentoVO = (RastreamentoVO) dao.findFirst(RastreamentoVO.class,
                        "DIA = ? "
                        + " AND ID_USUARIO = ? "
                        + "AND time(?) "
                        + "BETWEEN time(hora_inicio) and time(hora_fim)",
                        new String[]{dia.toString(), idUsuario.toString(),formatter.format(new Date())}
                );
            }

        }catch (Exception e) {
            // A failure is only printed, so the caller gets null, just as when no window matches.
            e.printStackTrace();
        }
        return rastreamentoVO;
    }
}
