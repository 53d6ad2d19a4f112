/*
 * A dialog that lets a user switch the active company. It first fills the list from
 * EmpresaDAO.listaEmpresasComVisita, and a button toggles the list in the background between that
 * result and all of the user's companies. Picking an item points the user at the matching company
 * and refreshes the per-company home counters in shared preferences on a background task. It then
 * saves the user and company as JSON and closes, and the caller reads the choice through
 * getEmpresaSelecionada.
 */
package br.zaldetro.controlmobile.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.adapter.EmpresaAdapter;
import br.zaldetro.controlmobile.dao.EmpresaDAO;
import br.zaldetro.controlmobile.dao.MensagemDAO;
import br.zaldetro.controlmobile.dao.VisitaDAO;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.EmpresaVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

public class AlterarEmpresaDialog extends Dialog {
    private final String TAG = "Control Mobile[Alerar Empresa Dialog]";
    private final Context context;

    private final UsuarioVO usuario;
    /**
     * Null until an item is clicked. After a click it holds the user's own company object whose id
     * matches the item, or the list item itself when none matches.
     */
    private EmpresaVO empresaSelecionada;

    private EmpresaDAO empresaDAO;
    private Button btnMostraTodas;

    private ListView listaEmpresas;
    /**
     * The same Gson instance serializes the user, the company and the visit summary saved in
     * shared preferences.
     */
    private Gson gson;

    public AlterarEmpresaDialog(Context context, UsuarioVO usuario) {
        super(context);
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
        this.context = context;
        this.usuario = usuario;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alterar_empresa_dialog);
        setTitle("Alterar empresa");
        // bindView must run first, because bindActions uses the list and the button it looks up.
        bindView();
        bindActions();
        Log.i(TAG, "Dialog carregado");
    }

    private void bindActions() {
        // Kept in a field because the toggle task reuses it to reload the shorter list.
        empresaDAO = new EmpresaDAO(context);
        List<EmpresaVO> empresas = empresaDAO.listaEmpresasComVisita(usuario);
        EmpresaAdapter ad = new EmpresaAdapter(context, empresas);
        listaEmpresas.setAdapter(ad);
        listaEmpresas.setOnItemClickListener(new AlterarEmpresaClick());
         btnMostraTodas.setOnClickListener(new MostrarEmpresas());
    }

    public EmpresaVO getEmpresaSelecionada() {
        return empresaSelecionada;
    }

    private void bindView() {
        listaEmpresas = (ListView) findViewById(R.id.empresa_list);
        btnMostraTodas = (Button) findViewById(R.id.btn_todas_empresas);
    }

    /**
     * Alterna a lista entre todas as empresas e apenas as com visitas agendadas
     */
    class MostrarEmpresas implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The current button label decides the next mode. A label containing the lowercase
            // word "todas", such as "Mostras todas", loads all of the user's companies and
            // relabels the button to switch back. Any other label reloads the list from the DAO.
            new AsyncTask<Void, Void, Void>() {
                private EmpresaAdapter ad;
                private ProgressDialog progressDialog;
                private boolean todas;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setTitle("Carregando empresas...");
                    progressDialog.setIndeterminate(true);
                    progressDialog.show();
                    // Read on the UI thread before the background step, so doInBackground and
                    // onPostExecute agree on the mode.
                    todas = btnMostraTodas.getText().toString().contains("todas");
                }

                @Override
                protected Void doInBackground(Void... args) {
                    if (todas) {
                        // All companies come straight from the user object, without a database
                        // query.
                        ad = new EmpresaAdapter(context, usuario.getlEmpresa());
                    } else {
                        ad = new EmpresaAdapter(context, empresaDAO.listaEmpresasComVisita(usuario));
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    listaEmpresas.setAdapter(ad);
                    if (todas) {
                        btnMostraTodas.setText("Apenas com visitas agendadas");
                    } else {
                        btnMostraTodas.setText("Mostras todas");
                    }
                    // The progress dialog opened in onPreExecute is closed only after the new
                    // adapter is in place.
                    progressDialog.dismiss();

                }
            }.execute();
        }
    }

    class AlterarEmpresaClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            empresaSelecionada = (EmpresaVO) listaEmpresas.getItemAtPosition(position);
            if (empresaSelecionada != null) {

                for (final EmpresaVO empresa : usuario.getlEmpresa()) {
                    // Ids are compared by int value, because == on two Integer objects compares
                    // identity.
                    if (empresaSelecionada.getIdEmpresa().intValue() == empresa.getIdEmpresa().intValue()) {
                        empresaSelecionada = empresa;
                        // usuario is switched to the chosen company on the UI thread before the
                        // DAOs below receive it.
                        usuario.setEmpresa(empresa);
                        usuario.setIdEmpresa(empresa.getIdEmpresa());
                        // Refreshes the home screen caches for the new company off the UI thread,
                        // under keys suffixed with the company id; company 7, for example, stores
                        // its unread count under CM_QTD_MSG_NAO_LIDA7. The values are the disk
                        // space, the unread message count, the scheduled visit count (0 when the
                        // list is null), whether a visit is in progress, and today's summary array
                        // as JSON.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                //Atualiza o tamanho disponivel no disco
                                String discEspace = GlobalUtil.avaiableDiskSpace(context);
                                GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "CM_HOME_ESPACO_DISCO", discEspace);
                                //Mensagem não lidas
                                Integer qtdNaoLida = new MensagemDAO(context).listarMensagensNaoLidas(usuario).size();
                                GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "CM_QTD_MSG_NAO_LIDA" + empresa.getIdEmpresa(), qtdNaoLida);

                                //Quantidade visitas agendadas
                                VisitaDAO vdao = new VisitaDAO(context, usuario);
                                List<VisitaVO> lista = vdao.visitasAgendadasDoUsuario();
                                GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "CM_QTD_VISITAS" + empresa.getIdEmpresa(), (lista != null) ? lista.size() : 0);

                                //Visita acontecendo
                                VisitaVO visitaAtiva = vdao.visitaAcontecendo(usuario.getIdUsuario());
                                GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "CM_VISITA_ATIVA" + empresa.getIdEmpresa(), (visitaAtiva != null));

                                //Resuno de visitas
                                Integer[] resumoHoje = vdao.agendaHojeeAtraso(usuario.getIdUsuario().intValue(), empresa.getIdEmpresa());
                                GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "CM_HOME_RESUMO_VISITAS" + empresa.getIdEmpresa(), gson.toJson(resumoHoje));
                                return null;
                            }
                        }.execute();
                        // Stops at the first match, so at most one refresh task starts; when no
                        // company matches, no counters are refreshed.
                        break;
                    }
                }
                // This runs without waiting for the task, using the user's full company that matches
                // the item picked from the list.
                usuario.setEmpresa(empresaSelecionada);
                usuario.setIdEmpresa(empresaSelecionada.getIdEmpresa());
                // Saved right away, so the preferences can hold the new company before the
                // background counters are written.
                GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "CM_USER", gson.toJson(usuario));
                GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "CM_EMPRESA", gson.toJson(empresaSelecionada));

                // Reached only for a non-null item, so a click that yields no item leaves the
                // dialog open.
                dismiss();
            }
        }
    }
}
