/*
 * Maps the CARGA_CLIENTE table: a document's client name and postal address, keyed by the same
 * ID_CARGA_DOCUMENTO as CARGA_DOCUMENTO, where CargaDocumentoVO carries it in its unmapped cliente
 * field.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

@Table(name = "CARGA_CLIENTE")
public class CargaClienteVO implements Serializable {

	/**
	 * Fixed so Java serialization of a client stays compatible between builds while the fields are
	 * compatible.
	 */
	private static final long serialVersionUID = -3763877923383391071L;

	/**
	 * One client per document: the document id is the key, so CargaDAO.salvaCliente updates the
	 * row it found by ID_CARGA_DOCUMENTO.
	 */
	@Column(primary = true, name = "ID_CARGA_DOCUMENTO")
	private Integer idCargaDocumento;
	@Column(name = "NOME_CLIENTE")
	private String nomeCliente;
	@Column(name = "ENDERECO")
	private String endereco;
	/**
	 * Number and complement are text, so values with letters or leading zeros are kept as typed.
	 */
	@Column(name = "ENDERECO_NUMERO")
	private String enderecoNumero;
	@Column(name = "ENDERECO_COMPLEMENTO")
	private String enderecoComplemento;
	@Column(name = "BAIRRO")
	private String bairro;
	@Column(name = "CIDADE")
	private String cidade;
	/**
	 * UF and CEP are plain strings, with no length or format check in this class.
	 */
	@Column(name = "UF")
	private String uf;
	@Column(name = "CEP")
	private String cep;

	public Integer getIdCargaDocumento() {
		return idCargaDocumento;
	}
	public void setIdCargaDocumento(Integer idCargaDocumento) {
		this.idCargaDocumento = idCargaDocumento;
	}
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
	public String getEnderecoNumero() {
		return enderecoNumero;
	}
	public void setEnderecoNumero(String enderecoNumero) {
		this.enderecoNumero = enderecoNumero;
	}
	public String getEnderecoComplemento() {
		return enderecoComplemento;
	}
	public void setEnderecoComplemento(String enderecoComplemento) {
		this.enderecoComplemento = enderecoComplemento;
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
	public String getUf() {
		return uf;
	}
	public void setUf(String uf) {
		this.uf = uf;
	}
	/**
	 * Every field here is a nullable reference, so an address read back may lack any of its parts.
	 */
	public String getCep() {
		return cep;
	}
	public void setCep(String cep) {
		this.cep = cep;
	}
}
