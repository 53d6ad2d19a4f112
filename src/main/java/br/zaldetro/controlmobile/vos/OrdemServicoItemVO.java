/*
 * Holds a descProduto, quantidade and valorMontagem for one item, is serializable, and has a
 * toString that prints all three.
 */
package br.zaldetro.controlmobile.vos;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape, and changing the
 * fields breaks deserializing older data.
 */
@SuppressWarnings("serial")
public class OrdemServicoItemVO implements Serializable{

	private String descProduto;
	private Integer quantidade;
	private Float valorMontagem;

	public Float getValorMontagem() {
		return valorMontagem;
	}
	
	public void setValorMontagem(Float valorMontagem) {
		this.valorMontagem = valorMontagem;
	}

	public Integer getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(Integer quantidade) {
		this.quantidade = quantidade;
	}

	public String getDescProduto() {
		return descProduto;
	}

	public void setDescProduto(String descProduto) {
		this.descProduto = descProduto;
	}

	@Override
	public String toString() {
		// Null fields print as "null"; for example, quantidade 2 with no valorMontagem gives
		// "[valorMontagem = null, quantidade = 2, ...".
		return "[valorMontagem = "+ valorMontagem +", quantidade = "+quantidade+", descProduto = "+descProduto+"]";
	}	
}
