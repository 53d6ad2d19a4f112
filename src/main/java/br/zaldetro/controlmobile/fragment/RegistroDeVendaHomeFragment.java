/*
 * Shows the home screen for sale records, with the count of the user's records not yet
 * synchronized and buttons to view them, start a new sale, sync them or go back. The count comes
 * from RegistroDeVendaDAO each time actions are bound, and the view and sync buttons get enabled
 * listeners only when the count is nonzero. Sync sends the queue through ProdutoService on a
 * background task, then binds the actions again to refresh the count. Navigation replaces the
 * fragment held in containerId and adds the step to the back stack.
 */
package br.zaldetro.controlmobile.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.dao.RegistroDeVendaDAO;
import br.zaldetro.controlmobile.services.ProdutoService;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.UsuarioVO;

public class RegistroDeVendaHomeFragment extends Fragment {

    /**
     * RegistroDeVendaFragment also uses this as the tag and back-stack name when it returns here.
     */
    public static final String TAG = RegistroDeVendaHomeFragment.class.getName();
    private Button btnVoltar;
    private Button btnVisualizar;
    private Button btnNova;
    private Button btnSincronizar;
    private TextView qtdPendentes;

    private UsuarioVO usuarioLogado;
    private Integer containerId;
    /**
     * The activity, captured in onActivityCreated; it is used for the DAO and the sync progress
     * dialog.
     */
    private Context context;
    private RegistroDeVendaDAO registroDeVendaDAO;

    public RegistroDeVendaHomeFragment() {
    }

    public static RegistroDeVendaHomeFragment newInstance(UsuarioVO usuarioVO, Integer containerId) {
        RegistroDeVendaHomeFragment fragment = new RegistroDeVendaHomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        fragment.setUsuarioLogado(usuarioVO);
        fragment.setContainerId(containerId);
        return fragment;
    }

    private void setContainerId(Integer containerId) {
        this.containerId = containerId;
    }

    private void setUsuarioLogado(UsuarioVO usuarioVO) {
        this.usuarioLogado = usuarioVO;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Falls back to the stored user when none was handed in or it lacks an id; the pending
        // count needs that id.
        if(this.usuarioLogado == null || this.usuarioLogado.getIdUsuario() == null ) {
            this.usuarioLogado = GlobalUtil.getUsuarioLogado(inflater.getContext());
        }
        // A fragment recreated by the system takes its own container id.
        if(this.containerId == null) {
            this.containerId = getId();
        }


        return inflater.inflate(R.layout.fragment_registro_venda_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getActivity();

        // The DAO must exist before bindActions, because the pending count is read there.
        registroDeVendaDAO = new RegistroDeVendaDAO(context);

        this.bindView();
        this.bindActions();
    }

    private void bindView() {
        this.btnVoltar = (Button) getView().findViewById(R.id.btn_registro_venda_home_voltar);
        this.btnVisualizar = (Button) getView().findViewById(R.id.btn_registro_venda_home_visualizar);
        this.btnNova = (Button) getView().findViewById(R.id.btn_registro_venda_home_nova);
        this.btnSincronizar = (Button) getView().findViewById(R.id.btn_registro_venda_home_sincronizar);
        this.qtdPendentes = (TextView) getView().findViewById(R.id.txt_registro_venda_home_qtd_pendentes);
    }

    private void bindActions() {

        // The count is read on the UI thread each time this runs. The "%02d" format pads it, so 7
        // shows as "07" and 123 stays "123".
        int reg = qtdProdutodPendentes();
        this.qtdPendentes.setText(String.format("%02d",reg ));

        // With no pending records, both buttons are disabled and no new listeners are attached.
        if(reg == 0 ){
            this.btnVisualizar.setEnabled(false);
            this.btnSincronizar.setEnabled(false);
        }else {
            this.btnVisualizar.setEnabled(true);
            this.btnSincronizar.setEnabled(true);


            this.btnVisualizar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(containerId, RegistroDeVendaRealizadosFragment.newInstance(usuarioLogado, containerId), RegistroDeVendaRealizadosFragment.TAG)
                            .addToBackStack(RegistroDeVendaRealizadosFragment.TAG)
                            .commit();
                }
            });

            this.btnSincronizar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Stops here when estaConectado returns false, so no task is started.
                    if(GlobalUtil.estaConectado( getActivity() )== false) return;

                    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                        private ProgressDialog progressBar;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();

                            // The progress dialog cannot be cancelled, so the screen stays blocked
                            // until the upload returns.
                            this.progressBar = new ProgressDialog(context);
                            this.progressBar.setIndeterminate(true);
                            this.progressBar.setCancelable(false);
                            this.progressBar.setMessage("Sincronizando registros de venda...");
                            this.progressBar.show();
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            ProdutoService produtoService = new ProdutoService(getActivity());
                            // Sends the user's queued sale records on the worker thread.
                            produtoService.enviarFila(usuarioLogado);

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            this.progressBar.dismiss();

                            // Binding again recounts the pending records; if none are left, the
                            // view and sync buttons become disabled.
                            bindActions();
                            // The notification is cleared once the sync task has finished.
                            GlobalUtil.cancelaNotificacao();
                        }
                    };
                    task.execute();

                }
            });
        }



        this.btnNova.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Opens the sale form in the same container and pushes the step onto the back
                // stack, so its back button can return here.
                fragmentTransaction.replace(containerId, RegistroDeVendaFragment.newInstance(usuarioLogado,containerId),RegistroDeVendaFragment.TAG).addToBackStack(RegistroDeVendaFragment.TAG).commit();
            }

        });

        this.btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // GlobalUtil handles the return to the app's home screen, given the fragment
                // manager, the user and the container.
                GlobalUtil.voltarHome(getFragmentManager(), usuarioLogado, containerId);
            }
        });
    }

    private int qtdProdutodPendentes() {
        // Counts the records the DAO lists as not yet synchronized for this user; the user id must
        // already be set.
        return registroDeVendaDAO.listaRegistrosNaoSincronizados(usuarioLogado.getIdUsuario().intValue()).size();
    }
}
