/*
 * Keeps a fixed array of entity classes, which listaVOs copies into a fresh raw ArrayList in
 * declaration order.
 */
package br.zaldetro.controlmobile.entrega.vo;

import java.util.ArrayList;

public class Tabelas {

    /**
     * Four classes appear twice here (DeslocamentoVO, OcorrenciaVO, RastreamentoVO and
     * UsuarioAparelhoVO), so the array holds 22 entries for 18 classes.
     */
    private static final Class<?>[] entityClasses = new Class<?>[]{
            AplicativoVO.class,
            DeslocamentoVO.class,
            EmpresaVO.class,
            EventoLogVO.class,
            EventoVO.class,
            MensagemVO.class,
            OcorrenciaVO.class,
            RastreamentoVO.class,
            TipoTransporteVO.class,
            UsuarioAparelhoVO.class,
            UsuarioVO.class,
            CargaDocumentoVO.class,
            CargaVO.class,
            DeslocamentoVO.class,
            EntregaDocumentoVO.class,
            EntregaFotoVO.class,
            EntregaOcorrenciaVO.class,
            EntregaVO.class,
            OcorrenciaVO.class,
            RastreamentoVO.class,
            UsuarioAparelhoVO.class,
            CargaClienteVO.class};

    public static ArrayList listaVOs(){
        ArrayList lista = new ArrayList();
        // Copies entries one by one, keeping both order and duplicates. Each call builds a new
        // list, so changes a caller makes never reach the array.
        for (Class c : entityClasses) {
            lista.add(c);
        }
        return lista;
    }
}
