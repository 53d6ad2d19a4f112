/*
 * Walks the user through the products of one survey during a visit, one product at a time,
 * collecting price, stock quantity and shelf quantity for each. The survey, visit, user and
 * container id are set through newInstance. The survey and visit are also put in the arguments so
 * onCreate can restore them after the fragment is recreated. onActivityCreated binds views and
 * listeners, then carregaProduto fills the screen for indexProdutoAtual and any answer already
 * stored through PesquisaDAO. The next and previous buttons save the current answers with
 * salvarRespostas and move the shared index. On the last product the next button turns into
 * confirm, which returns to PesquisaFragment in the same container.
 */
package br.zaldetro.controlmobile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.dao.PesquisaDAO;
import br.zaldetro.controlmobile.dao.ProdutoDAO;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.PesquisaProdutoVO;
import br.zaldetro.controlmobile.vos.PesquisaVO;
import br.zaldetro.controlmobile.vos.PesquisaVisitaVO;
import br.zaldetro.controlmobile.vos.ProdutoVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import java.util.Date;

public class PesquisaItemFragment extends Fragment {

    public static String TAG = "PESQUISA_ITEM_FRAGMENT";

    private PesquisaDAO pesquisaDAO;

    private Button btnProxima;
    private Button btnAnterior;
    private ImageView imgObrigatorio;
    /**
     * Zero-based position in pesquisa.getProdutos(); the navigation handlers and carregaProduto
     * read and change it, and carregaProduto clamps it.
     */
    private int indexProdutoAtual;
    private TextView txtIndice;
    private TextView txtTituloPesquisa;
    private TextView txtNomeProduto;
    private EditText edtValor;
    private EditText edtQtdEstoque;
    private EditText edtQtdGondola;
    private PesquisaVO pesquisa;
    private VisitaVO visita;
    private UsuarioVO usuario;
    /**
     * Keeps the saved state received in onCreateView so the confirm branch can pass it back to
     * onCreate.
     */
    private Bundle bundle;
    /**
     * View id that replace() targets when navigating away; when none is supplied, it falls back to
     * the fragment's own id.
     */
    private Integer containerId;

    /**
     * The user is kept only in a field, not in the arguments, so it is lost on recreation and
     * onCreateView then falls back to the logged-in user.
     */
    public static PesquisaItemFragment newInstance(UsuarioVO usuario, VisitaVO visita, PesquisaVO pesquisa, Integer containerId)
    {
        PesquisaItemFragment pesquisaDetalhesFragment = new PesquisaItemFragment();
        Bundle args = new Bundle();
        args.putSerializable("visita", visita);
        args.putSerializable("pesquisa", pesquisa);
        pesquisaDetalhesFragment.setArguments(args);
        pesquisaDetalhesFragment.setContainerId(containerId);
        pesquisaDetalhesFragment.setVisita(visita);
        pesquisaDetalhesFragment.setUsuario(usuario);
        pesquisaDetalhesFragment.setPesquisa(pesquisa);
        return pesquisaDetalhesFragment;
    }

    private void setUsuario(UsuarioVO usuario)
    {
        this.usuario = usuario;
    }

    private void setPesquisa(PesquisaVO pesquisa)
    {
        this.pesquisa = pesquisa;
    }

    private void setVisita(VisitaVO visita) {
        this.visita = visita;
    }

    private void setContainerId(Integer containerId)
    {
        this.containerId = containerId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Fields set by newInstance are gone when the system recreates the fragment, but the
        // arguments bundle survives. Checking pesquisa for null means a fresh instance keeps the
        // objects it was given.
        if (pesquisa == null && getArguments() != null) {
            visita = (VisitaVO) getArguments().getSerializable("visita");
            pesquisa = (PesquisaVO) getArguments().getSerializable("pesquisa");
        }
        if (containerId == null)
            containerId = getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The user set in newInstance is not in the arguments bundle. If the user is missing or has
        // no id, fall back to the logged-in user.
        if (usuario == null || usuario.getIdUsuario() == null)
            usuario = GlobalUtil.getUsuarioLogado(inflater.getContext());

        bundle = savedInstanceState;
        
        View view = inflater.inflate(R.layout.fragment_pesquisa_lista, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Each time the activity is created the survey restarts at the first product; bindView
        // must run before bindAction and carregaProduto because both use the views it finds.
        indexProdutoAtual = 0;
        pesquisaDAO = new PesquisaDAO(getActivity());
        bindView();
        bindAction();
        carregaProduto();
    }

    private void bindView()
    {
        btnProxima = (Button) getView().findViewById(R.id.btn_pesquisa_proximo);
        btnAnterior = (Button) getView().findViewById(R.id.btn_pesquisa_anterior);
        txtIndice = (TextView) getView().findViewById(R.id.txt_pesquisa_indice);
        txtTituloPesquisa = (TextView) getView().findViewById(R.id.text_item_pesquisa);
        // Requires pesquisa to be set already, either by newInstance or from the arguments in
        // onCreate.
        txtTituloPesquisa.setText(pesquisa.getNome());
        txtNomeProduto = (TextView) getView().findViewById(R.id.text_item_produto_pesquisa);
        edtValor = (EditText) getView().findViewById(R.id.edit_item_pesquisa_valor);
        edtQtdEstoque = (EditText) getView().findViewById(R.id.edit_item_pesquisa_qtd_estoque);
        edtQtdGondola = (EditText) getView().findViewById(R.id.edit_item_pesquisa_qtd_gondola);
        imgObrigatorio = (ImageView) getView().findViewById(R.id.img_pesquisa_obrigatorio);
        // Makes the keyboard show a Done action, which the editor listener on this field reacts to
        // by hiding the keyboard.
        edtValor.setImeOptions(EditorInfo.IME_ACTION_DONE);


    }

    private void bindAction()
    {

        btnProxima.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Answers are saved only after validation passes. A required product with any
                // blank field stops here, shows the warning and keeps the index unchanged.
                if (produtoValido())
                {
                    salvarRespostas();
                    // The button's own label tells whether this is the last product, so the label
                    // set in carregaProduto and in this handler acts as state.
                    if(btnProxima.getText().equals(getText(R.string.btn_confirmar)))
                    {
                        GlobalUtil.alerta(getActivity(), getActivity(),true, "Pesquisa realizada com sucesso.");
                        indexProdutoAtual = 0;
                        onCreate(bundle);
                        PesquisaFragment pesquisaFragment = PesquisaFragment.newInstance(usuario, visita, containerId);
                        getFragmentManager().beginTransaction().replace(containerId, pesquisaFragment, null).commit();
                    }
                    else
                    {
                        indexProdutoAtual++;
                        // Example with 3 products: going from index 0 to 1 keeps the next label,
                        // and going from 1 to 2 (size minus 1) switches it to confirm.
                        if(indexProdutoAtual == (pesquisa.getProdutos().size()-1)) {
                            btnProxima.setText(getText(R.string.btn_confirmar));
                        }
                        else {
                            btnProxima.setText(getText(R.string.btn_proximo));
                        }

                        btnAnterior.setEnabled(true);
                        carregaProduto();
                    }
                }
                else
                {
                    GlobalUtil.alerta(getActivity(), getActivity(), false, "Este item é obrigatorio.", Toast.LENGTH_LONG);
                }
            }
        });

        btnAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Going back saves without validation, so a required product may be left partly
                // filled when the user moves backward.
                salvarRespostas();
                indexProdutoAtual--;
                // Whatever product comes before cannot be the last, so the label always goes back
                // to next; carregaProduto disables this button again when the index reaches 0.
                btnProxima.setText(getText(R.string.btn_proximo));
                carregaProduto();
            }
        });

        edtValor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtValor.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returning false lets the editor still run its default handling of the action
                // after the keyboard is hidden.
                return false;
            }
        });
    }

    private void carregaProduto()
    {
        limparCampos();

        // Clamp the index into 0..size-1 so a stray decrement or increment never indexes outside
        // the product list, given that the list has at least one product.
        if(indexProdutoAtual < 0)
            indexProdutoAtual = 0;

        if(indexProdutoAtual >= pesquisa.getProdutos().size())
            indexProdutoAtual = pesquisa.getProdutos().size() - 1;

        // The survey entry holds only the product id, so the full product (for its name) is looked
        // up locally by that remote id.
        ProdutoVO produto = new ProdutoDAO(getActivity()).buscarPorIdRemoto(pesquisa.getProdutos().get(indexProdutoAtual).getIdProduto());
        txtTituloPesquisa.setText(pesquisa.getNome());

        txtNomeProduto.setText((indexProdutoAtual + 1) + " - " + produto.getNome());

        // Required products show a marker icon; produtoValido uses the same flag to insist on all
        // three fields.
        if(pesquisa.getProdutos().get(indexProdutoAtual).getObrigatorio())
            imgObrigatorio.setVisibility(View.VISIBLE);
        else
            imgObrigatorio.setVisibility(View.GONE);


        if(indexProdutoAtual > 0)
        {
            btnAnterior.setEnabled(true);
        }
        else
        {
            btnAnterior.setEnabled(false);
        }

        // Looks up an answer saved earlier for this survey, visit and product, so moving back and
        // forth shows what was already entered.
        PesquisaVisitaVO resposta = pesquisaDAO.carregarResposta(pesquisa.getIdPesquisa(), visita.getIdVisita(), produto.getIdProduto());
        if(resposta != null)
        {
            if(resposta.getQtdEstoque() != null)
                edtQtdEstoque.setText(resposta.getQtdEstoque() + "");
            if(resposta.getQtdGondola() != null)
                edtQtdGondola.setText(resposta.getQtdGondola() + "");
            if(resposta.getValor() != null)
            {
                try
                {
                    // With the default locale a comma may be the decimal separator, for example
                    // 3.5 becomes "3,50". Replacing it gives "3.50", which Float.valueOf in
                    // salvarRespostas can parse back.
                    String txtValor = String.format("%.2f", resposta.getValor());
                    txtValor = txtValor.replace(",", ".");
                    edtValor.setText(txtValor);
                }
                catch (Exception ex)
                {
                    edtValor.setText("");
                }

            }
        }
        else
        {
            edtQtdEstoque.setText("");
            edtQtdGondola.setText("");
            edtValor.setText("");
        }

        edtQtdGondola.clearFocus();
        edtQtdEstoque.clearFocus();
        edtValor.clearFocus();
        txtIndice.setText((indexProdutoAtual + 1) + "/" + pesquisa.getProdutos().size());

        // A single-product survey never passes through the next handler's label switch, so the
        // confirm label is set here.
        if(pesquisa.getProdutos().size() == 1)
            btnProxima.setText(getText(R.string.btn_confirmar));

    }

    public void limparCampos()
    {
        edtValor.setText("");
        edtQtdEstoque.setText("");
        edtQtdGondola.setText("");
        // Puts the cursor on the shelf quantity field each time a product is loaded.
        edtQtdGondola.requestFocus();
    }

    public boolean produtoValido()
    {
        boolean produtoValido = true;
        PesquisaProdutoVO pesquisaProduto = pesquisa.getProdutos().get(indexProdutoAtual);

        String txtGondola = edtQtdGondola.getText().toString();
        String txtEstoque = edtQtdEstoque.getText().toString();
        String txtValor = edtValor.getText().toString();

        // A lone decimal point is treated as an empty price and also cleared from the field.
        if(txtValor.equals("."))
        {
            edtValor.setText("");
            txtValor = "";
        }

        // Non-required products are always valid, even with every field blank.
        if(pesquisaProduto.getObrigatorio())
        {
            if(txtGondola.equals(""))
                return false;
            if(txtEstoque.equals(""))
                return false;
            if(txtValor.equals(""))
                return false;
        }

        return produtoValido;
    }

    /**
     * Blank fields are left unset on the answer object; a price of just "." is skipped too. Any
     * other text that is not a number makes valueOf throw NumberFormatException.
     */
    public boolean salvarRespostas()
    {
        PesquisaProdutoVO pesquisaProduto = pesquisa.getProdutos().get(indexProdutoAtual);

        String txtGondola = edtQtdGondola.getText().toString();
        String txtEstoque = edtQtdEstoque.getText().toString();
        String txtValor = edtValor.getText().toString();

        PesquisaVisitaVO pesquisaVisita = new PesquisaVisitaVO();
        pesquisaVisita.setIdProduto(pesquisaProduto.getIdProduto());
        pesquisaVisita.setIdVisita(visita.getIdVisita());
        pesquisaVisita.setIdVisitaRemoto(visita.getIdVisitaRemoto());
        pesquisaVisita.setIdPesquisaRemoto(pesquisa.getIdPesquisa());
        pesquisaVisita.setIdEmpresa(usuario.getIdEmpresa());
        // Each save stamps the current time, so the stored answer reflects the last time the user
        // left this product.
        pesquisaVisita.setDataHora(new Date());

        if(!txtValor.equals("") && !txtValor.equals(".")) {
            pesquisaVisita.setValor(Float.valueOf(txtValor));
        }
        if(!txtEstoque.equals(""))
            pesquisaVisita.setQtdEstoque(Integer.valueOf(txtEstoque));
        if(!txtGondola.equals(""))
            pesquisaVisita.setQtdGondola(Integer.valueOf(txtGondola));

        return pesquisaDAO.salvarResposta(pesquisaVisita);
    }
}
