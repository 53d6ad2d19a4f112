package br.zaldetro.controlmobile.entrega.vo;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

/**
 * Listed among the delivery app's tables and emptied by EntregaDocumentoDAO.limparTudo; nothing
 * else of it is used.
 */
@Table(name = "ENTREGA")
public class EntregaVO {

    @Column(primary = true, autoincrement = true, name = "ID_LOCAL")
    private Integer idLocal;

    public Integer getIdLocal() {
        return idLocal;
    }

    public void setIdLocal(Integer idLocal) {
        this.idLocal = idLocal;
    }
}
