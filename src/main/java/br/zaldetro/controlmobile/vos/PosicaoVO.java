/*
 * Maps one POSICAO row holding only a generated local key and a sync flag.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

@Table(name = "POSICAO")
public class PosicaoVO implements Serializable {

	private static final long serialVersionUID = -6418761899736928539L;

	@Column(autoincrement = true, primary = true, name = "ID_POSICAO")
	private Integer idPosicao;
	/**
	 * Text here, unlike the Boolean SINCRONIZADO of VisitaVO and RegistroDespesaVO, so callers
	 * compare strings and null is one more state.
	 */
	@Column(name = "SINCRONIZADO")
	private String sincronizado;

	public Integer getIdPosicao() {
		return idPosicao;
	}
	public void setIdPosicao(Integer idPosicao) {
		this.idPosicao = idPosicao;
	}
	public String getSincronizado() {
		return sincronizado;
	}
	public void setSincronizado(String sincronizado) {
		this.sincronizado = sincronizado;
	}
}
