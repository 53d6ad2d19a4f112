/*
 * Stores events and event logs in the local database. Events are upserted by ID_EVENTO and listed
 * per company. Logs are upserted by their local id, default to finished and unsynced, and are
 * split into pending logs with and without photos for sending. After sending, logs are flagged
 * synced and can be purged, and inactive events or all events can be deleted.
 */
package br.zaldetro.controlmobile.dao;

import android.content.Context;

import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.EventoLogVO;
import br.zaldetro.controlmobile.vos.EventoVO;

import com.the9tcat.hadi.DefaultDAO;

import java.util.List;

public class EventoDAO {

    private final DefaultDAO dao;
    private Context context;

    public EventoDAO(Context context) {
        this.context = context;
        dao = new DefaultDAO(context);
    }

    /**
     * Returns the insert result for a new event or the update result for an existing one, both as
     * int.
     */
    public Integer cadastrar(EventoVO eventoVO){

        Long idCadastrado = 0L;
        EventoVO cadastrado = null;

        cadastrado = buscaPorIdRemoto(eventoVO.getIdEvento());

        if (cadastrado == null){
            idCadastrado = dao.insert(eventoVO);
        } else {
            idCadastrado= dao.update_by_primary(eventoVO);
        }

        return idCadastrado.intValue();
    }

    /**
     * Runs the same ID_EVENTO query as buscaPorId.
     */
    public EventoVO buscaPorIdRemoto(Integer idEvento){
        EventoVO cliente = null;

        List<EventoVO> clientes = dao.select(EventoVO.class, false ,"ID_EVENTO = ? ", new String[]{idEvento.toString()}, null, null, null, "1");

        if (clientes != null && clientes.size() == 1){
            cliente = clientes.get(0);
        }

        return cliente;
    }

    public EventoVO buscaPorId(Integer id){
        EventoVO cliente = null;

        List<EventoVO> clientes = dao.select(EventoVO.class, false ,"ID_EVENTO = ? ", new String[]{id.toString()}, null, null, null, "1");

        if (clientes != null && clientes.size() == 1){
            cliente = clientes.get(0);
        }

        return cliente;
    }

    public EventoLogVO buscaLogEventoPorId(Integer id){
        EventoLogVO bQuery = null;

        // A null or 0 id skips the query and returns null, so cadatrarLog then inserts the log.
        if (id != null && id != 0){
            List<EventoLogVO> bQueries = dao.select(EventoLogVO.class, false ,"ID_LOCAL = ? ", new String[]{id.toString()}, null, null, null, "1");

            if (bQueries != null && bQueries.size() == 1){
                bQuery = bQueries.get(0);
            }
        }

        return bQuery;
    }

    public List<EventoVO> todosEventos(Integer idEmpresa){

       // Returns only active events of the company with a positive id, sorted by nome.
       return (List<EventoVO>) dao.select(EventoVO.class, false, "ID_EVENTO > ? AND ID_EMPRESA = ? AND ATIVO = 1",
               new String[]{"0", idEmpresa.toString()}, null, null, "nome", null);
    }

    public Integer cadatrarLog(EventoLogVO log){
        Long idGerado = 0L;

        // Missing flags default to finished and unsynced, which makes the log eligible for
        // logsPendentes or logsPendentesComFoto.
        if (log.getFinalizado() == null){
            log.setFinalizado(true);
        }

        if (log.getSincronizado() == null){
            log.setSincronizado(false);
        }

        EventoLogVO tmp = this.buscaLogEventoPorId(log.getIdLocal());

        if (tmp == null){
            idGerado = dao.insert(log);
        } else {
            idGerado = dao.update_by_primary(log);
        }

        return idGerado.intValue();
    }

    public boolean marcaLogSincronizado(EventoLogVO log){
        log.setSincronizado(true);

        if (log.getFinalizado() == null){
            log.setFinalizado(true);
        }

        return dao.update_by_primary(log) > 0;
    }

    /**
     * Updates each log on its own and returns true whatever the individual results.
     */
    public boolean marcaLogSincronizado(List<EventoLogVO> logs){

        for (EventoLogVO log: logs){
            marcaLogSincronizado(log);
        }

        return true;
    }

    public List<EventoLogVO> logsPendentes(){

        // Covers logs with neither photo column set, while logsPendentesComFoto takes those with
        // at least one. Each unsynced finished log therefore falls into exactly one of the two
        // lists.
        return (List<EventoLogVO>)dao.select(EventoLogVO.class, false, "SINCRONIZADO = 0 AND " +
                "FINALIZADO = 1 AND FOTO_INICIO IS NULL AND FOTO_FIM IS NULL", new String[]{}, null, null, null, null);
    }

    public void limpaLogsSincronizados(){

        // Deletes every log already flagged synced and logs the result.
        long l = dao.delete(EventoLogVO.class,"SINCRONIZADO = 1", new String[]{});
        Log.i(EventoDAO.class.getCanonicalName(), "EVENTOS SINCRONIZADOS REMOVIDOS "+l);
    }

    public List<EventoLogVO> logsPendentesComFoto(){

        return (List<EventoLogVO>)dao.select(EventoLogVO.class, false, "SINCRONIZADO = 0 AND " +
                "FINALIZADO = 1 AND (FOTO_INICIO IS NOT NULL OR FOTO_FIM IS NOT NULL)", new String[]{},
                null, null, null, null);
    }

    public void removeInativos(){
        long l = dao.delete(EventoVO.class, "ATIVO = 0", new String[]{});
        Log.i(EventoDAO.class.getCanonicalName(), "EVENTOS INATIVOS REMOVIDOS "+l);
    }

    public void limparEventos(){
        // Removes every event with a positive id, active or not.
        long l = dao.delete(EventoVO.class, "ID_EVENTO > 0", new String[]{});
        Log.i(EventoDAO.class.getCanonicalName(), "EVENTOS REMOVIDOS "+l);
    }
}
