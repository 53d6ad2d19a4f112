/*
 * Records field events against a local store. The user picks an event type, fills in the rows that
 * type enables (client, product, transport type, values, dates, notes, photo) and saves. A save
 * runs in the background: it reads the location, copies any photo into app storage, decides
 * whether the log is finished, checks required fields and writes the log through EventoDAO. An
 * event with a start/end phase is saved twice. The first save keeps the stored log id in shared
 * preferences, so the next time the screen opens the log is reloaded for finishing. Once a log is
 * finished, that preference goes back to 0 and queued logs are sent when the device is online.
 */
package br.zaldetro.controlmobile.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.activity.CameraActivity;
import br.zaldetro.controlmobile.activity.camera.Camera2Activity;
import br.zaldetro.controlmobile.activity.CameraVisionActivity;
import br.zaldetro.controlmobile.dao.EventoDAO;
import br.zaldetro.controlmobile.dao.PdvDAO;
import br.zaldetro.controlmobile.dao.TipoTransporteDAO;
import br.zaldetro.controlmobile.dao.VisitaDAO;
import br.zaldetro.controlmobile.dialog.DateTimePickerDialog;
import br.zaldetro.controlmobile.dialog.PdvArquivoDialog;
import br.zaldetro.controlmobile.dialog.ProdutoArquivoDialog;
import br.zaldetro.controlmobile.dialog.SelecionarEventoDialog;
import br.zaldetro.controlmobile.dialog.SelecionarTipoTransporteDialog;
import br.zaldetro.controlmobile.services.EventoService;
import br.zaldetro.controlmobile.services.ProdutoService;
import br.zaldetro.controlmobile.services.UsuarioService;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.EmpresaVO;
import br.zaldetro.controlmobile.vos.EventoLogVO;
import br.zaldetro.controlmobile.vos.EventoVO;
import br.zaldetro.controlmobile.vos.PdvVO;
import br.zaldetro.controlmobile.vos.ProdutoVO;
import br.zaldetro.controlmobile.vos.TipoTransporteVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Screen state lives in the fields below. log is the record being built, eventoSelecionado sets
 * which rows are shown and which fields are required, and tipoSelecionado is the chosen transport
 * type. Listeners, the save task and the lifecycle methods all read and replace these same fields.
 */
public class RegistroEventoFragment extends Fragment {

    /**
     * Shared-preference key holding the local id of a saved log that has been started but not
     * finished; 0 means no event is pending.
     */
    private static final String EVENTO_EM_ANDAMENTO = "CM_EVENTO_EM_ANDAMENTO";
    public static final String TAG = RegistroEventoFragment.class.getName();

    /**
     * Record being built. It is replaced in onCreateView, limparForm, preencheEventoAndamento and
     * after a successful save, so listeners must read this field at the time they run rather than
     * keep a reference to it.
     */
    private EventoLogVO log;
    private EventoVO eventoSelecionado;
    private TipoTransporteVO tipoSelecionado;
    private EventoDAO eventoDAO;
    private TipoTransporteDAO tipoTransporteDAO;
    private Context context;
    private PdvDAO pdvDAO;
    private ProdutoService produtoService;
    private UsuarioService usuarioService;
    /**
     * Display-only format for the date buttons, day first with seconds, for example 05/03/2020
     * 14:30:00.
     */
    private SimpleDateFormat sdfView = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    private TextView txtMsgSemEventoSelecionado;
    private TextView lblObservacao;
    private TextView lblVlrInicio;
    private TextView lblVlrFim;
    private TextView lblDataInicio;
    private TextView lblDataFim;
    private TextView lblSelCliente;
    private TextView lblSelProduto;
    private TextView lblTipoTransporte;
    private Button btnSelecionarEvento;
    private Button btnDataInicial;
    private Button btnDataFinal;
    private Button btnSelecionaCliente;
    private Button btnSelecionaProduto;
    private Button btnTirarFoto;
    private Button btnIniciarFinalizarEvento;
    private Button btnVoltar;
    private Button btnTipoTransporte;
    private CheckBox chkValoresIguais;
    private LinearLayout llDados;
    private LinearLayout llDataInicialEFinal;
    private LinearLayout llFoto;
    private LinearLayout llObservacao;
    private LinearLayout llSelecionarCliente;
    private LinearLayout llSelecionarProduto;
    private LinearLayout llValor;
    private LinearLayout llValorInicial;
    private LinearLayout llValorFinal;
    private LinearLayout llTipoTransporte;
    private EditText txtObservacao;
    private EditText txtValor;
    private EditText txtValorFinal;
    private ImageView fotoPreview;
    /**
     * Set only by onActivityResult; SalvarTask copies the cached photo only when this is true.
     */
    private boolean fotoRegistrada;
    private UsuarioVO usuario;
    private ViewGroup container;
    private Fragment fragmentHome;
    /**
     * View container id used by voltar and by GlobalUtil.voltarHome; it is kept across recreation
     * through onSaveInstanceState.
     */
    private Integer containerId;
    /**
     * Read once in onActivityCreated from a preference keyed by the user's company id; events and
     * transport types flagged as needing a visit are rejected while this is false.
     */
    private boolean temVisita;


    /**
     * Puts the user and container id in the arguments bundle and also sets them, with the home
     * fragment, straight on the fields. The rest of this class reads these values from the fields.
     */
    public static RegistroEventoFragment newInstance(UsuarioVO usuario, Integer containerId, Fragment fragmentHome) {
        RegistroEventoFragment fragment = new RegistroEventoFragment();
        Bundle b = new Bundle();
        b.putSerializable("usuario", usuario);
        b.putInt("containerId", containerId);

        fragment.setArguments(b);
        fragment.setUsuario(usuario);
        fragment.setContainerId(containerId);
        fragment.setFragmentHome(fragmentHome);
        return fragment;
    }

    private void setFragmentHome(Fragment fragmentHome) {
        this.fragmentHome = fragmentHome;
    }

    private void setContainerId(Integer containerId) {
        this.containerId = containerId;
    }

    private void setUsuario(UsuarioVO usuarioVO) {
        this.usuario = usuarioVO;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for DAOs, services and dialogs created later, since several of them run outside the
        // view callbacks.
        context = inflater.getContext();
        this.container = container;
        // Clears whatever the host container was showing before this fragment's layout is added.
        this.container.removeAllViews();
        // A fresh log is created before onActivityCreated, because bindActions reads its start and
        // end dates when it builds the date listeners.
        log = new EventoLogVO();
        log.setDataHoraEvento(new Date());

        // When the user is missing or has no id, such as after recreation, the logged-in user
        // stored by GlobalUtil is used instead.
        if (usuario == null || usuario.getIdUsuario() == null) {
            usuario = GlobalUtil.getUsuarioLogado(inflater.getContext());
        }

        pdvDAO = new PdvDAO(context);
        produtoService = new ProdutoService(context);
        usuarioService = new UsuarioService(context);
        tipoTransporteDAO = new TipoTransporteDAO(context);
        View v = inflater.inflate(R.layout.fragment_resgistar_evento, container, false);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // bindViews must run before bindActions, because the listeners are attached to the views
        // it looks up; bindViews also hides every form row to begin with.
        eventoDAO = new EventoDAO(context);
        bindViews();
        bindActions();

        // A stored id greater than 0 means an earlier save started an event that was never
        // finished; a null or 0 value leaves the empty form in place.
        Integer idEventoLogAndamento = GlobalUtil.getSharedInt(context, ControlMobileApplication.PREFERENCES_NAME,
                EVENTO_EM_ANDAMENTO, 0);
        temVisita = GlobalUtil.getSharedBoolean(getActivity(), ControlMobileApplication.PREFERENCES_NAME, "CM_VISITA_ATIVA" + usuario.getEmpresa().getIdEmpresa(),
                false);
        if (idEventoLogAndamento != null && idEventoLogAndamento > 0) {
            // The saved log and its event are reloaded. montaFormEvento shows the rows for that
            // event, and preencheEventoAndamento then fills them and locks the start-side fields,
            // so only the finishing fields stay editable.
            this.log = eventoDAO.buscaLogEventoPorId(idEventoLogAndamento);
            this.eventoSelecionado = eventoDAO.buscaPorId(this.log.getIdEvento());
            this.montaFormEvento(this.eventoSelecionado);
            preencheEventoAndamento(this.log);

        }

    }

    /**
     * Wires each button to its listener class. The date listeners receive the log's dates as they
     * are at this moment, and those dates seed the pickers every time they open.
     */
    private void bindActions() {
        btnSelecionarEvento.setOnClickListener(new SelecionarEventoClickListener());
        btnDataInicial.setOnClickListener(new SelecionarDataInicioClickListener(log.getDataInicio()));
        btnDataFinal.setOnClickListener(new SelecionarDataSaidaClickListener(log.getDataFim()));
        btnSelecionaCliente.setOnClickListener(new SelecionarClienteClickListener());
        btnSelecionaProduto.setOnClickListener(new SelecionaProdutoClickListener());
        btnTirarFoto.setOnClickListener(new RegistrarFotoClickListener());
        btnIniciarFinalizarEvento.setOnClickListener(new SalvarClickListener());
        btnVoltar.setOnClickListener(new VoltarClickListener());
        btnTipoTransporte.setOnClickListener(new SelecionarTipoClickListener());

        // Checking the box hides the final-value row and marks the log as having equal values; at
        // save time SalvarClickListener then copies the start value into the end value as well.
        chkValoresIguais.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    llValorFinal.setVisibility(View.GONE);
                    log.setValoresIguais(true);
                } else {
                    llValorFinal.setVisibility(View.VISIBLE);
                    log.setValoresIguais(false);
                }
            }
        });

    }

    /**
     * Looks up every widget in the inflated layout, so it needs getView(), which is only available
     * after onCreateView has returned.
     */
    private void bindViews() {
        txtMsgSemEventoSelecionado = (TextView) getView().findViewById(R.id.registrar_evento_txt_msg_inicial);
        btnSelecionarEvento = (Button) getView().findViewById(R.id.registrar_evento_btn_sel_evento);
        btnSelecionaCliente = (Button) getView().findViewById(R.id.registrar_evento_btn_selecionar_cliente);
        btnSelecionaProduto = (Button) getView().findViewById(R.id.registrar_evento_btn_selecionar_produto);
        btnDataInicial = (Button) getView().findViewById(R.id.registrar_evento_btn_data_inicio);
        btnDataFinal = (Button) getView().findViewById(R.id.registrar_evento_btn_data_fim);
        btnIniciarFinalizarEvento = (Button) getView().findViewById(R.id.registrar_evento_btn_iniciar_finalizar);
        btnVoltar = (Button) getView().findViewById(R.id.registrar_evento_btn_voltar);
        btnTirarFoto = (Button) getView().findViewById(R.id.registrar_evento_btn_foto);
        btnTipoTransporte = (Button) getView().findViewById(R.id.registrar_evento_btn_selecionar_tipo_transporte);
        llDados = (LinearLayout) getView().findViewById(R.id.registrar_evento_ll_dados);
        llSelecionarProduto = (LinearLayout) getView().findViewById(R.id.registrar_evento__ll_selecionar_produto);
        llSelecionarCliente = (LinearLayout) getView().findViewById(R.id.registrar_evento_ll_selecionar_cliente);
        llValor = (LinearLayout) getView().findViewById(R.id.registrar_evento_ll_valores);
        llValorInicial = (LinearLayout) getView().findViewById(R.id.registrar_evento_ll_valor_inicial);
        llValorFinal = (LinearLayout) getView().findViewById(R.id.registrar_evento_ll_valor_final);
        llObservacao = (LinearLayout) getView().findViewById(R.id.registrar_evento_ll_observacao);
        llFoto = (LinearLayout) getView().findViewById(R.id.registrar_evento_ll_foto);
        llDataInicialEFinal = (LinearLayout) getView().findViewById(R.id.registrar_evento_ll_datas);
        llTipoTransporte = (LinearLayout) getView().findViewById(R.id.registrar_evento_ll_tipo_transporte);
        txtObservacao = (EditText) getView().findViewById(R.id.registrar_evento_txt_observacao);
        txtValor = (EditText) getView().findViewById(R.id.registrar_evento_txt_valor);
        txtValorFinal = (EditText) getView().findViewById(R.id.registrar_evento_txt_valor_final);
        chkValoresIguais = (CheckBox) getView().findViewById(R.id.registrar_evento_chk_valor_igual);
        lblObservacao = (TextView) getView().findViewById(R.id.registrar_evento_lbl_observacao);
        lblVlrInicio = (TextView) getView().findViewById(R.id.registrar_evento_lbl_vlr_inicio);
        lblVlrFim = (TextView) getView().findViewById(R.id.registrar_evento_lbl_vlr_fim);
        lblDataInicio = (TextView) getView().findViewById(R.id.registrar_evento_lbl_dt_inicio);
        lblDataFim = (TextView) getView().findViewById(R.id.registrar_evento_lbl_dt_fim);
        lblSelCliente = (TextView) getView().findViewById(R.id.registrar_evento_lbl_sel_cliente);
        lblSelProduto = (TextView) getView().findViewById(R.id.registrar_evento_lbl_sel_produto);
        lblTipoTransporte = (TextView) getView().findViewById(R.id.registrar_evento_lbl_tipo_transporte);
        fotoPreview = (ImageView) getView().findViewById(R.id.registrar_evento_img_foto);
        // Begins in the no-event state, with every optional row hidden until an event is chosen.
        ocultaFormEvento();
    }

    /**
     * Replaces this fragment with the home fragment in the same container and adds the change to
     * the back stack.
     */
    public void voltar() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        ft.replace(containerId, fragmentHome, null).commit();
    }

    /**
     * Shows only the rows the event enables. Each Boolean flag is checked for null before it is
     * unboxed, and a required flag adds a red asterisk to the label. Events without a start/end
     * phase get both dates set to now, so date checks pass and the first save finishes them.
     */
    private void montaFormEvento(EventoVO eventoVO) {
        // Hiding everything first clears rows left visible by a previously selected event before
        // the current event's rows are shown.
        ocultaFormEvento();
        txtMsgSemEventoSelecionado.setVisibility(View.GONE);
        llDados.setVisibility(View.VISIBLE);

        if (eventoVO.getFoto() != null && eventoVO.getFoto()) {
            llFoto.setVisibility(View.VISIBLE);
        }

        if (eventoVO.getObservacao() != null && eventoVO.getObservacao()) {
            llObservacao.setVisibility(View.VISIBLE);
            if (eventoVO.getObservacaoObrigatoria()) {
                lblObservacao.setText(Html.fromHtml("<font color='red'>*</font>" + getText(R.string.eventos_observacao)));
            } else {
                lblObservacao.setText(R.string.eventos_observacao);
            }
        }

        if (eventoVO.getTipoTransporte() != null && eventoVO.getTipoTransporte()) {
            llTipoTransporte.setVisibility(View.VISIBLE);
            if (eventoVO.getTipoTransporteObrigatorio()) {
                String nomeBotao = "<font color='red'>*</font>" + getText(R.string.eventos_sel_transporte);
                lblTipoTransporte.setText(Html.fromHtml(nomeBotao));
            } else {
                lblTipoTransporte.setText(R.string.eventos_sel_transporte);
            }
        }

        if (eventoVO.getProduto() != null && eventoVO.getProduto()) {
            llSelecionarProduto.setVisibility(View.VISIBLE);
            if (eventoVO.getProdutoObrigatorio()) {
                lblSelProduto.setText(Html.fromHtml("<font color='red'>*</font>" + getText(R.string.eventos_sel_produto)));
            } else {
                lblSelProduto.setText(R.string.eventos_sel_produto);
            }
        }

        if (eventoVO.getPdv() != null && eventoVO.getPdv()) {
            llSelecionarCliente.setVisibility(View.VISIBLE);
            if (eventoVO.getPdvObrigatorio()) {
                lblSelCliente.setText(Html.fromHtml("<font color='red'>*</font>" + getText(R.string.eventos_sel_cliente)));
            } else {
                lblSelCliente.setText(R.string.eventos_sel_cliente);
            }
        }

        // With a start/end phase, the first save only starts the event: the end-date label and the
        // final-value field stay disabled until preencheEventoAndamento enables them on resume.
        if (eventoVO.getInicioFim() != null && eventoVO.getInicioFim()) {
            btnIniciarFinalizarEvento.setText(R.string.eventos_btn_iniciar);
            llDataInicialEFinal.setVisibility(View.VISIBLE);
            if (eventoVO.getInicioFimObrigatorio()) {
                lblDataInicio.setText(Html.fromHtml("<font color='red'>*</font>" + getText(R.string.eventos_dt_inicio)));
                lblDataFim.setText(Html.fromHtml("<font color='red'>*</font>" + getText(R.string.eventos_dt_fim)));
            }
            lblDataFim.setEnabled(false);
            txtValorFinal.setEnabled(false);
        } else {
            // Without a start/end phase, both dates are set now, so log.getDataFim() is not null
            // and SalvarTask marks the log finished on the first save.
            log.setDataInicio(new Date());
            log.setDataFim(new Date());
        }

        if (eventoVO.getValor() != null && eventoVO.getValor()) {
            llValor.setVisibility(View.VISIBLE);

            // The equal-values box and the final-value row only make sense when the event has
            // separate start and finish values.
            if (eventoVO.getInicioFim()) {
                chkValoresIguais.setVisibility(View.VISIBLE);
                llValorFinal.setVisibility(View.VISIBLE);
            } else {
                chkValoresIguais.setVisibility(View.GONE);
                llValorFinal.setVisibility(View.GONE);
            }

            if (eventoVO.getValorObrigatorio()) {
                lblVlrInicio.setText(Html.fromHtml("<font color='red'>*</font>" + getText(R.string.eventos_vlr_inicio)));
                lblVlrFim.setText(Html.fromHtml("<font color='red'>*</font>" + getText(R.string.eventos_vlr_fim)));
            } else {
                lblVlrInicio.setText(R.string.eventos_vlr_inicio);
                lblVlrFim.setText(R.string.eventos_vlr_fim);
            }

            // Tipo TXT
            if (eventoVO.getTipoEvento().equals("TXT")) {
                txtValor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                txtValorFinal.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            } else {
                // NUMF allows decimals and NUMI only whole numbers; any other type leaves both
                // fields with the input type from the layout.
                if (eventoVO.getTipoEvento().equals("NUMF")) {
                    txtValor.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    txtValorFinal.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                } else if (eventoVO.getTipoEvento().equals("NUMI")) {
                    txtValor.setInputType(InputType.TYPE_CLASS_NUMBER);
                    txtValorFinal.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }
        }

        // The photo row itself is shown only when the event's photo flag is set; this only changes
        // the button label to mark the photo as required.
        if (eventoVO.getFotoObrigatoria() != null && eventoVO.getFotoObrigatoria()) {
            btnTirarFoto.setText(Html.fromHtml(getText(R.string.btn_registrar_foto) + " <font color='red'>(Obrigatória)</font>"));
        } else {
            btnTirarFoto.setText(R.string.btn_registrar_foto);
        }

    }

    /**
     * Back to the no-event state: the hint message is shown, the event button reads as nothing
     * selected, and every optional row is hidden. The field values are kept; limparForm clears
     * them.
     */
    private void ocultaFormEvento() {
        txtMsgSemEventoSelecionado.setVisibility(View.VISIBLE);
        btnSelecionarEvento.setText(getText(R.string.evento_nenhum_selecionado));
        llDados.setVisibility(View.GONE);
        llDataInicialEFinal.setVisibility(View.GONE);
        llFoto.setVisibility(View.GONE);
        llObservacao.setVisibility(View.GONE);
        llSelecionarCliente.setVisibility(View.GONE);
        llSelecionarProduto.setVisibility(View.GONE);
        llValor.setVisibility(View.GONE);
        llTipoTransporte.setVisibility(View.GONE);
        chkValoresIguais.setVisibility(View.GONE);
    }

    /**
     * Clears entered values, resets dates and selections to their defaults, re-enables the
     * start-side controls and starts a new log. The event selection and row visibility are left to
     * the caller.
     */
    public void limparForm() {
        btnSelecionarEvento.setEnabled(true);
        txtObservacao.setText("");
        txtValor.setText("");
        txtValorFinal.setText("");
        txtValorFinal.setEnabled(false);
        btnDataInicial.setText(R.string.eventos_sel_data);
        btnDataFinal.setText(R.string.eventos_sel_data);
        btnDataFinal.setEnabled(false);
        btnDataInicial.setEnabled(true);
        btnSelecionaProduto.setText(R.string.eventos_sel_produto);
        btnSelecionaCliente.setText(R.string.eventos_sel_cliente);
        btnTipoTransporte.setText(R.string.eventos_sel_transporte);
        chkValoresIguais.setChecked(false);
        chkValoresIguais.setEnabled(true);
        llValorFinal.setVisibility(View.VISIBLE);
        llFoto.setVisibility(View.GONE);
        fotoPreview.setImageBitmap(null);
        // Replacing the log drops any ids, dates, photo names and local id from the previous
        // record, so the next save is treated as a start.
        log = new EventoLogVO();
        log.setDataHoraEvento(new Date());
        Log.i(TAG, "FORMULARIO RESETADO!");
    }

    /**
     * Loads a started log for finishing. It shows the stored observation, values, start date and
     * names for the client, product and transport type, then locks the event, start date, start
     * value and equal-values box and enables the end date, final value and save button.
     * eventoSelecionado must already be set, because its name is shown on the event button.
     */
    public void preencheEventoAndamento(EventoLogVO eventoAndamento) {
        this.log = eventoAndamento;
        txtObservacao.setText(log.getObservacao());
        txtValor.setText(log.getValorInicio());
        txtValorFinal.setText(log.getValorFim());


        // The start date was set when the event began, so it is shown formatted and can no longer
        // be changed.
        btnDataInicial.setText(sdfView.format(log.getDataInicio()));
        lblDataInicio.setEnabled(false);
        btnDataInicial.setEnabled(false);

        btnDataFinal.setText(R.string.eventos_dt_fim);
        txtValorFinal.setEnabled(true);

        btnSelecionarEvento.setText(eventoSelecionado.getNome());
        btnSelecionarEvento.setEnabled(false);

        btnIniciarFinalizarEvento.setText(R.string.eventos_btn_finalizar);

        // Only ids above 0 are looked up; if the lookup returns no rows, the button keeps its
        // default label.
        if (log.getIdPdv() != null && log.getIdPdv() > 0) {
            List<PdvVO> clientes = pdvDAO.pesquisaArquivo(usuario, log.getIdPdv().toString(), PdvDAO.TipoPesquisa.ID_PDV);
            if (clientes != null && clientes.size() > 0) {
                btnSelecionaCliente.setText(clientes.get(0).getRazaoSocial());
            }
        }

        if (log.getIdProduto() != null && log.getIdProduto() > 0) {
            List<ProdutoVO> produtos = produtoService.localizarProduto(usuario, log.getIdProduto().toString(), ProdutoService.TipoPesquisa.ID_PRODUTO);
            if (produtos != null && produtos.size() > 0) {
                btnSelecionaProduto.setText(produtos.get(0).getNome());
            }
        }

        // A stored transport type is locked; a ticket type forces the equal-values box on, and any
        // other type forces it off.
        if(log.getIdTipoTransporte() != null && log.getIdTipoTransporte() > 0){
            TipoTransporteVO tipoSelecionado = tipoTransporteDAO.buscaPorId(log.getIdTipoTransporte());
            if(tipoSelecionado != null){
                this.tipoSelecionado = tipoSelecionado;
                btnTipoTransporte.setText(tipoSelecionado.getNome());
                btnTipoTransporte.setEnabled(false);
                if(tipoSelecionado.getTicket()) {
                    chkValoresIguais.setEnabled(false);
                    chkValoresIguais.setChecked(true);
                }else{
                    chkValoresIguais.setEnabled(false);
                    chkValoresIguais.setChecked(false);
                }
            }
        }

        // After a resume the box is always disabled, whatever the transport branch above did.
        chkValoresIguais.setEnabled(false);

        lblVlrInicio.setEnabled(false);
        txtValor.setEnabled(false);

        // A log saved with equal values hides the final-value row again, so only the single value
        // is shown.
        if (log.isValoresIguais()) {
            chkValoresIguais.setChecked(true);
            llValorFinal.setVisibility(View.GONE);
        }
        btnDataFinal.setEnabled(true);
        lblDataFim.setEnabled(true);
        btnIniciarFinalizarEvento.setEnabled(true);
    }

    /**
     * Any result code other than the two photo codes counts as no photo: the preview is cleared
     * and the flag is reset. The photo button is re-enabled in both cases after
     * RegistrarFotoClickListener disabled it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 22 e 816: foto tirada pelas telas de câmera
        if (resultCode == CameraActivity.CAMERA || resultCode == Camera2Activity.RESULT_FOTO) {
            // The rotation angle is stored on the host activity's intent, where SalvarTask reads
            // it back when it saves the photo; it defaults to 0 when the result has no angle.
            if (data != null && data.getExtras().containsKey("anguloRotacao")) {
                getActivity().getIntent().putExtra("anguloRotacao", data.getIntExtra("anguloRotacao", 0));
            } else {
                getActivity().getIntent().putExtra("anguloRotacao", 0);
            }
            // The camera screens leave the picture in this cache file; it is decoded here only for
            // the preview, and SalvarTask copies the same file later.
            File f = new File(getActivity().getCacheDir(), "foto.tmp");
            fotoPreview.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
            llFoto.setVisibility(View.VISIBLE);
            fotoPreview.setVisibility(View.VISIBLE);
            fotoRegistrada = true;
        } else {
            fotoRegistrada = false;
            fotoPreview.setImageBitmap(null);
            fotoPreview.setVisibility(View.GONE);
        }
        btnTirarFoto.setEnabled(true);
    }


    /**
     * Fills the log's coordinates and never throws: GPS turned off, no location permission or any
     * error all store 0.0 for both.
     */
    private void gravaLocalizacao(EventoLogVO log) {
        if (GlobalUtil.getGpsHabilitado(context)) {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);

            if (locationManager != null) {
                try {
                    // sem nenhuma permissão de localização grava 0,0
                    boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED;
                    boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED;
                    // Each boolean is true when its permission is missing, so 0,0 is stored only
                    // when both are missing.
                    if (fine && coarse) {
                        log.setLatitude(0.0);
                        log.setLongitude(0.0);
                    } else {
                        // Only the GPS provider's last known fix is read. A null fix throws inside
                        // the try and also ends at 0,0.
                        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        log.setLatitude(location.getLatitude());
                        log.setLongitude(location.getLongitude());
                    }

                } catch (Exception e) {
                    // A missing fix, a security error or any other failure leaves the log at 0,0
                    // rather than stopping the save.
                    log.setLatitude(0.0);
                    log.setLongitude(0.0);
                }
            }
        } else {
            log.setLatitude(0.0);
            log.setLongitude(0.0);
        }
    }


    /**
     * When saved state holds the user, the user and container id are restored from it, replacing
     * the values newInstance set.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("usuario")) {
            usuario = (UsuarioVO) savedInstanceState.getSerializable("usuario");
            containerId = savedInstanceState.getInt("containerId");
        }
    }

    /**
     * Pairs with onViewStateRestored, which reads back the same two keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("usuario", usuario);
        outState.putInt("containerId", containerId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows the transport-type picker, or an alert when the company has no types stored. The
     * transport row is shown only by montaFormEvento for an event that uses transport, so an event
     * is selected when this runs.
     */
    private class SelecionarTipoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            EmpresaVO e = new EmpresaVO();
            e.setIdEmpresa(usuario.getIdEmpresa());
            List<TipoTransporteVO> consultarTipoTransporte = tipoTransporteDAO.consultarTipoTransporte(e);

            // The list is loaded only to check that it is not empty; the dialog loads its own data
            // from the user.
            if (consultarTipoTransporte == null || consultarTipoTransporte.size() == 0) {
                GlobalUtil.alerta(context, getActivity(), false, "Nenhum tipo de transporte disponível para selecionar!");
                return;
            }
            final SelecionarTipoTransporteDialog dialogTipos = new SelecionarTipoTransporteDialog(getActivity(), usuario);
            dialogTipos.setCancelable(false);
            dialogTipos.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                    tipoSelecionado = dialogTipos.getTipoSelecionado();


                    // As with event selection, a choice that needs an open visit is cleared when
                    // none is active.
                    if (tipoSelecionado != null && eventoSelecionado.getEmVisita() && !temVisita) {
                        tipoSelecionado = null;
                        GlobalUtil.alerta(context, getActivity(), false, "Você não tem nenhuma visita em aberto!");
                    }

                    if (tipoSelecionado != null) {
                        // A ticket transport type forces equal values, so the final-value row is
                        // hidden by the box's listener; in both cases the user can no longer
                        // toggle the box.
                        if(tipoSelecionado.getTicket()){
                            chkValoresIguais.setEnabled(false);
                            chkValoresIguais.setChecked(true);
                        }else{
                            chkValoresIguais.setEnabled(false);
                            chkValoresIguais.setChecked(false);
                        }
                        // The id is stored on the log straight away; SalvarClickListener checks
                        // both this id and tipoSelecionado before saving.
                        log.setIdTipoTransporte(tipoSelecionado.getIdTipoTransporte());
                        btnTipoTransporte.setText(tipoSelecionado.getNome());
                        btnIniciarFinalizarEvento.setEnabled(true);
                    } else {
                        // Clearing the type disables saving and hides the whole form, so the user
                        // has to choose the event again.
                        btnIniciarFinalizarEvento.setEnabled(false);
                        ocultaFormEvento();
                    }
                }
            });
            dialogTipos.show();
        }
    }

    private class SelecionaProdutoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            final ProdutoArquivoDialog dialog = new ProdutoArquivoDialog(context, "Selecionar Produto", usuario);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Cancelling the dialog leaves a null product, and the current selection is
                    // kept unchanged.
                    ProdutoVO prodSelecionado = dialog.getProdutoSelecionado();
                    if (prodSelecionado == null) return;
                    log.setIdProduto(prodSelecionado.getIdProduto());
                    btnSelecionaProduto.setText(prodSelecionado.getNome());
                }
            });
            dialog.show();
        }
    }

    /**
     * Picks a client and stores its remote id on the log, so later lookups such as the one in
     * preencheEventoAndamento use that remote id.
     */
    private class SelecionarClienteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            final PdvArquivoDialog dialog = new PdvArquivoDialog(context, "Selecionar Cliente", usuario);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    PdvVO pdvSelecionado = dialog.getPdvSelecionado();
                    if (pdvSelecionado == null) return;
                    log.setIdPdv(pdvSelecionado.getIdPdvRemoto());
                    // When the company's name setting is "R", the corporate name is shown;
                    // otherwise the trade name is shown when it is not empty, with the corporate
                    // name as fallback.
                    if (usuario.getEmpresa().getOrigemNomePdv() != null
                            && usuario.getEmpresa().getOrigemNomePdv().equals("R")) {
                        btnSelecionaCliente.setText(pdvSelecionado.getRazaoSocial());
                    } else {
                        String nomeFantasia = pdvSelecionado.getNomeFantasia();
                        if (nomeFantasia != null && !nomeFantasia.equals("")) {
                            btnSelecionaCliente.setText(nomeFantasia);
                        } else {
                            btnSelecionaCliente.setText(pdvSelecionado.getRazaoSocial());
                        }

                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Offers the company's events in a dialog that cannot be cancelled, and rebuilds the form from
     * the choice when the dialog closes.
     */
    private class SelecionarEventoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            final List<EventoVO> dados = eventoDAO.todosEventos(usuario.getIdEmpresa());
            if (dados == null || dados.size() == 0) {
                GlobalUtil.alerta(context, getActivity(), false,
                        "Nenhum evento disponível para registrar!");
                return;
            }
            final SelecionarEventoDialog dialogEventos = new SelecionarEventoDialog(getActivity(), usuario);
            dialogEventos.setCancelable(false);
            dialogEventos.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // The form is reset before the new choice is read, so the event id is set on a
                    // fresh log and no values from the previous event remain.
                    limparForm();
                    eventoSelecionado = dialogEventos.getEventoSelecionado();

                    // An event that needs an open visit is rejected when the preference read in
                    // onActivityCreated says no visit is active, and the form returns to the empty
                    // state.
                    if (eventoSelecionado != null && eventoSelecionado.getEmVisita() && !temVisita) {
                        eventoSelecionado = null;
                        GlobalUtil.alerta(context, getActivity(), false, "Você não tem nenhuma visita em aberto!");
                    }
                    if (eventoSelecionado != null) {
                        log.setIdEvento(eventoSelecionado.getIdEvento());
                        montaFormEvento(eventoSelecionado);
                        btnSelecionarEvento.setText(eventoSelecionado.getNome());
                        btnIniciarFinalizarEvento.setEnabled(true);
                    } else {
                        btnIniciarFinalizarEvento.setEnabled(false);
                        ocultaFormEvento();
                    }
                }
            });
            dialogEventos.show();
        }
    }

    /**
     * Opens a date-time picker seeded with the date given at construction. The chosen date is
     * shown on the start button and written to the current log when the picker closes.
     */
    private class SelecionarDataInicioClickListener implements View.OnClickListener {
        private final Date dataSelecionada;

        public SelecionarDataInicioClickListener(Date dataSelecionada) {
            this.dataSelecionada = dataSelecionada;
        }

        @Override
        public void onClick(View view) {
            final DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(context, "Data Inicio");
            // The seed comes from bindActions, so it is the log's start date at the time the
            // listeners were bound, not the date picked later.
            dateTimePickerDialog.setDataHoraSelecionada(dataSelecionada);
            dateTimePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // The value is stored even if it is earlier than the end date; the order of
                    // the two dates is checked only in eventoValido when the event is finished.
                    Date dataSelecionada = dateTimePickerDialog.getDataSelecionada();
                    btnDataInicial.setText(sdfView.format(dataSelecionada));
                    log.setDataInicio(dataSelecionada);
                }
            });
            dateTimePickerDialog.show();
        }
    }

    /**
     * Same as the start-date listener but for the end date. Setting an end date is what makes
     * SalvarTask mark a start/end event as finished.
     */
    private class SelecionarDataSaidaClickListener implements View.OnClickListener {
        private final Date dataSelecionada;

        public SelecionarDataSaidaClickListener(Date dataSelecionada) {
            this.dataSelecionada = dataSelecionada;
        }

        @Override
        public void onClick(View view) {
            final DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(context, "Data Fim");
            dateTimePickerDialog.setDataHoraSelecionada(dataSelecionada);
            dateTimePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    Date dataSelecionada = dateTimePickerDialog.getDataSelecionada();
                    btnDataFinal.setText(sdfView.format(dataSelecionada));
                    log.setDataFim(dataSelecionada);
                }
            });
            dateTimePickerDialog.show();
        }
    }

    /**
     * Opens a camera screen for the selected event after checking the camera permission. The
     * result comes back in onActivityResult.
     */
    private class RegistrarFotoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Taps do nothing while no event is chosen.
            if (eventoSelecionado == null) return;
            // testa permissão da camera
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) !=
                            PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat
                        .shouldShowRequestPermissionRationale(getActivity(),
                                Manifest.permission.CAMERA)) {
                    new CameraActivity.ConfirmationDialog()
                            .show(getActivity().getFragmentManager(), RegistroEventoFragment.TAG);

                } else {
                    ActivityCompat
                            .requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA},
                                    1);
                }
                // Without the camera permission, the screen returns home after asking for it, so
                // any unsaved input on this form is dropped.
                GlobalUtil.voltarHome(getFragmentManager(), usuario, containerId);
                return;
            }
            // Disabled until onActivityResult runs, which stops a second tap from starting a
            // second camera screen.
            btnTirarFoto.setEnabled(false);
            // Devices below API 21 use CameraActivity; newer ones use CameraVisionActivity with
            // the user and event passed in the extras.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                startActivityForResult(new Intent(getActivity(),
                        CameraActivity.class), CameraActivity.FOTO);
            } else {
                Bundle b = new Bundle();
                b.putSerializable("usuario", usuario);
                b.putBoolean("evento", true);
                b.putSerializable("eventoSelecionado", eventoSelecionado);
                Intent intent = new Intent(getActivity(),
                        CameraVisionActivity.class);

                intent.putExtras(b);
                startActivityForResult(intent, Camera2Activity.REQUEST_FOTO);

            }
        }
    }

    /**
     * Copies the typed text into the log and checks the transport type before starting the
     * background save. The button stays disabled until the task ends or a check fails.
     */
    private class SalvarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            btnIniciarFinalizarEvento.setEnabled(false);
            log.setObservacao(txtObservacao.getText().toString().toUpperCase());
            // With equal values, both start and end take the start field, so the final-value field
            // is ignored even if it holds text.
            if (chkValoresIguais.isChecked()) {
                log.setValorInicio(txtValor.getText().toString());
                log.setValorFim(txtValor.getText().toString());
            } else {
                log.setValorInicio(txtValor.getText().toString());
                log.setValorFim(txtValorFinal.getText().toString());
            }

            // For events that use transport, saving needs both a chosen type and its id on the
            // log, whether or not the event marks the type as required.
            if (eventoSelecionado.getTipoTransporte() != null && eventoSelecionado.getTipoTransporte()
                    && (tipoSelecionado == null || log.getIdTipoTransporte() == null)) {
                GlobalUtil.alerta(context, getActivity(), false, "É obrigatório selecionar o tipo de transporte!");
                btnIniciarFinalizarEvento.setEnabled(true);
                return;
            }
            // A new task is needed for each save, because an AsyncTask instance can be executed
            // only once.
            new SalvarTask().execute();
        }
    }

    private class VoltarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            voltar();
        }
    }

    /**
     * Saves the current log off the main thread and returns "OK", "VALIDACAO" or "ERRO" to
     * onPostExecute, which decides what the user sees next.
     */
    private class SalvarTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog progressBar;
        private String msgValidacao;
        /**
         * Set in doInBackground and read in onPostExecute to choose between the started and
         * finished paths.
         */
        private boolean eventoFinalizado;
        private List<ProdutoVO> produtos;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = new ProgressDialog(getActivity());
            progressBar.setIndeterminate(true);
            progressBar.setCancelable(false);
            progressBar.setMessage("Registrando evento...");
            progressBar.show();
            msgValidacao = "";
        }

        /**
         * Builds the rest of the record in a fixed order: user and location, photo file, finished
         * flag, validation, visit link, then the database write. Validation runs after the photo
         * step because the photo checks read the file names set there.
         */
        @Override
        protected String doInBackground(Void... a) {

            log.setSincronizado(false);
            // The user id is narrowed with intValue(), so ids outside the int range would wrap.
            log.setIdPromotor(usuario.getIdUsuario().intValue());

            // Reads GPS in this background thread, so the location lookup does not block the
            // screen.
            gravaLocalizacao(log);

            // The cached photo is copied into the app's files directory under a new name. A
            // failure here is only logged, and the save goes on without that photo name, so the
            // photo checks in eventoValido may then fail.
            if (fotoRegistrada) {
                try {
                    SimpleDateFormat sdf =
                            new SimpleDateFormat("yyyyMMdd-HHmmssS");
                    // Example: company 3 and user 17 give a name of the form
                    // 3_17_yyyyMMdd-HHmmssS.jpg, where S is the millisecond count without padding.
                    String arquivo = usuario.getIdEmpresa() + "_" +
                            usuario.getIdUsuario() + "_" +
                            sdf.format(new Date()) + ".jpg";
                    File saida = new File(getActivity().getFilesDir(), arquivo);
                    // An existing file with the same name is deleted first, so it is never
                    // appended to.
                    if (saida.exists()) {
                        saida.delete();
                    }

                    // The cached file is read into a byte array by GlobalUtil and then written to
                    // the new file in one call.
                    byte[] fotoByte = GlobalUtil.
                            pathToImageByteArray(new File(getActivity().getCacheDir(), "foto.tmp").getPath());

                    FileOutputStream fos = new FileOutputStream(saida.getPath());
                    try {
                        fos.write(fotoByte);
                    } finally {
                        fos.close();
                    }
                    // Reads back the angle that onActivityResult stored on the activity's intent.
                    int angulo = getActivity().getIntent().getExtras().getInt("anguloRotacao");
                    // A log with no local id has not been stored yet, so the photo is the starting
                    // one; a stored log gets the finishing photo and angle.
                    if (log.getIdLocal() == null || log.getIdLocal() == 0) {
                        log.setFotoInicio(arquivo);
                        log.setAnguloFotoInicio(angulo);
                    } else {
                        log.setAnguloFotoFim(angulo);
                        log.setFotoFim(arquivo);
                    }
                } catch (Exception ex) {
                    Log.e(getTag(), String.valueOf(ex.getMessage()));
                    ex.printStackTrace();
                }
            }

            // Example: a start/end event saved first with no end date gives finished false, so it
            // is kept as pending. Saved again after an end date is picked, it gives true. Events
            // without a start/end phase are always finished.
            if (eventoSelecionado.getInicioFim()) {
                if (log.getDataFim() == null) {
                    eventoFinalizado = false;
                    log.setFinalizado(false);
                } else {
                    eventoFinalizado = true;
                    log.setFinalizado(true);
                }
            } else {
                eventoFinalizado = true;
                log.setFinalizado(true);
            }

            // eventoValido writes its messages into msgValidacao, which onPostExecute shows.
            if (!eventoValido()) {
                return "VALIDACAO";
            }

            // When a visit is active and the log has no visit yet, it is linked to the user's
            // current visit through its remote id.
            if (temVisita && log.getIdVisita() == null) {
                VisitaVO v = new VisitaDAO(context, usuario).visitaAcontecendo(usuario.getIdUsuario());
                log.setIdVisita(v.getIdVisitaRemoto());
            }

            // The DAO result must be above 0 to count as stored; the result is narrowed to int
            // before the check.
            Integer id = new Integer(eventoDAO.cadatrarLog(log).intValue());
            if (id > 0) {
                // Every successful save records the id as pending, including finished ones;
                // onPostExecute then sets it back to 0 for finished logs, so only a started event
                // stays pending.
                GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, EVENTO_EM_ANDAMENTO, id);

                return "OK";
            } else {
                return "ERRO";
            }
        }

        /**
         * Runs on the main thread after the save; progressBar is dismissed first, whatever the
         * result.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.dismiss();
            boolean sucesso = true;
            if (s.equals("OK")) {
                // Navigation home comes first, and then the fragment's own state and form are
                // reset, so nothing from this record is carried into a later use of the form.
                voltar();
                eventoSelecionado = new EventoVO();
                ocultaFormEvento();
                log = new EventoLogVO();
                limparForm();
                // Only a finished log clears the pending id and triggers sending; a started one
                // only shows a confirmation.
                if(eventoFinalizado) {
                    GlobalUtil.alerta(context, getActivity(), true, "Evento registrado com sucesso!");

                    GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, EVENTO_EM_ANDAMENTO, 0);

                    // Sending is attempted only when GlobalUtil reports a connection; otherwise
                    // the finished log is left for a later send.
                    if (GlobalUtil.estaConectado(getContext())) {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... voids) {
                                // For companies with device lock enabled, the key returned by the
                                // server for this user is compared with the local hash. A non-null
                                // key that differs sends the user home and skips the upload.
                                if (usuario.getEmpresa().isComBloqueioImei()) {
                                    String chaveServidor = usuarioService.buscaChaveUnicaServidor(usuario.getIdUsuario());
                                    String chaveLiberacaoLocal = GlobalUtil.hashLiberacao(usuario, getActivity());
                                    if (chaveServidor != null && !chaveServidor.equals(chaveLiberacaoLocal)) {
                                        GlobalUtil.voltarHome(getFragmentManager(), usuario, containerId);
                                        return null;
                                    }
                                }
                                // Sends the queued logs; a package lookup error is printed and not
                                // shown to the user.
                                EventoService eventoService = new EventoService(context, usuario);
                                try {
                                    eventoService.enviarLogFila();
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }
                        }.execute();
                        Log.i(TAG, "EVENTO REGISTRADO COM SUCESSO");
                    }
                }else{
                        // A started start/end event is now pending and will be reloaded by
                        // onActivityCreated the next time the screen opens.
                        GlobalUtil.alerta(context, getActivity(), null, "Evento inicado com sucesso!");
                }


            } else if (s.equals("VALIDACAO")) {
                // The button is re-enabled so the user can fix the fields listed in msgValidacao
                // and save again.
                sucesso = false;
                btnIniciarFinalizarEvento.setEnabled(true);
                GlobalUtil.alerta(context, getActivity(), sucesso, msgValidacao.trim(), 1);
            } else if (s.equals("ERRO")) {
                sucesso = false;
                btnIniciarFinalizarEvento.setEnabled(true);
                GlobalUtil.alerta(context, getActivity(), sucesso, "Não foi possivel registrar o evento, verifique os dados informados!");
            }
        }

        /**
         * Collects one line per failed rule into msgValidacao and returns true only when no line
         * was added. Example: a required but empty observation plus a required product that was
         * not selected gives two lines and returns false. End date, final value and final photo
         * are checked only when the log already has a local id above 0, which means it is being
         * finished.
         */
        private boolean eventoValido() {
            msgValidacao = "";
            // The observation is checked in the text field itself; its upper-cased copy on the log
            // is not what is tested.
            if (eventoSelecionado.getObservacaoObrigatoria() && txtObservacao.getText().toString().equals("")) {
                msgValidacao += "- Observação não informada\n";
            }

            if (eventoSelecionado.getProdutoObrigatorio() && log.getIdProduto() == null) {
                msgValidacao += "- Produto não selecioando\n";
            }

            if (eventoSelecionado.getPdvObrigatorio() && log.getIdPdv() == null) {
                msgValidacao += "- Cliente não selecioando\n";
            }

            // A start date is missing when it is null or its time is 0 or less.
            if (eventoSelecionado.getInicioFimObrigatorio() && (log.getDataInicio() == null || log.getDataInicio().getTime() <= 0l)) {
                msgValidacao += "- Data Início deve ser informada\n";
            }
            // Example: start 10:00 and end 09:00 on the same day fails because the end is earlier;
            // equal times pass.
            if (eventoSelecionado.getInicioFimObrigatorio() && log.getIdLocal() != null && log.getIdLocal() > 0) {
                if (log.getDataFim() != null && log.getDataFim().getTime() > 0l) {
                    if (log.getDataFim().getTime() < log.getDataInicio().getTime()) {
                        msgValidacao += "- Data Final deve superior a data inicial\n";
                    }
                } else {
                    msgValidacao += "- Data Final deve ser informada\n";
                }

            }
            // A value counts as missing when it is null or an empty string; spaces count as a
            // value.
            if (eventoSelecionado.getValorObrigatorio() && (log.getValorInicio() == null || log.getValorInicio().equals(""))) {
                msgValidacao += "- Valor Início deve ser informado\n";
            }

            // The final value is required only when finishing, and it is filled from the start
            // value when the equal-values box is checked.
            if (eventoSelecionado.getValorObrigatorio() && log.getIdLocal() != null && log.getIdLocal() > 0 && (log.getValorFim() == null || log.getValorFim().equals(""))) {
                msgValidacao += "- Valor Final deve ser informado\n";
            }
            // The starting photo is required only while the log has no local id.
            if (eventoSelecionado.getFotoObrigatoria() && log.getIdLocal() == null && log.getFotoInicio() == null) {
                msgValidacao += "- Você deve tirar a foto para iniciar o evento.\n";
            }

            if (eventoSelecionado.getFotoObrigatoria() && log.getIdLocal() != null && log.getIdLocal() > 0 && log.getFotoFim() == null) {
                msgValidacao += "- Você deve tirar a foto final para finalizar o evento.";
            }
            // An empty string means no rule failed.
            return msgValidacao.equals("");
        }
    }
}
