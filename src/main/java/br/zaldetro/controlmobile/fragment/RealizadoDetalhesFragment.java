/*
 * Lists "Realizado" detail rows of one TipoDetalhe (visits, trips or expenses), shows totals for
 * the non-visit kinds, and goes back to RealizadoFragment when the back button is tapped.
 * newInstance puts the user, kind, container id and row maps into fields. onCreateView then
 * empties the host container, fills in a missing user or container id, and builds the adapter from
 * those fields. onActivityCreated binds the views, works out the totals and attaches the adapter.
 */
package br.zaldetro.controlmobile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.adapter.RealizadoDetalhesAdapter;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.TipoDetalhe;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Fragment que exibe os detalhes do "Realizado":
 * visitas, deslocamentos ou despesas.
 */
public class RealizadoDetalhesFragment extends Fragment {
	
	public final static String TAG = RealizadoDetalhesFragment.class.getName();
	
	private List<Map<String, Object>> lista;
	private RealizadoDetalhesAdapter adapter;
	private TextView txtValorTotal, txtQuantidade, txtTotalKM, titulo;
	private ViewGroup container;
	private Context context;
	private Button btnVoltar;
	private ListView listaDetalhes;
	private LinearLayout detalhesBox;
	private UsuarioVO usuario;
	private TipoDetalhe tipoDetalhes;
	
	private Integer containerId;
	
	/**
	 * The Bundle stays empty; every value reaches the fragment through fields set before it is
	 * attached.
	 */
	public static RealizadoDetalhesFragment newInstance(UsuarioVO usuario,
														Integer containerId,
														TipoDetalhe tipoDetalhes, 
														List<Map<String, Object>> lista){
		RealizadoDetalhesFragment f = new RealizadoDetalhesFragment();
        
        Bundle args = new Bundle();
        f.setArguments(args);
        
        f.setUsuario(usuario);
        f.setTipoDetalhes(tipoDetalhes);
        f.setTipoDetalhes(tipoDetalhes);
        f.setContainerId(containerId);
        f.setLista(lista);

        return f;
	}

	private void setContainerId(Integer containerId) {
		this.containerId = containerId;
	}

	private void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
	}

	public void setTipoDetalhes(TipoDetalhe tipoDetalhes) {
		this.tipoDetalhes = tipoDetalhes;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		this.container = container;
		// Empties the host container so views left there earlier do not stay next to this
		// fragment's view.
		this.container.removeAllViews();
		this.context = getActivity();
		// When newInstance got a null id, getId() gives the id of the container this fragment was
		// added to, so the back button can still replace that container.
		if(this.containerId == null){
			this.containerId = getId();
		}
		
		/* Verifica se o usuário está instanciado, pois este Fragment é 
		 * instanciado por diversos outros objectos, para evitar problemas 
		 * ao inflar a View, vamos instancia-lo sempre como Global. */
		if(this.usuario == null || this.usuario.getIdUsuario() == null){
			this.usuario = GlobalUtil.getUsuarioLogado(inflater.getContext());
		}
		
		// The adapter is built here but only attached in onActivityCreated when the list has rows,
		// so a null or empty list leaves the ListView with no adapter.
		this.adapter = new RealizadoDetalhesAdapter(context, tipoDetalhes, lista);
		
		return inflater.inflate(R.layout.fragment_realizado_detalhes, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		this.bindView();
		this.bindAction();
		
		// This runs after bindView, which may already have swapped a null list for an empty one in
		// the non-visit branch.
		if(lista != null && lista.size() > 0)
			this.listaDetalhes.setAdapter(this.adapter);
	}
	
	/**
	 * Método que cria a ação dos controles na tela.
	 */
	private void bindAction() {
		this.btnVoltar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Fragment viewFragment = RealizadoFragment.newInstance(
						RealizadoDetalhesFragment.this.usuario, 
						RealizadoDetalhesFragment.this.containerId,
						false);
				
				// The replacement goes on the back stack, so the system back key returns to these
				// details.
				getFragmentManager().beginTransaction().replace(
						RealizadoDetalhesFragment.this.containerId, 
						viewFragment, 
						RealizadoFragment.TAG)
						.addToBackStack(RealizadoFragment.TAG).commit();
			}
		});
		
	}
	
	/**
	 * Método que cria as referencias dos controles na tela.
	 */
	private void bindView(){
		this.btnVoltar = (Button) this.getView().findViewById(R.id.realizado_detalhes_btn_voltar);
		this.listaDetalhes = (ListView) this.getView().findViewById(R.id.realizado_detalhes_list_detalhes);
		this.detalhesBox = (LinearLayout) this.getView().findViewById(R.id.realizado_detalhes_box);
		this.titulo = (TextView) this.getView().findViewById(R.id.realizado_detalhes_titulo);

		// VISITA hides the whole totals box, DESLOCAMENTO shows count, value and kilometres, and
		// any other kind hides only the kilometre row.
		if(tipoDetalhes == TipoDetalhe.VISITA){
			this.detalhesBox.setVisibility(LinearLayout.GONE);
			this.titulo.setText("Visitas");
		}else{
			txtQuantidade = (TextView) this.getView().findViewById(R.id.realizado_detalhes_qtd);
			txtValorTotal = (TextView) this.getView().findViewById(R.id.realizado_detalhes_valor);
			txtTotalKM = (TextView) this.getView().findViewById(R.id.realizado_detalhes_totalkm);

			if(tipoDetalhes != TipoDetalhe.DESLOCAMENTO){
				this.getView().findViewById(R.id.realizado_detalhes_box_km).setVisibility(LinearLayout.GONE);
				this.titulo.setText("Despesas Lançadas");
			}else{
				this.titulo.setText("Deslocamentos Registrados");
			}
			
			// Example for DESLOCAMENTO with two rows, VALOR 10.5 and 4.25 and TOTAL_KM 7 and 30:
			// total becomes 14.75 and totalKM becomes 37.
			double total = 0.0;
			int totalKM = 0;
			if(lista == null)
				lista = Collections.emptyList();
			// A null lista counts as empty. Each entry must hold "VALOR" as a Double, and for
			// DESLOCAMENTO also "TOTAL_KM" as an Integer, since unboxing a missing value throws.
			for(Map<String, Object> item : lista){
				total += (Double) item.get("VALOR");
				if(tipoDetalhes == TipoDetalhe.DESLOCAMENTO)
					totalKM += (Integer) item.get("TOTAL_KM");
			}
			
			// "0.00" always prints two decimals using the default locale's separator, so 14.75
			// shows as "14.75" or "14,75".
			DecimalFormat df = new DecimalFormat("0.00");
			
			txtValorTotal.setText(df.format(total));
			// %03d pads to at least three digits: 2 rows give "002", while 1234 stays "1234".
			txtQuantidade.setText(String.format("%03d", lista.size()));
			// For kinds other than DESLOCAMENTO, totalKM stays 0 and "000" is written into the
			// hidden kilometre row.
			txtTotalKM.setText(String.format("%03d", totalKM));
		}
	}

	/**
	 * @param lista the lista to set
	 */
	public void setLista(List<Map<String, Object>> lista) {
		this.lista = lista;
	}
}
