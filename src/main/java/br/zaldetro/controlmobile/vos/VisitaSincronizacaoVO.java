/*
 * Bundles eleven lists of value objects plus one list of Integer values into a single Serializable
 * container with no table mapping. Each setter keeps the list reference it is given, and each
 * getter returns that same reference. toString summarises six of the lists by size and needs those
 * six to be set first.
 */
package br.zaldetro.controlmobile.vos;

import java.io.Serializable;
import java.util.List;

public class VisitaSincronizacaoVO implements Serializable
{

	/**
	 * Changing this value breaks deserialization of instances serialized before the change.
	 */
	private static final long serialVersionUID = -4967019810188371730L;

	/**
	 * No list is created here, so every field starts null until its setter runs.
	 */
	private List<PdvVO> pdvs;
	private List<VisitaVO> visitas;
	/**
	 * Holds bare Integer values rather than value objects, unlike every other list field here.
	 */
	private List<Integer> visitasCanceladas;
	private List<CidadeVO> cidadesVisita;
	private List<PerguntaVO> perguntas;
	private List<QuestionarioVO> questionarios;
	private List<MarcacaoVO> marcacoes;
	private List<PesquisaVO> pesquisas;
	/**
	 * The element type is VisitaProdutoVO, the table-mapped class in this document.
	 */
	private List<VisitaProdutoVO> produtos;
	private List<MotivoEmEsperaVO> motivosEmEspera;
	private List<ProdutoFotoVO> produtoFotos;
	private List<ClassificacaoPdvVO> classificacoesPdv;
	
	public List<PdvVO> getPdvs()
	{
		return pdvs;
	}
	/**
	 * Stores the caller's list reference, so later changes to that list show through getPdvs; all
	 * other setters behave the same way.
	 */
	public void setPdvs(List<PdvVO> pdvs)
	{
		this.pdvs = pdvs;
	}
	public List<VisitaVO> getVisitas()
	{
		return visitas;
	}
	public void setVisitas(List<VisitaVO> visitas)
	{
		this.visitas = visitas;
	}
	public List<Integer> getVisitasCanceladas()
	{
		return visitasCanceladas;
	}
	public void setVisitasCanceladas(List<Integer> visitasCanceladas)
	{
		this.visitasCanceladas = visitasCanceladas;
	}
	public List<CidadeVO> getCidadesVisita()
	{
		return cidadesVisita;
	}
	public void setCidadesVisita(List<CidadeVO> cidadesVisita)
	{
		this.cidadesVisita = cidadesVisita;
	}
	public List<PerguntaVO> getPerguntas()
	{
		return perguntas;
	}
	public void setPerguntas(List<PerguntaVO> perguntas)
	{
		this.perguntas = perguntas;
	}
	public List<QuestionarioVO> getQuestionarios()
	{
		return questionarios;
	}
	public void setQuestionarios(List<QuestionarioVO> questionarios)
	{
		this.questionarios = questionarios;
	}
	public void setMarcacoes(List<MarcacaoVO> marcacoes){
		this.marcacoes = marcacoes;
	}
	public List<MarcacaoVO> getMarcacoes(){
		return this.marcacoes;
	}
	public void setPesquisas(List<PesquisaVO> pesquisas){
		this.pesquisas = pesquisas;
	}
	public List<PesquisaVO> getPesquisas(){
		return this.pesquisas;
	}
	public List<VisitaProdutoVO> getProdutos() {
		return produtos;
	}
	public void setProdutos(List<VisitaProdutoVO> produtos) {
		this.produtos = produtos;
	}
	public List<MotivoEmEsperaVO> getMotivosEmEspera() {
		return motivosEmEspera;
	}
	public void setMotivosEmEspera(List<MotivoEmEsperaVO> motivosEmEspera) {
		this.motivosEmEspera = motivosEmEspera;
	}
	public List<ProdutoFotoVO> getProdutoFotos() {
		return produtoFotos;
	}
	public void setProdutoFotos(List<ProdutoFotoVO> produtoFotos) {
		this.produtoFotos = produtoFotos;
	}
	public List<ClassificacaoPdvVO> getClassificacoesPdv() {
		return classificacoesPdv;
	}
	public void setClassificacoesPdv(List<ClassificacaoPdvVO> classificacoesPdv) {
		this.classificacoesPdv = classificacoesPdv;
	}
	
	/**
	 * Calls size() on visitas, cidadesVisita, pdvs, visitasCanceladas, marcacoes and pesquisas, so
	 * any of them still null makes this throw NullPointerException; the other six lists are not
	 * reported. Example: with 3 visits, 2 cities, 5 pdvs, 0 cancelled, 1 marcacao and 4 pesquisas,
	 * it returns [qtdVisitas:3, qtdCidades:2, qtdPdvs:5, qtdCanceladas:0, marcacoes:1,
	 * pesquisas:4].
	 */
	@Override
	public String toString()
	{
		return "[qtdVisitas:"+visitas.size()+", qtdCidades:"+cidadesVisita.size()+", qtdPdvs:"+pdvs.size()+ ", qtdCanceladas:"+visitasCanceladas.size()+", marcacoes:"+marcacoes.size()+", pesquisas:"+pesquisas.size()+"]";
	}

	
}
