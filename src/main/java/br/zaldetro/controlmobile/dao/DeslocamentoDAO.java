/*
 * Records trips in the local database, each opened and closed with a photo saved to app-private
 * storage. cadastrar sends a record with no start date to salvar and any other record to encerrar.
 * Both stamp the current time, build the photo file name from it and mark the row unsynced.
 * Finished unsynced trips are selected for sending and flagged synced afterwards, and a user's
 * synced finished trips can then be deleted.
 */
package br.zaldetro.controlmobile.dao;

import android.content.Context;
import android.util.Log;

import br.zaldetro.controlmobile.vos.DeslocamentoVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.the9tcat.hadi.DefaultDAO;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DeslocamentoDAO {


    private final DefaultDAO dao;
    private Context context;

    /**
     * Sync state is stored as the strings "T" and "F" rather than as a boolean.
     */
    private final String SINCRONIZADO = "T";
    private final String NAO_SINCRONIZADO = "F";

    public DeslocamentoDAO(Context context) {
        this.context = context;
        dao = new DefaultDAO(context);
    }

    //Verifica se existe deslocamento pendente, Data Inicio preenchida, data fim vazia e não sincronizado
    public DeslocamentoVO buscaDeslocamentoPendente(Long idUsuario){
        DeslocamentoVO retorno = null;

        // A DATA_FIM of 0 is treated like NULL, so a zero end date still counts as an open trip.
        List<DeslocamentoVO> desloamentos = dao.select(DeslocamentoVO.class, false, "DATA_INICIO IS NOT NULL AND (DATA_FIM IS NULL OR DATA_FIM = 0) AND " +
                "ID_PROMOTOR = ? AND SINCRONIZADO = ?", new String[]{idUsuario.toString(), NAO_SINCRONIZADO}, null,
                null, null, "1");

        if (desloamentos != null && desloamentos.size() > 0){
            retorno = desloamentos.get(0);
        }

        return retorno;
    }

    /**
     * The start date, photo name and database row are written before the photo file. The returned
     * value is the insert result cast to int.
     */
    public Integer salvar(DeslocamentoVO vo){

        Date dataAtual = new Date();
        String nomeArquivo = this.montarNomeArquivo(dataAtual, vo.getIdEmpresa(), vo.getIdPromotor(), vo.getAnguloRotacaoInicio());

        vo.setFotoInicio(nomeArquivo);
        vo.setDataInicio(dataAtual);
        vo.setSincronizado(NAO_SINCRONIZADO);

        Long id = dao.insert(vo);
        this.gravarFoto(vo.getDadosFoto(), nomeArquivo);
        Log.i("Control Mobile", "DESLOCAMENTO CRIADO");

        return id.intValue();
    }

    /**
     * Only a record with a positive id is updated and has its photo written; otherwise nothing is
     * stored and 0 is returned. On success it returns the update_by_primary value, which other
     * methods here read as success when above 0.
     */
    public Integer encerrar(DeslocamentoVO vo){

        Date dataAtual = new Date();
        String nomeArquivo = this.montarNomeArquivo(dataAtual, vo.getIdEmpresa(), vo.getIdPromotor(), vo.getAnguloRotacaoFim());

        vo.setDataFim(dataAtual);
        vo.setFotoFim(nomeArquivo);
        vo.setSincronizado(NAO_SINCRONIZADO);

        Long id = 0L;

        if (vo.getIdDeslocamento() != null && vo.getIdDeslocamento() > 0){
            id = dao.update_by_primary(vo);
            this.gravarFoto(vo.getDadosFoto(), nomeArquivo);
            Log.i("Control Mobile", "DESLOCAMENTO ENCERRADO");

            return id.intValue();
        } else {

            return 0;
        }
    }

    /**
     * Builds empresa-year-month-day-promotor-hour-minute-second-angle, padding month, day and time
     * fields to two digits. For example, idEmpresa 3, idPromotor 12, month 4, hour 9 and angle 90
     * give "3-YYYY-04-DD-12-09-mm-ss-90". Calendar months start at 0, hence the +1.
     */
    private String montarNomeArquivo(Date dataReferencia, Integer idEmpresa, Integer idPromotor, Integer angulo){
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(dataReferencia.getTime());

        String val = idEmpresa+"";

        val += "-"+cal.get(Calendar.YEAR);

        if ((cal.get(Calendar.MONTH)+1 < 10)){
            val += "-0"+(cal.get(Calendar.MONTH)+1);
        } else {
            val += "-"+(cal.get(Calendar.MONTH)+1);
        }

        if (cal.get(Calendar.DAY_OF_MONTH) < 10){
            val += "-0"+cal.get(Calendar.DAY_OF_MONTH);
        } else {
            val += "-"+cal.get(Calendar.DAY_OF_MONTH);
        }

        val += "-" + idPromotor;

        if (cal.get(Calendar.HOUR_OF_DAY) < 10){
            val += "-0"+cal.get(Calendar.HOUR_OF_DAY);
        } else {
            val += "-"+cal.get(Calendar.HOUR_OF_DAY);
        }

        if (cal.get(Calendar.MINUTE) < 10){
            val += "-0"+cal.get(Calendar.MINUTE);
        } else {
            val += "-"+cal.get(Calendar.MINUTE);
        }

        if (cal.get(Calendar.SECOND) < 10){
            val += "-0"+cal.get(Calendar.SECOND);
        } else {
            val += "-"+cal.get(Calendar.SECOND);
        }

        val += "-"+angulo;

        return val;
    }

    /**
     * Opens the file with MODE_PRIVATE, which replaces any existing file of that name; a null
     * photo still leaves an empty file. Errors are printed and not rethrown.
     */
    public void gravarFoto(byte[] foto, String nomeArquivo){

        FileOutputStream outputStream = null;
        try {
            outputStream = this.context.openFileOutput(nomeArquivo, Context.MODE_PRIVATE);
            if (foto != null) {
                outputStream.write(foto);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A record with no start date is started, and one that already has a start date is closed.
     * Calling this twice with the same object therefore first opens and then closes the trip.
     */
    public int cadastrar(DeslocamentoVO vo){

        Integer id = 0;

        vo.setSincronizado(NAO_SINCRONIZADO);

        if (vo.getDataInicio() == null){
            id = this.salvar(vo);
        } else {
            id = this.encerrar(vo);
        }

        return id;
    }

    /**
     * Only trips with a positive end date are sent; open trips stay unsynced locally.
     */
    public List<DeslocamentoVO> selecionaDeslocamentoEnvio(){
        return (List<DeslocamentoVO>) dao.select(DeslocamentoVO.class, false, "SINCRONIZADO = ? " +
                "AND (DATA_FIM IS NOT NULL AND DATA_FIM  > 0 )", new String[]{NAO_SINCRONIZADO}, null,
                null, null, null);
    }

    public boolean marcaDeslocamentoSincronizado(DeslocamentoVO vo){

        vo.setSincronizado(SINCRONIZADO);

        return dao.update_by_primary(vo) > 0;
    }

    public Integer removeDescartaveis(UsuarioVO vo){

        // A null user deletes nothing and returns 0. Otherwise it removes the user's started,
        // ended and synced trips and returns the delete result as an int.
        return (vo == null) ? 0 : Long.valueOf(dao.delete(DeslocamentoVO.class,"DATA_INICIO IS NOT NULL AND DATA_FIM IS NOT NULL AND ID_PROMOTOR = ? " +
                "AND SINCRONIZADO = ?", new String[]{vo.getIdUsuario().toString(), SINCRONIZADO})).intValue();

    }

}
