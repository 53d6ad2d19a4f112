/*
 * Lets the user pick a point of sale, search for products and record a sale of a chosen product at
 * a chosen date and time. When the activity is created, it opens the point-of-sale picker if none
 * is active, then binds views and listeners. A search of three or more characters runs in the
 * background through ProdutoService and fills the list. Tapping a product opens a confirmation
 * dialog whose quantity and value are parsed, checked and saved through RegistroDeVendaDAO on a
 * background task. The listeners share the launch date, active point of sale and user fields,
 * reading each one at the moment they fire.
 */
package br.zaldetro.controlmobile.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.adapter.ProdutoAdapter;
import br.zaldetro.controlmobile.dao.RegistroDeVendaDAO;
import br.zaldetro.controlmobile.dialog.DateTimePickerDialog;
import br.zaldetro.controlmobile.dialog.PdvArquivoDialog;
import br.zaldetro.controlmobile.services.ProdutoService;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.PdvVO;
import br.zaldetro.controlmobile.vos.ProdutoVO;
import br.zaldetro.controlmobile.vos.RegistroVendaVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RegistroDeVendaFragment extends Fragment {

    /**
     * Also used by RegistroDeVendaHomeFragment as the tag and back-stack name when it swaps this
     * fragment in.
     */
    public static final String TAG = RegistroDeVendaFragment.class.getName();
    private Button btnTrocarPdv;
    private Button btnVoltar;
    private ListView lstProdutos;
    private EditText valorPesquisa;
    private Spinner spnTipoPesquisa;
    private Button btnSelecionarData;
    private ImageButton btnPesquisarProduto;
    private UsuarioVO usuarioLogado;
    /**
     * Written only by the spinner listener and passed unchanged to the search, so it holds
     * whatever the spinner last reported.
     */
    private ProdutoService.TipoPesquisa tipoPesquisa;
    private TextView qtdProdutos;
    private TextView nomePdv;

    /**
     * Id of the view the fragments are swapped into; it comes from newInstance, or from getId() in
     * onCreate when that left it null.
     */
    private Integer containerId;
    /**
     * Starts at the fragment's creation time, can be replaced through the picker or
     * atualizaInformacoes, and is stamped on every sale when it is confirmed.
     */
    private Date dataLancamento = new Date();
    /**
     * Set only by the picker's dismiss listener; its remote id is written into each sale, so a
     * sale can only be built after a point of sale has been chosen.
     */
    private PdvVO pontoVendaAtivo;
    /**
     * These two fields are written by the confirm handler and read right after in the same call;
     * they carry nothing between dialogs.
     */
    private Float valorVenda;
    private Float qtdVenda;
    private RegistroDeVendaDAO registroDeVendaDAO;

    /**
     * Shared by the date button, atualizaInformacoes and the sale dialog; it is used only from
     * UI-thread callbacks.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; the state set
     * by newInstance is then lost and rebuilt in onCreate and onCreateView.
     */
    public RegistroDeVendaFragment(){

    }

    /**
     * The user and container are kept in fields rather than in the arguments bundle, which stays
     * empty. A fragment recreated by the system takes its own container id.
     */
    public static RegistroDeVendaFragment newInstance(UsuarioVO usuarioVO, Integer containerId) {
        RegistroDeVendaFragment fragment = new RegistroDeVendaFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        fragment.setUsuarioLogado(usuarioVO);
        fragment.setContainerId(containerId);
        return fragment;
    }


    private void setUsuarioLogado(UsuarioVO usuarioVO){
        this.usuarioLogado = usuarioVO;
    }

    private void setContainerId(Integer containerId) {
        this.containerId = containerId;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For a fragment added through a transaction, getId() returns the id of the container view
        // it was placed in.
        if (containerId == null)
            containerId = getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Falls back to the user stored by GlobalUtil when no user was handed in, as after
        // recreation, or when the given user has no id.
        if(this.usuarioLogado == null || this.usuarioLogado.getIdUsuario() == null ) {
            this.usuarioLogado = GlobalUtil.getUsuarioLogado(inflater.getContext());
        }

        return inflater.inflate(R.layout.fragment_registro_venda, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The DAO is built here because it needs the activity; the sale task uses it later.
        registroDeVendaDAO = new RegistroDeVendaDAO(getActivity());

        if(pontoVendaAtivo == null){
            // show() does not block, so bindViews runs before the picker can be dismissed, and
            // nomePdv is bound by the time the dismiss listener writes to it.
            selecionarPontoDeVenda();
        }

        bindViews();
        bindAction();
    }

    private void bindViews() {
        this.btnPesquisarProduto = (ImageButton) getView().findViewById(R.id.btn_pesquisar_produto);
        this.btnSelecionarData = (Button) getView().findViewById(R.id.btn_selecionar_data_venda);
        this.btnTrocarPdv = (Button) getView().findViewById(R.id.btn_fragment_registro_venda_trocar_pdv);
        this.btnVoltar = (Button) getView().findViewById(R.id.btn_fragment_registro_venda_voltar);
        this.valorPesquisa = (EditText) getView().findViewById(R.id.txt_valor_pesquisa_produto);
        this.spnTipoPesquisa = (Spinner) getView().findViewById(R.id.sp_tipo_pesquisa_produto);
        this.lstProdutos = (ListView) getView().findViewById(R.id.lista_produtos_venda);
        this.qtdProdutos = (TextView) getView().findViewById(R.id.fragment_registro_venda_txt_qtd);

        // Shows the initial launch date in the dd/MM/yyyy HH:mm pattern.
        this.btnSelecionarData.setText(this.sdf.format(this.dataLancamento));
        this.nomePdv = (TextView) getView().findViewById(R.id.fragment_registro_venda_nome_pdv);
    }

    private void bindAction() {
        this.btnSelecionarData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The picker is seeded with the current launch date and is not cancelable. Its
                    // dismiss listener copies the chosen value back and refreshes the button text.
                    final DateTimePickerDialog dialog = new DateTimePickerDialog(getActivity(), "Data e hora venda");
                    dialog.setDataHoraSelecionada(dataLancamento);
                    dialog.setCancelable(false);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            dataLancamento = dialog.getDataSelecionada();
                            btnSelecionarData.setText(sdf.format(dataLancamento));
                        }
                    });
                    dialog.show();
                } catch(Exception e) {
                    Log.e(TAG, "erro encontrado " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });

        this.spnTipoPesquisa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int tipoPesquisa, long l) {
                // Position 0 searches by internal code, any other by name
                if (tipoPesquisa == 0){
                    // Code searches get a numeric keyboard; name searches get text input with all
                    // capitals.
                    valorPesquisa.setInputType(InputType.TYPE_CLASS_NUMBER);
                    RegistroDeVendaFragment.this.tipoPesquisa = ProdutoService.TipoPesquisa.CODIGO_INTERNO;
                }
                else {
                    valorPesquisa.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                    RegistroDeVendaFragment.this.tipoPesquisa = ProdutoService.TipoPesquisa.NOME;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        this.btnPesquisarProduto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The raw length is checked without trimming, so "ab" shows the alert, while "abc"
                // or even three spaces start a search.
                if(valorPesquisa.getText().toString().length() >= 3) {
                    pesquisaProduto(tipoPesquisa, RegistroDeVendaFragment.this.valorPesquisa.getText().toString());
                    // The keyboard is hidden after the task starts; the results arrive later in
                    // onPostExecute.
                    GlobalUtil.ocultarTeclado(getActivity());
                }else {
                    GlobalUtil.alerta( getActivity(), getActivity(), null,"Informe no minimo 3 caracteres para a pesquisa.");
                }
            }
        });


        this.lstProdutos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // The placeholder row that pesquisaProduto adds for an empty result never gets a
                // product id set; only rows with an id open the sale dialog.
                final ProdutoVO produtoVO = (ProdutoVO) lstProdutos.getItemAtPosition(position);

                if(produtoVO.getIdProduto() != null) {
                    // A new dialog is built for each tap, and its views are captured as finals so
                    // the confirm listener can read them.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.registrar_venda_dialog);
                    dialog.setTitle("Confirmar Venda");
                    TextView nomeProduto = (TextView) dialog.findViewById(R.id.txt_registrar_venda_produto);
                    TextView dataHora = (TextView) dialog.findViewById(R.id.txt_registrar_venda_data_hora);
                    final Button btnConfirmarVenda = (Button) dialog.findViewById(R.id.btn_registrar_venda_confirmar);
                    final Button btnCancelarVenda = (Button) dialog.findViewById(R.id.btn_registrar_venda_cancelar);
                    final EditText edtObservacao = (EditText) dialog.findViewById(R.id.edit_registar_venda_observacao);
                    final EditText edtQuantidadeVenda = (EditText) dialog.findViewById(R.id.edit_registar_venda_qtd);
                    final EditText edtValorVenda = (EditText) dialog.findViewById(R.id.edit_registar_venda_valor);

                    btnCancelarVenda.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    btnConfirmarVenda.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            String observacao = edtObservacao.getText().toString();

                            // An empty field counts as 0. Text that is not a number (e.g. a lone
                            // ".") shows an alert and keeps the dialog open.
                            try {
                                if(!edtQuantidadeVenda.getText().toString().equals("")){
                                    qtdVenda = Float.valueOf(edtQuantidadeVenda.getText().toString());
                                }else{
                                    qtdVenda = 0f;
                                }

                                if(!edtValorVenda.getText().toString().equals("")){
                                    valorVenda = Float.valueOf(edtValorVenda.getText().toString());
                                }else{
                                    valorVenda = 0f;
                                }
                            } catch (NumberFormatException e) {
                                GlobalUtil.alerta(getActivity(), getActivity(), false, "Quantidade ou valor inválido!");
                                return;
                            }

                            // At least one of the two must be above zero. For example, quantity
                            // "2" with an empty value gives 2 and 0 and is saved, while "0" and an
                            // empty value gives 0 and 0, shows the alert and keeps the dialog
                            // open.
                            if(valorVenda > 0.0f || qtdVenda > 0.0f){

                                // The record is filled on the UI thread from the current fields,
                                // so the background task only has to insert it.
                                final RegistroVendaVO registroVendaVO = new RegistroVendaVO();
                                registroVendaVO.setIdPdv(pontoVendaAtivo.getIdPdvRemoto());
                                registroVendaVO.setIdProduto(produtoVO.getIdProduto());
                                registroVendaVO.setValor(valorVenda);
                                registroVendaVO.setQuantidade(qtdVenda);
                                registroVendaVO.setNomeProduto(produtoVO.getNome());
                                registroVendaVO.setCodInterno(produtoVO.getCodigoInterno());
                                registroVendaVO.setDataVenda(dataLancamento);
                                // The user id is narrowed with intValue() to the int the record
                                // takes.
                                registroVendaVO.setIdUsuario(usuarioLogado.getIdUsuario().intValue());
                                registroVendaVO.setObservacao(observacao);

                                // The insert runs off the UI thread, and the success alert appears
                                // only after cadastrar returns.
                                new AsyncTask<Void, Void, Void>() {

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        registroDeVendaDAO.cadastrar(registroVendaVO);
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        GlobalUtil.alerta(getActivity(), getActivity(), true, "Venda registrada com sucesso!");
                                    }
                                }.execute();

                                // The dialog closes right after the task starts, without waiting
                                // for the insert.
                                dialog.dismiss();
                            }else{
                                GlobalUtil.alerta(getActivity(), getActivity(), null,"É necessário informar a quantidade ou o valor vendido!");
                            }
                        }
                    });

                    nomeProduto.setText(produtoVO.getNome());
                    sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    // The dialog shows the launch date as it is when the dialog opens; the record
                    // reads dataLancamento again when the sale is confirmed.
                    dataHora.setText(sdf.format(dataLancamento));

                    dialog.show();
                }
            }
        });


        this.btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replaces this screen with the home fragment in the same container and pushes the
                // transaction onto the back stack.
                fragmentTransaction.replace(containerId, RegistroDeVendaHomeFragment.newInstance(usuarioLogado,containerId), RegistroDeVendaHomeFragment.TAG).addToBackStack(RegistroDeVendaHomeFragment.TAG).commit();
            }
        });

        this.btnTrocarPdv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reopening the picker overwrites pontoVendaAtivo when it is dismissed. Closing it
                // without a choice clears the current point of sale and forces the picker open
                // again.
                selecionarPontoDeVenda();
            }
        });
    }

    /**
     * Lets a caller set the launch date from outside. btnSelecionarData must already have been
     * bound by bindViews.
     */
    public void atualizaInformacoes(Date data) {
        this.dataLancamento = data;
        btnSelecionarData.setText(sdf.format(this.dataLancamento));
    }


    /**
     * Runs the product search in the background and swaps in a new adapter with the results. The
     * progress dialog cannot be cancelled, so it stays up until the results arrive.
     */
    private void pesquisaProduto(final ProdutoService.TipoPesquisa tipoPesquisa, final String valor) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            private ProgressDialog progressBar;
            private List<ProdutoVO> produtos;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                this.progressBar = new ProgressDialog(getActivity());
                this.progressBar.setIndeterminate(true);
                this.progressBar.setCancelable(false);
                this.progressBar.setMessage("Pesquisando produto(s)...");
                this.progressBar.show();
            }

            @Override
            protected Void doInBackground(Void... params) {

                ProdutoService produtoService = new ProdutoService(getActivity());
                // The service is built and queried on the worker thread; the result is kept in a
                // field for onPostExecute.
                this.produtos = produtoService.localizarProduto(usuarioLogado, valor, tipoPesquisa);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                this.progressBar.dismiss();
                ProdutoAdapter produtoAdapter = new ProdutoAdapter(getActivity());

                // Four results show "Qtd.: 4". An empty result gets one placeholder row added to
                // the returned list and hides the count, so the list never appears blank.
                if(produtos.size() > 0){
                    qtdProdutos.setText("Qtd.: "+produtos.size());
                    qtdProdutos.setVisibility(View.VISIBLE);
                }else{
                    ProdutoVO vo= new ProdutoVO();
                    vo.setNome("Nenhum produto encontrado.");
                    vo.setCodigoInterno("");
                    produtos.add(vo);
                    qtdProdutos.setVisibility(View.GONE);
                }

                // Each search builds a new adapter, which replaces the previous results
                // completely.
                produtoAdapter.setLista(this.produtos);
                lstProdutos.setAdapter(produtoAdapter);
            }
        };
        task.execute();
    }

    private void selecionarPontoDeVenda() {
        final PdvArquivoDialog dialog = new PdvArquivoDialog(getActivity(), usuarioLogado);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog2) {
                // The selection is read on every dismiss, so the current choice is always the one
                // from the last time the picker closed.
                pontoVendaAtivo = dialog.getPdvSelecionado();
                if (pontoVendaAtivo == null) {
                    GlobalUtil.alerta(getActivity(), getActivity(), null, "É obrigatório a seleção do Ponto de Venda!");
                    // The same dialog is shown again after the alert, so the picker keeps
                    // reopening until a point of sale is chosen.
                    dialog.show();
                }else{

                    // An origin of "R" shows the company's legal name; any other value shows the
                    // trade name.
                    if(usuarioLogado.getEmpresa().getOrigemNomePdv().equals("R")){
                        nomePdv.setText(pontoVendaAtivo.getRazaoSocial());
                    }else{
                        nomePdv.setText(pontoVendaAtivo.getNomeFantasia());
                    }
                }

                // Selecting the TextView is what starts marquee scrolling, if the layout gives it
                // marquee ellipsizing.
                nomePdv.setSelected(true);
            }
        });
        dialog.show();
    }


}
