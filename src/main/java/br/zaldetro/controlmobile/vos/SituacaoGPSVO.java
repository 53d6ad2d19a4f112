/*
 * Plain holder of a status string recorded for a user at a given date and time, identified by a
 * string _ID. Unlike the other classes in this package, it has no table or column annotations, so
 * any storage mapping has to be done outside this class.
 */
package br.zaldetro.controlmobile.vos;

import java.util.Date;

public class SituacaoGPSVO {

    /**
     * The accessor names get_ID and set_ID follow this field name, not the usual bean form.
     */
    private String _ID;

    private Integer idUsuario;

    private Date dataHoraAlteracao;

    private String situacao;

    public String get_ID() {
        return _ID;
    }
    
    public void set_ID(String id) {
        this._ID = id;
    }

    public Integer getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(Integer idUsuario) {
        this.idUsuario = idUsuario;
    }

    public Date getDataHoraAlteracao() {
        return dataHoraAlteracao;
    }

    public void setDataHoraAlteracao(Date dataHoraAlteracao) {
        this.dataHoraAlteracao = dataHoraAlteracao;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

}
