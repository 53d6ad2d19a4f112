/*
 * Builds the home screen for the logged-in user: a greeting, the company name, cached counters for
 * unread messages, visits, free disk space and last sync, and one status box. The box shows an
 * ongoing displacement, an ongoing visit with its pending items and action buttons, or the day's
 * agenda. atualizaInformacoes reads values that atualizaResumo caches in SharedPreferences and
 * hands off to exibeBoxAtividadeEmAndamento, which picks the box. mostraVisitaAtiva sets the
 * pendencia flags that the close-visit listener later reads, and it must look up the button fields
 * before bindAcoesBoxVisita attaches listeners to them. Closing a visit runs SincronizarSaidaTask,
 * which records the exit position, closes the visit through VisitaDAO and pushes the local queues
 * to the services.
 */
package br.zaldetro.controlmobile.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.activity.AssinaturaActivity;
import br.zaldetro.controlmobile.activity.camera.Camera2Activity;
import br.zaldetro.controlmobile.activity.CameraActivity;
import br.zaldetro.controlmobile.activity.CameraVisionActivity;
import br.zaldetro.controlmobile.dao.CidadeDAO;
import br.zaldetro.controlmobile.dao.DeslocamentoDAO;
import br.zaldetro.controlmobile.dao.EmpresaDAO;
import br.zaldetro.controlmobile.dao.MensagemDAO;
import br.zaldetro.controlmobile.dao.OcorrenciaDAO;
import br.zaldetro.controlmobile.dao.PdvDAO;
import br.zaldetro.controlmobile.dao.TipoTransporteDAO;
import br.zaldetro.controlmobile.dao.VisitaDAO;
import br.zaldetro.controlmobile.dao.VisitaFotoDAO;
import br.zaldetro.controlmobile.services.OcorrenciaService;
import br.zaldetro.controlmobile.services.PesquisaService;
import br.zaldetro.controlmobile.services.QuestionarioService;
import br.zaldetro.controlmobile.services.RastreamentoService;
import br.zaldetro.controlmobile.services.VisitaFotoService;
import br.zaldetro.controlmobile.services.VisitaService;
import br.zaldetro.controlmobile.utils.DateDeserializer;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.utils.OcorrenciasBox;
import br.zaldetro.controlmobile.vos.CidadeVO;
import br.zaldetro.controlmobile.vos.DeslocamentoVO;
import br.zaldetro.controlmobile.vos.EmpresaVO;
import br.zaldetro.controlmobile.vos.PdvVO;
import br.zaldetro.controlmobile.vos.PesquisaVisitaVO;
import br.zaldetro.controlmobile.vos.TipoTransporteVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaFotoVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HomeFragment extends Fragment {

    /**
     * Screen size, read in onActivityCreated and again in mostraVisitaAtiva; its heightPixels
     * decides whether the company name and the extra visit details are shown.
     */
    private DisplayMetrics displaymetrics;
    public static final String TAG = HomeFragment.class.getName();
    /**
     * Set by newInstance, then replaced in onCreate, onViewCreated, onCreateView or
     * onViewStateRestored by copies loaded from preferences or saved state; most methods below
     * dereference its getEmpresa() without a null check.
     */
    private UsuarioVO usuarioLogado;
    private DeslocamentoDAO deslocamentoDAO;
    private TipoTransporteDAO tipoTransporteDAO;
    private VisitaDAO visitaDAO;
    private PdvDAO pdvDAO;

    /**
     * Static, so all HomeFragment instances share one reference, and each onCreate overwrites it;
     * onViewCreated uses it to skip the fragment cleanup when the activity is gone or finishing.
     */
    private static WeakReference<FragmentActivity> wrActivity = null;
    private static final String FRAGMENT_DIALOG = "dialog";

    private LinearLayout boxAtividade;
    private TextView txtOla;
    private TextView txtEmpresa;
    private TextView txtDataSincronizacao;
    private ImageView icoStatusSincronizar;
    private TextView txtDisco;
    private ImageView icoStatusEspaco;
    private TextView txtQtdMensagens;
    private TextView txtQtdVisitas;
    /**
     * Holds only the transaction built in onViewCreated to remove the other fragments.
     */
    private FragmentTransaction ft;
    /**
     * Request code used for the camera request and for the combined location-plus-camera requests
     * alike.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 1;

    /**
     * The three status dots are loaded once in onActivityCreated and reused as backgrounds by the
     * disk, sync, photo and questionnaire indicators.
     */
    private Drawable bolinhaVermelha;
    private Drawable bolinhaVerde;
    private Drawable bolinhaAmarela;
    private ProgressBar progressBar;
    /**
     * The action-button fields are filled from the inflated visit box in mostraVisitaAtiva and
     * only afterwards receive listeners in bindAcoesBoxVisita.
     */
    private ImageView btnInfoAtividade;
    private ImageView btnAssinatura;
    private ImageView btnFotoAtividade;
    private ImageView btnOcorrrencias;
    private ImageView btnQuestionarioAtividade;
    private ImageView btnPesquisaAtividade;
    private ImageView btnSairAtividade;
    private LinearLayout informacoesAdicionais;
    /**
     * Id of the container view into which every navigation below replaces the next fragment; it is
     * saved and restored across state changes.
     */
    private Integer containerId;
    /**
     * Set to true in mostraVisitaAtiva when a photo, survey or questionnaire is pending;
     * FecharVisitaClickListener refuses to close the visit while it is true.
     */
    private boolean pendenciaSairAtividade = false;
    private boolean pendenciaFoto = false;
    private boolean pendenciaPesquisa = false;
    private boolean pendenciaQuestionario = false;
    /**
     * Only changed when the company's getTemAssinatura() is "O", so in other cases it keeps the
     * value from an earlier call; it colours the signature button but does not block closing.
     */
    private boolean pendenciaAssinatura = false;
    /**
     * Replaced by the array parsed from preferences in mostraBoxAgenda; index 0 feeds the today
     * text, index 1 the overdue text, and indexes 2 and 3 choose which agenda fragment the button
     * opens.
     */
    private Integer[] resumoVisitas = {0, 0, 0, 0};
    /**
     * One shake animation shared by every pending button, so starting it animates all the buttons
     * it was attached to.
     */
    private Animation animationServiceList;


    public HomeFragment() {

    }

    /**
     * Puts the user into the arguments bundle and also sets the fields directly, since the code
     * reads usuarioLogado and containerId from the fields, not from getArguments().
     */
    public static HomeFragment newInstance(UsuarioVO usuario, Integer containerId) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putSerializable("usuario", usuario);
        fragment.setUsuario(usuario);
        fragment.setArguments(args);
        fragment.setContainerId(containerId);
        return fragment;
    }

    private void setContainerId(Integer containerId) {
        this.containerId = containerId;
    }

    private void setUsuario(UsuarioVO usuario) {
        this.usuarioLogado = usuario;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Refreshed on each creation so the async callback in onViewCreated checks the activity
        // that now hosts this fragment.
        wrActivity = new WeakReference<>(getActivity());

        animationServiceList = AnimationUtils.loadAnimation(getActivity(),
                R.anim.shake);

        // The shake repeats five times after start(), so a pending button shakes briefly instead
        // of endlessly.
        animationServiceList.setRepeatCount(5);

        // When the fragment was recreated without newInstance, the user is rebuilt from the JSON
        // stored under "CM_USER"; a missing entry leaves the field null.
        if (usuarioLogado == null) {
            String usuariJson = GlobalUtil.getSharedString(getActivity(),
                    ControlMobileApplication.PREFERENCES_NAME, "CM_USER", null);

            usuarioLogado = new GsonBuilder().setDateFormat(
                    "yyyy-MM-dd hh:mm:ss").create()
                    .fromJson(usuariJson, UsuarioVO.class);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after the view exists, so every findViewById below finds the widgets of
        // fragment_home.
        pdvDAO = new PdvDAO(getActivity());
        displaymetrics = GlobalUtil.getResolution(getActivity());
        txtOla = (TextView) this.getView().findViewById(R.id.txtOla);

        txtQtdMensagens = (TextView) this.getView().findViewById(
                R.id.txtQtdMensagens);

        txtQtdVisitas = (TextView) this.getView().findViewById(
                R.id.txtQtdVisitas);

        txtDataSincronizacao = (TextView) this.getView().findViewById(
                R.id.txtDataSincronizacao);

        icoStatusSincronizar = (ImageView) this.getView().findViewById(
                R.id.icoStatusSincronizar);

        txtDisco = (TextView) this.getView().findViewById(
                R.id.txtDisco);

        icoStatusEspaco = (ImageView) this.getView().findViewById(
                R.id.icoStatusEspaco);

        txtEmpresa = (TextView) this.getView().findViewById(
                R.id.txtEmpresa);
        progressBar = (ProgressBar) this.getView().findViewById(
                R.id.progressBarHome);

        deslocamentoDAO = new DeslocamentoDAO(getActivity());

        tipoTransporteDAO = new TipoTransporteDAO(getActivity());

        visitaDAO = new VisitaDAO(getActivity(), usuarioLogado);

        boxAtividade = (LinearLayout) this.getView().findViewById(
                R.id.box_home);

        bolinhaVermelha = getResources().getDrawable(
                R.drawable.circulo_vermelho);

        bolinhaVerde = getResources().getDrawable(
                R.drawable.circulo_verde);

        bolinhaAmarela = getResources().getDrawable(
                R.drawable.circulo_amarelo);

        txtOla.setText("");
        txtEmpresa.setText("");

        // The company line only appears on screens taller than 420 pixels; shorter screens keep
        // the layout's visibility.
        if (displaymetrics.heightPixels > 420) {
            txtEmpresa.setVisibility(View.VISIBLE);
        }

        if (usuarioLogado != null) {

            // txtOla
            txtOla.setText(getResources().getString(
                    R.string.ola,
                    GlobalUtil.getNomeTela(usuarioLogado.getNome())));

            // Empresa do usuario logado.
            EmpresaVO empresaWs = null;

            // Uses the user's embedded company when it has a razão social, otherwise looks it up
            // by id; if the lookup also fails, the embedded company's name is shown, which may be
            // null.
            if (usuarioLogado.getEmpresa() == null
                    || usuarioLogado.getEmpresa().getRazaoSocial() == null) {
                EmpresaDAO empresaDAO = new EmpresaDAO(getActivity());
                empresaWs = empresaDAO.buscarEmpresaPorId(usuarioLogado.getIdEmpresa());
            } else {
                empresaWs = usuarioLogado.getEmpresa();
            }

            if (empresaWs != null) {
                txtEmpresa.setText(empresaWs.getRazaoSocial());
            } else if (usuarioLogado.getEmpresa() != null) {
                txtEmpresa.setText(usuarioLogado.getEmpresa().getRazaoSocial());
            }

            // Stores the user id, company id and a fixed environment label under the ACRA_ keys of
            // the app preferences each time a user is present.
            GlobalUtil.setSharedValue(getActivity(),
                    ControlMobileApplication.PREFERENCES_NAME,
                    "ACRA_ID_USUARIO", usuarioLogado.getIdUsuario()
                            .toString());

            GlobalUtil.setSharedValue(getActivity(),
                    ControlMobileApplication.PREFERENCES_NAME,
                    "ACRA_ID_EMPRESA", usuarioLogado.getIdEmpresa()
                            .toString());

            GlobalUtil.setSharedValue(getActivity(),
                    ControlMobileApplication.PREFERENCES_NAME,
                    "ACRA_AMBIENTE", "(PRD)");
        }

        // For a blocked user the activity result is set to 9, preferences are cleared, a broadcast
        // asks the launcher to clear the user, and a dialog that cannot be dismissed is shown.
        if (usuarioLogado != null && usuarioLogado.isBloqueado()) {
            getActivity().setResult(9);

            GlobalUtil.clearPreferences(this.getActivity(),
                    ControlMobileApplication.PREFERENCES_NAME);

            Intent in = new Intent();
            in.putExtra("LAUCHER_COMANDO", "CM_LIMPAR_USUARIO");
            in.setAction("br.controlmobile.laucher.LIMPAR_USUARIO");
            getActivity().sendBroadcast(in);

            AlertDialog.Builder alerta = new AlertDialog.Builder(getActivity());
            alerta.setTitle("Acesso Bloqueado");
            alerta.setCancelable(false);
            alerta.setMessage("Seu usuário esta bloqueado para acessar as funções do aplicativo, entre em contato com Gestor ou Suporte para mais informações.");

            alerta.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Pressing OK finishes the activity and then kills the whole process, so no
                    // later lifecycle code of this fragment runs.
                    getActivity().finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });

            alerta.create().show();
        }

        // The progress bar is visible only while a sync is flagged, so tapping it just explains
        // that a sync is in progress.
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalUtil.alerta(getActivity(),
                        getActivity(), true, getText(R.string.sincronizacao_em_andamento).toString());
            }
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The user is reloaded off the main thread, and the screen is refreshed in onPostExecute,
        // which runs on the main thread.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                String usuariJson = GlobalUtil.getSharedString(getActivity(), ControlMobileApplication.PREFERENCES_NAME, "CM_USER", null);
                // Overwrites the user set in onCreate with the copy stored in preferences, this
                // time parsing dates with DateDeserializer; a missing entry makes the field null
                // and atualizaInformacoes then returns early.
                usuarioLogado = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create().fromJson(usuariJson, UsuarioVO.class);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The refresh and cleanup are skipped when no HomeFragment is registered under
                // TAG, for example after the user navigated away before the load finished.
                if (!homeIsVisible()) return;

                try {
                    Activity activity = wrActivity.get();
                    if (activity != null && !activity.isFinishing()) {

                        // Removes every fragment from this manager except HomeFragment instances
                        // and fragments whose class name contains "NavigationDrawerFragment", so
                        // leftovers of earlier screens do not stay attached.
                        List<Fragment> fragments = getFragmentManager().getFragments();
                        ft = getFragmentManager().beginTransaction();

                        for (int i = 0, j = fragments.size(); i < j; i++) {

                            Fragment fm = fragments.get(i);

                            // Null entries in the list are also handed to remove; then the loop
                            // moves to the next entry.
                            if (fm == null) {
                                ft.remove(fragments.get(i));
                                continue;
                            } else if (!(fm instanceof HomeFragment) && !(fragments.get(i).getClass().getName().contains("NavigationDrawerFragment"))){
                                ft.remove(fragments.get(i));
                                continue;
                            }
                        }

                        ft.commit();
                        Log.i(TAG,"FRAGEMENTOS REMOVIDOS HOME");
                    }

                    // Runs even when the activity check failed, so the fields are refreshed
                    // whenever the home fragment is registered.
                    atualizaInformacoes();
                } catch (Exception e) {
                    // Any exception from the cleanup or the refresh is only printed; the screen
                    // then keeps what it showed before.
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Refreshes the whole screen: asks for permissions, recomputes and caches the summary, then
     * redraws disk space, message and visit counts, sync age and the status box. It is called
     * after loading, after activity results and from other screens.
     */
    public void atualizaInformacoes() {

        // The permission request runs before the guard below, so it fires even when the view is
        // not ready.
        solicitaPermissaoGPS();

        FragmentActivity activity = getActivity();

        // Without a user, an activity or a view attached to a context nothing can be drawn, so the
        // method stops here.
        if (usuarioLogado == null || activity == null || getView() == null || getView().getContext() == null)
            return;

        android.util.Log.i(TAG, "INFORMACOES ATUALIZADAS");
        // The summary is written to preferences first, so the reads below and in mostraBoxAgenda
        // see fresh counts.
        atualizaResumo(usuarioLogado, activity);

        if (usuarioLogado != null) {

            try {

                // Começa verde e muda de cor conforme o espaço livre.
                icoStatusEspaco.setBackgroundDrawable(bolinhaVerde);

                String espacoDisco = GlobalUtil.getSharedString(
                        activity,
                        ControlMobileApplication.PREFERENCES_NAME, "CM_HOME_ESPACO_DISCO", "00 MB");

                // The stored text is split into its number and its last two characters; "75 MB"
                // gives qtd "75" and media "MB", and the default "00 MB" gives "00" and "MB".
                String qtd = espacoDisco.substring(0, espacoDisco.length() - 2)
                        .trim();

                String media = espacoDisco.substring(espacoDisco.length() - 2).trim();

                // Only amounts in MB are coloured: "75 MB" turns red, "120 MB" yellow, "300 MB"
                // keeps white with the green dot; any other unit, such as "2 GB", stays white and
                // green.
                if (media.trim().toUpperCase().equals("MB")) {

                    // Espaço em vermelho abaixo de 80 MB.
                    if (Integer.valueOf(qtd) < 80) {
                        // A non-integer amount makes Integer.valueOf throw; the catch logs it, and
                        // txtDisco keeps its previous text while the dot stays green.
                        txtDisco.setTextColor(Color.parseColor("#FF1C1C"));
                        icoStatusEspaco.setBackgroundDrawable(bolinhaVermelha);
                    }

                    // Espaço em amarelo abaixo de 150 MB.
                    else if (Integer.valueOf(qtd) < 150) {
                        txtDisco.setTextColor(Color.parseColor("#F7FF1C"));
                        icoStatusEspaco.setBackgroundDrawable(bolinhaAmarela);
                    }

                    // Cor normal.
                    else {
                        txtDisco.setTextColor(Color.parseColor("#FFFFFF"));
                    }

                } else {
                    txtDisco.setTextColor(Color.parseColor("#FFFFFF"));
                }

                txtDisco.setText(espacoDisco);

            } catch (Exception e) {
                Log.e(TAG, "ERRO AO BUSCAR ESPACO EM DISCO");
            }

            // txtQtdMensagens
            try {
                // Both counters are cached per company id by atualizaResumo and shown with two
                // digits, so 3 becomes "03" and a missing entry "00".
                Integer qtdNaoLidas = GlobalUtil.getSharedInt(
                        activity,
                        ControlMobileApplication.PREFERENCES_NAME, "CM_QTD_MSG_NAO_LIDA" + usuarioLogado.getEmpresa().getIdEmpresa(), 0);
                txtQtdMensagens.setText(String.format("%02d", qtdNaoLidas));

                Integer qtdVisitas = GlobalUtil.getSharedInt(
                        activity,
                        ControlMobileApplication.PREFERENCES_NAME, "CM_QTD_VISITAS" + usuarioLogado.getEmpresa().getIdEmpresa(), 0);
                txtQtdVisitas.setText(String.format("%02d", qtdVisitas));

            } catch (Exception e) {
                Log.e(TAG, "ERRO AO BUSCAR QTD VISITA E QTD MENSAGENS");
            }


            // txtDataSincronizacao
            try {
                // The stored sync time must match this pattern exactly; a parse failure falls into
                // the catch and shows "Sem sincr.".
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                String ultimaSync = GlobalUtil.getSharedString(getActivity(), ControlMobileApplication.PREFERENCES_NAME, "ULTIMA_SINCRONIZACAO", null);

                if (ultimaSync != null) {

                    Date ultimaData = sdf.parse(ultimaSync);

                    String data = GlobalUtil.convertDateParaTempo(ultimaData);

                    // The relative text is tested by word and first number: any text containing
                    // "dia" is red, one containing "hora" with a first number above 5 (for example
                    // "7 horas") is yellow, and anything else, such as "3 horas", is green.
                    String[] qtd = data.split(" ");

                    // Se estiver com data a mais de um dia da sincronização.
                    // Vermelho
                    if (data.indexOf("dia") > -1) {
                        icoStatusSincronizar.setBackgroundDrawable(bolinhaVermelha);
                    }

                    // Se estiver com hora a mais de cinco horas da sincronização.
                    // Amarelo
                    else if (data.indexOf("hora") > -1 && Integer.valueOf(qtd[0]) > 5) {
                        icoStatusSincronizar.setBackgroundDrawable(bolinhaAmarela);
                    }

                    // Verde
                    else {
                        icoStatusSincronizar.setBackgroundDrawable(bolinhaVerde);
                    }

                    txtDataSincronizacao.setText(data.trim());

                } else {
                    // Having never synced counts as the worst state: red dot and "Sem sincr.".
                    icoStatusSincronizar.setBackgroundDrawable(bolinhaVermelha);
                    txtDataSincronizacao.setText("Sem sincr.");
                }
            } catch (Exception e) {
                txtDataSincronizacao.setText("Sem sincr.");
                Log.e(TAG, "ERRO AO BUSCAR DATA DE SINCRONIZACAO");
                e.printStackTrace();
            }

            // Measures how long building the status box takes and logs it; the value is a
            // difference in milliseconds divided by 1000, so it is really seconds.
            long startTime = System.currentTimeMillis();

            exibeBoxAtividadeEmAndamento();

            long stopTime = System.currentTimeMillis();
            Log.w(TAG, "TEMPO DE EXECUCAO 2 " + String.format("%.3f ms%n", (stopTime - startTime) / 1000.0));

        }
    }

    /**
     * Chooses and inflates the single status box: nothing during a sync, a displacement when one
     * is flagged active, otherwise the ongoing visit, otherwise the agenda.
     */
    private void exibeBoxAtividadeEmAndamento() {

        // The box is cleared first because each refresh inflates a new layout into it; without
        // this, boxes would pile up.
        boxAtividade.removeAllViews();

        // While the sync flag is set only the progress bar is shown and the box stays empty until
        // a later refresh.
        if (GlobalUtil.getSharedBoolean(getActivity(), ControlMobileApplication.PREFERENCES_NAME, "sincronizacao.em.andamento", false)) {
            aguardarSincronizacao();
            return;
        }

        progressBar.setVisibility(View.GONE);

        // The displacement flag takes priority over a visit, and a flagged displacement that the
        // DAO cannot find leaves the box empty.
        final boolean deslocamentoAtivo = GlobalUtil.getSharedBoolean(getActivity(), ControlMobileApplication.PREFERENCES_NAME, "CM_DESLOCAMENTO_ATIVO" + usuarioLogado.getEmpresa().getIdEmpresa(), false);

        VisitaVO temVisitaAtiva = visitaDAO.visitaAcontecendo(usuarioLogado.getIdUsuario());
        final boolean visitaAtiva = temVisitaAtiva != null;

        if (deslocamentoAtivo) {
            DeslocamentoVO deslocamentoAcontecendo = deslocamentoDAO
                    .buscaDeslocamentoPendente(usuarioLogado.getIdUsuario());

            if (deslocamentoAcontecendo != null)
                mostraDeslocamentoAtivo(deslocamentoAcontecendo);
        } else if (visitaAtiva) {
            // The ongoing visit is queried a second time here rather than reusing the result
            // above; if it is gone by now the agenda is shown instead.
            VisitaVO visitaAcontecendo = visitaDAO.visitaAcontecendo(usuarioLogado.getIdUsuario());

            if (visitaAcontecendo != null)
                mostraVisitaAtiva(visitaAcontecendo);
            else
                mostraBoxAgenda();

        } else {
            mostraBoxAgenda();
        }

    }

    public void aguardarSincronizacao() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates the visit box, computes the photo, signature, questionnaire and survey pending
     * flags from the company settings and local data, fills the PDV details, colours and animates
     * the buttons with pending items, and finally binds their listeners.
     */
    private void mostraVisitaAtiva(VisitaVO visitaAtiva) {
        // The views are then found through getView(), which works because the box is inflated into
        // boxAtividade inside this fragment's view.
        View.inflate(getActivity(), R.layout.box_visita_acontecendo, boxAtividade);
        Resources r = this.getResources();

        String dadosFoto = "";
        String dadosQuestionario = "";
        TextView txtTipoVisita = (TextView) getView().findViewById(
                R.id.box_visita_id);
        TextView txtPdvNome = (TextView) getView().findViewById(
                R.id.box_visita_txt_pdv);

        TextView txtPdvEndereco = (TextView) getView().findViewById(
                R.id.box_visita_txt_pdv_endereco);

        TextView txtQtdFoto = (TextView) getView().findViewById(
                R.id.box_visita_qtd_foto);

        TextView txtQtdQuestionario = (TextView) getView().findViewById(
                R.id.box_visita_qtd_questionarios);

        TextView txtBoxLarge = (TextView) getView().findViewById(
                R.id.layout_large);

        ImageView txtBolinhaFotos = (ImageView) getView().findViewById(
                R.id.box_visita_bolinha_fotos);

        ImageView txtBolinhaQuestionario = (ImageView) getView().findViewById(
                R.id.box_visita_bolinha_questionario);

        // Shows the remote visit id, or an empty text for a visit that has none yet.
        txtTipoVisita.setText(visitaAtiva.getIdVisitaRemoto() != null
                ? visitaAtiva.getIdVisitaRemoto().toString() : "");

        // Calcula a quantidade de fotos que ainda faltam para a visita.
        int qtdFotosTotal = usuarioLogado.getEmpresa().getQtdFotoObrigatoria();
        // Remaining photos are the company's mandatory count minus the photos already stored for
        // this visit; with 3 required and 1 taken, 2 remain, and taking more than required gives a
        // negative number that counts as done.
        if (usuarioLogado.getEmpresa().getQtdFotoObrigatoria() > 0) {
            VisitaFotoDAO visitaFotoDAO = new VisitaFotoDAO(getActivity(), visitaAtiva);
            // Calcula a quantidade de fotos obrigatoria de acordo com a
            // quantidade cadastrada para empresa.
            List<VisitaFotoVO> listaFotos = visitaFotoDAO.buscaFotosDaVisitaCorrente();
            if (listaFotos != null) {
                qtdFotosTotal = qtdFotosTotal - listaFotos.size();
            }
        }

        // The photo line is used only when the company has photos enabled; otherwise its dot is
        // hidden and no photo is pending.
        if (usuarioLogado.getEmpresa().getFoto() != null
                && usuarioLogado.getEmpresa().getFoto()) {
            if (qtdFotosTotal > 0) {
                dadosFoto = String.format(r.getString(R.string.falta_fotos),
                        qtdFotosTotal);
                txtQtdFoto.setTextColor(Color.RED);
                txtBolinhaFotos.setBackgroundDrawable(bolinhaVermelha);
                pendenciaFoto = true;
            } else {
                pendenciaFoto = false;
                txtBolinhaFotos.setBackgroundDrawable(bolinhaVerde);
                dadosFoto = r.getText(R.string.fotos_ok).toString();
                txtQtdFoto.setTextColor(Color.DKGRAY);
            }

        } else {

            txtBolinhaFotos.setVisibility(View.GONE);
            pendenciaFoto = false;

            dadosFoto = "";
        }

        // Verifica se a distribuidora solicita assinatura do cliente
        // no encerramento da visita
        if (usuarioLogado.getEmpresa().getTemAssinatura() != null
                && usuarioLogado.getEmpresa().getTemAssinatura().equals("O")) {
            // Busca na lista das fotos desta visita,se existe alguma do tipo
            // assinatura
            VisitaFotoDAO visitaFotoDAO = new VisitaFotoDAO(getActivity(), visitaAtiva);
            // A signature counts as collected when a signature photo exists for the visit's local
            // id; this flag colours the signature button but does not block closing.
            VisitaFotoVO fotoAssinatura = visitaFotoDAO
                    .buscaFotoAssinatura(visitaAtiva
                            .getIdVisita());
            // Se for nulo não existe foto de assinatura cadastrada.
            if (fotoAssinatura == null)
                pendenciaAssinatura = true;
            else
                pendenciaAssinatura = false;
        }

        // Counts questionnaire items of this visit still without an answer; any count above zero
        // marks the questionnaire as pending.
        int qtdQuestionariosPendentes = visitaDAO
                .visitaQuestionarioItemSemResposta(visitaAtiva).size();

        // Verifica questionários pendentes.
        if (qtdQuestionariosPendentes > 0) {
            dadosQuestionario = String.format(
                    r.getString(R.string.falta_questionario),
                    qtdQuestionariosPendentes);
            txtQtdQuestionario.setTextColor(Color.RED);
            txtBolinhaQuestionario.setBackgroundDrawable(bolinhaVermelha);
            pendenciaQuestionario = true;
        } else {
            pendenciaQuestionario = false;
        }

        // Verifica pesquisas obrigatórias pendentes.
        int qtdPesquisasPendentes = visitaDAO
                .pesquisaObrigatoriaSemResposta(visitaAtiva).size();

        // The questionnaire message wins the shared text line: surveys only write it when no
        // questionnaire is pending, yet pendenciaPesquisa is still set so the survey button is
        // highlighted.
        if (qtdPesquisasPendentes > 0) {
            if (!pendenciaQuestionario) {
                dadosQuestionario = String.format(
                        r.getString(R.string.falta_pesquisa),
                        qtdPesquisasPendentes);
                txtQtdQuestionario.setTextColor(Color.RED);
                txtBolinhaQuestionario.setBackgroundDrawable(bolinhaVermelha);
            }
            pendenciaPesquisa = true;
        } else if (!pendenciaQuestionario) {
            dadosQuestionario = r.getText(
                    R.string.questionario_ok)
                    .toString();
            txtQtdQuestionario.setTextColor(Color.DKGRAY);
            txtBolinhaQuestionario.setBackgroundDrawable(bolinhaVerde);
            pendenciaPesquisa = false;
        }

        txtQtdFoto.setText(dadosFoto);
        txtQtdQuestionario.setText(dadosQuestionario);

        // Visits of type "AL" without a positive remote id refer to the PDV by its local id; all
        // other visits use the PDV's remote id.
        PdvVO pdv = null;

        // Visitas aleatórias ainda sem id remoto buscam o PDV pelo id local.
        if (visitaAtiva.getTipoVisita().equals("AL") && (visitaAtiva.getIdVisitaRemoto() == null || visitaAtiva.getIdVisitaRemoto() <= 0))
            pdv = pdvDAO.buscaPorId(visitaAtiva.getIdPdv());
        else pdv = pdvDAO.buscaPorIdRemoto(visitaAtiva.getIdPdv());

        // Componentes para montar o box
        btnInfoAtividade = (ImageView) boxAtividade
                .findViewById(R.id.box_visita_btn_info);

        // These lookups go through boxAtividade, the freshly inflated visit box, so they find the
        // buttons of this box.
        btnAssinatura = (ImageView) boxAtividade
                .findViewById(R.id.box_visita_btn_assinatura);

        btnFotoAtividade = (ImageView) boxAtividade
                .findViewById(R.id.box_visita_btn_foto);

        btnQuestionarioAtividade = (ImageView) boxAtividade
                .findViewById(R.id.box_visita_btn_questionarios);

        btnPesquisaAtividade = (ImageView) boxAtividade
                .findViewById(R.id.box_visita_btn_pesquisa);

        btnSairAtividade = (ImageView) boxAtividade
                .findViewById(R.id.box_visita_btn_fim);

        btnOcorrrencias = (ImageView) boxAtividade
                .findViewById(R.id.box_visita_btn_ocorrencia);

        informacoesAdicionais = (LinearLayout) boxAtividade
                .findViewById(R.id.box_tela_grande);

        // The action buttons are looked up above this block, so the code after it can rely on
        // these fields having been set.
        if (pdv != null) {
            String enderecoFormatado = pdv.getEndereco();

            // The street number is appended only when present, for example "Rua A" and "120" give
            // "Rua A, 120".
            if (pdv.getNumero() != null && !pdv.getNumero().equals(""))
                enderecoFormatado += ", " + pdv.getNumero();

            String nomePdv = "";

            // With company origin "R" the PDV's razão social is shown; otherwise the nome
            // fantasia, falling back to the razão social when it is empty.
            if (usuarioLogado.getEmpresa().getOrigemNomePdv() != null
                    && usuarioLogado.getEmpresa().getOrigemNomePdv()
                    .equals("R")) {
                nomePdv = pdv.getRazaoSocial();
            } else {
                nomePdv = pdv.getNomeFantasia();

                if (nomePdv == null || nomePdv.equals(""))
                    nomePdv = pdv.getRazaoSocial();
            }

            txtPdvNome.setText(nomePdv);
            txtPdvEndereco.setText(enderecoFormatado);

            displaymetrics = GlobalUtil.getResolution(getActivity());

            // The occurrences button is shown only when the company has an occurrences setting and
            // at least one occurrence exists for it.
            if (usuarioLogado.getEmpresa().getOcorrencias() != null) {

                OcorrenciaDAO ocorrenciaDAO = new OcorrenciaDAO(getActivity());

                if (ocorrenciaDAO
                        .todasOcorrencias(usuarioLogado.getEmpresa())
                        .size() > 0) {
                    btnOcorrrencias.setVisibility(View.VISIBLE);
                } else {
                    btnOcorrrencias.setVisibility(View.GONE);
                    Log.w(TAG,
                            "Empresa nao possui ocorrencias");
                }
            } else {
                btnOcorrrencias.setVisibility(View.GONE);
                Log.w(TAG,
                        "Empresa nao possui valor para ocorrencias");
            }

            // Extra PDV details are only added on screens taller than 480 pixels; shorter screens
            // hide the container.
            if (displaymetrics.heightPixels > 480) {
                informacoesAdicionais.setVisibility(View.VISIBLE);
                TextView detalhestxt = new TextView(this.getView().getContext());

                SimpleDateFormat sdf = new SimpleDateFormat(
                        "dd/MM/yyyy HH:mm:ss");

                String detalhes = "";

                // A missing CNPJ is replaced on the loaded PdvVO itself, so the details always
                // show a value.
                if (pdv.getCnpj() == null)
                    pdv.setCnpj("Não informado");

                detalhes = "<strong>CPF/CNPJ:</strong> " + pdv.getCnpj();

                detalhestxt.setTextSize(
                        TypedValue.COMPLEX_UNIT_DIP, 14);

                // When the inflated box contains layout_large, phone and contact are added and the
                // text grows from 14 to 18 dip.
                if (txtBoxLarge != null) {
                    if (pdv.getTelefone() != null && !pdv.getTelefone().equals(""))
                        detalhes += "<br/><strong>Telefone:</strong> " + pdv.getTelefone();

                    if (pdv.getNomeGerente() != null && !pdv.getNomeGerente().equals(""))
                        detalhes += "<br/><strong>Contato</strong>:" + pdv.getNomeGerente();

                    detalhestxt.setTextSize(
                            TypedValue.COMPLEX_UNIT_DIP, 18);
                }

                // The details are HTML, with bold labels and line breaks, and always end with the
                // arrival time of the visit.
                detalhestxt.setText(Html.fromHtml(detalhes
                        + "<br/><strong>Chegou em:</strong> "
                        + sdf.format(visitaAtiva
                        .getDataChegada())));

                detalhestxt.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                detalhestxt.setPadding(4, 0, 0, 0);

                informacoesAdicionais.addView(detalhestxt);
            } else {
                informacoesAdicionais.setVisibility(View.GONE);
            }
        }

        // Each module disabled for the company hides its button and clears its pending flag, so it
        // cannot block closing.
        Boolean haveEmpresaQuestionario = false;
        Boolean haveEmpresaPesquisa = false;

        // habilita o botão conforme as configurações feitas pela operadora para
        // esta empresa
        if (usuarioLogado.getEmpresa().getQuestionario() != null
                && usuarioLogado.getEmpresa().getQuestionario()) {
            haveEmpresaQuestionario = true;
        } else {
            pendenciaQuestionario = false;
            btnQuestionarioAtividade.setVisibility(View.GONE);

            haveEmpresaQuestionario = false;
        }

        // habilita o botão conforme as configurações feitas pela operadora para
        // esta empresa
        if (usuarioLogado.getEmpresa().getPesquisa() != null
                && usuarioLogado.getEmpresa().getPesquisa()) {
            haveEmpresaPesquisa = true;
        } else {
            pendenciaPesquisa = false;
            btnPesquisaAtividade.setVisibility(View.GONE);

            haveEmpresaPesquisa = false;
        }

        // With both questionnaire and survey disabled, their shared status line is blanked and its
        // dot hidden.
        if (!haveEmpresaPesquisa && !haveEmpresaQuestionario) {
            txtBolinhaQuestionario.setVisibility(View.GONE);
            txtQtdQuestionario.setText("");
        }

        // A second check on the photo setting, which also hides the photo button itself.
        if (usuarioLogado.getEmpresa().getFoto() == null
                || !usuarioLogado.getEmpresa().getFoto()) {
            pendenciaFoto = false;
            btnFotoAtividade.setVisibility(View.GONE);
        }

        // Each pending item gets an orange background and the shared shake animation on its
        // button.
        if (pendenciaFoto ) {
            btnFotoAtividade.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.custom_btn_orange));
            btnFotoAtividade.setAnimation(animationServiceList);
        }

        if (pendenciaPesquisa) {
            btnPesquisaAtividade.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.custom_btn_orange));
            btnPesquisaAtividade.setAnimation(animationServiceList);
        }

        if (pendenciaQuestionario) {
            btnQuestionarioAtividade.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.custom_btn_orange));
            btnQuestionarioAtividade.setAnimation(animationServiceList);
        }

        // Only photo, survey and questionnaire pendencies block closing; the close button then
        // turns orange and the shared animation is started once here.
        if (pendenciaFoto || pendenciaPesquisa || pendenciaQuestionario ) {
            btnSairAtividade.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.custom_btn_orange));
            animationServiceList.start();
            pendenciaSairAtividade = true;
        } else {
            pendenciaSairAtividade = false;
        }

        if (pendenciaAssinatura) {
            btnAssinatura.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.custom_btn_orange));
            btnAssinatura.setAnimation(animationServiceList);
        }

        // The signature button is hidden when the company has no signature setting or its setting
        // is "N".
        if(usuarioLogado.getEmpresa().getTemAssinatura() == null
                || usuarioLogado.getEmpresa().getTemAssinatura().equals("N")) {
            btnAssinatura.setVisibility(View.GONE);
        }

        // Must come after the buttons were looked up above, since it sets listeners on those
        // same fields.
        bindAcoesBoxVisita(visitaAtiva);
    }

    /**
     * Inflates the displacement box showing its start time and transport type; the info button
     * opens DeslocamentoFragment, passing this fragment along.
     */
    private void mostraDeslocamentoAtivo(DeslocamentoVO deslocamentoAtivo) {
        View.inflate(getActivity(), R.layout.box_deslocamento, boxAtividade);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        TipoTransporteVO tipoTransporte = tipoTransporteDAO.buscaPorId(deslocamentoAtivo.getIdTipoTransporte());
        TextView chegada = (TextView) getView().findViewById(R.id.box_deslocamento_tipo);
        TextView tipoDeslocamento = (TextView) getView().findViewById(R.id.box_deslocamento_inicio);
        ImageButton deslocamentoInfo = (ImageButton) getView().findViewById(R.id.box_deslocamento_btn_deslocamento_info);
        TextView txtMsgFoto = (TextView) getView().findViewById(R.id.box_deslocamento_msg_foto);

        tipoDeslocamento.setText(getString(R.string.inicio_deslocamento, sdf.format(deslocamentoAtivo.getDataInicio())));
        chegada.setText(getString(R.string.tipo_deslocamento_box, tipoTransporte.getNome()));

        // Oculta a mensagem de foto quando o tipo de transporte usa ticket.
        if (tipoTransporte.getTicket()) {
            txtMsgFoto.setVisibility(View.GONE);
        }

        deslocamentoInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread() {
                    @Override
                    public void run() {
                        DeslocamentoFragment deslocamento = DeslocamentoFragment.newInstance(usuarioLogado, containerId, HomeFragment.this);
                        getFragmentManager().beginTransaction()
                                .replace(containerId, deslocamento, DeslocamentoFragment.TAG).addToBackStack(DeslocamentoFragment.TAG).commit();
                    }
                }.start();
            }
        });
    }

    /**
     * Inflates the agenda box: GPS and update notices, today and overdue visit texts from the
     * cached summary, and buttons to the agenda, the message list or the completed visits.
     */
    private void mostraBoxAgenda() {
        View view = View.inflate(getActivity(), R.layout.box_agenda, boxAtividade);
        ImageButton agenda = (ImageButton) view.findViewById(R.id.box_agenda_btn_visitas);
        ImageButton realizado = (ImageButton) view.findViewById(R.id.box_agenda_btn_realizados);
        ImageButton btnMensagem = (ImageButton) view.findViewById(R.id.box_agenda_btn_mensagens);
        TextView txtHoje = (TextView) view.findViewById(R.id.box_agenda_txt_visita_hoje);
        TextView txtAtrasadas = (TextView) view.findViewById(R.id.box_agenda_txt_visita_atrasada);
        LinearLayout gpsInativo = (LinearLayout) view.findViewById(R.id.box_agenda_situacao_gps);
        LinearLayout avisoAtualizacao = (LinearLayout) view.findViewById(R.id.box_agenda_aviso_atualizacao);

        // An available update hides the GPS warning as well, so at most the update notice is shown
        // when both apply.
        boolean hasUpdateNewVersion = GlobalUtil.existeNovaVersao(view.getContext());

        if (GlobalUtil.getGpsHabilitado(getView().getContext()) || hasUpdateNewVersion)
            gpsInativo.setVisibility(View.GONE);

        if (!hasUpdateNewVersion)
            avisoAtualizacao.setVisibility(View.GONE);

        agenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener reads the resumoVisitas field when tapped, so it sees the array
                // parsed further below. A null or two-element array always opens VisitaFragment.
                if (resumoVisitas == null || resumoVisitas.length == 2) {
                    new Thread() {
                        @Override
                        public void run() {
                            VisitaFragment visitaFragment = VisitaFragment.newInstance(usuarioLogado, containerId);
                            getFragmentManager().beginTransaction()
                                    .replace(containerId, visitaFragment, VisitaFragment.TAG).addToBackStack(VisitaFragment.TAG).commit();
                        }
                    }.start();
                } else {
                    try {
                        // With index 2 at zero or below and index 3 non-zero the random-visit
                        // screen opens; for example {2, 0, 0, 1} opens VisitaAleatoriaFragment and
                        // {2, 0, 1, 1} opens VisitaFragment. Both are added under
                        // VisitaFragment.TAG.
                        if (resumoVisitas[2] <= 0 && resumoVisitas[3] != 0) {
                            VisitaAleatoriaFragment visitaFragment = VisitaAleatoriaFragment.newInstance(usuarioLogado, containerId);
                            getFragmentManager().beginTransaction()
                                    .replace(containerId, visitaFragment, VisitaFragment.TAG).addToBackStack(VisitaFragment.TAG).commit();
                        } else {
                            VisitaFragment visitaFragment = VisitaFragment.newInstance(usuarioLogado, containerId);
                            getFragmentManager().beginTransaction()
                                    .replace(containerId, visitaFragment, VisitaFragment.TAG).addToBackStack(VisitaFragment.TAG).commit();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "ERRO AO CLICAR PARA VISUALIZAR AGENDA");
                    }
                }
            }
        });

        btnMensagem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread() {
                    @Override
                    public void run() {
                        MensagemFragment mensagens = MensagemFragment.newInstance(usuarioLogado, containerId);
                        getFragmentManager().beginTransaction()
                                .replace(containerId, mensagens, MensagemFragment.TAG)
                                .addToBackStack(MensagemFragment.TAG).commit();
                    }
                }.start();
            }
        });

        realizado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread() {
                    @Override
                    public void run() {
                        RealizadoFragment realizadoFragment = RealizadoFragment.newInstance(usuarioLogado, containerId, true);
                        getFragmentManager().beginTransaction()
                                .replace(containerId, realizadoFragment, RealizadoFragment.TAG)
                                .addToBackStack(RealizadoFragment.TAG).commit();
                    }
                }.start();
            }
        });

        Integer qtdNaoLidas = GlobalUtil.getSharedInt(
                getActivity(),
                ControlMobileApplication.PREFERENCES_NAME, "CM_QTD_MSG_NAO_LIDA" + usuarioLogado.getEmpresa().getIdEmpresa(), 0);

        // Unread messages replace the completed-visits button with a messages button that plays
        // its frame animation; with none, the completed-visits button shows instead.
        if (qtdNaoLidas > 0) {

            btnMensagem.setVisibility(View.VISIBLE);

            btnMensagem.setBackgroundResource(R.drawable.animate);
            AnimationDrawable frameAnimation = (AnimationDrawable) btnMensagem.getBackground();
            // The frames cross-fade over 200 ms on entry and exit.
            frameAnimation.setEnterFadeDuration(200);
            frameAnimation.setExitFadeDuration(200);
            frameAnimation.start();

            realizado.setVisibility(View.GONE);

        } else {
            btnMensagem.setVisibility(View.GONE);

            realizado.setVisibility(View.VISIBLE);
        }

        // Reads the summary that atualizaResumo stored for this company; if nothing is stored Gson
        // yields null, and a parse error keeps the previous array.
        String resumoVisitasJson = GlobalUtil.getSharedString(getActivity(), ControlMobileApplication.PREFERENCES_NAME, "CM_HOME_RESUMO_VISITAS" + usuarioLogado.getEmpresa().getIdEmpresa(), null);

        try {
            resumoVisitas = new GsonBuilder()
                    .create()
                    .fromJson(
                            resumoVisitasJson,
                            new TypeToken<Integer[]>() {
                            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String textoTituloHoje = "";

        String textoTituloAtrasados = "";

        // A null summary falls back to the "none today" and "up to date" texts; positive counts
        // are shown with two digits in orange, for example 4 as "04".
        if (resumoVisitas != null && resumoVisitas[0] > 0) {
            textoTituloHoje = getString(R.string.box_agenda_visita_hoje, String.format("%02d", resumoVisitas[0]));
            txtHoje.setText(textoTituloHoje);
            txtHoje.setTextColor(Color.parseColor("#FF4500"));
        } else {
            textoTituloHoje = getText(R.string.box_agenda_visita_nenhuma_hoje).toString();
            txtHoje.setText(textoTituloHoje);
        }

        if (resumoVisitas != null && resumoVisitas[1] > 0) {
            textoTituloAtrasados = getString(R.string.box_agenda_visita_atrasada, String.format("%02d", resumoVisitas[1]));

            txtAtrasadas.setText(textoTituloAtrasados);
            txtAtrasadas.setTextColor(Color.parseColor("#FF4500"));
        } else {
            textoTituloAtrasados = getText(R.string.box_agenda_visita_em_dia).toString();

            txtAtrasadas.setText(textoTituloAtrasados);
        }

        EmpresaVO empresa = usuarioLogado.getEmpresa();

        // The completed-visits button is hidden for companies without the atividadesApk setting,
        // even when the branch above had shown it.
        if (empresa.getAtividadesApk() == null || !empresa.getAtividadesApk()) {
            realizado.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A user without an id is also replaced, here by GlobalUtil's stored user.
        if (usuarioLogado == null || usuarioLogado.getIdUsuario() == null) {
            usuarioLogado = GlobalUtil.getUsuarioLogado(inflater.getContext());
        }
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    /**
     * Dispatches on resultCode, not requestCode: 100, ASSINATURA_SALVA and
     * Camera2Activity.RESULT_FOTO each trigger a refresh, and a saved signature is stored first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult:" + resultCode + " request:"
                + requestCode);

        if (resultCode == 100) {
            atualizaInformacoes();
        } else if (resultCode == AssinaturaActivity.ASSINATURA_SALVA) {
            if (data == null) {
                return;
            }
            Bundle extras = data.getExtras();
            // The extra "assinatura" holds a file path; its bytes are read and saved as the
            // signature of the ongoing visit, and a read error leaves the bytes null.
            if (extras != null && extras.containsKey("assinatura")) {

                byte[] assinaturaCliente = null;
                try {
                    File imagemFile = new File(extras.getString("assinatura"));
                    assinaturaCliente = GlobalUtil.pathToImageByteArray(imagemFile.getPath());
                } catch (Exception e) {
                    android.util.Log.e(getTag(), e.getMessage());
                    e.printStackTrace();
                }

                VisitaVO visita = visitaDAO.visitaAcontecendo(usuarioLogado.getIdUsuario());

                VisitaFotoDAO visitaFotoDAO = new VisitaFotoDAO(getActivity(), visita);

                VisitaFotoVO fotoAssinatura = visitaFotoDAO
                        .buscaFotoAssinatura(visita
                                .getIdVisita());

                // The second argument tells the DAO whether a signature photo already exists for
                // this visit.
                visitaFotoDAO.cadastrarVisitaAssinaturaLocal(assinaturaCliente, fotoAssinatura != null);

                atualizaInformacoes();
            }
        } else if (resultCode == Camera2Activity.RESULT_FOTO) {
            atualizaInformacoes();
        }
    }

    /**
     * Attaches the click handlers to the buttons that mostraVisitaAtiva looked up, so it must run
     * after those lookups; the visit captured here feeds the details and occurrences handlers.
     */
    public void bindAcoesBoxVisita(final VisitaVO visita) {

        btnInfoAtividade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread() {
                    @Override
                    public void run() {
                        VisitaDetalhesFragment detalhes = VisitaDetalhesFragment.newInstance(usuarioLogado, visita, containerId, visita.getTipoVisita(), false);
                        getFragmentManager().beginTransaction().replace(containerId, detalhes, VisitaDetalhesFragment.TAG).addToBackStack(VisitaDetalhesFragment.TAG).commit();
                    }
                }.start();
            }
        });

        // The occurrences picker runs on the UI thread, unlike the other handlers here that open
        // fragments from a new thread.
        btnOcorrrencias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OcorrenciasBox ocorrencias = new OcorrenciasBox();
                ocorrencias.abreOcorrencias(visita, getActivity());
            }
        });

        // Registrar fotos
        btnFotoAtividade.setOnClickListener(new RegistrarFotoClickListener());

        // Registrar assinatura
        btnAssinatura.setOnClickListener(new AssinaturaClickListener());

        // Finalizar visita
        btnSairAtividade.setOnClickListener(new FecharVisitaClickListener());

        // Etapas do questionário
        btnQuestionarioAtividade.setOnClickListener(new QuestionarioClickListener());

        // The survey button gets a listener only when the visit has surveys; otherwise it is
        // hidden even if the company enables surveys.
        List<PesquisaVisitaVO> listaPesquisas = visitaDAO.possuiPesquisa(visita);

        if (listaPesquisas != null && listaPesquisas.size() > 0) // Etapas das pesquisas
            btnPesquisaAtividade.setOnClickListener(new PesquisaClickListener());
        else btnPesquisaAtividade.setVisibility(View.GONE);

    } // bindAcoesBoxVisita

    /**
     * Opens PesquisaFragment for the visit that is ongoing at tap time, re-read in the thread,
     * rather than the visit bound to the box.
     */
    private class PesquisaClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            new Thread() {
                @Override
                public void run() {
                    VisitaVO visitaAtiva = visitaDAO.visitaAcontecendo(usuarioLogado.getIdUsuario());

                    PesquisaFragment pesquisaFragment = PesquisaFragment.newInstance(usuarioLogado, visitaAtiva, containerId);
                    getFragmentManager().beginTransaction()
                            .replace(containerId, pesquisaFragment, PesquisaFragment.TAG).addToBackStack(PesquisaFragment.TAG).commit();
                }
            }.start();

        }
    }

    /**
     * Opens QuestionarioFragment for the ongoing visit, read again in the thread when tapped.
     */
    private class QuestionarioClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            new Thread() {
                @Override
                public void run() {
                    VisitaVO visitaAtiva = visitaDAO.visitaAcontecendo(usuarioLogado.getIdUsuario());

                    QuestionarioFragment questionario = QuestionarioFragment.newInstance(usuarioLogado, visitaAtiva, containerId);
                    getFragmentManager().beginTransaction().replace(containerId, questionario, QuestionarioFragment.TAG).addToBackStack(QuestionarioFragment.TAG).commit();
                }
            }.start();
        }
    }

    /**
     * Asks for confirmation before closing the visit and refuses while photo, survey or
     * questionnaire items are pending.
     */
    private class FecharVisitaClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (pendenciaSairAtividade == false) {

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        AlertDialog dialog = new AlertDialog.Builder(
                                getActivity())
                                .setIcon(
                                        R.drawable.ic_action_acao_ok)
                                .setTitle("Visita")
                                .setMessage(
                                        "Deseja finalizar a visita?")
                                .setCancelable(false)
                                .setPositiveButton(
                                        android.R.string.yes,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // The button is disabled before the task starts, so
                                                // a second tap cannot queue another close while the
                                                // first runs.
                                                btnSairAtividade.setEnabled(false);

                                                SincronizarSaidaTask sincTask = new SincronizarSaidaTask();

                                                sincTask.execute();
                                            }
                                        }).setNegativeButton(
                                        android.R.string.no, null)
                                .create();

                        dialog.show();
                    }
                });

            } else {
                // Items marked in red are the ones mostraVisitaAtiva flagged as pending.
                GlobalUtil.alerta(getActivity(),
                        getActivity(), false,
                        "Você deve concluir todos os itens em VERMELHO para encerrar a visita!",
                        1);
            }
        }
    }

    /**
     * Opens photo capture for the ongoing visit once the camera permission is granted; older SDKs
     * use a fragment, newer ones a camera activity whose result returns to onActivityResult.
     */
    private class RegistrarFotoClickListener implements
            View.OnClickListener {

        @Override
        public void onClick(View v) {

            // From API 23, a missing camera permission shows a rationale or a request, returns to
            // home and stops; the user has to tap again after granting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            getActivity(), Manifest.permission.CAMERA)) {

                        CameraActivity.ConfirmationDialog dialog = new CameraActivity.ConfirmationDialog();
                        dialog.show(getActivity()
                                        .getFragmentManager(),
                                HomeFragment.TAG);

                    } else {
                        ActivityCompat
                                .requestPermissions(
                                        getActivity(),
                                        new String[]{Manifest.permission.CAMERA},
                                        REQUEST_CAMERA_PERMISSION);
                    }

                    GlobalUtil.voltarHome(getFragmentManager(),
                            usuarioLogado, containerId);

                    return;
                }
            }

            VisitaVO visitaAtiva;

            visitaAtiva = visitaDAO.visitaAcontecendo(usuarioLogado
                    .getIdUsuario());
            try {

                // Below API 21 the photo fragment is used; from 21 CameraVisionActivity is started
                // with the user and visit in the extras.
                if (Build.VERSION.SDK_INT < 21) {

                    VisitaFotoFragment visitaFotoFragment = VisitaFotoFragment
                            .newInstance(usuarioLogado,
                                    HomeFragment.this,
                                    HomeFragment.TAG,
                                    visitaAtiva, containerId);

                    getFragmentManager()
                            .beginTransaction()
                            .replace(
                                    containerId,
                                    visitaFotoFragment,
                                    VisitaFotoFragment.TAG)
                            .addToBackStack(VisitaFotoFragment.TAG)
                            .commit();
                } else {

                    Bundle args = new Bundle();
                    args.putSerializable("usuario", usuarioLogado);
                    args.putSerializable("visita", visitaAtiva);
                    Intent intentFoto = new Intent(getActivity(),
                            CameraVisionActivity.class);

                    intentFoto.putExtras(args);
                    // Started with Camera2Activity.REQUEST_FOTO; onActivityResult refreshes when
                    // the result code is Camera2Activity.RESULT_FOTO.
                    startActivityForResult(
                            intentFoto,
                            Camera2Activity.REQUEST_FOTO);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the ongoing visit in the background: records the exit position, asks VisitaDAO to
     * close, and on success returns home, sends pending data and refreshes the summary;
     * onPostExecute lists the DAO's reasons when closing failed.
     */
    private class SincronizarSaidaTask extends AsyncTask<Void, Void, Void> {

        /**
         * True only when encerrarVisita returned no messages; onPostExecute reads it.
         */
        private boolean visitaEncerrada;
        private List<String> mensagens;

        @Override
        protected Void doInBackground(Void... params) {

            Context context = HomeFragment.this.getActivity();
            VisitaVO visita = visitaDAO.visitaAcontecendo(usuarioLogado.getIdUsuario());

            // With no ongoing visit the list is set to empty and visitaEncerrada stays false, so
            // onPostExecute reports a failure with no numbered reasons.
            if (visita == null) {
                mensagens = new ArrayList<String>();
                return null;
            }

            boolean gpsAtivo = GlobalUtil.getGpsHabilitado(context);

            // With GPS off, the exit coordinates and distance are zeroed and the GPS state becomes
            // "D".
            if (gpsAtivo == false) {
                visita.setLatitudeSaida(0.0);
                visita.setDistanciaSaida(0.0f);
                visita.setLongitudeSaida(0.0);
                visita.setSituacaoGpsSaida("D");
            } else {

                LocationManager locationManager = (LocationManager) context
                        .getSystemService(Context.LOCATION_SERVICE);

                if (locationManager != null) {
                    try {
                        Location lastLocation = null;

                        // Getting Current Location
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                            // Only the GPS provider's last known fix is used, and the state is "H"
                            // first, switched to "A" when there is no fix. Without either location
                            // permission the exit fields keep the values they had when loaded.
                            lastLocation = locationManager.getLastKnownLocation(
                                    LocationManager.GPS_PROVIDER);

                            visita.setSituacaoGpsSaida("H");

                            if (lastLocation == null) {

                                visita.setDistanciaSaida(0.0f);
                                visita.setLatitudeSaida(0.0);
                                visita.setLongitudeSaida(0.0);
                                visita.setSituacaoGpsSaida("A");
                            }

                            // The PDV is looked up by remote id here, whatever the visit type.
                            PdvVO pdv = pdvDAO.buscaPorIdRemoto(visita.getIdPdv());

                            // The fix is reverse-geocoded as "lat,lng"; a null or empty response
                            // zeroes the exit fields and sets the state to "A".
                            Map<String, Object> response = GlobalUtil
                                    .getEnderecoPosicao(lastLocation
                                            .getLatitude()
                                            + ","
                                            + lastLocation
                                            .getLongitude());

                            if (response != null && response.size() > 0) {

                                ArrayList<Map> listaAddressComponent = (ArrayList) response
                                        .get("address_components");
                                // Each address component fills at most one visit field, checked in
                                // this order: street number, route, sublocality, locality, state,
                                // country, postal code; the first four are upper-cased with
                                // Locale.US.
                                for (Map addressComponent : listaAddressComponent) {

                                    if (((ArrayList) (addressComponent
                                            .get("types")))
                                            .contains("street_number")) {
                                        visita.setNumero(addressComponent.get("short_name")
                                                .toString()
                                                .toUpperCase(Locale.US));
                                        continue;
                                    }

                                    if (((ArrayList) (addressComponent
                                            .get("types"))).contains("route")) {
                                        visita.setEndereco(addressComponent.get("short_name")
                                                .toString()
                                                .toUpperCase(Locale.US));
                                        continue;
                                    }

                                    if (((ArrayList) (addressComponent
                                            .get("types")))
                                            .contains("sublocality")) {
                                        visita.setBairro(addressComponent.get("short_name")
                                                .toString()
                                                .toUpperCase(Locale.US));
                                        continue;
                                    }

                                    if (((ArrayList) (addressComponent
                                            .get("types")))
                                            .contains("locality")) {
                                        visita.setCidade(addressComponent.get("short_name")
                                                .toString()
                                                .toUpperCase(Locale.US));
                                        continue;
                                    }

                                    if (((ArrayList) (addressComponent
                                            .get("types")))
                                            .contains("administrative_area_level_1")) {
                                        visita.setUf(addressComponent.get("short_name")
                                                .toString());
                                        continue;
                                    }

                                    if (((ArrayList) (addressComponent
                                            .get("types"))).contains("country")) {
                                        visita.setPais(addressComponent.get("short_name")
                                                .toString());
                                        continue;
                                    }

                                    if (((ArrayList) (addressComponent
                                            .get("types")))
                                            .contains("postal_code")) {
                                        visita.setCep(addressComponent.get("short_name")
                                                .toString());
                                        continue;
                                    }
                                }

                                // The distance stays 0 unless both the fix's latitude and the
                                // PDV's latitude are non-zero; otherwise distanceBetween writes
                                // the metres between the two points into result[0].
                                float[] result = new float[1];

                                if (Double.valueOf(lastLocation.getLatitude()).compareTo(Double.valueOf(0.0)) != 0
                                        && pdv.getLatitude() != null
                                        && pdv.getLatitude().compareTo(Double.valueOf(0.0)) != 0) {
                                    Location.distanceBetween(
                                            Double.valueOf(lastLocation
                                                    .getLatitude()),
                                            Double.valueOf(lastLocation
                                                    .getLongitude()),
                                            pdv.getLatitude(),
                                            pdv.getLongitude(), result);
                                }

                                visita.setLatitudeSaida(lastLocation.getLatitude());
                                visita.setLongitudeSaida(lastLocation.getLongitude());
                                visita.setDistanciaSaida(result[0]);

                            } else {
                                visita.setDistanciaSaida(0.0f);
                                visita.setLatitudeSaida(0.0);
                                visita.setLongitudeSaida(0.0);
                                visita.setSituacaoGpsSaida("A");

                            }

                        }
                    } catch (Exception e) {
                        // Any failure while locating or geocoding zeroes the exit fields and sets
                        // the state to "A", so the close still goes ahead.
                        android.util.Log.i(TAG, "GPS SEM LOCALIZACAO NA SAIDA - " + e.getMessage());
                        visita.setLatitudeSaida(0.0);
                        visita.setDistanciaSaida(0.0f);
                        visita.setLongitudeSaida(0.0);
                        visita.setSituacaoGpsSaida("A");
                    }
                }

            }

            // The DAO returns the reasons why the visit could not be closed; an empty list means
            // it was closed.
            mensagens = visitaDAO.encerrarVisita(visita);

            visitaEncerrada = mensagens.size() == 0;

            if (visitaEncerrada) {

                // After a close the screen goes back home first, and then every local queue is
                // sent.
                GlobalUtil.voltarHome(getFragmentManager(), usuarioLogado, containerId);

                VisitaService service = new VisitaService(context);

                service.enviarFila(usuarioLogado);

                VisitaFotoService servicoFoto = new VisitaFotoService(context, usuarioLogado);

                OcorrenciaService servicoOcorrencia = new OcorrenciaService(context);
                servicoOcorrencia.enviarOcorrenciasVisita(usuarioLogado);

                QuestionarioService servicoQuestionario = new QuestionarioService(context);
                servicoQuestionario.processarQuestionarios(Arrays.asList("enviar_questionario"), context);

                PesquisaService servicoPesquisa = new PesquisaService(context);
                servicoPesquisa.processarPesquisa(Arrays.asList("enviar_pesquisa"), context);

                // The visit queue is sent twice; only the result of this second send decides
                // whether marks and photos are sent.
                if (service.enviarFila(usuarioLogado)) {
                    service.enviarVisitaMarcacao();

                    servicoFoto.enviarFotos();
                }

                RastreamentoService rastreamentoService = new RastreamentoService(context);
                rastreamentoService.enviarRastreamentoServidor(usuarioLogado);

                // The summary is refreshed and the sync flag cleared after sending, so the next
                // refresh shows the agenda instead of the progress bar.
                atualizaResumo(usuarioLogado, context);

                GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "sincronizacao.em.andamento", false);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!visitaEncerrada) {
                String mensagem = "A visita não pode ser fechada:\n";

                // Numbers the reasons from 1, so the messages "a" and "b" give "A visita não pode
                // ser fechada:\n1 - a\n2 - b\n".
                for (int i = 0; i < mensagens.size(); i++) {
                    mensagem += (i + 1) + " - " + mensagens.get(i) + "\n";
                }

                GlobalUtil.alerta(HomeFragment.this.getActivity(),
                        HomeFragment.this.getActivity(), false, mensagem,1);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Builds the document header for the signature screen from the visit, PDV, city, user and
     * current time, then starts AssinaturaActivity with request code 95, asking first when a
     * signature already exists.
     */
    private class AssinaturaClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            new Thread() {
                @Override
                public void run() {
                    VisitaVO visita = visitaDAO.visitaAcontecendo(usuarioLogado.getIdUsuario());

                    PdvVO pdv = new PdvVO();

                    CidadeVO cidade;
                    CidadeDAO cidadeDAO = new CidadeDAO(getActivity());

                    String dadosExtras = "";

                    // Type "AL" visits find their PDV by local id and start the header empty;
                    // other visits use the remote PDV id and start the header with the remote
                    // visit id.
                    if (visita.getTipoVisita().equals("AL")) {
                        pdv = pdvDAO.buscaPorId(visita.getIdPdv());
                    } else {
                        pdv = pdvDAO.buscaPorIdRemoto(visita.getIdPdv());
                        dadosExtras = visita.getIdVisitaRemoto().toString();
                    }

                    if (pdv != null && pdv.getIdCidade() != null) {
                        cidade = cidadeDAO.buscaPorIdRemoto(pdv.getIdCidade());

                        // The client name follows the same rule as the visit box: razão social for
                        // origin "R", otherwise nome fantasia with razão social as fallback.
                        if (usuarioLogado.getEmpresa().getOrigemNomePdv() != null
                                && usuarioLogado.getEmpresa()
                                .getOrigemNomePdv().equals("R")) {
                            dadosExtras += " <strong>Cliente:</strong>"
                                    + pdv.getRazaoSocial();
                        } else if (pdv.getNomeFantasia() != null
                                && !pdv.getNomeFantasia().equals(""))
                            dadosExtras += " <strong>Cliente:</strong>"
                                    + pdv.getNomeFantasia();
                        else
                            dadosExtras += " <strong>Cliente:</strong>"
                                    + pdv.getRazaoSocial();

                        // The city part is added only when the city is found and has a name, as
                        // "Name/UF".
                        if (cidade != null && cidade.getNome() != null)
                            dadosExtras += " <strong>Cidade:</strong>"
                                    + cidade.getNome() + "/" + cidade.getUf();
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "dd/MM/yyyy HH:mm:ss");
                    dadosExtras += "<br/><strong>Colaborador:</strong>"
                            + usuarioLogado.getNome();

                    dadosExtras += " <strong>Data:</strong>"
                            + sdf.format(new Date());

                    VisitaFotoDAO visitaFotoDAO = new VisitaFotoDAO(getActivity(), usuarioLogado);
                    final VisitaFotoVO fotoAssinatura = visitaFotoDAO.buscaFotoAssinatura(visita.getIdVisita());

                    Intent intentAssinatura = null;

                    intentAssinatura = new Intent(getActivity(), AssinaturaActivity.class);

                    // Visits with a positive remote id use that id as the document; others are
                    // labelled "Aleatória" in both extras.
                    if (visita.getIdVisitaRemoto() != null && visita.getIdVisitaRemoto() > 0) {
                        intentAssinatura.putExtra("documento", visita.getIdVisitaRemoto().toString());
                        intentAssinatura.putExtra("dadosExtras", dadosExtras);
                    } else {
                        intentAssinatura.putExtra("documento", "Aleatória");
                        intentAssinatura.putExtra("dadosExtras", "Aleatória " + dadosExtras);
                    }

                    // The dialog must be built on the UI thread, since this code runs in a
                    // background thread.
                    if (fotoAssinatura != null) {
                        final Intent finalIntentAssinatura = intentAssinatura;
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                AlertDialog dialog = new AlertDialog.Builder(
                                        getActivity())
                                        .setIcon(
                                                R.drawable.ic_cancelar)
                                        .setTitle(
                                                getString(R.string.app_name))
                                        .setMessage(
                                                "A assinatura já foi coletada deseja substituir?")
                                        .setCancelable(false)
                                        .setPositiveButton(
                                                android.R.string.yes,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        dialog.dismiss();

                                                        HomeFragment.this
                                                                .startActivityForResult(
                                                                        finalIntentAssinatura,
                                                                        95);
                                                    }
                                                }).setNegativeButton(
                                                android.R.string.no, null)
                                        .create();

                                dialog.show();
                            }
                        });

                    } else {
                        // AssinaturaActivity's result is handled in onActivityResult by its result
                        // code ASSINATURA_SALVA.
                        HomeFragment.this.startActivityForResult(intentAssinatura, 95);
                    }
                }
            }.start();
        }
    }

    /**
     * Caches the agenda summary, the scheduled-visit and unread-message counts per company id, and
     * the free disk space. These are the values mostraBoxAgenda and atualizaInformacoes read back.
     */
    public void atualizaResumo(UsuarioVO usuario, Context context) {
        // Counts come from the DAO for this user and company; the array is stored as JSON under a
        // key ending in the company id, for example "CM_HOME_RESUMO_VISITAS7" for company 7.
        Integer[] resumo = visitaDAO.agendaHojeeAtraso(usuario.getIdUsuario().intValue(), usuario.getEmpresa().getIdEmpresa());

        String jsonResumo = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create().toJson(resumo);

        GlobalUtil.setSharedValue(context,
                ControlMobileApplication.PREFERENCES_NAME, "CM_HOME_RESUMO_VISITAS"
                        + usuario.getEmpresa().getIdEmpresa(), jsonResumo);

        // Quantidade de visitas agendadas
        List listaVisita = visitaDAO.visitasAgendadasDoUsuario();

        // Stores the number of scheduled visits, or 0 when the DAO returns null.
        GlobalUtil.setSharedValue(context,
                ControlMobileApplication.PREFERENCES_NAME, "CM_QTD_VISITAS"
                        + usuario.getEmpresa().getIdEmpresa(), Integer.valueOf(listaVisita != null ? listaVisita.size() : 0));

        // Espaco disponivel no disco
        GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "CM_HOME_ESPACO_DISCO", GlobalUtil.avaiableDiskSpace(context));

        // Mensagens nao lidas
        GlobalUtil.setSharedValue(context,
                ControlMobileApplication.PREFERENCES_NAME, "CM_QTD_MSG_NAO_LIDA"
                        + usuario.getEmpresa().getIdEmpresa(), new MensagemDAO(context).listarMensagensNaoLidas(usuario).size());
    }

    /**
     * Returns true when any HomeFragment is registered under TAG in this fragment's manager, not
     * necessarily this instance; a null manager or any exception gives false.
     */
    public Boolean homeIsVisible() {
        try {
            FragmentManager fm = getFragmentManager();

            if (fm == null) return false;

            // Procura o fragment na lista pela Tag.
            Fragment fragment = fm.findFragmentByTag(HomeFragment.TAG);

            if (fragment != null && fragment instanceof HomeFragment) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Runs from API 23 when both location permissions are missing or the camera permission is
     * missing. Since && binds tighter than ||, having only coarse location and the camera skips
     * the request.
     */
    private void solicitaPermissaoGPS() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                // At most one rationale dialog is shown; the direct request runs only when none is
                // due.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // A rationale for fine location, then camera, then coarse location, each shows
                    // the same GPS dialog, whose OK requests all three permissions.
                    ConfirmationDialogGPS dialog = new ConfirmationDialogGPS();
                    dialog.show(getActivity().getFragmentManager(), TAG);
                } else if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                    ConfirmationDialogGPS dialog = new ConfirmationDialogGPS();
                    dialog.show(getActivity().getFragmentManager(), TAG);
                } else if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ConfirmationDialogGPS dialog = new ConfirmationDialogGPS();
                    dialog.show(getActivity().getFragmentManager(), TAG);
                } else {
                    // All three permissions are requested together under
                    // REQUEST_CAMERA_PERMISSION.
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA},
                            REQUEST_CAMERA_PERMISSION);
                }
            }
        }
    }

    /**
     * A static platform DialogFragment, shown through the activity's platform fragment manager;
     * its OK button requests the location and camera permissions.
     */
    public static class ConfirmationDialogGPS extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.dialogo_gps)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA},
                                            REQUEST_CAMERA_PERMISSION);
                                }
                            })
                    .create();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // State is restored only when a saved "usuario" exists, together with the container id
        // saved next to it.
        if (savedInstanceState != null && savedInstanceState.containsKey("usuario")) {
            usuarioLogado = (UsuarioVO) savedInstanceState.getSerializable("usuario");
            containerId = savedInstanceState.getInt("containerId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The user and container id are saved so onViewStateRestored can rebuild the fields after
        // recreation.
        outState.putSerializable("usuario", usuarioLogado);
        outState.putInt("containerId", containerId);

        super.onSaveInstanceState(outState);

        try {
            // Commits an empty transaction that may lose state, and ignores any exception it
            // throws.
            getFragmentManager().beginTransaction().commitAllowingStateLoss();
        } catch (Exception e) {
        }

    }
}
