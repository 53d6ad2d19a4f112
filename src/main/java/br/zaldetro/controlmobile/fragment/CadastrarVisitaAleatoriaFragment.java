/*
 * Provides a form for scheduling a visit to a point of sale (PDV), either picked from a list or
 * typed in by hand. newInstance stores the user and container id, and onCreate and onCreateView
 * fill them back in if they are missing; onActivityCreated then builds the DAO and services and
 * calls bindView before bindAction, so the views exist before listeners are attached. The city and
 * PDV dialogs write into the shared fields cidade, pdvSelecionado and idPdvRemotoSelecionado,
 * which LimparClick resets and the save task reads. Saving runs camposOK and then an AsyncTask
 * that copies the form on the UI thread and stores the city and visit in the background.
 * Afterwards it records the address, sends the visit and refreshes the home-screen preference
 * values before returning home.
 */
package br.zaldetro.controlmobile.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.dao.CidadeDAO;
import br.zaldetro.controlmobile.dao.EmpresaDAO;
import br.zaldetro.controlmobile.dao.MensagemDAO;
import br.zaldetro.controlmobile.dao.VisitaDAO;
import br.zaldetro.controlmobile.dialog.CidadeArquivoDialog;
import br.zaldetro.controlmobile.dialog.DateTimePickerDialog;
import br.zaldetro.controlmobile.dialog.PdvArquivoDialog;
import br.zaldetro.controlmobile.services.UsuarioService;
import br.zaldetro.controlmobile.services.VisitaService;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.CidadeVO;
import br.zaldetro.controlmobile.vos.EmpresaVO;
import br.zaldetro.controlmobile.vos.PdvVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CadastrarVisitaAleatoriaFragment extends Fragment {

    /**
     * Log tag used by the save task when sending the visit fails.
     */
    public static String TAG = CadastrarVisitaAleatoriaFragment.class.getName();

    private EditText razaoSocial;
    private EditText cpfCnpj;
    private EditText logradouro;
    private EditText numero;
    private EditText bairro;
    private EditText cep;
    private EditText observacao;
    private TextView dataAgendamento;
    private TextView cidadeSelecionada;
    private ImageButton btnPesquisarCidade;
    private ImageButton btnPesquisarPdv;
    private Button btnCadastrar;
    private Button btnLimpar;
    private CidadeVO cidade;
    private UsuarioVO usuario;
    private VisitaDAO visitaDAO;
    private VisitaService visitaService;
    private UsuarioService usuarioService;
    /**
     * Used by criaPreferenciasHome to turn the today/overdue summary array into the JSON string
     * kept in preferences.
     */
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
    private Context context;
    private PdvVO pdvSelecionado;
    /**
     * Set when a PDV is picked and cleared by LimparClick; the save task reads the ids from
     * pdvSelecionado instead.
     */
    private Integer idPdvRemotoSelecionado;
    /**
     * Both formats the picker's result into dataAgendamento and parses that text back in
     * onPreExecute, so the field text must follow this pattern or the parse falls back to the
     * current time.
     */
    private SimpleDateFormat sdfView = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    /**
     * Passed to GlobalUtil.voltarHome whenever the screen returns to the home screen.
     */
    private Integer containerId;
    /**
     * Written only by the date-set listener built in bindAction and read by updateLabel.
     */
    private final Calendar cal = Calendar.getInstance();


    /**
     * The user and container id go into fields, and the container id also into the arguments
     * Bundle; onCreateView restores the user when it is missing.
     */
    public static CadastrarVisitaAleatoriaFragment newInstance(UsuarioVO usuarioLogado, Integer containerId) {
        CadastrarVisitaAleatoriaFragment cadastrarVisitaFragment = new CadastrarVisitaAleatoriaFragment();
        Bundle args = new Bundle();
        args.putSerializable("containerId", containerId);
        cadastrarVisitaFragment.setArguments(args);
        cadastrarVisitaFragment.setUsuarioLogado(usuarioLogado);
        cadastrarVisitaFragment.setContainerId(containerId);
        return cadastrarVisitaFragment;
    }

    private void setContainerId(Integer containerId) {
        this.containerId = containerId;
    }

    private void setUsuarioLogado(UsuarioVO usuario) {
        this.usuario = usuario;
    }


    /**
     * Fields set by newInstance are not kept when Android recreates the fragment through its
     * no-argument constructor, but the arguments Bundle is, so containerId is restored from it
     * here; the user is not in the Bundle and is handled in onCreateView.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (containerId == null && getArguments() != null) {
            containerId = (Integer) getArguments().getSerializable("containerId");
        }
    }


    /**
     * The activity stored in context here is what every later DAO, service and dialog receives. A
     * user that is null or has no id is replaced by the logged-in user from GlobalUtil.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        if (usuario == null || usuario.getIdUsuario() == null) {
            usuario = GlobalUtil.getUsuarioLogado(inflater.getContext());
        }
        return inflater.inflate(R.layout.fragment_cadastrar_visita, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The DAO must exist before bindView runs, because bindView calls visitaDAO.getUsuario().
        visitaDAO = new VisitaDAO(context, usuario);
        visitaService = new VisitaService(context);
        usuarioService = new UsuarioService(context);
        // bindAction attaches listeners to the views that bindView looks up, so this order is
        // required.
        bindView();
        bindAction();
    }

    /**
     * Looks up every widget from the inflated layout and, for a user tied to a company, loads that
     * company to decide how the CPF/CNPJ label reads.
     */
    private void bindView() {
        dataAgendamento = (TextView) getView().findViewById(R.id.cadastrar_visita_edt_data_agendamento);
        razaoSocial = (EditText) getView().findViewById(R.id.cadastrar_visita_edt_nome);
        cpfCnpj = (EditText) getView().findViewById(R.id.cadastrar_visita_edt_cpf_cnpj);
        logradouro = (EditText) getView().findViewById(R.id.cadastrar_visita_edt_endereco);
        numero = (EditText) getView().findViewById(R.id.cadastrar_visita_edt_numero);
        bairro = (EditText) getView().findViewById(R.id.cadastrar_visita_edt_bairro);
        cep = (EditText) getView().findViewById(R.id.cadastrar_visita_edt_cep);
        observacao = (EditText) getView().findViewById(R.id.cadastrar_visita_edt_observacao);
        cidadeSelecionada = (TextView) getView().findViewById(R.id.cadastrar_visita_txt_cidade_selecionada);
        btnCadastrar = (Button) getView().findViewById(R.id.cadastrar_visita_btn_confirmar);
        btnLimpar = (Button) getView().findViewById(R.id.cadastrar_visita_btn_limpar);
        btnPesquisarCidade = (ImageButton) getView().findViewById(R.id.cadastrar_visita_btn_pesquisar_cidade_aleatoria);
        btnPesquisarPdv = (ImageButton) getView().findViewById(R.id.cadastrar_visita_btn_pesquisar_pdv_aleatoria);
        visitaDAO.getUsuario();
        if (usuario.getIdEmpresa() != null) {
            EmpresaDAO empresaDAO = new EmpresaDAO(context);
            EmpresaVO empresa = empresaDAO.buscarEmpresaPorId(usuario.getIdEmpresa());
            // A company whose flag is null is treated the same as one with the flag true, so the
            // label switches to the mandatory text in both cases.
            if (empresa.getCpfCnpjPdvObrigatorio() == null || empresa.getCpfCnpjPdvObrigatorio()) {
                TextView txtCpfCnpj = (TextView) getView().findViewById(R.id.visitas_txt_cpf_cnpj);
                txtCpfCnpj.setText(R.string.cpf_cnpj_obrigatorio);
            }
        }
    }

    private void bindAction() {
        btnLimpar.setOnClickListener(new LimparClick());
        btnCadastrar.setOnClickListener(new CadastrarVisitaClick());
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                long dias = GlobalUtil.diasEntre(new Date(), cal.getTime());
                if (dias > 30) {
                    GlobalUtil.alerta(getActivity(), getActivity(), null, getText(R.string.data_distante).toString(), 1);
                } else {
                    updateLabel();
                }
            }
        };
        // The picker is seeded with the moment the listeners were bound, not the moment the field
        // is tapped.
        dataAgendamento.setOnClickListener(new SelecionarDataAgendamentoClickListener(new Date()));
        btnPesquisarCidade.setOnClickListener(new Pesquisar());
        btnPesquisarPdv.setOnClickListener(new PesquisarPdv());
    }

    /**
     * Stores two values for the home screen, both keyed by the user's company id: the
     * today/overdue counts from agendaHojeeAtraso as JSON, and the number of scheduled visits. The
     * save task calls it from its background step after the visit is stored, so the counts include
     * the new visit.
     */
    public void atualizaResumo(UsuarioVO usuarioLogado, Context ctx) {
        Integer[] resumo = visitaDAO.agendaHojeeAtraso(usuarioLogado.getIdUsuario().intValue(), usuarioLogado.getEmpresa().getIdEmpresa());
        GsonBuilder builder = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss");
        Gson gson = builder.create();
        GlobalUtil.setSharedValue(ctx, ControlMobileApplication.PREFERENCES_NAME, "CM_HOME_RESUMO_VISITAS" + usuarioLogado.getEmpresa().getIdEmpresa(), gson.toJson(resumo));
        List<VisitaVO> visitas = visitaDAO.visitasAgendadasDoUsuario();
        // A null list from the DAO is counted as zero scheduled visits.
        Integer qtdAgendas = visitas != null ? visitas.size() : 0;
        GlobalUtil.setSharedValue(ctx, ControlMobileApplication.PREFERENCES_NAME, "CM_QTD_VISITAS" + usuarioLogado.getEmpresa().getIdEmpresa(), qtdAgendas);
    }


    /**
     * Checks every rule without stopping at the first failure, so all problems are marked at once.
     * It returns true only when all of them pass. For example, an empty name with no city marks
     * razaoSocial, shows the city alert and then the general alert, and returns false.
     */
    private boolean camposOK() {
        boolean ok = true;
        if (dataAgendamento.getText().toString().equals("")) {
            dataAgendamento.setError("campo obrigatório");
            ok = false;
        } else {
            // Only the date field has its error cleared here; the other fields keep their error
            // until LimparClick or a PDV pick clears it.
            dataAgendamento.setError(null);
        }
        if (razaoSocial.getText().toString().equals("")) {
            razaoSocial.setError("campo obrigatório");
            ok = false;
        }
        if (logradouro.getText().toString().equals("")) {
            logradouro.setError("campo obrigatório");
            ok = false;
        }
        // The city only comes from the city dialog or from a picked PDV, and it must also carry an
        // id.
        if (cidade == null || cidade.getIdCidade() == null) {
            GlobalUtil.alerta(context, getActivity(), false, "É necessário informar uma cidade");
            ok = false;
        }
        if (usuario.getIdEmpresa() != null) {
            EmpresaDAO empresaDAO = new EmpresaDAO(context);
            EmpresaVO empresa = empresaDAO.buscarEmpresaPorId(usuario.getIdEmpresa());
            // an unset flag counts as mandatory, as in bindView
            if (empresa.getCpfCnpjPdvObrigatorio() == null || empresa.getCpfCnpjPdvObrigatorio()) {
                if (cpfCnpj == null || cpfCnpj.getText().toString().equals("")) {
                    cpfCnpj.setError("campo obrigatório");
                    ok = false;
                }
            }
        }

        // One general alert follows any failure, and focus moves to the top of the form.
        if (!ok) {
            GlobalUtil.alerta(context, getActivity(), false, getText(R.string.campos_obrigatorios).toString(), 1);
            getView().findViewById(R.id.cadastrar_visita_topo).requestFocus();
        }
        return ok;
    }

    /**
     * Writes only the day, month and year held in cal into the date field.
     */
    private void updateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        dataAgendamento.setText(sdf.format(cal.getTime()));
    }

    /**
     * The date given to the constructor is fixed, so each time the picker opens it starts from
     * that same date rather than the last one chosen.
     */
    private class SelecionarDataAgendamentoClickListener implements View.OnClickListener {

        private final Date dataSelecionada;

        public SelecionarDataAgendamentoClickListener(Date dataSelecionada) {
            this.dataSelecionada = dataSelecionada;
        }

        @Override
        public void onClick(View v) {
            final DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(context, "Data Inicio");
            dateTimePickerDialog.setDataHoraSelecionada(dataSelecionada);
            dateTimePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The selection is read on any dismissal of the dialog and formatted with
                    // sdfView, so onPreExecute can parse it back.
                    Date dataHoraSelecionada = dateTimePickerDialog.getDataSelecionada();
                    dataAgendamento.setText(sdfView.format(dataHoraSelecionada));
                }
            });
            dateTimePickerDialog.show();
        }
    }


    /**
     * Clears the form and the selection fields cidade, pdvSelecionado and idPdvRemotoSelecionado.
     * Because cidade is cleared, camposOK will require a new city.
     */
    private class LimparClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            dataAgendamento.setText("");
            dataAgendamento.setError(null);
            razaoSocial.setText("");
            razaoSocial.setError(null);
            cpfCnpj.setText("");
            logradouro.setText("");
            logradouro.setError(null);
            numero.setText("");
            bairro.setText("");
            cep.setText("");
            observacao.setText("");
            cidade = null;
            pdvSelecionado = null;
            idPdvRemotoSelecionado = null;
            // Restores editing that bloqueiaDadosPdv turned off: text fields become uppercase with
            // no suggestions, and cpfCnpj and cep become numeric. The city search button is
            // enabled again at the end.
            razaoSocial.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            cpfCnpj.setInputType(InputType.TYPE_CLASS_NUMBER);
            logradouro.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            numero.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            bairro.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            cep.setInputType(InputType.TYPE_CLASS_NUMBER);
            cidadeSelecionada.setInputType(InputType.TYPE_NULL);
            btnPesquisarCidade.setEnabled(true);
        }
    }

    /**
     * Opens the PDV dialog. When a PDV was chosen, its data is copied into the form, the city
     * comes from the PDV, and the copied fields are locked.
     */
    private class PesquisarPdv implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            final PdvArquivoDialog dialog = new PdvArquivoDialog(context, usuario);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    pdvSelecionado = dialog.getPdvSelecionado();
                    if (pdvSelecionado != null) {
                        // The company's origin setting chooses the name: "R" uses getRazaoSocial,
                        // and any other value uses getNomeFantasia.
                        if (usuario.getEmpresa().getOrigemNomePdv().equals("R")) {
                            razaoSocial.setText(pdvSelecionado.getRazaoSocial());
                        } else {
                            razaoSocial.setText(pdvSelecionado.getNomeFantasia());
                        }
                        idPdvRemotoSelecionado = pdvSelecionado.getIdPdvRemoto();
                        razaoSocial.setError(null);
                        cpfCnpj.setText(pdvSelecionado.getCnpj());
                        logradouro.setError(null);
                        // Both null and the literal text "null" count as missing; in that case the
                        // field keeps whatever it already held. The CNPJ above is copied without
                        // this check.
                        if(pdvSelecionado.getEndereco() != null && !pdvSelecionado.getEndereco().equals("null")){
                            logradouro.setText(pdvSelecionado.getEndereco());
                        }
                        if(pdvSelecionado.getNumero() != null && !pdvSelecionado.getNumero().equals("null") ){
                            numero.setText(pdvSelecionado.getNumero());
                        }
                        if(pdvSelecionado.getBairro() != null && !pdvSelecionado.getBairro().equals("null")){
                            bairro.setText(pdvSelecionado.getBairro());
                        }
                        if(pdvSelecionado.getCep() != null && !pdvSelecionado.getCep().equals("null")) {
                            cep.setText(pdvSelecionado.getCep());
                        }
                        observacao.setText("");
                        cidade = pdvSelecionado.getCidade();
                        // Copies the city's id into its remote id, because the save task builds
                        // the PDV's city from getIdCidadeRemoto.
                        cidade.setIdCidadeRemoto(cidade.getIdCidade());
                        cidadeSelecionada.setText(cidade.getNome() + " - " + cidade.getUf());
                        // Locks the fields filled from the PDV; LimparClick unlocks them.
                        bloqueiaDadosPdv();
                    }
                }
            });
            dialog.show();
        }
    }


    /**
     * Opens the city dialog. The dialog's result always replaces cidade, so dismissing without a
     * choice leaves cidade null and camposOK will reject the form, while the label only changes
     * when a city was chosen.
     */
    private class Pesquisar implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            final CidadeArquivoDialog dialog = new CidadeArquivoDialog(context, usuario);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    cidade = dialog.getCidadeSelecionada();
                    if (cidade != null) {
                        cidadeSelecionada.setText(cidade.getNome() + " - " + cidade.getUf());
                    }
                }
            });
            dialog.show();
        }

    }

    private class CadastrarVisitaClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Nothing is saved, and no task starts, unless every field check passes.
            if (camposOK()) {
                new AsyncTask<Void, Void, Void>() {
                    private String observacaoVisita;

                    private ProgressDialog progressBar;
                    private int res;
                    Date data = null;
                    private PdvVO pdv;


                    // Runs on the UI thread, so all widget text is read here and the background
                    // step never touches views. The name text fills both razao social and nome
                    // fantasia. Every value except cep is uppercased.
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressBar = new ProgressDialog(getActivity());
                        progressBar.setIndeterminate(true);
                        progressBar.setCancelable(false);
                        progressBar.setMessage("Agendando visita...");
                        progressBar.show();
                        pdv = new PdvVO();
                        pdv.setIdEmpresa(usuario.getIdEmpresa());
                        pdv.setRazaoSocial(razaoSocial.getText().toString().toUpperCase());
                        pdv.setNomeFantasia(razaoSocial.getText().toString().toUpperCase());
                        pdv.setCnpj(cpfCnpj.getText().toString().toUpperCase());
                        pdv.setEndereco(logradouro.getText().toString().toUpperCase());
                        pdv.setNumero(numero.getText().toString().toUpperCase());
                        pdv.setBairro(bairro.getText().toString().toUpperCase());
                        pdv.setCep(cep.getText().toString());
                        try {
                            // Text that does not match sdfView's pattern does not stop the save;
                            // the visit is scheduled for the current time instead.
                            data = sdfView.parse(dataAgendamento.getText().toString());
                        } catch (ParseException e) {
                            data = new Date();
                        }
                        observacaoVisita = observacao.getText().toString().toUpperCase();
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        // With no PDV picked the remote id is 0. With a pick, both the remote id
                        // and the local id take the picked PDV's remote id.
                        if (pdvSelecionado == null) {
                            pdv.setIdPdvRemoto(0);
                        } else {
                            pdv.setIdPdvRemoto(pdvSelecionado.getIdPdvRemoto());
                            pdv.setIdPdv(pdvSelecionado.getIdPdvRemoto());
                        }
                        // The selected city is stored locally first, and its remote id then
                        // becomes the PDV's city id.
                        CidadeVO cidadeSelecionada = cidade;
                        CidadeDAO cidadeDAO = new CidadeDAO(context);
                        cidadeDAO.cadastrar(cidadeSelecionada);
                        pdv.setIdCidade(cidadeSelecionada.getIdCidadeRemoto());
                        // onPostExecute treats a result greater than zero as success.
                        res = visitaDAO.cadastrarAleatoria(usuario, data, pdv, observacaoVisita);
                        atualizaResumo(usuario, context);
                        return null;
                    }


                    // Back on the UI thread, and only on success, it saves the address and shows a
                    // confirmation. If the company uses the IMEI lock, it compares the server key
                    // with the local hash, and only a match lets the visit be sent and the home
                    // preferences be rebuilt. Any exception there is logged. Every path ends in
                    // voltarHome: the key-mismatch path calls it itself and returns early, and the
                    // others reach the final call.
                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        progressBar.dismiss();
                        if (res > 0) {
                            salvarEndereco(pdv);
                            GlobalUtil.alerta(getActivity(), getActivity(), true, "A visita foi agendada com sucesso!", 1);
                            try {
                                if (usuario.getEmpresa().isComBloqueioImei()) {
                                    String chaveVerificacao = usuarioService.buscaChaveUnicaServidor(usuario.getIdUsuario());
                                    String chaveUsuario = GlobalUtil.hashLiberacao(usuario, context);
                                    // On a key mismatch the visit stays stored locally from the
                                    // background step, but it is not sent.
                                    if (!chaveVerificacao.equals(chaveUsuario)) {
                                        GlobalUtil.voltarHome(getFragmentManager(), usuario, containerId);
                                        return;
                                    }
                                }
                                visitaService.enviaAleatoria(usuario);
                                criaPreferenciasHome();
                            } catch (Exception e) {
                                Log.e(TAG, "ERRO AO ENVIAR VISITA ALEATORIA");
                                e.printStackTrace();
                            }


                        } else {
                            GlobalUtil.alerta(getActivity(), getActivity(), false, "Não foi possivel agendar a visita!", 1);
                        }
                        GlobalUtil.voltarHome(getFragmentManager(), usuario, containerId);
                    }
                }.execute();


            }

        }
    }


    /**
     * Joins the address with pipes in the order cep, endereco, bairro, city id; for example
     * "12345000|RUA A|CENTRO|7".
     */
    private void salvarEndereco(PdvVO pdv) {
        String endereco = pdv.getCep() + "|" + pdv.getEndereco() + "|" + pdv.getBairro() + "|" + pdv.getIdCidade();
        GlobalUtil.setSharedValue(getActivity(), ControlMobileApplication.PREFERENCES_NAME, "ENDERECO_VISITA_ALEATORIA_PREF", endereco);
    }


    /**
     * Sets TYPE_NULL on the fields filled from a PDV, which turns off the input method for them,
     * and disables city search so the PDV's city is kept.
     */
    private void bloqueiaDadosPdv() {
        razaoSocial.setInputType(InputType.TYPE_NULL);
        cpfCnpj.setInputType(InputType.TYPE_NULL);
        logradouro.setInputType(InputType.TYPE_NULL);
        numero.setInputType(InputType.TYPE_NULL);
        bairro.setInputType(InputType.TYPE_NULL);
        cep.setInputType(InputType.TYPE_NULL);
        cidadeSelecionada.setInputType(InputType.TYPE_NULL);
        btnPesquisarCidade.setEnabled(false);
    }


    /**
     * Rebuilds the home-screen values in preferences: free disk space, unread message count,
     * scheduled visit count, whether a visit is in progress, and the today/overdue summary. Every
     * key except the disk-space key is suffixed with a company id, so the values are kept per
     * company.
     */
    private void criaPreferenciasHome() {
        String espacoDisco = GlobalUtil.avaiableDiskSpace(context);
        GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "CM_HOME_ESPACO_DISCO", espacoDisco);
        MensagemDAO mensagemDAO = new MensagemDAO(context);
        List<?> mensagens = mensagemDAO.listarMensagensNaoLidas(usuario);
        Integer qtdMensagensNaoLidas = mensagens.size();
        GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "CM_QTD_MSG_NAO_LIDA" + usuario.getEmpresa().getIdEmpresa(), qtdMensagensNaoLidas);
        // A local DAO built for the current user is used here instead of the field.
        VisitaDAO visitaDAO = new VisitaDAO(context, usuario);
        List<VisitaVO> visitas = visitaDAO.visitasAgendadasDoUsuario();
        Integer qtdAgendas = visitas != null ? visitas.size() : 0;
        GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "CM_QTD_VISITAS" + usuario.getEmpresa().getIdEmpresa(), qtdAgendas);
        VisitaVO visitaEmExcucao = visitaDAO.visitaAcontecendo(usuario.getIdUsuario());
        // Stored as true when visitaAcontecendo returns a visit and false when it returns null.
        GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "CM_VISITA_ATIVA" + usuario.getIdEmpresa(), visitaEmExcucao != null);
        Integer[] resumo = visitaDAO.agendaHojeeAtraso(usuario.getIdUsuario().intValue(), usuario.getIdEmpresa());
        GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "CM_HOME_RESUMO_VISITAS" + usuario.getEmpresa().getIdEmpresa(), gson.toJson(resumo));
    }

}
