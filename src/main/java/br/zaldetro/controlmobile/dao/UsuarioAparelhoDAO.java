/*
 * Keeps a local copy of the device users of each company. Users are stored or updated by their
 * remote id. The listing covers users of the company and of its parent, excluding the logged-in
 * user, whose data is read as JSON from shared preferences. Other methods delete a company's
 * blocked users or all of its users.
 */
package br.zaldetro.controlmobile.dao;

import android.content.Context;
import android.util.Log;

import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.EmpresaVO;
import br.zaldetro.controlmobile.vos.UsuarioAparelhoVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.the9tcat.hadi.DefaultDAO;

import java.util.List;

public class UsuarioAparelhoDAO {
	
	public UsuarioAparelhoDAO(Context context){
		this.dao = new DefaultDAO(context);
		this.context = context;
	}
	
	private final DefaultDAO dao;
	private final Context context;
	
	/**
	 * For a new user, it inserts and returns true when the insert result is positive. For an
	 * existing user, only `nome`, `bloqueado` and `idEmpresa` are copied onto the stored row and
	 * updated; `rEmp` stays 0 in that case, so the method returns false.
	 */
	public boolean salvarUsuario(UsuarioAparelhoVO user){
		UsuarioAparelhoVO empDB = buscarUsuarioPorIdRemoto(user.getIdUsuario().longValue());
		long rEmp = 0;
		if (empDB == null){
			rEmp = dao.insert(user);
		}else{
			empDB.setNome(user.getNome());
			empDB.setBloqueado(user.getBloqueado());
			empDB.setIdEmpresa(user.getIdEmpresa());
			
			dao.update_by_primary(empDB);
		}
		
		return rEmp > 0;
	}
	
	public UsuarioAparelhoVO buscarUsuarioPorIdRemoto(Long idUsuario){
		UsuarioAparelhoVO v = null;
		List<UsuarioAparelhoVO> lAux = (List<UsuarioAparelhoVO>) dao.select(UsuarioAparelhoVO.class, false, "ID_USUARIO = ? ", new String[]{idUsuario.toString()}, null, null, null, "1");
		if (lAux != null && lAux.size() == 1){
			v = lAux.get(0);
		}
		return v;
	}
	
	/**
	 * Deletes the company's users whose BLOQUEADO column is 'V' and returns the number of rows
	 * removed as an int.
	 */
	public Integer removeBloqueados(Integer idEmpresa){
		return Long.valueOf(dao.delete(UsuarioAparelhoVO.class, 
				"ID_EMPRESA = ? AND BLOQUEADO = 'V' ", 
				new String[]{idEmpresa.toString()})).intValue();
	}

	public List<UsuarioAparelhoVO> listaTodosUsuariosEmpresa(EmpresaVO empresa){
		// Reads the "CM_USER" entry, with a null default, from the application preferences and
		// parses it as a `UsuarioVO`. That user's id is bound below as the excluded ID_USUARIO.
		String dadosPreferencias = 
				GlobalUtil.getSharedString(context, 
						ControlMobileApplication.PREFERENCES_NAME, 
						"CM_USER", null);
		
		Gson gs = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
		
		UsuarioVO usuarioLogado = gs.fromJson(dadosPreferencias, UsuarioVO.class);
		
		// Company 10 with parent 2 produces "10,2" inside the IN clause.
		String idEmpresaS = empresa.getIdEmpresa().toString();
		if (empresa.getIdEmpresaPai() != null){
			idEmpresaS += ","+empresa.getIdEmpresaPai();
		}
		// por tipo
		return (List<UsuarioAparelhoVO>) dao.select(UsuarioAparelhoVO.class, false, 
				"ID_EMPRESA in("+idEmpresaS+") AND ID_USUARIO != ?", 
				new String[]{usuarioLogado.getIdUsuario().toString()}, null, null, "TIPO", null);
	}
	
	/**
	 * Deletes every stored user of the company and logs how many rows were removed.
	 */
	public void limparUsuariosEmpresa(Integer idEmpresa){
		long lines = dao.delete(UsuarioAparelhoVO.class, "ID_EMPRESA = ?", new String[]{idEmpresa.toString()});
		Log.i(UsuarioAparelhoDAO.class.getCanonicalName(), "USUARIOS ATUALIZADOS:"+lines);
	}
}
