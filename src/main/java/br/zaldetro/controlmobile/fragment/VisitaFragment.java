/*
 * Lists the logged-in user's visits and records arrival at a chosen point of sale. A tap on a
 * scheduled visit opens an action menu, and the arrival option opens a confirmation dialog.
 * Confirming runs registarChegada, which checks for an open trip, a visit already in progress and
 * the company's holiday or weekday block, asking for a release password when blocked.
 * colocaVisitaEmAndamento then raises the shared "sincronizacao.em.andamento" flag, takes one GPS
 * fix when possible, saves the visit as in progress, returns home and sends data in the
 * background. visitaSelected carries the chosen visit through every one of these steps.
 */
package br.zaldetro.controlmobile.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.adapter.VisitasAdapter;
import br.zaldetro.controlmobile.dao.DeslocamentoDAO;
import br.zaldetro.controlmobile.dao.FeriadoDAO;
import br.zaldetro.controlmobile.dao.PdvDAO;
import br.zaldetro.controlmobile.dao.UsuarioDAO;
import br.zaldetro.controlmobile.dao.VisitaDAO;
import br.zaldetro.controlmobile.services.RastreamentoService;
import br.zaldetro.controlmobile.services.VisitaService;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.DeslocamentoVO;
import br.zaldetro.controlmobile.vos.EmpresaVO;
import br.zaldetro.controlmobile.vos.FeriadoVO;
import br.zaldetro.controlmobile.vos.PdvVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class VisitaFragment extends Fragment {

    public static final String TAG = VisitaFragment.class.getName();
    public static final String FOTO_VISITA = "foto.tmp";

    /**
     * Rebuilt on every bindView call and refilled by atualizarVisitas.
     */
    private VisitasAdapter visitaAdapter;
    private UsuarioVO usuario;
    private Context context;

    /**
     * Id of the view container where this fragment sits; the justification and details fragments
     * replace it there.
     */
    private Integer containerId;
    private LinearLayout aguardeSincronizar, semVisitas;
    private TextView txtMsgBloqueioSenha;
    private ListView lstVisitas;

    private PdvDAO pdvDAO;
    private VisitaDAO visitaDAO;
    private DeslocamentoDAO deslocamentoDAO;
    /**
     * Visit the user last tapped, set by the click listeners and mostraBoxAcoesVisita; every later
     * arrival step reads it, including the location callback, so it must be set before any of them
     * runs.
     */
    private VisitaVO visitaSelected;
    private UsuarioDAO usuarioDAO;
    private FeriadoDAO feriadoDAO;
    /**
     * Arrival confirmation dialog, built in bindView only when the list has visits;
     * confirmarChegada retitles and shows it.
     */
    private AlertDialog dialog;
    /**
     * Release password from the prompt, written both by solicitarSenhaLiberacao and by its confirm
     * button callback.
     */
    private String senhaDigitada = "";

    /**
     * Location objects are created in bindView and used only by startLocationUpdates and
     * stopLocationUpdates.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    private SettingsClient mSettingsClient;
    private LocationRequest mLocationRequest;
    private LocationSettingsRequest mLocationSettingsRequest;
    private LocationCallback mLocationCallback;

    /**
     * Request code handed to startResolutionForResult, so the settings dialog result goes to the
     * hosting activity under this code.
     */
    private static final int REQUEST_CHECK_SETTINGS = 100;
    /**
     * 10 * 1000 = 10000 ms between updates; the fastest interval is half of that, 5000 ms.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10 * 1000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    /**
     * Puts the user and container id in the arguments bundle and also sets the fields directly,
     * which are what the rest of the class reads.
     */
    public static VisitaFragment newInstance(UsuarioVO usuario, Integer containerId) {
        VisitaFragment fragment = new VisitaFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("usuario", usuario);
        bundle.putInt("containerId", containerId);
        fragment.setArguments(bundle);
        fragment.setUsuarioLogado(usuario);
        fragment.setContainerId(containerId);
        return fragment;
    }

    private void setContainerId(Integer containerId) {
        this.containerId = containerId;
    }

    private void setUsuarioLogado(UsuarioVO usuario) {
        this.usuario = usuario;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the DAOs, dialogs and shared preference calls made later.
        context = inflater.getContext();

        // Falls back to the stored logged-in user when the field was not set or has no id.
        if (usuario == null || usuario.getIdUsuario() == null)
            usuario = GlobalUtil.getUsuarioLogado(context);
        return inflater.inflate(R.layout.fragment_visitas, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here rather than in onCreate because they need the context captured in
        // onCreateView; the visit DAO is bound to the current user.
        visitaDAO = new VisitaDAO(context, this.usuario);
        usuarioDAO = new UsuarioDAO(context);
        feriadoDAO = new FeriadoDAO(context);
        pdvDAO = new PdvDAO(context);
        deslocamentoDAO = new DeslocamentoDAO(context);

        bindView();
    }

    /**
     * Rebuilds the whole screen from current state: list or empty message, the confirmation
     * dialog, the block message and the location setup. atualizarVisitas calls it again, so each
     * call starts from a clean state.
     */
    private void bindView() {
        // Returns without binding anything when the view does not exist, since every lookup below
        // needs it.
        if (this.getView() == null) {
            return;
        }

        aguardeSincronizar = (LinearLayout) getView().findViewById(R.id.aguarde_sincronizar_visitas);
        semVisitas = (LinearLayout) getView().findViewById(R.id.sem_visitas);
        lstVisitas = (ListView) getView().findViewById(R.id.lista_visitas_agendadas);
        txtMsgBloqueioSenha = (TextView) getView().findViewById(R.id.txt_visitas_msg_bloqueio);

        lstVisitas.setScrollingCacheEnabled(false);
        visitaAdapter = new VisitasAdapter(getActivity(), this.usuario);

        // All four views are hidden first and only the ones matching the current state are shown
        // again, so a rebind leaves nothing visible from the previous state.
        lstVisitas.setVisibility(View.GONE);
        aguardeSincronizar.setVisibility(View.GONE);
        semVisitas.setVisibility(View.GONE);
        txtMsgBloqueioSenha.setVisibility(View.GONE);

        // The flag is true while an arrival is being saved; while it is set, only the waiting
        // panel is shown.
        if (GlobalUtil.getSharedBoolean(context, ControlMobileApplication.PREFERENCES_NAME, "sincronizacao.em.andamento", false) == false) {
            aguardeSincronizar.setVisibility(View.GONE);

            List<VisitaVO> visitas = visitaDAO.visitas();
            if (visitas != null && visitas.size() != 0) {
                lstVisitas.setVisibility(View.VISIBLE);

                visitaAdapter.setLista(visitas);
                lstVisitas.setAdapter(visitaAdapter);
                lstVisitas.setOnItemClickListener(new VisitaItemClickListener());
                lstVisitas.setOnItemLongClickListener(new VisitaItemLongClickListener());

                // Built once per bind and reused for every visit; its yes button calls
                // registarChegada, which reads visitaSelected at that moment.
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle("");
                alert.setMessage("Confirma chegada?");
                alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        registarChegada();
                    }
                });
                alert.setNegativeButton(android.R.string.no, null);

                this.dialog = alert.create();

            } else {
                semVisitas.setVisibility(View.VISIBLE);
            }

            // Registered whether or not there are visits, as long as no arrival save is running.
            getActivity().registerForContextMenu(lstVisitas);
        } else {
            aguardeSincronizar.setVisibility(View.VISIBLE);
            lstVisitas.setVisibility(View.GONE);
        }


        // The block message is shown only when the company has blocking and the user has no
        // release for today. When today is both a holiday and a blocked weekday, the weekday text
        // is set second and replaces the holiday text.
        EmpresaVO empresa = usuario.getEmpresa();
        boolean visitaLiberada = usuarioDAO.verificaLiberacaoHoje(usuario);
        if (empresa.getPossuiBloqueio() && !visitaLiberada) {

            if (empresa.getBloqueioFeriados()) {
                FeriadoVO feriado = feriadoDAO.hojeEhFeriado(null);
                if (feriado != null) {
                    txtMsgBloqueioSenha.setVisibility(View.VISIBLE);
                    txtMsgBloqueioSenha.setText(Html.fromHtml(getText(R.string.msg_visitas_bloqueadas) + "<br/>" +
                            "<font color='#ff7700'>FERIADO (" + feriado.getDescricao() + ")</font> "));
                }
            }

            if (GlobalUtil.verificaBloqueioDiaAtual(usuario)) {
                // The pt-BR locale makes the weekday name Portuguese before it is uppercased into
                // the message.
                Locale brasil = new Locale("pt", "BR");
                final String diaAtual = Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, brasil);

                txtMsgBloqueioSenha.setVisibility(View.VISIBLE);
                txtMsgBloqueioSenha.setText(Html.fromHtml(getText(R.string.msg_visitas_bloqueadas) + "<br/>" +
                        "<font color='#ff7700'>DIA NÃO PERMITIDO (" + diaAtual.toUpperCase() + ")</font>"));
            }
        }

        // Location clients, request and callback are recreated on every bind, replacing the
        // previous ones.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        mSettingsClient = LocationServices.getSettingsClient(getActivity());

        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();

        // Works on a single fix. It stops updates on the first result, then stores GPS status "H"
        // with the coordinates and the distance to the visit's point of sale. With a null result
        // it stores "A" and zero coordinates instead.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                stopLocationUpdates();

                if (locationResult != null) {
                    Log.i(TAG, "" + locationResult.getLastLocation().toString());
                    visitaSelected.setSituacaoGps("H");
                    visitaSelected.setLatitude(locationResult.getLastLocation().getLatitude());
                    visitaSelected.setLongitude(locationResult.getLastLocation().getLongitude());

                    float distancia = visitaDAO.calcularDistanciaCoordenadas(visitaSelected.getIdPdv(),
                            locationResult.getLastLocation().getLatitude(), locationResult.getLastLocation().getLongitude());

                    visitaSelected.setDistancia(distancia);
                } else {
                    visitaSelected.setSituacaoGps("A");
                    visitaSelected.setLatitude(0.0);
                    visitaSelected.setLongitude(0.0);
                }

                // When the save succeeds, it alerts, clears the flag, goes home and starts the
                // background send. When it fails, it only clears the flag so a rebind shows the
                // list again.
                if (visitaDAO.colocarEmAndamento(visitaSelected)) {
                    Log.i(getTag(), "CHEGADA REGISTRADA:" + visitaSelected.getIdVisita());
                    GlobalUtil.alerta(getActivity(), getActivity(), true, "  Visita em andamento.  ");
                    GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "sincronizacao.em.andamento", false);
                    GlobalUtil.voltarHome(getFragmentManager(), usuario, containerId);

                    new SincronizarTask().execute();
                } else {
                    GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "sincronizacao.em.andamento", false);
                }
            }
        };
    }

    /**
     * Sets visitaSelected and loads its point of sale by remote id, only to title the menu.
     */
    private void mostraBoxAcoesVisita(AdapterView<?> parent, int position) {

        visitaSelected = (VisitaVO) parent.getItemAtPosition(position);

        PdvVO pdv = pdvDAO.buscaPorIdRemoto(visitaSelected.getIdPdv());

        CharSequence[] opcoesAcoes = new CharSequence[]
                {getText(R.string.opcao_chegada),
                        getText(R.string.opcao_justificativa),
                        getText(R.string.opcao_detalhes)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // When the company's name origin is "R" the title is the legal name; any other origin uses
        // the trade name; a missing company or origin falls back to the legal name.
        if (usuario.getEmpresa() != null && usuario.getEmpresa().getOrigemNomePdv() != null) {
            if (usuario.getEmpresa().getOrigemNomePdv().equals("R")) {
                builder.setTitle(pdv.getRazaoSocial());
            } else {
                builder.setTitle(pdv.getNomeFantasia());
            }
        } else {
            builder.setTitle(pdv.getRazaoSocial());
        }

        builder.setItems(opcoesAcoes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The menu index is zero-based; adding 1 maps items 0, 1, 2 to cases 1, 2, 3 in
                // the order of opcoesAcoes.
                switch (which + 1) {
                    case 1:
                        confirmarChegada();
                        break;
                    case 2:
                        registrarJustificativa();
                        break;
                    case 3:
                        consultarDetalhes();
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * A visit with no remote id or a remote id of zero or less cannot get an arrival here and
     * opens its details instead. For example, a remote id of 0 goes to details.
     */
    protected void confirmarChegada() {
        if (visitaSelected.getIdVisitaRemoto() == null || visitaSelected.getIdVisitaRemoto() <= 0) {
            consultarDetalhes();
        } else {
            PdvDAO pdvDAO = new PdvDAO(getActivity());
            PdvVO pdv = pdvDAO.buscaPorIdRemoto(visitaSelected.getIdPdv());

            // Same title rule as the action menu, applied to the shared confirmation dialog before
            // showing it.
            if (usuario.getEmpresa() != null && usuario.getEmpresa().getOrigemNomePdv() != null) {
                if (usuario.getEmpresa().getOrigemNomePdv().equals("R")) {
                    dialog.setTitle(pdv.getRazaoSocial());
                } else {
                    dialog.setTitle(pdv.getNomeFantasia());
                }
            } else {
                dialog.setTitle(pdv.getRazaoSocial());
            }
            dialog.show();

        }
    }

    /**
     * Checks run in order and stop at the first failure: an open trip, then a visit already in
     * progress, then the company block. Only the block path can end in a password prompt instead
     * of an immediate arrival.
     */
    private void registarChegada() {
        String senhaLiberacao = visitaSelected.getSenhaLiberacao();
        boolean solicitarSenha = false;

        DeslocamentoVO deslocamento = deslocamentoDAO.buscaDeslocamentoPendente(this.usuario.getIdUsuario());
        if (deslocamento != null) {
            GlobalUtil.alerta(getActivity(), getActivity(), false, "Não foi possível dar entrada na visita com deslocamento em andamento.");
            return;
        }

        VisitaVO visitaEmAndamento = visitaDAO.visitaAcontecendo(this.usuario.getIdUsuario());
        if (visitaEmAndamento != null) {
            GlobalUtil.alerta(getActivity(), getActivity(), null, "Já existe uma visita em andamento.");
            return;
        }

        // A release stored for today lifts the company block entirely, skipping both the holiday
        // and weekday checks.
        boolean liberadoPorSenha = usuarioDAO.verificaLiberacaoHoje(usuario);

        EmpresaVO empresa = usuario.getEmpresa();
        if (empresa.getPossuiBloqueio() && !liberadoPorSenha) {
            boolean feriado = false;
            if (empresa.getBloqueioFeriados()) {
                FeriadoVO feriadoVO = feriadoDAO.hojeEhFeriado(visitaSelected);
                if (feriadoVO != null) {
                    feriado = true;
                    // Opens the holiday password prompt; the arrival then depends on that prompt's
                    // confirm callback.
                    senhaDigitada = solicitarSenhaLiberacao(true);
                }
            }

            // The blocked-day check runs only when no holiday prompt was opened and the password
            // typed so far does not match, so a holiday prompt is never followed by a second one.
            if (!feriado && !senhaLiberacao.equals(senhaDigitada)) {
                // When a password kept from an earlier prompt already equals the visit's release
                // password, this check is skipped and solicitarSenha stays false, so the arrival
                // proceeds directly.
                solicitarSenha = GlobalUtil.verificaBloqueioDiaAtual(usuario);

                if (solicitarSenha) {
                    senhaDigitada = solicitarSenhaLiberacao(false);
                }
            }

            // The typed password is copied onto the visit only when it is non-empty and matches
            // the release password.
            if (senhaDigitada.equals("") == false) {
                if (senhaDigitada.equals(senhaLiberacao)) {
                    visitaSelected.setSenhaDigitada(senhaDigitada);
                }
            }

            // Proceeds directly only when no prompt was opened. For example, with blocking on, no
            // release, no holiday and an allowed weekday, both flags stay false and the arrival
            // starts here.
            if (!solicitarSenha && !feriado) {
                Log.i(TAG, "EMPRESA NAO TEM BLOQUEIO PARA ESTE DIA");
                colocaVisitaEmAndamento();
            }
        } else {
            colocaVisitaEmAndamento();
        }
    }

    /**
     * Hands the justification screen a fresh instance of this fragment and marks the visit as not
     * random, then swaps it into the same container.
     */
    protected void registrarJustificativa() {
        VisitaJustificativaFragment fragment = VisitaJustificativaFragment.newInstance(usuario, this.visitaSelected, this.containerId, newInstance(usuario, containerId));
        fragment.setAleatoria(false);

        getFragmentManager()
                .beginTransaction()
                .replace(containerId, fragment, VisitaJustificativaFragment.TAG)
                .commit();
    }

    /**
     * Replaces this fragment with the details screen for visitaSelected.
     */
    protected void consultarDetalhes() {
        VisitaDetalhesFragment fragment = VisitaDetalhesFragment.newInstance(usuario, visitaSelected, containerId, "AG", true);

        getFragmentManager()
                .beginTransaction()
                .replace(containerId, fragment, VisitaDetalhesFragment.TAG)
                .commit();
    }

    /**
     * Resets senhaDigitada and opens a prompt titled for a holiday or a blocked day, showing the
     * remote visit id. show() does not wait for input, so the returned value is what the field
     * holds right after the reset. The typed password is acted on in the confirm callback.
     */
    private String solicitarSenhaLiberacao(boolean feriado) {
        senhaDigitada = "";

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        if (feriado)
            alert.setTitle(R.string.visita_bloqueada_feriado);
        else
            alert.setTitle(R.string.visita_bloqueada);
        alert.setMessage(Html.fromHtml(getText(R.string.visita_senha_liberacao) + " <strong>(ID Visita: "+visitaSelected.getIdVisitaRemoto()+")</strong>"));

        final EditText input = new EditText(context);
        // Typing is forced to capitals, and the callback uppercases the text as well.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        alert.setView(input);

        alert.setPositiveButton(getText(R.string.btn_confirmar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                senhaDigitada = input.getText().toString().toUpperCase();

                if (senhaDigitada.equals("") == false) {
                    // Any non-empty attempt is saved, even one that does not match.
                    visitaDAO.salvarSenhaDigitada(visitaSelected, senhaDigitada);
                }

                // A match starts the arrival; otherwise only an alert is shown and the visit stays
                // as it was.
                if (visitaSelected.getSenhaLiberacao().equals(senhaDigitada)) {
                    colocaVisitaEmAndamento();
                } else {
                    GlobalUtil.alerta(getActivity(), getActivity(), null, "A visita somente poderá ser iniciada mediante senha de liberação.", 1);
                }
            }
        });

        // Cancel does nothing; the list has not been hidden yet at this point, so nothing needs
        // undoing.
        alert.setNegativeButton(getText(R.string.btn_cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.show();

        return senhaDigitada;
    }

    /**
     * Clears the arrival flag and reloads the list, then bindView rebuilds the whole screen,
     * including the location objects.
     */
    public void atualizarVisitas() {
        GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "sincronizacao.em.andamento", false);
        lstVisitas.setVisibility(View.VISIBLE);
        aguardeSincronizar.setVisibility(View.GONE);
        visitaAdapter.setLista(visitaDAO.visitas());
        lstVisitas.setAdapter(visitaAdapter);
        bindView();
    }

    /**
     * Sets the flag that bindView reads, so the list stays hidden across rebinds until the
     * arrival is saved or fails.
     */
    public void bloquearVisitas() {
        GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "sincronizacao.em.andamento", true);
        lstVisitas.setVisibility(View.GONE);
        aguardeSincronizar.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the user and container id only when the saved bundle holds "usuario"; both keys are
     * written together in onSaveInstanceState.
     */
    @SuppressWarnings("deprecation")
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Bundle bundle = savedInstanceState;

        if (bundle == null || bundle.containsKey("usuario") == false)
            return;

        usuario = (UsuarioVO) bundle.getSerializable("usuario");
        containerId = bundle.getInt("containerId");
    }

    /**
     * Writes the same two keys that onViewStateRestored reads back.
     */
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putSerializable("usuario", usuario);
        bundle.putInt("containerId", containerId);

        super.onSaveInstanceState(bundle);
    }

    /**
     * Only scheduled visits (VisitaDAO.AGENDADA) open the action menu; every other status goes
     * straight to details.
     */
    private class VisitaItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            visitaSelected = (VisitaVO) parent.getItemAtPosition(position);

            if (visitaSelected.getIdSituacao() == VisitaDAO.AGENDADA) {
                mostraBoxAcoesVisita(parent, position);
            } else {
                consultarDetalhes();
            }
        }
    }

    /**
     * A long press opens the action menu whatever the visit's status. Returning true consumes the
     * event so no ordinary click follows.
     */
    private class VisitaItemLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            mostraBoxAcoesVisita(parent, position);
            return true;
        }
    }

    /**
     * Runs off the main thread after an arrival is saved. It sends the arrival only when a visit
     * in progress is found, then always sends tracking data and cancels the notification.
     */
    private class SincronizarTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            VisitaVO visitaAcontecendo = visitaDAO.visitaAcontecendo(usuario.getIdUsuario());

            if (visitaAcontecendo != null) {
                VisitaService visitaService = new VisitaService(context);
                visitaService.enviarChegada(usuario, visitaAcontecendo);
            }

            RastreamentoService rastreamentoService = new RastreamentoService(context);
            rastreamentoService.enviarRastreamentoServidor(usuario);
            GlobalUtil.cancelaNotificacao();

            return null;
        }
    }

    /**
     * Raises the flag and hides the list before anything else, so a rebind during the wait keeps
     * the list hidden. With GPS on, the arrival is finished by the location callback once
     * permission is granted. With GPS off, it is saved here with status "D" and zero coordinates.
     */
    private void colocaVisitaEmAndamento() {
        bloquearVisitas();

        if (GlobalUtil.getGpsHabilitado(getContext())) {
            Dexter.withContext(getActivity())
                    .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            startLocationUpdates();
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            // A denial clears the flag so the list can come back. A permanent
                            // denial also opens the app's settings page, since the system will not
                            // ask again.
                            GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "sincronizacao.em.andamento", false);
                            if (response.isPermanentlyDenied()) {
                                openSettings();
                            }
                        }
                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            // Continues to the system permission dialog without showing any
                            // rationale.
                            token.continuePermissionRequest();
                        }
                    }).check();
        } else {
            visitaSelected.setSituacaoGps("D");
            visitaSelected.setLatitude(0.0);
            visitaSelected.setLongitude(0.0);

            // Same save, alert, home and background send sequence as the location callback, with
            // the same flag clearing on failure.
            if (visitaDAO.colocarEmAndamento(visitaSelected)) {
                Log.i(getTag(), "CHEGADA REGISTRADA:" + visitaSelected.getIdVisita());
                GlobalUtil.alerta(getActivity(), getActivity(), true, "  Visita em andamento.  ");
                GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "sincronizacao.em.andamento", false);
                GlobalUtil.voltarHome(getFragmentManager(), usuario, containerId);

                new SincronizarTask().execute();
            } else {
                GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "sincronizacao.em.andamento", false);
            }
        }
    }

    @SuppressLint("MissingPermission")
    private boolean checkPermissions() {
        int permissionState = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Checks that the device's location settings meet the request before asking for updates. On
     * success, updates are delivered to mLocationCallback on the calling thread's looper.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        mSettingsClient
                .checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        Log.i(TAG, "Location settings: OK");
                        mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                                mLocationCallback, Looper.myLooper());
                    }
                })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Clears the flag first so the list can come back whatever the failure is.
                        GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "sincronizacao.em.andamento", false);

                        // Location settings failures from this client are ApiException instances
                        // carrying a status code.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            // Opens the system dialog that lets the user turn on the needed
                            // location settings; its result goes to the activity under
                            // REQUEST_CHECK_SETTINGS.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade location settings ");
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException sie) {
                                    Log.i(TAG, "PendingIntent unable to execute request.");
                                }
                                break;
                            // Settings cannot be changed from a dialog here, so this case is only
                            // logged.
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings.";
                                Log.e(TAG, errorMessage);
                        }
                    }
                });
    }

    /**
     * Called from inside the location callback on the first result, which limits each arrival to
     * one fix.
     */
    public void stopLocationUpdates() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.i(TAG, "Interrompido recebimento de coordenadas de chegada");
                    }
                });
    }

    /**
     * Opens this app's system details page, where a permanently denied permission can be granted
     * by hand.
     */
    private void openSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
