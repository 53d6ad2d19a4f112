/*
 * Holds one ERRO_ASSISTENTE row with an auto-incremented key, the dadosErro text and a
 * sincronizado flag, all through plain getters and setters with no logic.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

@Table(name = "ERRO_ASSISTENTE")
public class ErroAssistenteVO implements Serializable{
	
	/**
	 * Primary and auto-incremented, but no column name is given here, so the column name is left
	 * to the library's default.
	 */
	@Column(autoincrement=true, primary=true)
	private Integer idEErroAssistente;
	@Column(name = "DADOS_ERRO")
	private String dadosErro;
	@Column(name = "SINCRONIZADO")
	private Boolean sincronizado;
	
	public Integer getIdEErroAssistente() {
		return idEErroAssistente;
	}
	public void setIdEErroAssistente(Integer idEErroAssistente) {
		this.idEErroAssistente = idEErroAssistente;
	}
	public Boolean getSincronizado() {
		return sincronizado;
	}
	public void setSincronizado(Boolean sincronizado) {
		this.sincronizado = sincronizado;
	}
	public String getDadosErro() {
		return dadosErro;
	}
	public void setDadosErro(String dadosErro) {
		this.dadosErro = dadosErro;
	}

	
}
