/*
 * Maps a PERGUNTA_QUESTIONARIO row that ties an idPergunta to an idQuestionario, with an optional
 * parent question and an ordem value. The row's own key is idLocal, generated locally, and nothing
 * here stops the same idPergunta from appearing in several rows.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

@Table(name = "PERGUNTA_QUESTIONARIO")
public class PerguntaQuestionarioVO implements Serializable {

	/**
	 * The serial version is fixed at 1, so serialized instances stay compatible while it is left
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Integer key marked primary and autoincrement; it is null on a new object.
	 */
	@Column(name = "ID_LOCAL", primary=true, autoincrement=true)
	private Integer idLocal;

	@Column(name = "ID_QUESTIONARIO")
	private Integer idQuestionario;
	
	@Column(name = "ID_PERGUNTA")
	private Integer idPergunta;
	
	@Column(name = "ID_PERGUNTA_PAI")
	private Integer idPerguntaPai;
	
	@Column(name = "ID_EMPRESA")
	private Integer idEmpresa;
	
	@Column(name = "ORDEM")
	private Integer ordem;

	public Integer getIdLocal() {
		return idLocal;
	}

	public void setIdLocal(Integer idLocal) {
		this.idLocal = idLocal;
	}

	public Integer getIdPergunta() {
		return idPergunta;
	}

	public void setIdPergunta(Integer idPergunta) {
		this.idPergunta = idPergunta;
	}

	public Integer getIdQuestionario() {
		return idQuestionario;
	}

	public void setIdQuestionario(Integer idQuestionario) {
		this.idQuestionario = idQuestionario;
	}

	public Integer getIdPerguntaPai() {
		return idPerguntaPai;
	}

	public void setIdPerguntaPai(Integer idPerguntaPai) {
		this.idPerguntaPai = idPerguntaPai;
	}
	
	public Integer getIdEmpresa() {
		return idEmpresa;
	}

	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	public Integer getOrdem() {
		return ordem;
	}

	public void setOrdem(Integer ordem) {
		this.ordem = ordem;
	}

	@Override
	public String toString() {
		// Prints only the question, questionnaire, parent and order; idLocal and idEmpresa are
		// left out.
		return "[idP="+this.idPergunta+", idQ="+this.idQuestionario+", idPai:"+this.idPerguntaPai+", ordem:"+this.ordem+"]";
	}	
}
