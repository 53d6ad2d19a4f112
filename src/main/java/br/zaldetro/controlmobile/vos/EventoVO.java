/*
 * Describes one EVENTO configuration row: an id, an idEmpresa, nome and tipoEvento strings, a
 * change date and eighteen Boolean flags, all mapped by hadi @Column annotations and reached
 * through plain getters and setters with no logic. Seven of the flags pair with an Obrigatoria or
 * Obrigatorio counterpart: observacao, foto, produto, pdv, valor, inicioFim and tipoTransporte.
 * EventoLogVO builds instances holding only idEvento, so code that reads flags from such a stub
 * sees null for every one of them.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;
import java.util.Date;

@Table(name = "EVENTO")
public class EventoVO implements Serializable {

	/**
	 * Primary key with no autoincrement flag, so it holds whatever setIdEvento received;
	 * EventoLogVO.setIdEvento relies on that setter to tag its stub.
	 */
	@Column(name = "ID_EVENTO", primary=true)
	private Integer idEvento;

	@Column(name = "ID_EMPRESA")
	private Integer idEmpresa;

	@Column(name = "NOME")
	private String nome;

	@Column(name = "TIPO_EVENTO")
	private String tipoEvento;

	/**
	 * Each Boolean field from here on is boxed, so it is null until set; using one directly in a
	 * condition such as if (getFoto()) throws NullPointerException when it is null, while
	 * comparing with Boolean.TRUE does not.
	 */
	@Column(name = "PADRAO")
	private Boolean padrao;

	/**
	 * Boolean here, whereas EventoLogVO stores OBSERVACAO as String text, so the two same-named
	 * fields are not interchangeable.
	 */
	@Column(name = "OBSERVACAO")
	private Boolean observacao;

	@Column(name = "FOTO")
	private Boolean foto;

	@Column(name = "PRODUTO")
	private Boolean produto;

	@Column(name = "PDV")
	private Boolean pdv;

	@Column(name = "VALOR")
	private Boolean valor;

	@Column(name = "EM_VISITA")
	private Boolean emVisita;

	@Column(name = "INICIO_FIM")
	private Boolean inicioFim;

	@Column(name = "ATIVO")
	private Boolean ativo;
	
	@Column(name = "DATA_ALTERACAO")
	private Date dataAlteracao;
	
	/**
	 * First of the required flags; nothing in this class ties one to its base flag, so
	 * fotoObrigatoria can, for example, be true while foto is false or null.
	 */
	@Column(name = "OBSERVACAO_OBRIGATORIA")
	private Boolean observacaoObrigatoria;
	
	@Column(name = "FOTO_OBRIGATORIA")
	private Boolean fotoObrigatoria;
	
	@Column(name = "PRODUTO_OBRICATORIO")
	private Boolean produtoObrigatorio;
	
	@Column(name = "PDV_OBRIGATORIO")
	private Boolean pdvObrigatorio;
	
	@Column(name = "VALOR_OBRIGATORIO")
	private Boolean valorObrigatorio;
	
	@Column(name = "INICIO_FIM_OBRIGATORIO")
	private Boolean inicioFimObrigatorio;
	
	@Column(name = "DESPESA")
	private Boolean despesa;
	
	/**
	 * A Boolean flag here, while EventoLogVO stores an Integer idTipoTransporte.
	 */
	@Column(name = "TIPO_TRANSPORTE")
	private Boolean tipoTransporte;

	@Column(name = "TIPO_TRANSPORTE_OBRIGATORIO")
	private Boolean tipoTransporteObrigatorio;
	
	public Integer getIdEvento() {
		return idEvento;
	}

	public void setIdEvento(Integer idEvento) {
		this.idEvento = idEvento;
	}

	public Integer getIdEmpresa() {
		return idEmpresa;
	}

	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getTipoEvento() {
		return tipoEvento;
	}

	public void setTipoEvento(String tipoEvento) {
		this.tipoEvento = tipoEvento;
	}

	public Boolean getPadrao() {
		return padrao;
	}

	public void setPadrao(Boolean padrao) {
		this.padrao = padrao;
	}

	public Boolean getObservacao() {
		return observacao;
	}

	public void setObservacao(Boolean observacao) {
		this.observacao = observacao;
	}

	public Boolean getFoto() {
		return foto;
	}

	public void setFoto(Boolean foto) {
		this.foto = foto;
	}

	public Boolean getProduto() {
		return produto;
	}

	public void setProduto(Boolean produto) {
		this.produto = produto;
	}

	public Boolean getPdv() {
		return pdv;
	}

	public void setPdv(Boolean pdv) {
		this.pdv = pdv;
	}

	public Boolean getValor() {
		return valor;
	}

	public void setValor(Boolean valor) {
		this.valor = valor;
	}

	public Boolean getEmVisita() {
		return emVisita;
	}

	public void setEmVisita(Boolean emVisita) {
		this.emVisita = emVisita;
	}

	public Boolean getInicioFim() {
		return inicioFim;
	}

	public void setInicioFim(Boolean inicioFim) {
		this.inicioFim = inicioFim;
	}

	public Boolean getAtivo() {
		return ativo;
	}

	public void setAtivo(Boolean ativo) {
		this.ativo = ativo;
	}

	public Date getDataAlteracao() {
		return dataAlteracao;
	}

	public void setDataAlteracao(Date dataAlteracao) {
		this.dataAlteracao = dataAlteracao;
	}

	public Boolean getObservacaoObrigatoria() {
		return observacaoObrigatoria;
	}

	public void setObservacaoObrigatoria(Boolean observacaoObrigatoria) {
		this.observacaoObrigatoria = observacaoObrigatoria;
	}

	public Boolean getFotoObrigatoria() {
		return fotoObrigatoria;
	}

	public void setFotoObrigatoria(Boolean fotoObrigatoria) {
		this.fotoObrigatoria = fotoObrigatoria;
	}

	public Boolean getProdutoObrigatorio() {
		return produtoObrigatorio;
	}

	public void setProdutoObrigatorio(Boolean produtoObrigatorio) {
		this.produtoObrigatorio = produtoObrigatorio;
	}

	public Boolean getPdvObrigatorio() {
		return pdvObrigatorio;
	}

	public void setPdvObrigatorio(Boolean pdvObrigatorio) {
		this.pdvObrigatorio = pdvObrigatorio;
	}

	public Boolean getValorObrigatorio() {
		return valorObrigatorio;
	}

	public void setValorObrigatorio(Boolean valorObrigatorio) {
		this.valorObrigatorio = valorObrigatorio;
	}

	public Boolean getInicioFimObrigatorio() {
		return inicioFimObrigatorio;
	}

	public void setInicioFimObrigatorio(Boolean inicioFimObrigatorio) {
		this.inicioFimObrigatorio = inicioFimObrigatorio;
	}

	public Boolean getDespesa() {
		return despesa;
	}

	public void setDespesa(Boolean despesa) {
		this.despesa = despesa;
	}

	public Boolean getTipoTransporte() {
		return tipoTransporte;
	}

	public void setTipoTransporte(Boolean tipoTransporte) {
		this.tipoTransporte = tipoTransporte;
	}

	public Boolean getTipoTransporteObrigatorio() {
		return tipoTransporteObrigatorio;
	}

	public void setTipoTransporteObrigatorio(Boolean tipoTransporteObrigatorio) {
		this.tipoTransporteObrigatorio = tipoTransporteObrigatorio;
	}
	
}
