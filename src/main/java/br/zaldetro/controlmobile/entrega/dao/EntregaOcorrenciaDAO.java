/*
 * Keeps delivery occurrences received from the server, keyed by their remote id
 * ID_ENTREGA_OCORRENCIA. salvarOcorrencia inserts or updates depending on whether
 * buscarPorIdRemoto finds that id. The rows can be listed or deleted per company.
 */
package br.zaldetro.controlmobile.entrega.dao;

import android.content.Context;

import br.zaldetro.controlmobile.entrega.vo.EntregaOcorrenciaVO;

import com.the9tcat.hadi.DefaultDAO;

import java.util.List;

public class EntregaOcorrenciaDAO {

    private final DefaultDAO dao;

    public EntregaOcorrenciaDAO(Context context){
        dao = new DefaultDAO(context);
    }

    /**
     * On insert the result is the new row id. On update it is the remote id itself, so any id
     * above zero reports true.
     */
    public boolean salvarOcorrencia(EntregaOcorrenciaVO ocorrencia ) {
        long r;
        if(buscarPorIdRemoto(ocorrencia.getIdEntregaOcorrencia()) == null){
            r = dao.insert(ocorrencia);
        } else {
            dao.update_by_primary(ocorrencia);
            r = ocorrencia.getIdEntregaOcorrencia().intValue();
        }

        return r > 0;
    }

    public List<EntregaOcorrenciaVO> listarOcorrenciasPorEmpresa(Integer empresa) {

        // Results are sorted by DESCRICAO.
        return (List<EntregaOcorrenciaVO>) dao.select(EntregaOcorrenciaVO.class,false,"ID_EMPRESA = ? ", new String[] {empresa.toString()}, null, null, "DESCRICAO", null );
    }

    public EntregaOcorrenciaVO buscarPorIdRemoto(Integer id) {
        // The limit of "1" means one row when found and none otherwise; a null id throws
        // NullPointerException.
        List<EntregaOcorrenciaVO> retorno = (List<EntregaOcorrenciaVO>) dao.select(EntregaOcorrenciaVO.class,false,"ID_ENTREGA_OCORRENCIA = ? ", new String[]{id.toString()}, null,null,null,"1");

        if(retorno != null && retorno.size() == 1){
            return retorno.get(0);
        }
        return null;
    }

    public void limparEmpresa(Integer empresa) {
        dao.delete(EntregaOcorrenciaVO.class, "ID_EMPRESA = ? ", new String[]{empresa.toString()});
    }

}
