/*
 * Shows the events of the user's company in a list and closes as soon as one is tapped, keeping it
 * for getEventoSelecionado. onCreate inflates the shared selection layout and bindView finds the
 * list and back button. bindActions then loads the events and attaches the handlers, so bindView
 * must come first.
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
import br.zaldetro.controlmobile.adapter.EventoAdapter;
import br.zaldetro.controlmobile.dao.EventoDAO;
import br.zaldetro.controlmobile.vos.EventoVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

public class SelecionarEventoDialog extends Dialog {

	private final String TAG = "Control Mobile[Selecionar Evento Dialog]";
	
	private final Context context;
	private final UsuarioVO usuario;

	private EventoDAO eventoDAO;
	/**
	 * Null until a row is tapped; the back button closes without setting it.
	 */
	private EventoVO eventoSelecionado;	
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
	
	private ListView listaEventos;
	private Button btnVoltar;
	
	public SelecionarEventoDialog(Context context, UsuarioVO pUsuario) {
		super(context);
		this.context = context;
		this.usuario = pUsuario;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.selecionar_dialog);
		setTitle(R.string.txt_evento);
		bindView();
		bindActions();
	}

	private void bindActions(){
		// Events are read synchronously while the dialog is being created, filtered by the user's
		// company id.
		eventoDAO = new EventoDAO(context);		
		
		List<EventoVO> eventos = eventoDAO.todosEventos(usuario.getIdEmpresa());		
		EventoAdapter adapter  = new EventoAdapter(context, eventos);
		
		listaEventos.setAdapter(adapter);
		listaEventos.setOnItemClickListener(new SelecionarEventoClick());
		btnVoltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing here leaves eventoSelecionado unchanged, so callers must handle a null
				// result.
				dismiss();
			}
		});
	}
	public EventoVO getEventoSelecionado() {
		return eventoSelecionado;
	}

	
	private void bindView(){
		listaEventos = (ListView) findViewById (R.id.selecionar_dialog_list_selecao);
		btnVoltar = (Button)   findViewById (R.id.selecionar_dialog_btn_voltar);
	}

	class SelecionarEventoClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// The tapped event is stored before dismiss is called, so it is already set when the
			// dialog closes.
			eventoSelecionado = (EventoVO) listaEventos.getItemAtPosition(position);
			dismiss();
		}
	}
	
}
