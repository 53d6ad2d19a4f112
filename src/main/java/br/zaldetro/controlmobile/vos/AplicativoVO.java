/*
 * Maps one row of the APLICATIVO table through the @Table and @Column annotations; each persisted
 * field has a plain getter and setter and no logic of its own.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

@Table(name = "APLICATIVO")
public class AplicativoVO implements Serializable {

	/**
	 * A fixed serialVersionUID keeps Java-serialized instances readable across builds while the
	 * field set stays compatible.
	 */
	private static final long serialVersionUID = -5489178954338885985L;

	/**
	 * Marked primary but, unlike DeslocamentoVO, with no autoincrement, so the id comes from
	 * whatever value is set.
	 */
	@Column(primary = true, name = "ID_APK")
	private Integer idApk;
	@Column(name = "ACTION")
	private String action;
	@Column(name = "TIPO_APK")
	private String tipoApk;
	/**
	 * Wrapper types such as this Integer can hold null, so callers comparing versions need a null
	 * check before unboxing.
	 */
	@Column(name = "VERSAO")
	private Integer versao;
	@Column(name = "NOME_VERSAO")
	private String nomeVersao;
	@Column(name = "OBSERVACAO")
	private String observacao;
	@Column(name = "MD5")
	private String md5;
	@Column(name = "APP_DOWNLOAD")
	private String appDownload;

	public Integer getIdApk() {
		return idApk;
	}
	public void setIdApk(Integer idApk) {
		this.idApk = idApk;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getTipoApk() {
		return tipoApk;
	}
	public void setTipoApk(String tipoApk) {
		this.tipoApk = tipoApk;
	}
	public Integer getVersao() {
		return versao;
	}
	public void setVersao(Integer versao) {
		this.versao = versao;
	}
	public String getNomeVersao() {
		return nomeVersao;
	}
	public void setNomeVersao(String nomeVersao) {
		this.nomeVersao = nomeVersao;
	}
	public String getObservacao() {
		return observacao;
	}
	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public String getAppDownload() {
		return appDownload;
	}
	public void setAppDownload(String appDownload) {
		this.appDownload = appDownload;
	}
}
