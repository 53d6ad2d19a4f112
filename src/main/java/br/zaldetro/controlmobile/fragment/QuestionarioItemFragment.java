package br.zaldetro.controlmobile.fragment;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.dao.QuestionarioDAO;
import br.zaldetro.controlmobile.dao.VisitaDAO;
import br.zaldetro.controlmobile.fragment.questionario.AlternativaItemFragment;
import br.zaldetro.controlmobile.fragment.questionario.DataHoraItemFragment;
import br.zaldetro.controlmobile.fragment.questionario.DataItemFragment;
import br.zaldetro.controlmobile.fragment.questionario.HoraItemFragment;
import br.zaldetro.controlmobile.fragment.questionario.MultiplaEscolhaItemFragment;
import br.zaldetro.controlmobile.fragment.questionario.NumeroFracionadoItemFragment;
import br.zaldetro.controlmobile.fragment.questionario.NumeroInteiroItemFragment;
import br.zaldetro.controlmobile.fragment.questionario.SimNaoItemFragment;
import br.zaldetro.controlmobile.fragment.questionario.TextoItemFragment;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.QuestionarioItemPerguntaVO;
import br.zaldetro.controlmobile.vos.QuestionarioItemVO;
import br.zaldetro.controlmobile.vos.QuestionarioVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaQuestionarioItemVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows one questionnaire item at a time. The main question and its sub-questions are added as
 * child fragments into lltPergunta, and the tags of the ones on screen are kept in subTags.
 */
public class QuestionarioItemFragment extends Fragment {

	public static final String TAG = QuestionarioItemFragment.class.getName();
	
	private QuestionarioVO questionario;
	private Button btnAnterior, btnProxima;
	private TextView txtPerguntaQuestionario;
	private TextView txtIndice;
	private int indicePerguntaAtual = 0;
	private List<QuestionarioItemVO> itensQuestionario;
	private UsuarioVO usuario;
	private VisitaVO visita;
	private VisitaDAO visitaDAO;
	private List<String> subTags;
	
	/** Conterá o Id do Container de Fragment a ser subtituido. */
	private Integer containerId;
	
	/** Criação do Fragment. */
    public static QuestionarioItemFragment newInstance(UsuarioVO usuario, VisitaVO visita, QuestionarioVO questionario, Integer containerId){
    	// State goes in through setters, not the Bundle, so it does not survive recreation.
    	// onCreateView rebuilds it when usuario is missing.
    	QuestionarioItemFragment f = new QuestionarioItemFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        f.setContainerId(containerId);		/* Seta o valor do Id do Container de Fragment a ser substituido. */
		f.setVisita(visita);
		f.setUsuario(usuario);
		// Must come last and never be null, since setQuestionario reads its items at once.
		f.setQuestionario(questionario);

        return f;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/* Verifica se o usuário está instanciado, pois este Fragment é
		 * instanciado por diversos outros objectos, para evitar problemas
		 * ao inflar a View, vamos instancia-lo sempre como Global. */
		if(this.usuario == null || this.usuario.getIdUsuario() == null){
			// Reload path: the visit comes from the logged user's visit in progress and the
			// questionnaire id from the shared preference. That id is 0 when the preference is
			// absent.
			this.usuario = GlobalUtil.getUsuarioLogado(inflater.getContext());
			visitaDAO = new VisitaDAO(getActivity(), usuario);
			visita = visitaDAO.visitaAcontecendo(this.usuario.getIdUsuario());
			int questionarioId = GlobalUtil.getSharedInt(getActivity(), ControlMobileApplication.PREFERENCES_NAME, "CM_ULTIMO_QUESTIONARIO_ATIVO", 0);
			QuestionarioDAO questionarioDAO = new QuestionarioDAO(getActivity());
			questionario = questionarioDAO.buscaPorId(questionarioId);
			itensQuestionario = questionarioDAO.buscarItensQuestionario(questionarioId);
			Log.i(TAG, "DADOS DO QUESTIONARIO RECARREGADOS...");
		}
		
		return inflater.inflate(R.layout.fragment_questionario_item, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Every activity creation restarts at the first question.
		this.indicePerguntaAtual = 0;
		visitaDAO = new VisitaDAO(getActivity(), usuario);
		
		bindView(); 
		bindAction();
		
		// itensQuestionario must be non-null here, set either by setQuestionario or by the reload
		// path.
		if(itensQuestionario.size() > 0){
			carregaPergunta();
		}else{
			semPerguntas();
		}
	}

	/**
	 * Questionário sem perguntas: confirma e avança direto.
	 */
	private void semPerguntas(){
		// proximaPergunta detects the confirm step by the button label, so the text must be set
		// first. An empty questionnaire then goes straight to QuestionarioFragment.
		btnProxima.setText(getText(R.string.btn_confirmar));
		proximaPergunta();
	}
	
	/**
	 * Carrega na tela a pergunta do índice atual.
	 */
	private void carregaPergunta(){
		if(itensQuestionario.size() > 0){
			// Replaces subTags with a fresh list. Fragments under the old tags must already be
			// removed, which resetView does before this runs.
			this.resetPergunta();
			
			// Shown 1-based: index 2 of 5 items reads "3 / 5".
			txtIndice.setText((indicePerguntaAtual + 1) + " / " + itensQuestionario.size());
			txtPerguntaQuestionario.setText(questionario.getDescricao());
		
			preencherPergunta(this.indicePerguntaAtual);
		}
	}
	
	/**
	 * Método que remove o Fragment da tela.
	 */
	public void removerPergunta(){
		FragmentManager fm = this.getFragmentManager();
		// Each removal is a separate asynchronous commit. resetView flushes them with
		// executePendingTransactions.
		for (int i = 0; i < subTags.size(); i++) {
			Fragment f = fm.findFragmentByTag(subTags.get(i));
			if(f != null) {
			   	FragmentTransaction ft = fm.beginTransaction();
			    ft.remove(f);
			    ft.commit();
			}
		}
	}
	
	/**
	 * Método que remove os Fragments das sub-perguntas da tela.
	 */
	public void removerSubPergunta(){
		FragmentManager fm = this.getFragmentManager();
		// Entry 0 is the main question, since preencherPergunta adds sub-question 0 first, so only
		// entries from 1 on are removed.
		if(subTags.size() > 1) {
			for (int i = 1; i < subTags.size(); i++) {
				Fragment f = fm.findFragmentByTag(subTags.get(i));
				if(f != null) {
				   	FragmentTransaction ft = fm.beginTransaction();
				    ft.remove(f);
				    ft.commit();
				}			}
		}
	}
	
	/**
	 * Método que salva os dados na tabela de VISITA_QUESTIONARIO_ITEM.
	 */
	public void salvarItemQuestionario(final int index, final QuestionarioItemPerguntaVO pergunta){
		// Runs off the main thread and reads visita and questionario from there. A null pergunta
		// saves nothing.
		final int indiceItem = indicePerguntaAtual;
		new AsyncTask<Void, Void, Void>() { 
			protected Void doInBackground(Void... params) {
				VisitaQuestionarioItemVO visitaQuestionarioItemVO;
				
				if(pergunta == null){
					Log.i(TAG, "PERGUNTA VEIO VAZIA PARA SALVAR");
					return null;
				}
				// Reuses the row for this visit, questionnaire and item, or creates one keyed by
				// those ids.
				visitaQuestionarioItemVO = visitaDAO.buscaVisitaQuestionarioItem(visita.getIdVisita(), 
																	  	         questionario.getIdQuestionario(), 
																	  	         pergunta.getIdItem());
				if(visitaQuestionarioItemVO == null){
					visitaQuestionarioItemVO = new VisitaQuestionarioItemVO();
					visitaQuestionarioItemVO.setIdVisita(visita.getIdVisita());
					visitaQuestionarioItemVO.setIdVisitaRemoto(visita.getIdVisitaRemoto());
					visitaQuestionarioItemVO.setIdQuestionario(questionario.getIdQuestionario());
					visitaQuestionarioItemVO.setIdQuestionarioItem(pergunta.getIdItem());
				}
				
				// Index 0 is the main answer. Index N from 1 on reaches the numbered accessors by
				// name, e.g. 2 uses getResposta2 and setResposta2.
				if(index == 0){
					visitaQuestionarioItemVO.setResposta(pergunta.getResposta());
					visitaQuestionarioItemVO.setObservacao(pergunta.getRespostaObservacao());
					
					if(pergunta.getResposta() != null){
						/* Desmarca todas as SUB-PERGUNTAS que não são compatíveis com a pergunta respondida. */
						if(pergunta.getResposta().equals("S")){
							limpaSubPergunta(visitaQuestionarioItemVO, "N", indiceItem);
						}else{
							limpaSubPergunta(visitaQuestionarioItemVO, "S", indiceItem);
						}
					}
				}else{
					String resposta = (String) GlobalUtil.genericInvokMethod(pergunta, "getResposta" + index, 0);
					String observacao = (String) GlobalUtil.genericInvokMethod(pergunta, "getRespostaObservacao" + index, 0);
					// The sub-question answer is uppercased, so it has to be non-null. A null
					// observation is stored as an empty string.
					GlobalUtil.genericInvokMethod(visitaQuestionarioItemVO, "setResposta" + index, 1, resposta.toUpperCase());
					if(observacao == null) observacao = "";
					GlobalUtil.genericInvokMethod(visitaQuestionarioItemVO, "setObservacao" + index, 1, observacao.toUpperCase());
				}
				
				// Date and time are both stamped with the same moment. sincronizado false marks
				// the row as pending.
				visitaQuestionarioItemVO.setDataResposta(new Date());
				visitaQuestionarioItemVO.setHoraResposta(new Date());
				
				visitaQuestionarioItemVO.setSincronizado(false);
				visitaDAO.salvarVisitaQuestionarioItem(visitaQuestionarioItemVO);
				
				return null;
	        }
	    }.execute();
	}
	
	/**
	 * Método que limpa as subPerguntas.
	 */
	private void limpaSubPergunta(VisitaQuestionarioItemVO visitaQuestionarioItemVO, 
			 					  String condicao,
			 					  int index){
		// Clears answer and observation of sub-questions 1 to 4 whose condition is condicao (the
		// answer not given), taking conditions from the item at index.
		QuestionarioItemVO questionarioItemVO = itensQuestionario.get(index);
		
		for (int j = 1; j <= 4; j++) {
			String condicaoSub = (String) GlobalUtil.genericInvokMethod(questionarioItemVO, "getSubPergunta" + j + "Condicao", 0);
			if(condicao.equals(condicaoSub)){
				GlobalUtil.genericInvokMethod(visitaQuestionarioItemVO, "setResposta" + j, 1, "");
				GlobalUtil.genericInvokMethod(visitaQuestionarioItemVO, "setObservacao" + j, 1, "");
			}
		}
	}

	/**
	 * Método que carrega dados da pergunta na tela.
	 * @param questionarioItemVO
	 * @param subPergunta
	 */
	public void mostraDadosPergunta(QuestionarioItemVO questionarioItemVO, 
									Integer subPergunta){
		VisitaQuestionarioItemVO visitaQuestionarioItemVO = visitaDAO.buscaVisitaQuestionarioItem(visita.getIdVisita(), 
																				  	    questionarioItemVO.getIdQuestionario(), 
																					  	questionarioItemVO.getIdItem());
		// One tag per slot: "item.0" for the main question, "item.2" for sub-question 2.
		String tag = "item." + subPergunta;
		String tipoPergunta;
		String alternativas;
		Fragment fragment = null;
		
		// If the slot is already shown, its fragment is removed and the tag dropped, then the
		// recursive call takes the add branch and rebuilds it with fresh data. If no fragment is
		// found under the tag, nothing changes.
		if(!subTags.contains(tag)){
			
			Bundle args = new Bundle();
			args.putSerializable("itemQuestionario", questionarioItemVO);
			args.putSerializable("subPergunta", subPergunta);
			args.putSerializable("visitaQuestionarioItem", visitaQuestionarioItemVO);

			if(subPergunta > 0){
				// Sub-question type and options are read by name, e.g. getSubPergunta2Tipo.
				tipoPergunta = (String) GlobalUtil.genericInvokMethod(questionarioItemVO, "getSubPergunta" + subPergunta + "Tipo", 0);
				alternativas = (String) GlobalUtil.genericInvokMethod(questionarioItemVO, "getSubPergunta" + subPergunta + "Opcoes", 0);
			}else{
				tipoPergunta = questionarioItemVO.getTipo();
				alternativas = questionarioItemVO.getOpcoes();
			}
			
			// tipoPergunta must be one of these codes; fragment stays null otherwise.
			if(tipoPergunta.equals("TXT")){
				fragment = new TextoItemFragment();
			}else if(tipoPergunta.equals("DATA")){
				fragment = new DataItemFragment();
			}else if(tipoPergunta.equals("HORA")){
				fragment = new HoraItemFragment();
			}else if(tipoPergunta.equals("DATAHORA")){
				fragment = new DataHoraItemFragment();
			}else if(tipoPergunta.equals("NUMF")){
				fragment = new NumeroFracionadoItemFragment();
			}else if(tipoPergunta.equals("NUMI")){
				fragment = new NumeroInteiroItemFragment();
			}else if(tipoPergunta.equals("SN")){
				fragment = new SimNaoItemFragment();
			}else if(tipoPergunta.equals("ALT")){
				// ALT and ME without options add nothing and record no tag.
				if(alternativas == null) return;
				fragment = new AlternativaItemFragment();
				// Options are separated by ";": "A;B;C" gives three choices.
				args.putStringArray("escolhas", alternativas.split(";"));
			}else if(tipoPergunta.equals("ME")){
				if(alternativas == null) return;
				fragment = new MultiplaEscolhaItemFragment();
				args.putStringArray("escolhas", alternativas.split(";"));
			}
			
			fragment.setArguments(args);
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Added, not replaced, so the main question and its sub-questions stack inside
			// lltPergunta.
			ft.add(R.id.lltPergunta, fragment, tag);
			ft.commit();
			subTags.add(tag);
		}else{
			FragmentManager fm = getFragmentManager();
			Fragment f = fm.findFragmentByTag(tag);
			if(f != null) {
			   	FragmentTransaction ft = fm.beginTransaction();
			    ft.remove(f);
			    ft.commit();

			    subTags.remove(tag);
			    mostraDadosPergunta(questionarioItemVO, subPergunta);
			}
		}
	}
	
	/**
	 * Método que prencene os dados das pergunta no Fragment.
	 */
	public void preencherPergunta(Integer index){
		// index only drives the button state. The item shown always comes from
		// indicePerguntaAtual.
		index = itensQuestionario.size() < index ? 0 : index;
		QuestionarioItemVO questionarioItemVO = itensQuestionario.get(indicePerguntaAtual);
		
		/* Caso for a Primeira Pergunta Desabilita o BTN de Anterior. */
		if(index.compareTo(0) == 0){
			btnAnterior.setEnabled(false);
		}else{
			btnAnterior.setEnabled(true);
		}
		
		if(index.compareTo(itensQuestionario.size() - 1) == 0){
			btnProxima.setText(R.string.btn_confirmar);
		}else{
			btnProxima.setText(R.string.btn_proxima);
		}
		
		resetView();
		mostraDadosPergunta(questionarioItemVO, 0);
	}
	
	/**
	 * Método que resetar o TAGs e model nas TAGs.
	 */
	private void resetPergunta() {
		subTags = new ArrayList<String>();
		
		Log.i(TAG, "PERGUNTA INDICE:" + indicePerguntaAtual);
		
		/* Caso for a Primeira Pergunta Desabilita o BTN de Anterior. */
		if(indicePerguntaAtual == 0){
			btnAnterior.setEnabled(false);
		}else{
			btnAnterior.setEnabled(true);
		}
		
		// The last question gets the confirm label and seagull background. perguntaAnterior
		// restores the beige "next" look.
		if(indicePerguntaAtual == itensQuestionario.size() - 1){
			btnProxima.setText(R.string.btn_confirmar);
			btnProxima.setBackgroundResource(R.drawable.custom_btn_seagull);
		}
	}

	/**
	 * Método que liga as açoes e eventos aos controles na tela.
	 */
	private void bindAction() {
		btnProxima.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hides the keyboard before validating so an alert is not covered.
				getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				if(mudarPergunta()){
					proximaPergunta();
				}
			}
		});
		
		btnAnterior.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				if(mudarPergunta()){
					perguntaAnterior();
				}
			}
		});
	}
	
	/**
	 * Método que cria as referencias aos controles que
	 * estão sendo exibidos na tela do Fragment.
	 */
	private void bindView() {
		txtPerguntaQuestionario = (TextView) getView().findViewById(R.id.txt_questionario_item);
		txtIndice = (TextView) getView().findViewById(R.id.txt_questionario_item_indice);
		btnAnterior = (Button) getView().findViewById(R.id.btn_questionario_item_anterior);
		btnProxima = (Button) getView().findViewById(R.id.btn_questionario_item_proxima);
	}
	
	/**
	 * Método mudar perguntas no Questionário. Retorna um boolean
	 * para saber se é possível.
	 * @return Verdadeiro caso seja possível, caso contrário, Falso.
	 */
	public boolean mudarPergunta(){
		boolean validado = true;
		
		// A false result from the validation has already shown an alert. It blocks moving back as
		// well as forward.
		if(this.podeMudarPergunta()){
			int ultimoIndice = itensQuestionario.size() - 1;
			
			if(indicePerguntaAtual == 0){
				this.btnAnterior.setEnabled(false);
			}else{
				this.btnAnterior.setEnabled(true);
			}
			
			/* Verifica se tem alguma coisa para mostrar e se o Index 
			 * Atual não ultrapassou o tamanho da lista. */
			if(itensQuestionario == null ||
			   !(itensQuestionario.size() > 0) ||
			   !(indicePerguntaAtual <= ultimoIndice)){
				validado = false;
			}
		}else{
			validado = false;
		}
		
		return validado;
	}
	
	/**
	 * Método que mostra a pergunta anterior na tela.
	 */
	private void perguntaAnterior(){
		resetView();
		
		/* Caso o indice atual for menor que 0 volta para 0. */
		if(--indicePerguntaAtual < 0){
			indicePerguntaAtual = 0;
		}else{
			btnProxima.setBackgroundResource(R.drawable.custom_btn_beige);
			btnProxima.setText(R.string.btn_proxima);
			carregaPergunta();
		}
	}

	/**
	 * Método que mostra a próxima pergunta do Questionário.
	 */
	private void proximaPergunta(){
		// Incremented before the confirm check. The confirm branch depends on the label text, so
		// label and flow must change together.
		indicePerguntaAtual++;
		
		if(btnProxima.getText().equals(getText(R.string.btn_confirmar))){
			QuestionarioFragment questionarioFragment = QuestionarioFragment.newInstance(usuario, visita, containerId);
			// Pending removals of item fragments are flushed before the container is replaced.
			getFragmentManager().executePendingTransactions();
	    	getFragmentManager().beginTransaction()
	    						.replace(containerId, 
	    								 questionarioFragment, 
	    								 QuestionarioFragment.TAG)
	    						.addToBackStack(QuestionarioFragment.TAG).commit();
		}else if(indicePerguntaAtual <= itensQuestionario.size()){
			resetView();
			carregaPergunta();
		}
	}
	
	/**
	 * Método que limpa a pergunta exibida. Em versões anteriores ao
	 * Android 5.1 também remove as Views do container da pergunta.
	 */
	private void resetView(){
		try{
			this.removerPergunta();
			GlobalUtil.ocultarTeclado(getActivity());

			int versionAPI = Build.VERSION.SDK_INT;
			    
			// Below API 22 the child views of lltPergunta are also removed by hand. The loop
			// always removes position 0, childCount times.
			if(versionAPI < Build.VERSION_CODES.LOLLIPOP_MR1){
				LinearLayout lltPergunta = (LinearLayout) this.getView().findViewById(R.id.lltPergunta);
				int childCount = lltPergunta.getChildCount();
				
				for (int index = 0; index < childCount; index++) {
					lltPergunta.removeViewAt(0);
				}
			}
			
			getFragmentManager().executePendingTransactions();
		}catch (Exception e) {
			Log.e(TAG, "Erro ao limpar pergunta. " + e.getMessage());
		}
		
		
	}
	
	/**
	 * Método que remove a QuestionarioItemFragment da Tela.
	 */
	public void removerTodaPergunta(){
		FragmentManager fm = this.getFragmentManager();
		// Finds whichever fragment is currently attached to lltPergunta. commitAllowingStateLoss
		// lets this run after state has been saved.
		Fragment f = fm.findFragmentById(R.id.lltPergunta);
		
	    FragmentTransaction ft = fm.beginTransaction();
		
		if(f != null) {
			ft.remove(f);
			ft.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Método que verifica se as perguntas e stá respondida
	 * corretamente para poder avançar de pergunta.
	 * @return Verdadeiro caso possa avançar, caso contrário, Falso.
	 */
	public boolean podeMudarPergunta(){
		// Clamps to the last item. Needs at least one item, since an empty list gives -1.
		if(this.indicePerguntaAtual >= itensQuestionario.size()){
			indicePerguntaAtual = itensQuestionario.size() - 1;
		}

		QuestionarioItemVO questionarioItemVO = itensQuestionario.get(indicePerguntaAtual);
		VisitaQuestionarioItemVO visitaQuestionarioItemVO = visitaDAO.buscaVisitaQuestionarioItem(visita.getIdVisita(),
				questionarioItemVO.getIdQuestionario(),
				questionarioItemVO.getIdItem());
		
		// SN items: when mandatory, the main answer must be non-empty. Then sub-questions 1 to 4
		// whose condition equals that answer and that are mandatory must also be answered. A
		// non-mandatory SN item skips every check.
		if(questionarioItemVO.getTipo().equals("SN")){
			/* Validando somente quando a pergunta for obrigatória. */
			if(questionarioItemVO.getObrigatorio()){
				/* Validando se a PERGUNTA foi respondida corretamente. */
				if((visitaQuestionarioItemVO == null ||
						visitaQuestionarioItemVO.getResposta() == null ||
						visitaQuestionarioItemVO.getResposta().equals(""))){
					/* Gerando Alerta. */
					GlobalUtil.alerta(getActivity(), getActivity(), null, "A pergunta não foi respondida corretamente!");
					return false;
				}else{
					/* Validar se as SUB-PERGUNTAS foram respondidas corretamente. */
					for (int j = 1; j <= 4; j++) {
						/* Verifica se a CONDICAO da SUB-PERGUNTA é igual a reposta. */
						String condicaoSub = (String) GlobalUtil.genericInvokMethod(questionarioItemVO, 
																						 "getSubPergunta" + j + "Condicao", 
																						 0);
						/* Só irá validar, caso o a condicao da SUB-PERGUNTA for compatível
						 * com a resposta principal da PERGUNTA. */
						if(visitaQuestionarioItemVO.getResposta().equals(condicaoSub)){
							Boolean subObrigatoria = (Boolean) GlobalUtil.genericInvokMethod(questionarioItemVO, 
																							 "getSubPergunta" + j + "Obrigatorio", 
																							 0);
							String subResposta = (String) GlobalUtil.genericInvokMethod(visitaQuestionarioItemVO, 
																						     "getResposta" + j, 
														 									 0);
							// A null mandatory flag counts as optional.
							if(subObrigatoria != null && subObrigatoria){
								if(subResposta == null || subResposta.equals("")){
									GlobalUtil.alerta(getActivity(), getActivity(), null, "A pergunta não foi respondida corretamente!");
									return false;
								}
							}
						}
					}
				}
			}
		}else{
			// Other types check only the main answer, and only when mandatory.
			if(questionarioItemVO.getObrigatorio() &&
					(visitaQuestionarioItemVO == null ||
					visitaQuestionarioItemVO.getResposta() == null ||
					visitaQuestionarioItemVO.getResposta().equals(""))){
				/* Gerando Alerta. */
				GlobalUtil.alerta(getActivity(), getActivity(), null, "A pergunta não foi respondida corretamente!");
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the containerId
	 */
	public Integer getContainerId() {
		return containerId;
	}

	/**
	 * @param containerId the containerId to set
	 */
	public void setContainerId(Integer containerId) {
		this.containerId = containerId;
	}

	/**
	 * @return the questionario
	 */
	public QuestionarioVO getQuestionario() {
		return questionario;
	}

	/**
	 * @param questionario the questionario to set
	 */
	public void setQuestionario(QuestionarioVO questionario) {
		this.questionario = questionario;
		this.itensQuestionario = questionario.getItens();
	}

	/**
	 * @return the visita
	 */
	public VisitaVO getVisita() {
		return visita;
	}

	/**
	 * @param visita the visita to set
	 */
	public void setVisita(VisitaVO visita) {
		this.visita = visita;
	}

	/**
	 * @return the usuario
	 */
	public UsuarioVO getUsuario() {
		return usuario;
	}

	/**
	 * @param usuario the usuario to set
	 */
	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
	}
}
