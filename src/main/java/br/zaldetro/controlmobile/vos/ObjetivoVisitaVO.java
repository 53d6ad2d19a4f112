/*
 * Pairs an idObjetivoVisita with its nome in a plain, unannotated holder; both fields are nullable
 * wrappers.
 */
package br.zaldetro.controlmobile.vos;

public class ObjetivoVisitaVO {

	private Integer idObjetivoVisita;
	private String nome;

	public Integer getIdObjetivoVisita() {
		return idObjetivoVisita;
	}

	public void setIdObjetivoVisita(Integer idObjetivoVisita) {
		this.idObjetivoVisita = idObjetivoVisita;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
	
}
