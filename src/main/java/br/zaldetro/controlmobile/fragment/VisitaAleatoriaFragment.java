/*
 * Shows the logged-in user's registered random visits and drives what can be done with one of
 * them: start a new visit, register arrival, record a justification or view details. Each list
 * click stores the chosen visit in visitaSelected, and every later step reads and updates that
 * shared object. Arrival runs from the confirmation dialog to registarChegada, which checks for a
 * visit already in progress and any company blocks (holiday or current day), possibly through a
 * release-password dialog. Then colocaVisitaEmAndamento either saves the visit without coordinates
 * or, with GPS on, gets the location permission, checks location settings and asks for updates.
 * The first location result stops the updates, stores the coordinates and distance, marks the
 * visit in progress and returns home.
 */
package br.zaldetro.controlmobile.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.adapter.VisitasAdapter;
import br.zaldetro.controlmobile.dao.FeriadoDAO;
import br.zaldetro.controlmobile.dao.PdvDAO;
import br.zaldetro.controlmobile.dao.VisitaDAO;
import br.zaldetro.controlmobile.utils.GlobalUtil;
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

public class VisitaAleatoriaFragment extends Fragment {

    /**
     * Fully qualified class name, used as the log tag throughout.
     */
    public static String TAG = VisitaAleatoriaFragment.class.getName();

    /**
     * Visit picked by the last item click or long click. The action menu, arrival dialog, password
     * dialog and location callback all read and change this same object, so it must be set before
     * any of them run.
     */
    private VisitaVO visitaSelected;
    /**
     * Set by newInstance, or reloaded in onCreateView when missing or without an id.
     */
    private UsuarioVO usuario;
    private VisitasAdapter visitaAdapter;
    /**
     * Arrival confirmation dialog, built once in bindAction and reused by confirmarChegada, which
     * only changes its title before showing it.
     */
    private AlertDialog dialog;
    private PdvDAO pdvDAO;

    private VisitaDAO visitaDAO;

    private FeriadoDAO feriadoDAO;

    /**
     * Last release password typed. It is reset to empty whenever a password dialog opens and is
     * uppercased when that dialog is confirmed.
     */
    private String senhaDigitada = "";

    private ListView lstVisitas;
    private Button btnNovaVisita;

    /**
     * The inflater and context are captured in onCreateView and reused later, because the DAOs and
     * dialogs are built after that call.
     */
    private LayoutInflater inflater;
    private Context context;
    /**
     * Id of the layout container into which this fragment and the screens it opens are swapped.
     */
    private Integer containerId;

    /**
     * The Fused Location Provider provides access to location APIs.
     */
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Provides access to the Settings APIs for Location Services.
     */
    private SettingsClient mSettingsClient;

    /**
     * Stores the types of location services the client is interested in using. Used for checking
     * settings to determine if the device has optimal location settings.
     */
    private LocationRequest mLocationRequest;

    /**
     * Stores the types of location services the client is interested in using. Used for checking
     * settings to determine if the device has optimal location settings.
     */
    private LocationSettingsRequest mLocationSettingsRequest;

    /**
     * Built in bindView. It receives the location fix that completes an arrival started with GPS
     * on.
     */
    private LocationCallback mLocationCallback;

    /**
     * Constant used in the location settings dialog.
     */
    private static final int REQUEST_CHECK_SETTINGS = 100;

    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;

    /**
     * The fastest rate for active location updates. Updates will never be more frequent
     * than this value.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    /**
     * The user and container id go into fields, not into the empty argument bundle. A fragment
     * recreated by the system through the no-argument constructor starts without them;
     * onCreateView reloads only the user.
     */
    public static VisitaAleatoriaFragment newInstance(UsuarioVO usuarioLogado, Integer containerId) {
        VisitaAleatoriaFragment visitaAleatoriaFragment = new VisitaAleatoriaFragment();

        Bundle b = new Bundle();
        visitaAleatoriaFragment.setArguments(b);
        visitaAleatoriaFragment.setUsuarioLogado(usuarioLogado);
        visitaAleatoriaFragment.setContainerId(containerId);
        return visitaAleatoriaFragment;
    }

    private void setContainerId(Integer containerId) {
        this.containerId = containerId;
    }

    private void setUsuarioLogado(UsuarioVO usuarioLogado) {
        this.usuario = usuarioLogado;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        context = inflater.getContext();

        // Falls back to the user stored by GlobalUtil when none was passed or the passed one has
        // no id.
        if(usuario==null || usuario.getIdUsuario()==null)
            usuario = GlobalUtil.getUsuarioLogado(context);

        View view = inflater.inflate(R.layout.fragment_visita_aleatoria, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The DAOs are created here because they need the context captured in onCreateView; the
        // visit DAO is also bound to the current user.
        visitaDAO = new VisitaDAO(inflater.getContext(), usuario);
        pdvDAO = new PdvDAO(context);
        feriadoDAO = new FeriadoDAO(context);

        // bindView must come first, because bindAction attaches listeners to the views it looks
        // up.
        bindView();
        bindAction();
    }

    private void bindView() {

        btnNovaVisita = getView().findViewById(R.id.btn_cadastrar_nova_visita);
        lstVisitas = getView().findViewById(R.id.lista_visitas_cadastradas);
        lstVisitas.setScrollingCacheEnabled(false);
        visitaAdapter = new VisitasAdapter(getActivity(), usuario);
        // The list is filled once, when the view is bound, with the visits the DAO returns for
        // this user.
        visitaAdapter.setLista(visitaDAO.visitasCadastradasDoUsuario());
        lstVisitas.setAdapter(visitaAdapter);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        mSettingsClient = LocationServices.getSettingsClient(getActivity());

        // Asks for high-accuracy updates about every 10 s and never more often than every 5 s. The
        // settings request wraps this so startLocationUpdates can check whether the device
        // settings meet it.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                // Updates stop on the first result, so each arrival is registered with a single
                // fix.
                stopLocationUpdates();

                // With a result, the visit is marked "H" with the last location and its distance
                // from the visit's point of sale. Without one, it is marked "A" with coordinates
                // 0,0 and no distance.
                if (locationResult != null) {
                    Log.i(TAG, "" + locationResult.getLastLocation().toString());
                    visitaSelected.setSituacaoGps("H");
                    visitaSelected.setLatitude(locationResult.getLastLocation().getLatitude());
                    visitaSelected.setLongitude(locationResult.getLastLocation().getLongitude());
                    float distancia = visitaDAO.calcularDistanciaCoordenadas(visitaSelected.getIdPdv(), locationResult.getLastLocation().getLatitude(), locationResult.getLastLocation().getLongitude());
                    visitaSelected.setDistancia(distancia);
                } else {
                    visitaSelected.setSituacaoGps("A");
                    visitaSelected.setLatitude(0d);
                    visitaSelected.setLongitude(0d);
                }

                // The success steps run only when the DAO reports that the visit was put in
                // progress; otherwise the screen stays as it is.
                if (visitaDAO.colocarEmAndamento(visitaSelected)) {
                    Log.i(getTag(), "CHEGADA REGISTRADA:" + visitaSelected.getIdVisita());

                    GlobalUtil.alerta(getActivity(), getActivity(), true, "  Visita em andamento.  ");

                    // Clears the same "sincronizacao.em.andamento" flag that bloquearVisitas sets
                    // to true.
                    GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "sincronizacao.em.andamento", false);
                    GlobalUtil.voltarHome(getFragmentManager(), usuario, containerId);
                }
            }
        };

        br.zaldetro.controlmobile.utils.Log.i(getTag(), "" + containerId);
    }

    private void bindAction() {

        btnNovaVisita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new-visit form replaces this list and is added to the back stack, so Back
                // returns here.
                getFragmentManager().beginTransaction()
                        .replace(containerId, CadastrarVisitaAleatoriaFragment.newInstance(usuario, containerId), CadastrarVisitaAleatoriaFragment.TAG)
                        .addToBackStack(CadastrarVisitaAleatoriaFragment.TAG)
                        .commit();
            }
        });

        lstVisitas.setOnItemClickListener(new VisitaItemClickListener());
        lstVisitas.setOnItemLongClickListener(new VisitaItemLongClickListener());

        // On "yes" the dialog calls registarChegada. A null listener on "no" just closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("");
        builder.setMessage("Confirma chegada?");
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                registarChegada();
            }
        });
        builder.setNegativeButton(android.R.string.no, null);
        dialog = builder.create();

        getActivity().registerForContextMenu(lstVisitas);
    }

    private void mostraBoxAcoesVisita(AdapterView<?> parent, int position) {
        // Sets the selection here as well, so the long-click path, which does not set it itself,
        // still works.
        visitaSelected = (VisitaVO)parent.getItemAtPosition(position);

        // Looks the point of sale up by local id first, then by remote id. Its business name
        // becomes the menu title.
        PdvVO pdvVO = pdvDAO.buscaPorId(visitaSelected.getIdPdv());

        if(pdvVO==null)
            pdvVO = pdvDAO.buscaPorIdRemoto(visitaSelected.getIdPdv());

        CharSequence[] opcoesCharSequences = new CharSequence[]{
                getText(R.string.opcao_chegada),getText(R.string.opcao_justificativa),getText(R.string.opcao_detalhes)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(pdvVO.getRazaoSocial());
        builder.setItems(opcoesCharSequences, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Shifts the zero-based item index to match the order of the options array.
                // Tapping the second entry (index 1) gives 2 and opens the justification.
                int opcao = item + 1;
                switch (opcao){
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
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Looks up the point of sale the same way as the action menu, using its own PdvDAO, and shows
     * the shared arrival dialog titled with its business name.
     */
    protected void confirmarChegada(){
        PdvDAO pdvDAO = new PdvDAO(getActivity());
        PdvVO pdvVO = pdvDAO.buscaPorId(visitaSelected.getIdPdv());

        if(pdvVO==null)
            pdvVO = pdvDAO.buscaPorIdRemoto(visitaSelected.getIdPdv());

        dialog.setTitle(pdvVO.getRazaoSocial());
        dialog.show();
    }

    /**
     * Starts the visit directly when the company has no blocking. Otherwise it may ask for the
     * release password, and the visit is then started from that dialog's confirm button instead.
     */
    private void registarChegada() {

        // The password stored on the visit; every typed password is compared with it.
        String senhaLiberacao = visitaSelected.getSenhaLiberacao();

        // Only one visit per user may be in progress; if one already exists, the method stops
        // after the alert.
        VisitaVO visitaVO = visitaDAO.visitaAcontecendo(usuario.getIdUsuario());
        if (visitaVO != null){
            GlobalUtil.alerta(getActivity(), getActivity(),null, "Já existe uma visita em andamento.");
            return;
        }

        boolean bloqueado = false;
        boolean bloqueioDiaAtual = false;

        //VER SE EXISTE BLOQUEIO DE FERIADO..
        EmpresaVO em = usuario.getEmpresa();
        // Without company blocking, both checks below are skipped and the visit starts
        // immediately.
        if(em.getPossuiBloqueio() ){

            // When the company blocks holidays and the DAO reports one for today, the visit counts
            // as blocked and the password dialog opens with the holiday title.
            if(em.getBloqueioFeriados()){
                //VERIFICAR SE HOJE EH FERIADO..
                FeriadoVO feriadoVO = feriadoDAO.hojeEhFeriado(visitaVO);
                if(feriadoVO != null){
                    //A EMPRESA TEM BLOQUEIO PARAR ESTA DATA
                    bloqueado = true;
                    senhaDigitada = solicitarSenhaLiberacao(true);
                }
            }

            //A SENHA TEM QUE SER CADASTRADA NA VISITA.
            if (!bloqueado && senhaLiberacao != null && !senhaLiberacao.equals(senhaDigitada)) {
                bloqueioDiaAtual = GlobalUtil.verificaBloqueioDiaAtual(usuario);
                if(bloqueioDiaAtual) {
                    senhaDigitada = solicitarSenhaLiberacao(false);
                }
            }

            // A typed password is copied onto the visit only when it is non-empty and matches the
            // stored one.
            if(senhaDigitada!=null && !senhaDigitada.equals("") && senhaDigitada.equals(senhaLiberacao)){
                visitaSelected.setSenhaDigitada(senhaDigitada);
            }

            // Starts here only when no block applied. When one did, the start is left to the
            // password dialog.
            if (!bloqueioDiaAtual && !bloqueado){
                Log.i(TAG, "EMPRESA NAO TEM BLOQUEIO PARA ESTE DIA");
                colocaVisitaEmAndamento();
            }
        }else {
            colocaVisitaEmAndamento();
        }
    }

    /**
     * Opens the justification screen with the selected visit, flagged as random. A fresh instance
     * of this fragment is passed along for the way back. The replacement is not added to the back
     * stack.
     */
    protected void registrarJustificativa( ){
        UsuarioVO usuarioVO = usuario;
        VisitaVO visitaVO   = visitaSelected;
        Integer idView      = containerId;

        VisitaJustificativaFragment vjf = VisitaJustificativaFragment.newInstance(usuarioVO, visitaVO, idView, VisitaAleatoriaFragment.newInstance(usuarioVO, idView));
        vjf.setAleatoria(true);
        getFragmentManager().beginTransaction().replace(containerId, vjf, VisitaJustificativaFragment.TAG)
                .commit();

    }

    /**
     * Opens the detail screen for the selected visit with situation "AL" and the registration flag
     * set, also without adding to the back stack.
     */
    protected void consultarDetalhes( ){
        UsuarioVO usuarioVO = usuario;
        VisitaVO visitaVO   = visitaSelected;
        Integer idView      = containerId;
        String situacao     = "AL";
        Boolean cadastro    = true;

        VisitaDetalhesFragment vdf= VisitaDetalhesFragment.newInstance(usuarioVO, visitaVO , idView,situacao,cadastro);
        getFragmentManager().beginTransaction().replace(containerId, vdf, VisitaDetalhesFragment.TAG)
                .commit();

    }

    /**
     * Shows a password prompt whose title depends on whether the block is a holiday. The message
     * includes the visit's remote id.
     */
    private String solicitarSenhaLiberacao(boolean feriado) {

        senhaDigitada="";

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if(feriado){
            builder.setTitle(getText(R.string.visita_bloqueada_feriado));
        }else{
            builder.setTitle(getText(R.string.visita_bloqueada));
        }

        builder.setMessage(getText(R.string.visita_senha_liberacao) + " (" + visitaSelected.getIdVisitaRemoto() + ")");

        final EditText input = new EditText(context);
        // The keyboard is set to capitals, and the text is also uppercased on confirm, so
        // lowercase input still compares in upper case.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        builder.setView(input);

        builder.setPositiveButton(getText(R.string.btn_confirmar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any non-empty password is saved through the DAO, even a wrong one. The visit
                // starts only when it equals the stored password; otherwise an alert says a
                // release password is required.
                senhaDigitada = input.getText().toString().toUpperCase();
                if(!senhaDigitada.equals("")){
                    visitaDAO.salvarSenhaDigitada(visitaSelected, senhaDigitada);
                }
                if (visitaSelected.getSenhaLiberacao() != null && visitaSelected.getSenhaLiberacao().equals(senhaDigitada)) {
                    colocaVisitaEmAndamento();
                }else{
                    GlobalUtil.alerta(getActivity(), getActivity(),null, "A visita somente poderá ser iniciada mediante senha de liberação.",1);
                }
            }
        });

        // Cancelling only closes the dialog; the visit stays as it was.
        builder.setNegativeButton(getText(R.string.btn_cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });

        // show() returns at once without waiting for a button, so the outcome is handled only
        // inside the button listeners above.
        builder.show();

        return senhaDigitada;
    }

    /**
     * Chooses the arrival path from the GPS flag that GlobalUtil reports.
     */
    private void colocaVisitaEmAndamento() {

        boolean gps = GlobalUtil.getGpsHabilitado(getContext());

        if (gps) {

            // Dexter asks for fine location. If granted, location settings are checked and updates
            // start. If permanently denied, the app's system settings page opens. A plain denial
            // leaves the visit unchanged. The rationale case continues the request without showing
            // an explanation.
            Dexter.withContext(getActivity()).withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {

                            startLocationUpdates();
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            if (response.isPermanentlyDenied()) {
                                openSettings();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) { token.continuePermissionRequest(); }
                    })
                    .check();
        } else {
            // With GPS off, the visit is saved as "D" with coordinates 0,0 and no distance
            // calculated.
            visitaSelected.setSituacaoGps("D");
            visitaSelected.setLatitude(0d);
            visitaSelected.setLongitude(0d);

            if (visitaDAO.colocarEmAndamento(visitaSelected)) {
                // This path returns home without touching the "sincronizacao.em.andamento" flag,
                // unlike the location callback.
                br.zaldetro.controlmobile.utils.Log.i(getTag(), "VISITA REGISTRADA:" + visitaSelected.getIdVisita());
                GlobalUtil.alerta(getActivity(), getActivity(), true, "  Visita em andamento.  ");
                GlobalUtil.voltarHome(getFragmentManager(), usuario, containerId);
            }
        }
    }

    /**
     * Scheduled visits (VisitaDAO.AGENDADA) open the action menu. Any other situation goes
     * straight to the details screen.
     */
    private class VisitaItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
            visitaSelected = (VisitaVO) parent.getItemAtPosition(i);

            if(visitaSelected.getIdSituacao()==VisitaDAO.AGENDADA) {
                mostraBoxAcoesVisita(parent, i);
            }else{
                consultarDetalhes();
            }
        }
    }

    /**
     * A long click always opens the action menu, whatever the visit's situation. Returning true
     * consumes the event.
     */
    private class VisitaItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long l) {

            mostraBoxAcoesVisita(parent, i);
            return true;
        }
    }

    /**
     * Sets the "sincronizacao.em.andamento" flag and hides the list. It needs the view to be bound
     * first, since it uses the context and lstVisitas.
     */
    public void bloquearVisitas(){
        GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "sincronizacao.em.andamento", true);
        lstVisitas.setVisibility(View.GONE);
    }

    /**
     * Requests location updates from the FusedLocationApi. Note: we don't call this unless location
     * runtime permission has been granted.
     */
    private void startLocationUpdates() {
        // Begin by checking if the device has the necessary location settings.
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        Log.i(TAG, "Location settings: OK");
                        mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                                mLocationCallback, Looper.myLooper());
                    }
                }).addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // When the settings can be fixed, a system dialog is started with
                // REQUEST_CHECK_SETTINGS. When they cannot, the failure is only logged and no
                // updates are requested, so the visit is not started.
                int statusCode = ((ApiException)e).getStatusCode();
                switch (statusCode) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade " +
                                "location settings ");
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            ResolvableApiException rae = (ResolvableApiException) e;
                            rae.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException sie) {
                            Log.i(TAG, "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMessage = "Location settings are inadequate, and cannot be " +
                                "fixed here. Fix in Settings.";
                        Log.e(TAG, errorMessage);
                }
            }
        });
    }

    /**
     * Removes mLocationCallback from the location client. The completion listener logs on both
     * success and failure.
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
     * Opens this app's details page in system settings, where a permanently denied permission can
     * be granted by hand. The flag starts it as a new task.
     */
    private void openSettings() {
        final Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
