/*
 * Shows the details of one visit and its point of sale: schedule, address, city, phones, notes,
 * products, a map button and a photo pager. newInstance stores the user, visit, container id,
 * visit type and origin flag in fields before the fragment is attached. onCreateView inflates the
 * layout, swallows the back key and, for a visit in progress, loads its photos plus a signature.
 * onActivityCreated then loads the point of sale, fills the views in bindView and wires the
 * buttons in bindAction. The photo list is shared with the pager adapter, which can call
 * removerFoto; each removal deletes the file and the record, then atualizaFotos rebuilds the
 * pager.
 */
package br.zaldetro.controlmobile.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.dao.VisitaDAO;
import br.zaldetro.controlmobile.adapter.AdapterFotoVisitaImg;
import br.zaldetro.controlmobile.dao.CidadeDAO;
import br.zaldetro.controlmobile.dao.PdvDAO;
import br.zaldetro.controlmobile.dao.VisitaFotoDAO;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.CidadeVO;
import br.zaldetro.controlmobile.vos.PdvVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaFotoVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VisitaDetalhesFragment extends Fragment {

    /**
     * When true, the back button returns to the listing chosen by tipoVisita; when false, it
     * returns to the home screen through GlobalUtil.
     */
    private boolean origemListagem = Boolean.TRUE;

    public static final String TAG = VisitaDetalhesFragment.class.getName();

    private Context context;

    /**
     * Id of the container whose fragment is replaced on every navigation; onActivityCreated falls
     * back to getId() only when it is null and no visit was given.
     */
    private Integer containerId;

    private ImageButton btnVerMapa;

    private UsuarioVO usuario;

    private PdvDAO pdvDAO;

    private CidadeDAO cidadeDAO;

    private VisitaFotoDAO visitaFotoDAO;

    private TextView txtIdVisita;

    private TextView txtDataAgendamento;

    private TextView txtRazaoSocial;

    private TextView txtEndereco;

    private TextView txtNumero;

    private TextView txtComplemento;

    private TextView txtBairro;

    private TextView txtCidade;

    private TextView txtTelefone;

    private TextView txtTelefoneExtra;

    private TextView txtNomeGerente;

    private TextView lblNomeGerente;

    private TextView txtObservacao;

    private TextView lblObservacao;

    private TextView txtObservacaoCliente;

    private TextView lblObservacaoCliente;

    private TextView helpDiscar;

    private TextView txtEstaticoTelefone;

    private TextView txtQtdFotos;

    private TextView txtProdutos;

    private TextView txtValorProdutos;

    private Button btnVoltarVisitas;

    private VisitaVO visita;

    private PdvVO pdv;

    private ViewPager vp;

    /**
     * Starts as an empty list and is replaced by the DAO result only for an in-progress visit. The
     * same instance is handed to the pager adapter and shrunk by removerFoto, so adapter positions
     * match indexes here.
     */
    private List<VisitaFotoVO> fotos = new ArrayList<VisitaFotoVO>();

    /**
     * "AG" and "AL" pick the listing fragment to go back to; with any other value the back button
     * does nothing while origemListagem is true.
     */
    protected Object tipoVisita = "AG";

    /**
     * All values go straight into fields through the private setters rather than into the
     * arguments Bundle, which is left empty.
     */
    public static VisitaDetalhesFragment newInstance(UsuarioVO u, VisitaVO vo, Integer id, String tipoVisita, Boolean origemListagem) {
        final VisitaDetalhesFragment f = new VisitaDetalhesFragment();
        final Bundle args = new Bundle();
        f.setVisita(vo);
        f.setArguments(args);
        f.setUsuario(u);
        f.setContainerId(id);
        f.setTipoVisita(tipoVisita);
        f.setOrigemListagem(origemListagem);
        return f;
    }

    private void setOrigemListagem(Boolean origemListagem) { this.origemListagem = origemListagem; }

    private void setTipoVisita(String tipoVisita) { this.tipoVisita = tipoVisita; }

    private void setContainerId(Integer id) { this.containerId = id; }

    private void setUsuario(UsuarioVO u) { this.usuario = u; }

    private void setVisita(VisitaVO vo) { this.visita = vo; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = inflater.getContext();
        // Falls back to the logged-in user from GlobalUtil when none was passed or the one passed
        // has no id.
        if (this.usuario == null || this.usuario.getIdUsuario() == null) this.usuario = GlobalUtil.getUsuarioLogado(this.context);
        View view = inflater.inflate(R.layout.fragment_visita_detalhes, container, false);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of the back key is consumed by returning true; every other
                // key and action returns false and passes through.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK)) { //CONSOME O BOTAO VOLTAR DO ANDROID
                        return true;
                    }
                }
                return false;
            }
        });
        // Without a visit, no photos or DAO are set up; onActivityCreated then sends the user
        // home.
        if (this.visita == null) return view;
        // The DAO is bound to this visit and kept in a field so removerFoto can delete records
        // through it later.
        this.visitaFotoDAO = new VisitaFotoDAO(context, visita);
        //CARREGA AS FOTOS SOMENTE SE A SITUACAO DA VISITA FOR 4
        if (this.visita.getIdSituacao() == VisitaDAO.ACONTECENDO) {
            this.fotos = this.visitaFotoDAO.buscaFotosDaVisitaCorrente();
        }

        // The signature is appended last, and only when at least one photo exists, so a visit
        // whose only image is the signature shows no pager; a signature VO without a visit id is
        // treated as absent.
        if (this.fotos != null && this.fotos.size() > 0) {
            VisitaFotoVO assinatura = this.visitaFotoDAO.buscaFotoAssinatura(visita.getIdVisita());
            if(assinatura != null && assinatura.getIdVisita() != null) this.fotos.add(assinatura);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Returns before any DAO or view work, because bindView dereferences visita throughout.
        if (this.visita == null) {
            GlobalUtil.voltarHome(getFragmentManager(), this.usuario, this.containerId != null ? this.containerId : getId());
            return;
        }
        this.pdvDAO = new PdvDAO(this.context);
        this.cidadeDAO = new CidadeDAO(this.context);
        // Looks the point of sale up by remote id first; when that finds nothing, the same id is
        // tried as a local id.
        this.pdv = this.pdvDAO.buscaPorIdRemoto(this.visita.getIdPdv());
        if (this.pdv == null) {
            this.pdv = this.pdvDAO.buscaPorId(this.visita.getIdPdv());
        }
        // bindView must run first, since bindAction sets listeners on btnVoltarVisitas and
        // btnVerMapa, which bindView looks up.
        bindView();
        bindAction();
    }

    /**
     * Looks up each view, fills it from pdv and visita, and hides rows that have no data. It
     * assumes pdv was found in onActivityCreated and ends by loading the photo pager.
     */
    private void bindView() {
        this.txtIdVisita = (TextView) getView().findViewById(R.id.txt_id_visita_detalhes);
        this.txtDataAgendamento = (TextView) getView().findViewById(R.id.txt_data_agendamento);
        this.txtRazaoSocial = (TextView) getView().findViewById(R.id.txt_razao_social);

        this.txtEndereco = (TextView) getView().findViewById(R.id.txt_endereco);
        this.txtNumero = (TextView) getView().findViewById(R.id.txt_numero);
        this.txtComplemento = (TextView) getView().findViewById(R.id.txt_complemento);
        this.txtBairro = (TextView) getView().findViewById(R.id.txt_bairro);
        this.txtCidade = (TextView) getView().findViewById(R.id.txt_cidade);

        this.txtTelefone = (TextView) getView().findViewById(R.id.txt_telefone);
        this.txtTelefoneExtra = (TextView) getView().findViewById(R.id.txt_telefone2);
        this.txtEstaticoTelefone = (TextView) getView().findViewById(R.id.txt_estatico_telefone);
        this.helpDiscar = (TextView) getView().findViewById(R.id.lbl_help_discagem);

        this.lblObservacao = (TextView) getView().findViewById(R.id.lbl_observacao_visita);
        this.txtObservacao = (TextView) getView().findViewById(R.id.txt_observacao);
        this.txtObservacaoCliente = (TextView) getView().findViewById(R.id.txt_observacao_cliente);
        this.lblObservacaoCliente = (TextView) getView().findViewById(R.id.lbl_observacao_cliente);

        this.lblNomeGerente = (TextView) getView().findViewById(R.id.lbl_nome_gerente);
        this.txtNomeGerente = (TextView) getView().findViewById(R.id.txt_nome_gerente);

        this.txtProdutos = (TextView) getView().findViewById(R.id.text_produtos);
        this.txtValorProdutos = (TextView) getView().findViewById(R.id.textvalor_produtos);

        this.btnVoltarVisitas = (Button) getView().findViewById(R.id.btn_voltar_visitas);

        this.txtRazaoSocial.setText(this.pdv.getRazaoSocial());
        this.txtEndereco.setText(this.pdv.getEndereco());
        this.txtNumero.setText(this.pdv.getNumero());
        this.txtComplemento.setText(this.pdv.getComplemento());
        this.txtBairro.setText(this.pdv.getBairro());

        this.vp = (ViewPager) getView().findViewById(R.id.viewpage_ver_fotos);

        // The city is searched by its id; its name and UF are shown, and the city is copied into
        // pdv, only when exactly one match comes back, so zero or several matches leave the city
        // field untouched.
        List<CidadeVO> listaCidades = this.cidadeDAO.pesquisaArquivo(
                this.visita.getIdEmpresa(),
                this.pdv.getIdCidade().toString(),
                CidadeDAO.TipoPesquisa.ID_CIDADE);
        if (listaCidades != null && listaCidades.size() == 1) {
            this.txtCidade.setText(listaCidades.get(0).getNome() + " / " + listaCidades.get(0).getUf());
            this.pdv.setCidade(listaCidades.get(0));
        }
        /**
         * VERIFICAR TELEFONES
         */
        this.helpDiscar.setVisibility(View.GONE);
        this.txtEstaticoTelefone.setVisibility(View.GONE);
        // The help text and label start hidden and are made visible by whichever phone is present,
        // so they stay hidden only when both phones are null.
        if(this.pdv.getTelefone() != null){
            this.txtTelefone.setText(pdv.getTelefone());
            this.helpDiscar.setVisibility(View.VISIBLE);
            this.txtEstaticoTelefone.setVisibility(View.VISIBLE);
            this.txtTelefone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call; the number is read from the TextView at click time.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + txtTelefone.getText().toString()));
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(callIntent);
                }
            });
        }
        else txtTelefone.setVisibility(getView().GONE);

        // Same handling as the first phone, so either phone alone is enough to show the dialing
        // help.
        if(this.pdv.getTelefoneExtra() != null){
            this.txtTelefoneExtra.setText(pdv.getTelefoneExtra());
            this.helpDiscar.setVisibility(View.VISIBLE);
            this.txtEstaticoTelefone.setVisibility(View.VISIBLE);
            this.txtTelefoneExtra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + txtTelefoneExtra.getText().toString()));
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(callIntent);
                }
            });
        }
        else this.txtTelefoneExtra.setVisibility(getView().GONE);
        // Locale.US keeps the formatting independent of the device language, while the time zone
        // stays the device default.
        SimpleDateFormat fmtData = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        SimpleDateFormat fmtHora = new SimpleDateFormat("HH:mm", Locale.US);

        // The hour is shown only when it is set, its epoch time is positive and it does not format
        // to 00:00. For example, 14:30 gives "<date> às 14:30", while a midnight hour shows the
        // date alone.
        if (this.visita.getHoraAgendamento() != null && this.visita.getHoraAgendamento().getTime() > 0) {
            if (!fmtHora.format(this.visita.getHoraAgendamento()).equals("00:00")) {
                this.txtDataAgendamento.setText(fmtData.format(this.visita.getDataAgendamento()) + " às " + fmtHora.format(visita.getHoraAgendamento()));
            } else this.txtDataAgendamento.setText(fmtData.format(this.visita.getDataAgendamento()));
        } else this.txtDataAgendamento.setText(fmtData.format(this.visita.getDataAgendamento()));

        // The remote id is shown only when it is positive; otherwise the field keeps whatever text
        // the layout gives it.
        if (this.visita.getIdVisitaRemoto() > 0) {
            this.txtIdVisita.setText(this.visita.getIdVisitaRemoto().toString());
        }

        // The visit note and its label are hidden when the note is null or an empty string.
        if (this.visita.getObservacaoVisita() != null && !this.visita.getObservacaoVisita().equals("")) {
            this.lblObservacao.setVisibility(View.VISIBLE);
            this.txtObservacao.setVisibility(View.VISIBLE);
            this.txtObservacao.setText(visita.getObservacaoVisita());
        } else {
            this.lblObservacao.setVisibility(View.GONE);
            this.txtObservacao.setVisibility(View.GONE);
        }

        // Products arrive as one string joined by "##" and are shown one per line with a "- "
        // prefix. For example, "A##B" becomes "- A" then "- B"; Java's split drops trailing empty
        // pieces, so "A##" yields only "- A".
        if (this.visita.getProdutos() != null && this.visita.getProdutos().length() > 0) {
            String[] produtos = this.visita.getProdutos().split("##");
            int i = 0;
            for (final String prod : produtos) {
                // The newline is added only between items, so no blank line follows the last
                // product.
                if (i > 0) this.txtValorProdutos.append("\n");
                this.txtValorProdutos.append("- " + prod);
                ++i;
            }
            this.txtProdutos.setVisibility(View.VISIBLE);
            this.txtValorProdutos.setVisibility(View.VISIBLE);
        }

        // The manager row is hidden when the name is null or empty.
        if (this.pdv.getNomeGerente() != null && !this.pdv.getNomeGerente().equals("")) {
            this.lblNomeGerente.setVisibility(View.VISIBLE);
            this.txtNomeGerente.setVisibility(View.VISIBLE);
            this.txtNomeGerente.setText(pdv.getNomeGerente());
        } else {
            this.lblNomeGerente.setVisibility(View.GONE);
            this.txtNomeGerente.setVisibility(View.GONE);
        }

        //OBSERVACAO DO PDV
        if (this.pdv.getObservacaoCliente() != null && !this.pdv.getObservacaoCliente().equals("")) {
            this.txtObservacaoCliente.setVisibility(View.VISIBLE);
            this.lblObservacaoCliente.setVisibility(View.VISIBLE);
            this.txtObservacaoCliente.setText(pdv.getObservacaoCliente());
        } else {
            this.txtObservacaoCliente.setVisibility(View.GONE);
            this.lblObservacaoCliente.setVisibility(View.GONE);
        }

        //VERIFICA SE ESTA CONECTADO PARA MOSTRAR O MAPA
        this.btnVerMapa = (ImageButton) getView().findViewById(R.id.btn_detalhes_visita_mapa);
        if (!GlobalUtil.estaConectado(this.context)) {
            this.btnVerMapa.setVisibility(View.GONE);
        } else {
            //SE ESTIVER CONECTADO ENTAO VERIFICA SE ENDERECO TEM COORDENADAS PARA MOSTRAR
            // O MAPA SENAO O REMOVE
            if (this.pdv.getLatitude() != null && this.pdv.getLongitude() != null) {
                this.btnVerMapa.setVisibility(View.VISIBLE);
            } else {
                this.btnVerMapa.setVisibility(View.GONE);
            }
        }
        // Runs last because it needs vp, which is looked up earlier in this method.
        atualizaFotos();
    }
    /**
     * Wires the back and map buttons; both navigate by replacing the fragment in containerId.
     */
    private void bindAction() {
        this.btnVoltarVisitas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false origin always goes home, whatever tipoVisita holds.
                if (origemListagem) {
                    if (tipoVisita.equals("AG")) {
                        VisitaFragment vf = VisitaFragment.newInstance(usuario, containerId);
                        getFragmentManager()
                                .beginTransaction()
                                .replace(containerId, vf, VisitaFragment.TAG)
                                .commit();
                    } else if (tipoVisita.equals("AL")) {
                        VisitaAleatoriaFragment vaf = VisitaAleatoriaFragment.newInstance(usuario, containerId);
                        getFragmentManager()
                                .beginTransaction()
                                .replace(containerId, vaf, VisitaAleatoriaFragment.TAG)
                                .commit();
                    }
                }else GlobalUtil.voltarHome(getFragmentManager(), usuario, containerId);
            }
        });
        this.btnVerMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    VisitaFragment vf = null;
                    VisitaAleatoriaFragment valf = null;
                    // The listing fragment is built only when coming from a listing, and only for
                    // "AG" or "AL"; otherwise both stay null.
                    if (origemListagem) {
                        if (tipoVisita.equals("AG")) {
                            vf = VisitaFragment.newInstance(usuario, containerId);
                        } else if (tipoVisita.equals("AL")) {
                            valf = VisitaAleatoriaFragment.newInstance(usuario, containerId);
                        }
                    }
                    // The map fragment receives the listing fragment to return to, or null when
                    // none was built.
                    EnderecoMapaFragment emf = EnderecoMapaFragment
                            .newInstance(usuario, visita, containerId, (vf != null ? vf : valf), origemListagem);
                    getFragmentManager()
                            .beginTransaction()
                            .replace(containerId, emf, EnderecoMapaFragment.TAG)
                            .commit();
                }catch (Exception e){
                    GlobalUtil.alerta(context, getActivity(), null, "Não foi possivel exibir o mapa, coordenadas não localizadas.");
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Puts a fixed entry into the saved state before the superclass call, so the saved Bundle
        // is never empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
        try {
            // Commits an empty transaction while allowing state loss; any exception it throws is
            // ignored.
            getFragmentManager().beginTransaction().commitAllowingStateLoss();
        }catch(Exception e){}
    }

    /**
     * Called with a pager position to ask before deleting that image. The label is "Assinatura"
     * for type "A", otherwise the position plus one in two digits, e.g. position 0 gives "01". The
     * dialog cannot be dismissed without choosing, and "no" does nothing.
     */
    public void removerFoto(final int posicao){
        String tipo = fotos.get(posicao).getTipoFoto() != null && fotos.get(posicao).getTipoFoto().equals("A") ? "Assinatura" : String.format("%02d", posicao+1);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_warning)
                .setTitle(getString(R.string.app_name))
                .setMessage("Deseja remover a "+tipo+"?")
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Removing from the shared list first shifts later photos down by one; the
                        // adapter rebuilt in atualizaFotos then sees the new indexes.
                        VisitaFotoVO foto = fotos.remove(posicao);
                        // The stored path is resolved relative to the app's private files
                        // directory; the file is deleted only if it exists, and the record is
                        // deleted either way.
                        File arquivo = new File(context.getFilesDir(), foto.getCaminhoFoto());
                        if(arquivo.exists()) arquivo.delete();
                        visitaFotoDAO.delete(foto);
                        atualizaFotos();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .create();
        dialog.show();
    }

    /**
     * Builds a new adapter over the shared list on every call. Three photos, for example, give the
     * label "Fotos (03)"; an empty or null list hides the pager and leaves the count label as it
     * was.
     */
    public void atualizaFotos(){
        if (fotos != null && fotos.size() > 0) {
            vp.setAdapter(new AdapterFotoVisitaImg(getActivity(), fotos, VisitaDetalhesFragment.this));
            final TextView qtdFotos = (TextView) getView().findViewById(R.id.txt_visita_detalhes_qtd_fotos);
            qtdFotos.setText("Fotos (" + String.format("%02d", fotos.size()) + ")");
        } else vp.setVisibility(View.GONE);
    }
}
