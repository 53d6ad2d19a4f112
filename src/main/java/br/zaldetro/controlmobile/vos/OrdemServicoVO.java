/*
 * Carries one service order in memory: customer name, address parts, an order note and a list of
 * OrdemServicoItemVO items. Unlike the other value classes here it has no @Table or @Column
 * annotations, so it is not mapped to a table, and it has no logic beyond getters and setters.
 */
package br.zaldetro.controlmobile.vos;

import java.io.Serializable;
import java.util.List;

public class OrdemServicoVO implements Serializable {

	private static final long serialVersionUID = 193122704348753108L;

	private String nomeCliente;
	private String endereco;
	private String bairro;
	private String cidade;
	private String cep;
	private String observacaoPedido;
	/**
	 * Held by reference: setItens keeps the caller's list and getItens hands back that same list,
	 * so edits through either side change this order.
	 */
	private List<OrdemServicoItemVO> itens;

	public String getNomeCliente() {
		return nomeCliente;
	}
	public void setNomeCliente(String nomeCliente) {
		this.nomeCliente = nomeCliente;
	}
	public String getEndereco() {
		return endereco;
	}
	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}
	public String getBairro() {
		return bairro;
	}
	public void setBairro(String bairro) {
		this.bairro = bairro;
	}
	public String getCidade() {
		return cidade;
	}
	public void setCidade(String cidade) {
		this.cidade = cidade;
	}
	public String getCep() {
		return cep;
	}
	public void setCep(String cep) {
		this.cep = cep;
	}
	public String getObservacaoPedido() {
		return observacaoPedido;
	}
	public void setObservacaoPedido(String observacaoPedido) {
		this.observacaoPedido = observacaoPedido;
	}
	public List<OrdemServicoItemVO> getItens() {
		return itens;
	}
	public void setItens(List<OrdemServicoItemVO> itens) {
		this.itens = itens;
	}
}
