/*
 * Lists the transport types of the user's company and closes when one is tapped, holding it for
 * getTipoSelecionado. It follows the same flow and layout as the event picker: onCreate sets
 * content and title, and bindView finds the list and back button. bindActions then queries the
 * types and attaches handlers, which needs those views already found.
 */
package br.zaldetro.controlmobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.adapter.TipoTransporteAdapter;
import br.zaldetro.controlmobile.dao.TipoTransporteDAO;
import br.zaldetro.controlmobile.vos.EmpresaVO;
import br.zaldetro.controlmobile.vos.TipoTransporteVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

public class SelecionarTipoTransporteDialog extends Dialog {

	private final String TAG = "Control Mobile[Selecionar Tipo Transporte Dialog]";
	
	private final Context context;
	private final UsuarioVO  usuario;

	private TipoTransporteDAO tipoTransporteDAO;
	/**
	 * Null until a row is tapped; closing with the back button leaves it unchanged.
	 */
	private TipoTransporteVO tipoSelecionado;	
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
	
	private ListView listaTipos;
	private Button btnVoltar;
	
	public SelecionarTipoTransporteDialog(Context context, UsuarioVO pUsuario) {
		super(context);
		this.context = context;
		this.usuario = pUsuario;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.selecionar_dialog);
		setTitle(R.string.eventos_sel_transporte);
		bindView();
		bindActions();
	}

	private void bindActions(){
		tipoTransporteDAO = new TipoTransporteDAO(context);
		
		// The DAO takes an EmpresaVO, so a new one is built just to carry the user's company id as
		// the filter.
		EmpresaVO empresa = new EmpresaVO();
		empresa.setIdEmpresa(usuario.getIdEmpresa());
		
		List<TipoTransporteVO> tipos = tipoTransporteDAO.consultarTipoTransporte(empresa);
		TipoTransporteAdapter adapter  = new TipoTransporteAdapter(context, tipos);
		
		listaTipos.setAdapter(adapter);
		listaTipos.setOnItemClickListener(new SelecionarTipoClick());
		// Back closes the dialog without a choice, so callers must handle a null
		// getTipoSelecionado.
		btnVoltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	public TipoTransporteVO getTipoSelecionado() {
		return tipoSelecionado;
	}

	
	private void bindView(){
		listaTipos = (ListView) findViewById (R.id.selecionar_dialog_list_selecao);
		btnVoltar = (Button)   findViewById (R.id.selecionar_dialog_btn_voltar);
	}

	class SelecionarTipoClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// The tapped type is stored before dismiss so it is available once the dialog closes.
			tipoSelecionado = (TipoTransporteVO) listaTipos.getItemAtPosition(position);
			dismiss();			
		}
	}
	
}
