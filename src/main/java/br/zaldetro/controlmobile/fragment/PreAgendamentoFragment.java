/*
 * Loads the logged-in user's pending pre-schedulings from the server in the background and lists
 * them. Tapping one opens PreAgendamentoDetalhesFragment in the same container. onActivityCreated
 * calls bindViews, which starts the first load, and then bindActions, which wires the item tap and
 * the retry button. During a load a non-cancelable progress dialog is kept in dialogCarregando so
 * that onDestroyView can close it. The result shows either the list or the empty panel, and an
 * empty result from a successful load stores PRE_AGENDAMENTO as false in the shared preferences.
 */
package br.zaldetro.controlmobile.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.adapter.PreAgendamentoAdapter;
import br.zaldetro.controlmobile.services.PreAgendamentoService;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.PreAgendamentoVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PreAgendamentoFragment extends Fragment {
    public static final String TAG = PreAgendamentoFragment.class.getName();

    private Fragment home;
    private UsuarioVO usuarioLogado;
    private Integer containerId;
    private Context context;
    private LinearLayout carregando;
    private LinearLayout nenhumPreAgendamento;
    private PreAgendamentoAdapter adapter;
    private ListView listaView;
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
    private Button btnTentarNovamente;
    /**
     * Holds the progress dialog of the latest load, so onDestroyView can close it if the view goes
     * away while the load runs.
     */
    private ProgressDialog dialogCarregando;

    /**
     * Only the user and containerId go into the arguments bundle. home lives only in a field, and
     * the navigation below needs both containerId and home.
     */
    public static PreAgendamentoFragment newInstance(
            UsuarioVO usuarioLogado,
            Integer containerId,
            Fragment home) {
        PreAgendamentoFragment fragment = new PreAgendamentoFragment();
        Bundle args = new Bundle();
        args.putSerializable("usuarioLogado", usuarioLogado);
        args.putSerializable("containerId", containerId);
        fragment.setArguments(args);
        fragment.setUsuarioLogado(usuarioLogado);
        fragment.setContainerId(containerId);
        fragment.setHomeFragment(home);
        return fragment;
    }

    private void setContainerId(Integer containerId) {
        this.containerId = containerId;
    }

    private void setUsuarioLogado(UsuarioVO usuarioLogado) {
        this.usuarioLogado = usuarioLogado;
    }

    private void setHomeFragment(Fragment home) {
        this.home = home;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Falls back to the globally stored user when none was passed or its id is missing. The user
      // is restored from saved state only later, in onViewStateRestored.
      if (usuarioLogado == null || usuarioLogado.getIdUsuario() == null) {
            usuarioLogado = GlobalUtil.getUsuarioLogado(inflater.getContext());
        }
        // containerId was stored with putSerializable, so it is read back the same way. It stays
        // null when neither the field nor the arguments have it.
        if (containerId == null && getArguments() != null) {
            containerId = (Integer) getArguments().getSerializable("containerId");
        }
        context = getActivity();
        return inflater.inflate(R.layout.fragment_pre_agendamento, container, false);
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps a dialog from outliving the view when the fragment is torn down
        // mid-load. Clearing the field stops a second dismiss on a later teardown.
        if (dialogCarregando != null) {
            dialogCarregando.dismiss();
            dialogCarregando = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindViews must run first: bindActions attaches listeners to the list and button that it
        // looks up.
        bindViews();
        bindActions();
    }

    private void bindViews() {
        listaView = (ListView) getView().findViewById(R.id.lista_pre_agendamento);
        nenhumPreAgendamento = (LinearLayout) getView().findViewById(R.id.sem_pre_agendamento);
        adapter = new PreAgendamentoAdapter(getActivity(), new ArrayList<PreAgendamentoVO>());
        btnTentarNovamente = (Button) getView().findViewById(R.id.pre_agendamento_btn_tentar_novamente);

        // Each time the view is created, a fresh server query runs.
        buscaAgendamentos();
    }

    private void bindActions() {
        listaView.setOnItemClickListener(new PreAgendamentoItemClickListener());
        btnTentarNovamente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new independent load and replaces dialogCarregando with the
                // new dialog.
                buscaAgendamentos();
            }
        });
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // Only the user is saved and restored. containerId comes back from the arguments, and
            // home is lost after a recreation.
            if (savedInstanceState.containsKey("usuarioLogado")) {
                usuarioLogado = (UsuarioVO) savedInstanceState.getSerializable("usuarioLogado");
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("usuarioLogado", usuarioLogado);
    }

    private class PreAgendamentoItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked row's item is the PreAgendamentoVO that the current adapter holds at
            // that position.
            PreAgendamentoVO preAgendamento = (PreAgendamentoVO) parent.getItemAtPosition(position);
            exibirDetalhesAgendamento(preAgendamento);
        }
    }

    private void exibirDetalhesAgendamento(PreAgendamentoVO preAgendamento) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Pushed on the back stack so the system back key returns to this list. containerId and
        // home are forwarded so the detail screen can build a new list in the same place.
        transaction.addToBackStack(PreAgendamentoDetalhesFragment.TAG);
        transaction.replace(containerId, PreAgendamentoDetalhesFragment.newInstance(usuarioLogado, preAgendamento, containerId, home),
                PreAgendamentoDetalhesFragment.TAG)
                .commit();
    }

    /**
     * Every call creates and runs a new one-shot task. Progress and result handling run on the
     * main thread, and the server call runs in doInBackground.
     */
    private void buscaAgendamentos() {
        new AsyncTask<Void, Void, Void>() {
            private ProgressDialog progressBar;
            private PreAgendamentoService preAgendamentoService;
            private List<PreAgendamentoVO> listaAgendamentos;
            private boolean sucesso;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar = new ProgressDialog(context);
                progressBar.setIndeterminate(true);
                progressBar.setCancelable(false);
                progressBar.setMessage("Verificando agendamentos...");
                progressBar.show();
                dialogCarregando = progressBar;

                preAgendamentoService = new PreAgendamentoService(context);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Only an IOException is caught and marks failure. When the load succeeds,
                    // listaAgendamentos is whatever the service returned, possibly null or empty.
                    listaAgendamentos = preAgendamentoService.carregarServidor(usuarioLogado);
                    sucesso = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    sucesso = false;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // If the fragment lost its view or activity during the load, nothing is touched.
                // The dialog was already closed in onDestroyView.
                if (getView() == null || getActivity() == null) {
                    return;
                }
                progressBar.dismiss();
                // A failed load shows this alert and then falls into the empty branch below, since
                // listaAgendamentos is still null.
                if (!sucesso) {
                    GlobalUtil.alerta(context, getActivity(), false, "Não foi possível buscar os agendamentos.");
                }
                // A new adapter is set with the loaded list whenever it has at least one entry,
                // even when the load reported failure.
                if (listaAgendamentos != null
                    && listaAgendamentos.size() > 0) {
                    listaView.setVisibility(View.VISIBLE);
                    nenhumPreAgendamento.setVisibility(View.GONE);
                    listaView.setAdapter(new PreAgendamentoAdapter(context, listaAgendamentos));
                } else {
                    // The flag is cleared only when the server really answered with no
                    // pre-schedulings. A failed load leaves it unchanged.
                    if (sucesso) {
                        GlobalUtil.setSharedValue(context,
                                ControlMobileApplication.PREFERENCES_NAME,
                                "PRE_AGENDAMENTO",
                                false);
                    }
                    nenhumPreAgendamento.setVisibility(View.VISIBLE);
                    listaView.setVisibility(View.GONE);
                }
            }
        }.execute();
    }
}
