/*
 * Shows the details of one pre-scheduling (date, client address, observation, classification and
 * its products) and lets the user accept or decline it. newInstance puts the user, the
 * pre-scheduling and the container id both in fields and in the arguments bundle, so onCreateView
 * can rebuild them after a system recreation. Then onActivityCreated fills the widgets through
 * bindViews and wires the buttons through bindActions. Accepting or declining goes through a
 * confirmation dialog, locks the two choice buttons, sets the flag and sends it with
 * EnviaSituacaoPreAgendament. The server's answer either returns to the list through the back
 * button's handler or unlocks the buttons for a retry.
 */
package br.zaldetro.controlmobile.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.adapter.VisitaProdutoAdapter;
import br.zaldetro.controlmobile.dao.VisitaDAO;
import br.zaldetro.controlmobile.services.PreAgendamentoService;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.OrdemServicoItemVO;
import br.zaldetro.controlmobile.vos.OrdemServicoVO;
import br.zaldetro.controlmobile.vos.PreAgendamentoVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaProdutoVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PreAgendamentoDetalhesFragment extends Fragment {
    public static final String TAG = PreAgendamentoDetalhesFragment.class.getName();

    /**
     * Kept only in a field, never in the arguments, so it is null after a recreation; it is only
     * passed on to the list fragment when navigating back.
     */
    private Fragment home;
    private UsuarioVO usuarioLogado;
    private PreAgendamentoVO preAgendamento;
    private Integer containerId;
    private Context context;
    private VisitaDAO visitaDAO;
    private Button btnAceito;
    private Button btnNaoAceito;
    private Button btnVoltar;
    private TextView txtDataAgendamento;
    private TextView txtRazaoSocial;
    private TextView txtEndereco;
    private TextView txtBairro;
    private TextView txtCep;
    private TextView txtCidade;
    private TextView txtComplemento;
    private TextView txtObservacaoCliente;
    private TextView txtQtdProdutos;
    private ListView listaProdutos;
    private TextView txtClassificacao;

    /**
     * The values go into the arguments for recreation and into the fields for immediate use.
     * viewId must be non-null, because putInt unboxes it.
     */
    public static PreAgendamentoDetalhesFragment newInstance(
            UsuarioVO usuarioLogado,
            PreAgendamentoVO preAgendamento,
            Integer viewId,
            Fragment home) {
        PreAgendamentoDetalhesFragment fragment = new PreAgendamentoDetalhesFragment();
        Bundle args = new Bundle();
        args.putSerializable("usuarioLogado", usuarioLogado);
        args.putSerializable("preAgendamento", preAgendamento);
        args.putInt("containerId", viewId);
        fragment.setArguments(args);
        fragment.setUsuarioLogado(usuarioLogado);
        fragment.setContainerId(viewId);
        fragment.setPreAgendamento(preAgendamento);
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

    private void setPreAgendamento(PreAgendamentoVO preAgendamento) {
        this.preAgendamento = preAgendamento;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When recreated by the system, the fields are empty, so they are read from the arguments.
        Bundle args = getArguments();
        if (preAgendamento == null && args != null) {
            usuarioLogado = (UsuarioVO) args.getSerializable("usuarioLogado");
            preAgendamento = (PreAgendamentoVO) args.getSerializable("preAgendamento");
            containerId = args.getInt("containerId");
        }
        // Falls back to the globally stored user when none was passed or restored, or when the
        // passed one has no id.
        if (usuarioLogado == null || usuarioLogado.getIdUsuario() == null) {
            usuarioLogado = GlobalUtil.getUsuarioLogado(inflater.getContext());
        }
        // The activity is captured here and reused as the Context for dialogs, the adapter and the
        // service call.
        context = getActivity();
        visitaDAO = new VisitaDAO(context, usuarioLogado);
        return inflater.inflate(R.layout.fragment_pre_agendamento_detalhes, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // getView() only returns the inflated layout after onCreateView. bindViews must run before
        // bindActions, because the listeners are attached to the buttons it looks up.
        super.onActivityCreated(savedInstanceState);
        bindViews();
        bindActions();
    }

    public void bindViews() {
        btnAceito = (Button) getView().findViewById(R.id.btn_pre_agendamento_aceito);
        btnNaoAceito = (Button) getView().findViewById(R.id.btn_pre_agendamento_nao_aceito);
        btnVoltar = (Button) getView().findViewById(R.id.btn_pre_agendamento_voltar);
        txtDataAgendamento = (TextView) getView().findViewById(R.id.pre_agendamento_txt_data_agendamento);
        txtRazaoSocial = (TextView) getView().findViewById(R.id.pre_agendamento_txt_razao_social);
        txtEndereco = (TextView) getView().findViewById(R.id.pre_agendamento_txt_endereco);
        txtCep = (TextView) getView().findViewById(R.id.pre_agendamento_txt_cep);
        txtComplemento = (TextView) getView().findViewById(R.id.pre_agendamento_txt_complemento);
        txtBairro = (TextView) getView().findViewById(R.id.pre_agendamento_txt_bairro);
        txtCidade = (TextView) getView().findViewById(R.id.pre_agendamento_txt_cidade);
        txtObservacaoCliente = (TextView) getView().findViewById(R.id.pre_agendamento_txt_observacao_cliente);
        txtQtdProdutos = (TextView) getView().findViewById(R.id.pre_agendamento_txt_qtd_produtos);
        listaProdutos = (ListView) getView().findViewById(R.id.pre_agendamento_lista_produtos);
        txtClassificacao = (TextView) getView().findViewById(R.id.pre_agendamento_txt_classificacao);

        // preAgendamento and its order must be non-null here. Every text below is read from them
        // without a null check.
        OrdemServicoVO ordemServico = preAgendamento.getOrdemServico();

        // Shows day/month/four-digit year followed by 24-hour hours and minutes.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        txtDataAgendamento.setText(sdf.format(preAgendamento.getDataAgendamento()));
        txtRazaoSocial.setText(ordemServico.getNomeCliente());
        txtEndereco.setText(ordemServico.getEndereco());
        txtBairro.setText(ordemServico.getBairro());
        txtCidade.setText(ordemServico.getCidade());
        txtCep.setText(ordemServico.getCep());
        txtObservacaoCliente.setText(ordemServico.getObservacaoPedido());
        // Pads the item count to at least two digits: 3 items gives "03 produto(s)" and 12 gives
        // "12 produto(s)".
        String descrProdutos = String.format("%02d", ordemServico.getItens().size()) + " produto(s)";
        txtQtdProdutos.setText(descrProdutos);

        // The classification is shown only when its id is above zero and its object is present.
        // Otherwise GONE removes the row and the space it takes.
        if (preAgendamento.getIdClassificacaoPdv() != null && preAgendamento.getIdClassificacaoPdv() > 0
                && preAgendamento.getClassificacaoPdv() != null) {
            txtClassificacao.setText(preAgendamento.getClassificacaoPdv().getDescricao());
        } else {
            txtClassificacao.setVisibility(View.GONE);
        }

        // The adapter receives copies that carry only the product name and quantity of each order
        // item.
        List<VisitaProdutoVO> produtos = converteItemOMProduto(ordemServico.getItens());
        VisitaProdutoAdapter adapter = new VisitaProdutoAdapter(context, produtos);
        listaProdutos.setAdapter(adapter);
    }

    public void bindActions() {
        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new list fragment replaces this one in the same container. The transaction is
                // pushed on the back stack, so the system back key returns here. onPostExecute
                // also triggers this handler through callOnClick.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.addToBackStack(PreAgendamentoFragment.TAG);
                transaction.replace(containerId, PreAgendamentoFragment.newInstance(usuarioLogado, containerId, home),
                        PreAgendamentoFragment.TAG)
                        .commit();
            }
        });
        btnAceito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alert = new AlertDialog.Builder(context)
                        .setIcon(R.drawable.ic_warning)
                        .setTitle(preAgendamento.getOrdemServico().getNomeCliente())
                        .setMessage("Confirma que aceita o agendamento?")
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // travaBotoes resets aceitou to false, so the flag must be set
                                // after it. Setting it first would always send a refusal.
                                travaBotoes();
                                preAgendamento.setAceitou(true);
                                // A new task instance is created on each confirmation, because an
                                // AsyncTask can run only once.
                                new EnviaSituacaoPreAgendament().execute();
                            }
                        }).setNegativeButton(android.R.string.no, null).create();
                alert.show();
            }
        });
        btnNaoAceito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is parsed as HTML so that the word "NÃO" is rendered in bold.
                AlertDialog alert = new AlertDialog.Builder(context)
                        .setIcon(R.drawable.ic_alerta)
                        .setTitle(preAgendamento.getOrdemServico().getNomeCliente())
                        .setMessage(Html.fromHtml("Confirma que <strong color='red'>NÃO</strong> aceita o agendamento?"))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                travaBotoes();
                                preAgendamento.setAceitou(false);
                                new EnviaSituacaoPreAgendament().execute();
                            }
                        }).setNegativeButton(android.R.string.no, null).create();
                alert.show();
            }
        });
    }

    /**
     * Disables only the two choice buttons, leaving Back usable while the request runs. It also
     * clears the acceptance flag, which the caller then overwrites.
     */
    private void travaBotoes() {
        preAgendamento.setAceitou(false);
        btnAceito.setEnabled(false);
        btnNaoAceito.setEnabled(false);
    }

    /**
     * Re-enables all three buttons after a failed send so the user can try again.
     */
    public void destravaBotoes() {
        btnAceito.setEnabled(true);
        btnNaoAceito.setEnabled(true);
        btnVoltar.setEnabled(true);
    }

    /**
     * Builds a new list with one VisitaProdutoVO per order item, in the same order. An empty list
     * of items gives an empty list.
     */
    private List<VisitaProdutoVO> converteItemOMProduto(List<OrdemServicoItemVO> origem) {
        List<VisitaProdutoVO> produtos = new ArrayList<>();
        for (OrdemServicoItemVO item: origem) {
            VisitaProdutoVO p = new VisitaProdutoVO();
            p.setNome(item.getDescProduto());
            p.setQuantidade(item.getQuantidade());
            produtos.add(p);
        }
        return produtos;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Only a bundle written by onSaveInstanceState has the "usuarioLogado" key. When the key
        // exists, the pre-scheduling and container id are read from the same bundle.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("usuarioLogado")) {
                usuarioLogado = (UsuarioVO) savedInstanceState.getSerializable("usuarioLogado");
                preAgendamento = (PreAgendamentoVO) savedInstanceState.getSerializable("preAgendamento");
                containerId = savedInstanceState.getInt("containerId");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("usuarioLogado", usuarioLogado);
        outState.putSerializable("preAgendamento", preAgendamento);
        // containerId is unboxed by putInt, so it must be set by this point.
        outState.putInt("containerId", containerId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Sends the accept/decline flag to the server off the main thread. It keeps the server's
     * status string for onPostExecute.
     */
    private class EnviaSituacaoPreAgendament extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressBar;
        private String resultOperacao;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, which blocks the screen until onPostExecute
            // dismisses it.
            progressBar = new ProgressDialog(getActivity());
            progressBar.setIndeterminate(true);
            progressBar.setCancelable(false);
            progressBar.setMessage("Aguarde confirmando agendamento...");
            progressBar.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // resultOperacao is set here on the background thread and read in onPostExecute on the
            // main thread.
            PreAgendamentoService service = new PreAgendamentoService(context);
            resultOperacao = service.enviarServidor(usuarioLogado, preAgendamento);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressBar.dismiss();
            // Set only by the outcomes that allow a retry: ERRO, ERRO_COMUNICACAO or a null
            // result. A non-null string outside the four known values shows no message and leaves
            // the choice buttons disabled.
            boolean destravar = false;
            if (resultOperacao != null) {
                if (resultOperacao.equals("CONFIRMADO")) {
                    String mensagem = "Agendamento confirmado, em alguns segundos já estara disponível na sua agenda!";
                    GlobalUtil.alerta(context, getActivity(), true, mensagem);
                    // Confirmed: returns to the list by running the Back handler, without
                    // unlocking the buttons.
                    btnVoltar.callOnClick();
                    return;
                } else if (resultOperacao.equals("ERRO")) {
                    String mensagem = "Não foi possível confirmar o agendamento tente novamente!";
                    GlobalUtil.alerta(context, getActivity(), false, mensagem);
                    destravar = true;
                } else if (resultOperacao.equals("INEXISTENTE")) {
                    String mensagem = "O Agendamento já foi confirmado ou não está mais disponível no momento!";
                    // The null flag passed to GlobalUtil.alerta marks this as neither success nor
                    // failure. The pre-scheduling is gone or already handled, so the screen also
                    // returns to the list.
                    GlobalUtil.alerta(context, getActivity(), null, mensagem);
                    btnVoltar.callOnClick();
                    return;
                } else if (resultOperacao.equals("ERRO_COMUNICACAO")) {
                    String mensagem = "Não foi possível finalizar a comunicação com o servidor, tente novamente!";
                    GlobalUtil.alerta(context, getActivity(), false, mensagem);
                    destravar = true;
                }
            } else {
                String mensagem = "Não foi possível finalizar a comunicação com o servidor, tente novamente!";
                GlobalUtil.alerta(context, getActivity(), false, mensagem);
                destravar = true;
            }

            if (destravar) {
                destravaBotoes();
            }
        }
    }

}
