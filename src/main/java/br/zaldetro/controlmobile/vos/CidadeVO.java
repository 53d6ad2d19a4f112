package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

/**
 * Maps to CIDADE. The local key ID_CIDADE and ID_CIDADE_REMOTO are separate columns and hold
 * different ids.
 */
@Table(name = "CIDADE")
public class CidadeVO implements Serializable{

	private static final long serialVersionUID = -2122955619375418182L;

	/**
	 * Autoincrement primary key; it starts null on a new instance.
	 */
	@Column(name = "ID_CIDADE", autoincrement=true, primary=true)
	private Integer idCidade = null;
	
	@Column(name = "ID_CIDADE_REMOTO")
	private Integer idCidadeRemoto = null;
	
	@Column(name = "NOME")
	private String nome = null;
	
	@Column(name = "UF")
	private String uf = null;
	
	/**
	 * Boolean wrapper, so null is a third state besides true and false.
	 */
	@Column(name = "SINCRONIZADO")
	private Boolean sincronizado = null;

	/**
	 * @return the idCidade
	 */
	public Integer getIdCidade() {
		return idCidade;
	}

	/**
	 * @param idCidade the idCidade to set
	 */
	public void setIdCidade(Integer idCidade) {
		this.idCidade = idCidade;
	}

	/**
	 * @return the idCidadeRemoto
	 */
	public Integer getIdCidadeRemoto() {
		return idCidadeRemoto;
	}

	/**
	 * @param idCidadeRemoto the idCidadeRemoto to set
	 */
	public void setIdCidadeRemoto(Integer idCidadeRemoto) {
		this.idCidadeRemoto = idCidadeRemoto;
	}

	/**
	 * @return the nome
	 */
	public String getNome() {
		return nome;
	}

	/**
	 * @param nome the nome to set
	 */
	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * @return the uf
	 */
	public String getUf() {
		return uf;
	}

	/**
	 * @param uf the uf to set
	 */
	public void setUf(String uf) {
		this.uf = uf;
	}

	/**
	 * @return the sincronizado
	 */
	public Boolean getSincronizado() {
		return sincronizado;
	}

	/**
	 * @param sincronizado the sincronizado to set
	 */
	public void setSincronizado(Boolean sincronizado) {
		this.sincronizado = sincronizado;
	}

	/**
	 * The returned text leaves out sincronizado.
	 */
	@Override
	public String toString() {
		return "CidadeVO [idCidade=" + idCidade + ", idCidadeRemoto="
				+ idCidadeRemoto + ", nome=" + nome + ", uf=" + uf + "]";
	}
}
