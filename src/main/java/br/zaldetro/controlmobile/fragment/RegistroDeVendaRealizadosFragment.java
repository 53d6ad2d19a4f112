/*
 * Lists the logged-in user's sales records returned by listaRegistrosNaoSincronizados and lets the
 * user edit or delete each one. Once the activity is created, the fragment builds its DAO, finds
 * the list and back button, and fills the list. Tapping a row that has a local id opens an
 * Edit/Delete menu. Both actions write through RegistroDeVendaDAO on an AsyncTask and reload the
 * list when the write finishes. The back button swaps the same container to
 * RegistroDeVendaHomeFragment.
 */
package br.zaldetro.controlmobile.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.adapter.RegistroVendaAdapter;
import br.zaldetro.controlmobile.dao.RegistroDeVendaDAO;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.RegistroVendaVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import java.text.SimpleDateFormat;
import java.util.List;

public class RegistroDeVendaRealizadosFragment extends Fragment {

	public static final String TAG = RegistroDeVendaRealizadosFragment.class
			.getName();

	// Fragments
	private Integer containerId;

	// Parametros
	private UsuarioVO usuarioLogado;
	/**
	 * Set to the host activity in onActivityCreated and used for dialogs and the list adapter.
	 */
	private Context context;

	private ListView listaVendas;
	private Button btnVoltar;
	// DAOS
	private RegistroDeVendaDAO registroDeVendaDAO;

	/**
	 * The Bundle stays empty: the user and container id live only in fields. After the system
	 * recreates the fragment they are null, and onCreateView falls back to
	 * GlobalUtil.getUsuarioLogado and getId().
	 */
	public static RegistroDeVendaRealizadosFragment newInstance(
			UsuarioVO usuarioLogado, Integer containerId) {

		RegistroDeVendaRealizadosFragment fragment = new RegistroDeVendaRealizadosFragment();

		Bundle args = new Bundle();

		fragment.setArguments(args);
		fragment.setUsuarioLogado(usuarioLogado);
		fragment.setContainerId(containerId);

		return fragment;
	}

	private void setContainerId(Integer containerId) {
		this.containerId = containerId;
	}

	private void setUsuarioLogado(UsuarioVO usuarioLogado) {
		this.usuarioLogado = usuarioLogado;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A user without an id counts as missing too, because carregaRegistros needs
		// getIdUsuario() to query the records.
		if (usuarioLogado == null || usuarioLogado.getIdUsuario() == null){
			usuarioLogado = GlobalUtil.getUsuarioLogado(inflater.getContext());
		}
		// A fragment recreated by the system takes its own container id.
		if (containerId == null) {
			containerId = getId();
		}

		return inflater.inflate(
				R.layout.fragment_registro_venda_realizados, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Recupera o contexto

		context = getActivity();
		// The DAO and context must exist before bindView, since bindView ends by calling
		// carregaRegistros, which queries the DAO and builds the adapter with the context.
		registroDeVendaDAO = new RegistroDeVendaDAO(context);
		// Realiza o bind das views
		bindView();
		// Acoes
		bindActions();

	}

	/**
	 * Realiza o binding das views no activity
	 */
	private void bindView() {

		listaVendas = (ListView) getView().findViewById(
				R.id.framgent_regitro_venda_realizada_listagem);

		btnVoltar = (Button) getView().findViewById(
				R.id.framgent_regitro_venda_realizada_voltar);
		
		// The list is filled as soon as it is found; the same method reloads it after each edit or
		// delete.
		carregaRegistros();

	}

	/**
	 * Realiza o binding das actions no activity
	 */
	private void bindActions() {

		btnVoltar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// volta para a tela inicial de registro de venda.
				RegistroDeVendaHomeFragment fragment = RegistroDeVendaHomeFragment
						.newInstance(usuarioLogado, containerId);
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				// The back-stack entry is named with HomeFragment's tag, so the back key returns
				// to this list.
				transaction.addToBackStack(HomeFragment.TAG);
				transaction.replace(containerId, fragment,
						RegistroDeVendaHomeFragment.TAG).commit();

			}
		});

		listaVendas.setOnItemClickListener(new RvItemClickListener());

	}
	
	/**
	 * Monta um AlertDialog com as opçoes Editar e Excluir.
	 */
	private void mostraBoxAcoesVisita(final RegistroVendaVO registroVenda) {

		// Order matters: index 0 is Edit and index 1 is Delete, matched below by item + 1.
		final CharSequence[] items = { getText(R.string.vendas_registradas_editar), getText(R.string.vendas_registradas_excluir) };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Opções");

		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item + 1) {
				case 1:
					editarVenda(registroVenda);
					break;
				case 2:
					excluirVenda(registroVenda);
					break;
				}
			}
		});

		AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * Reuses the sale-registration dialog, pre-filled with the record's product, date, note,
	 * quantity and value, and writes the changes into the same RegistroVendaVO before saving it.
	 */
	private void editarVenda(final RegistroVendaVO registroVenda) {
		
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.registrar_venda_dialog);
		dialog.setTitle("Confirmar Venda");
		
		TextView produtoText = (TextView) dialog.findViewById(R.id.txt_registrar_venda_produto);
		TextView dataHoraText = (TextView) dialog.findViewById(R.id.txt_registrar_venda_data_hora);
		Button confirmarButton  = (Button) dialog.findViewById(R.id.btn_registrar_venda_confirmar);
		Button cancelarButton  = (Button) dialog.findViewById(R.id.btn_registrar_venda_cancelar);
		final EditText txtObservacao = (EditText) dialog.findViewById(R.id.edit_registar_venda_observacao);
		final EditText qtdVendida = (EditText) dialog.findViewById(R.id.edit_registar_venda_qtd);
		final EditText valorVendida  = (EditText) dialog.findViewById(R.id.edit_registar_venda_valor);
		
		
		cancelarButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		SimpleDateFormat formatoMostrar = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		
		produtoText.setText(registroVenda.getNomeProduto());
		dataHoraText.setText(formatoMostrar.format(registroVenda.getDataVenda()));
		txtObservacao.setText(registroVenda.getObservacao());
		qtdVendida.setText(registroVenda.getQuantidade()+"");
		valorVendida.setText(registroVenda.getValor()+"");

		
		confirmarButton.setOnClickListener(new View.OnClickListener() {
			// These listener fields are overwritten on every click before they are read, and a
			// parse failure returns before either is used.
			float valorVenda;
			float qtdVenda;
			@Override
			public void onClick(View v) {
			
				String observacao;
				
				observacao = txtObservacao.getText().toString();
				try {
					// An empty field counts as zero. Text that Float can't parse, such as "1,5",
					// shows an alert and leaves the dialog open.
					if(!qtdVendida.getText().toString().equals("")){
						qtdVenda = Float.valueOf(qtdVendida.getText().toString());
					}else{
						qtdVenda = 0f;
					}
					
					if(!valorVendida.getText().toString().equals("")){
						valorVenda = Float.valueOf(valorVendida.getText().toString());
					}else{
						valorVenda = 0f;
					}
				} catch (NumberFormatException e) {
					GlobalUtil.alerta(getActivity(), getActivity(), false,
							"Quantidade ou valor inválido!");
					return;
				}
				
				// At least one value must be positive: quantity 0 with value 12.5 is saved, while
				// both at 0 shows a warning and keeps the dialog open.
				if(valorVenda > 0 || qtdVenda > 0){
					//setando os dados alterados no objeto 
					registroVenda.setValor(valorVenda);
					registroVenda.setQuantidade(qtdVenda);
					registroVenda.setObservacao(observacao);
					
					//atualizando no banco de dados 				
					new AsyncTask<Void, Void, Void>() {
						
						@Override
						protected Void doInBackground(Void... params) {
							// cadastrar receives the record already holding the edited values;
							// when it finishes, the alert is shown and the list is reloaded on the
							// UI thread.
							registroDeVendaDAO.cadastrar(registroVenda);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							GlobalUtil.alerta(getActivity(), getActivity(), true,
									"Venda atualizada com sucesso!");
							
							carregaRegistros();
						}
					}.execute();
					//fechando o dialog
					dialog.dismiss();
				}else{
					GlobalUtil.alerta(getActivity(), getActivity(), true,
							"É necessário informar a quantidade ou o valor vendido!");
				}
				
			
			}
		});
		
		dialog.show();
	}
	
	private void excluirVenda(final RegistroVendaVO registroVenda){
		
		 // The back key can't dismiss this confirmation; only Sim starts the delete, and Não just
		 // closes the box.
		 new AlertDialog.Builder(context)
         .setMessage("Deseja excluir a o registro?")
         .setCancelable(false)
         .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
            	 
            	 new AsyncTask<Void, Void, Void>() {
 					
 					@Override
 					protected Void doInBackground(Void... params) {
 						// Deletion runs off the UI thread, and the list is reloaded only after the
 						// DAO returns.
 						registroDeVendaDAO.excluir(registroVenda);
 						return null;
 					}
 					
 					@Override
 					protected void onPostExecute(Void result) {
 						carregaRegistros();
 					}
 				}.execute();
            	 
                 dialog.dismiss();
             }
         })
         .setNegativeButton("Não", null).show();
         
	}
	
	private void carregaRegistros(){
		
		// A fresh adapter replaces the old one on each call. The query runs on the calling thread,
		// including when called from onPostExecute.
		List<RegistroVendaVO> lista = registroDeVendaDAO.listaRegistrosNaoSincronizados(usuarioLogado.getIdUsuario().intValue());	
		RegistroVendaAdapter adapter = new RegistroVendaAdapter(context);
		adapter.setLista(lista);
		listaVendas.setAdapter(adapter);
	
	}

	private class RvItemClickListener implements AdapterView.OnItemClickListener {

		private RegistroVendaVO registroSelecionado;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			registroSelecionado = (RegistroVendaVO) parent
					.getItemAtPosition(position);
			// Rows whose item is null or has no local id open no menu.
			if (registroSelecionado != null
					&& registroSelecionado.getIdLocal() != null) {
				mostraBoxAcoesVisita(registroSelecionado);
			}

		}

	}
}
