/*
 * Shows the questionnaires of the visit in progress as a list, or a "none" text when there are
 * none. The user, visit and container id come in through newInstance. They are copied back from
 * the arguments in onCreate or from saved state in onViewStateRestored, and are written out again
 * in onSaveInstanceState. onActivityCreated creates the DAO that bindViews needs, so the list is
 * first built there and rebuilt on every onResume. Clicking a row loads that questionnaire's
 * items, stores its id in shared preferences and replaces the container's content with
 * QuestionarioItemFragment.
 */
package br.zaldetro.controlmobile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.adapter.QuestionarioAdapter;
import br.zaldetro.controlmobile.dao.QuestionarioDAO;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.QuestionarioItemVO;
import br.zaldetro.controlmobile.vos.QuestionarioVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import java.util.List;

public class QuestionarioFragment extends Fragment {
	
	private QuestionarioDAO questionarioDAO;

	public static final String TAG = QuestionarioFragment.class.getName();
	/**
	 * Preference key under which the id of the questionnaire last opened from this list is stored.
	 */
	public static final String QUESTIONARIO_ATIVO = "CM_ULTIMO_QUESTIONARIO_ATIVO";
	
	private Context context;
	private UsuarioVO usuarioLogado;
    private VisitaVO visitaAcontecendo;
    /**
     * Id of the view that QuestionarioItemFragment is placed into. It is saved with putInt, so it
     * must be non-null whenever state is saved.
     */
    private Integer containerId;

    private ListView lstQuestionarios;
    private TextView txtNenhumQuestionario;
    
    /**
     * Builds the fragment and also sets the fields directly; onCreate reads them back from the
     * arguments after recreation. containerId must be non-null: putInt unboxes it.
     */
    public static QuestionarioFragment newInstance(final UsuarioVO usuario, VisitaVO visitaAcontecendo, Integer containerId) {
    	
    	QuestionarioFragment fragment = new QuestionarioFragment();
             
        Bundle aBundle = new Bundle();
        aBundle.putSerializable("usuarioLogado", usuario);
        aBundle.putSerializable("visitaAcontecendo", visitaAcontecendo);
        aBundle.putInt("containerId", containerId);
        
	    fragment.setArguments(aBundle);
	    // Fields set here are lost if the fragment is recreated. They come back from the arguments
	    // in onCreate and from the saved state in onViewStateRestored.
	    fragment.setUsuarioLogado(usuario);
	    fragment.setContainerId(containerId);
	    fragment.setVisita(visitaAcontecendo);

	    return fragment;
	}
    
    private void setContainerId(Integer containerId) {
		this.containerId = containerId;
	}

	private void setUsuarioLogado(final UsuarioVO usuario) {
		this.usuarioLogado = usuario;
	}
	
	private void setVisita(VisitaVO visita) {
    	this.visitaAcontecendo = visita;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A null visit is the marker for a recreated fragment whose fields were lost. If the key
        // is absent, getInt yields 0 rather than null.
        if( this.visitaAcontecendo == null && args != null ) {
        	this.usuarioLogado = (UsuarioVO)args.getSerializable("usuarioLogado");
        	this.visitaAcontecendo = (VisitaVO)args.getSerializable("visitaAcontecendo");
        	this.containerId = args.getInt("containerId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	this.context = inflater.getContext();
    	
    	// The user field may still be empty at this point, so the logged-in user is
    	// read from GlobalUtil instead.
    	if( this.usuarioLogado == null || this.usuarioLogado.getIdUsuario() == null ) {
    		this.usuarioLogado    = GlobalUtil.getUsuarioLogado(this.context);
    	}
    	
        View view = inflater.inflate(R.layout.fragment_questionario, container, false);
        
        return view;
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		
        super.onActivityCreated(savedInstanceState);
        
        // The DAO is built here because bindViews uses it. context was already set in
        // onCreateView, which runs before this callback.
        this.questionarioDAO = new QuestionarioDAO(this.context);

    	getFragmentManager().beginTransaction().commitAllowingStateLoss();

        this.bindViews();
    }
	
	private void bindViews() {

		// The views are looked up again on each call because bindViews runs from both
		// onActivityCreated and onResume.
		this.lstQuestionarios        = (ListView)getView().findViewById(R.id.lista_questionarios);
		this.txtNenhumQuestionario = (TextView)getView().findViewById(R.id.txt_nenhum_questionario);
		
		// The visit must be non-null here, or this call throws. The DAO turns the visit's
		// questionnaire references into the VOs shown in the list.
		List<QuestionarioVO> lista = this.questionarioDAO.consultarQuestionarios(this.visitaAcontecendo.getQuestionarios());
		
        // A new adapter is built on each call, so each resume reloads the rows from the DAO. An
        // empty result hides the list and shows the "none" text instead.
        if( lista.size() > 0 ) {
        	
        	QuestionarioAdapter questionarioAdapter = new QuestionarioAdapter(this.context, this.visitaAcontecendo);
        	questionarioAdapter.setLista(lista);
        	
        	this.lstQuestionarios.setOnItemClickListener(new ListItemClickListener());
        	
        	this.lstQuestionarios.setVisibility(View.VISIBLE);
        	this.lstQuestionarios.setAdapter(questionarioAdapter);
        	
        	this.txtNenhumQuestionario.setVisibility(View.GONE);
        }
        else {
        	
        	this.lstQuestionarios.setVisibility(View.GONE);
        	this.txtNenhumQuestionario.setVisibility(View.VISIBLE);
        }
	}
	
	/**
     * Classe Ouvinte de cliques dos items da lista
     */
    private class ListItemClickListener implements ListView.OnItemClickListener {
    	
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

			Log.i(TAG,"ITEM CLICADO:"+position);
			abreQuestionario(parent,position);
		}
    }
    
    /**
     * Inicia o fragmento de itens do questionario, passando o item selecionado
     */
	private void abreQuestionario(final AdapterView<?> parent, final int position) {
		
		// The adapter is expected to hold QuestionarioVO rows; the clicked position selects one of
		// them.
		QuestionarioVO questionarioSelected = (QuestionarioVO)parent.getAdapter().getItem(position);
		List<QuestionarioItemVO> itensQuestionario = this.questionarioDAO.buscarItensQuestionario(questionarioSelected.getIdQuestionario());
		
		// Only a questionnaire with at least one item is opened. Otherwise an alert is shown, and
		// neither the preference nor the fragment stack changes.
		if (itensQuestionario.size() > 0){
			
			// The id is stored before navigating, so it is already saved when the item screen
			// starts.
			GlobalUtil.setSharedValue(this.context, ControlMobileApplication.PREFERENCES_NAME, QUESTIONARIO_ATIVO, questionarioSelected.getIdQuestionario());
			// The loaded items are attached to the VO, so the next fragment receives them without
			// querying again.
			questionarioSelected.setItens(itensQuestionario);
			
			QuestionarioItemFragment questionarioItemFragment = QuestionarioItemFragment.newInstance(this.usuarioLogado,this.visitaAcontecendo, questionarioSelected,containerId);
	    	// A plain commit throws IllegalStateException if it runs after the activity has saved
	    	// its state.
	    	getFragmentManager().beginTransaction().replace(containerId,questionarioItemFragment,QuestionarioItemFragment.TAG).commit();
		}
		else{
			
			GlobalUtil.alerta(getActivity(), getActivity(), null, "Questionario sem itens para respoder!");
		}
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // On first display, onActivityCreated and onResume both run, so the questionnaire query
        // runs twice.
        this.bindViews(); 
    }
	
	@Override
    public void onViewStateRestored(Bundle savedInstanceState) {
		
        super.onViewStateRestored(savedInstanceState);
        
        if( savedInstanceState != null ) {
            // The presence of the user key is taken to mean that all three values were saved
            // together by onSaveInstanceState.
            if( savedInstanceState.containsKey("usuarioLogado") ) {
            	this.usuarioLogado = (UsuarioVO)savedInstanceState.getSerializable("usuarioLogado");
            	this.visitaAcontecendo = (VisitaVO)savedInstanceState.getSerializable("visitaAcontecendo");
            	this.containerId = savedInstanceState.getInt("containerId");
            }
        }
    }
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("usuarioLogado", this.usuarioLogado);
        outState.putSerializable("visitaAcontecendo", this.visitaAcontecendo);
        // A null containerId fails here, because putInt unboxes it.
        outState.putInt("containerId", this.containerId);
        super.onSaveInstanceState(outState);
    }
}
