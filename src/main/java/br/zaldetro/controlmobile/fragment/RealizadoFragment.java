/*
 * Shows a monthly activity summary: visit counts by status with a pie chart of completed visits,
 * commute count, kilometres and cost, expense count and total, and a points total when the layout
 * has one. newInstance stores the user, the container id and the sync flag, and onCreateView
 * resolves the user, builds the AtividadeDetalhesService and picks a layout. onActivityCreated
 * then calls bindView before bindAction. bindView either downloads both months in the background
 * or reads stored data for mesSelecinado, and atualizaDadosTela turns the map in lista into screen
 * values. The month buttons reload lista, and the detail buttons read it when clicked to open
 * detail fragments in the same container on the back stack.
 */
package br.zaldetro.controlmobile.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import az.plainpie.PieView;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.services.AtividadeDetalhesService;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.TipoDetalhe;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RealizadoFragment extends Fragment {

    /**
     * Log tag for the error and info messages written by this class.
     */
    public static final String TAG = RealizadoFragment.class.getName();
    /**
     * Preference key under PREFERENCES_NAME holding a timestamp in the yyyy-MM-dd HH:mm:ss
     * pattern; atualizaDadosTela shows it as the sync time, and podeSincronizar reads and rewrites
     * it as the next allowed sync time.
     */
    private static final String ATUALIZA_RESUMO = "CM_ATUALIZA_RESUMO";
    private UsuarioVO usuario;
    private ViewGroup container;
    private Context context;
    private AtividadeDetalhesService atividadeDetalhesService;
    private PieView pieVisitasRealizadas;
    /**
     * Result of carregarItensArquivo for the selected month, read by the keys VISITAS, DESPESAS
     * and DESLOCAMENTOS, each a list of row maps; it is replaced whenever the month changes or a
     * sync finishes.
     */
    private Map<String, Object> lista;
    private TextView txtVisitaAgendando;
    private TextView txtVisitaJustificado;
    private TextView txtVisitaRealizado;
    private TextView txtDespesasQtd;
    private TextView txtDespesasValor;
    private TextView txtDeslocamentoQtd;
    private TextView txtDeslocamentoTotakKM;
    private TextView txtDeslocamentoTotalValor;
    private ImageButton btnDetalhesVisita;
    private ImageButton btnDetalhesDeslocamento;
    private ImageButton btnDetalhesDespesas;
    /**
     * Container whose content detail fragments replace; it may be null here until onCreateView
     * restores it from the arguments.
     */
    private Integer containerId;
    /**
     * Month whose stored data is shown and whose points file is read; it stays set across view
     * recreation on the same instance.
     */
    private AtividadeDetalhesService.Mes mesSelecinado;
    private Button btnMesAtual;
    private Button btnMesAnterior;
    private TextView txtDataAtualizacao;
    /**
     * Together with a live connection, makes bindView fetch both months from the server before
     * drawing.
     */
    private boolean sincronizar;
    private LinearLayout llCarregando;
    private TextView txtPontuacaoTotal;
    private LinearLayout btnDetalhesPontuacao;

    /**
     * Builds the fragment for the user being summarized, the container used for detail navigation
     * and whether to sync when shown.
     */
    public static RealizadoFragment newInstance(UsuarioVO usuario, Integer containerId, boolean sincronizar) {

        RealizadoFragment fragment = new RealizadoFragment();

        // The Bundle holds only containerId. usuario and sincronizar live only in fields of this
        // instance.
        Bundle args = new Bundle();
        // Bundle.putInt takes a primitive, so a null id is left out instead of being unboxed.
        if (containerId != null) {
            args.putInt("containerId", containerId);
        }
        fragment.setArguments(args);
        fragment.setUsuario(usuario);
        fragment.setContainerId(containerId);
        fragment.setSincronizar(sincronizar);

        return fragment;

    }

    private void setContainerId(Integer containerId) {
        this.containerId = containerId;
    }

    private void setUsuario(UsuarioVO usuario) {

        this.usuario = usuario;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Clears whatever the container still holds before the new layout is returned for it.
        this.container = container;
        this.container.removeAllViews();
        this.context = getActivity();
        // Recovers the id when the field is empty, as on a fragment the system recreated with its
        // no-argument constructor where only the Bundle survives.
        if (this.containerId == null && getArguments() != null && getArguments().containsKey("containerId")) {
            this.containerId = getArguments().getInt("containerId");
        }

        UsuarioVO usuarioVO = this.usuario;
        // Falls back to the logged-in user when none was passed or it has no id, so the service
        // and the getEmpresa() call below get a user.
        if (usuarioVO == null || usuarioVO.getIdUsuario() == null) {
            usuario = GlobalUtil.getUsuarioLogado(inflater.getContext());
        }
        this.atividadeDetalhesService = new AtividadeDetalhesService(this.
                context, this.usuario);
        // Keeps a month chosen earlier when the view is rebuilt on the same instance, such as
        // after returning from a detail screen.
        if (mesSelecinado == null) {
            mesSelecinado = AtividadeDetalhesService.Mes.ATUAL;
        }
        // Boolean check where null counts as false; a different layout is inflated when
        // getMontagem() is TRUE.
        if (usuario.getEmpresa().getMontagem() != null && usuario.getEmpresa().getMontagem()) {
            return inflater.inflate(R.layout.fragment_realizado_montagem, container, false);
        }
        return inflater.inflate(R.layout.fragment_realizado, container, false);
    }

    /**
     * getView() is non-null only after onCreateView has returned, so lookups happen here; bindView
     * must run first because the listeners use the buttons it finds.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.bindView();
        this.bindAction();
    }

    /**
     * Each detail button takes its list from lista when clicked, so it reflects whichever month
     * was loaded last.
     */
    private void bindAction() {

        this.btnDetalhesVisita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exibeDetalhes(TipoDetalhe.VISITA, (List<Map<String, Object>>)
                        lista.get("VISITAS"));
            }
        });

        this.btnDetalhesDeslocamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exibeDetalhes(TipoDetalhe.DESLOCAMENTO, (List<Map<String, Object>>)
                        lista.get("DESLOCAMENTOS"));
            }
        });

        this.btnDetalhesDespesas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exibeDetalhes(TipoDetalhe.DESPESAS, (List<Map<String, Object>>)
                        lista.get("DESPESAS"));
            }
        });

        this.btnMesAtual.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Disabling the pressed button and enabling the other marks which month is
                        // on screen and blocks reloading the same month.
                        mesSelecinado = AtividadeDetalhesService.Mes.ATUAL;

                        btnMesAnterior.setEnabled(true);
                        btnMesAtual.setEnabled(false);

                        // Month switches read only stored data; the server is contacted only in
                        // bindView.
                        lista = atividadeDetalhesService.carregarItensArquivo(mesSelecinado);
                        atualizaDadosTela();

                    }
                }
        );

        this.btnMesAnterior.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Mirror of the current-month handler, selecting the previous month.
                        mesSelecinado = AtividadeDetalhesService.Mes.ANTERIOR;

                        btnMesAnterior.setEnabled(false);
                        btnMesAtual.setEnabled(true);

                        lista = atividadeDetalhesService.carregarItensArquivo(mesSelecinado);
                        atualizaDadosTela();

                    }
                }
        );

        // findViewById returns null when the inflated layout lacks this view, so the listener is
        // attached only when it exists.
        if (this.btnDetalhesPontuacao != null) {

            this.btnDetalhesPontuacao.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Points come from their own file for the selected month, read when
                            // clicked; this local list hides the field of the same name.
                            List<Map<String, Object>> lista = atividadeDetalhesService
                                    .carregarPontosArquivo(mesSelecinado);

                            exibeDetalhesPontuacao(lista);

                        }
                    }
            );

        }

    }

    private void bindView() {

        // Views absent from the chosen layout come back null; atualizaDadosTela and bindAction
        // test the points views for that.
        this.llCarregando = getView().findViewById(R.id.resumo_carregando);
        this.pieVisitasRealizadas = getView().findViewById(R.id.realizado_grafico_visitas);
        this.pieVisitasRealizadas.setPercentageBackgroundColor(Color.parseColor("#00CC00"));

        this.btnDetalhesVisita = getView().findViewById(R.id.realizado_btn_detalhes_visita);
        this.btnDetalhesDeslocamento = getView().findViewById(R.id.realizado_btn_detalhes_deslocamento);
        this.btnDetalhesDespesas = getView().findViewById(R.id.realizado_btn_detalhes_despesa);
        this.btnMesAtual = getView().findViewById(R.id.resumo_btn_mes_atual);
        this.btnMesAnterior = getView().findViewById(R.id.resumo_btn_mes_anterior);
        this.txtVisitaAgendando = getView().findViewById(R.id.realizado_qtd_agendadas);
        this.txtVisitaRealizado = getView().findViewById(R.id.realizado_qtd_realizadas);
        this.txtVisitaJustificado = getView().findViewById(R.id.realizado_qtd_justificadas);
        this.txtDespesasQtd = getView().findViewById(R.id.realizado_despesas_qtd);
        this.txtDespesasValor = getView().findViewById(R.id.realizado_despesas_total);
        this.txtDeslocamentoQtd = getView().findViewById(R.id.realizado_deslocamento_qtd);
        this.txtDeslocamentoTotakKM = getView().findViewById(R.id.realizado_deslocamento_total_km);
        this.txtDeslocamentoTotalValor = getView().findViewById(R.id.realizado_deslocamento_total_valor);
        this.txtDataAtualizacao = getView().findViewById(R.id.resumo_txt_data_atualizacao);
        this.txtPontuacaoTotal = getView().findViewById(R.id.realizado_pontuacao_total);
        this.btnDetalhesPontuacao = getView().findViewById(R.id.realizado_btn_detalhes_pontos);

        // Three paths: online with sincronizar set downloads first and then reads, while offline
        // or with sync off it reads stored data for the selected month right away.
        if (GlobalUtil.estaConectado(context)) {

            if (this.sincronizar == true) {

                // onPreExecute and onPostExecute run on the UI thread and doInBackground on a
                // worker; the non-cancelable dialog holds the screen until onPostExecute dismisses
                // it.
                new AsyncTask<Void, Void, Void>() {

                    private ProgressDialog pd = new ProgressDialog(context);

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        pd.setMessage(RealizadoFragment.this.context.getText(R.string.aguarde));
                        pd.setCancelable(false);
                        pd.show();
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {

                        // Fetching both months lets the month buttons work from local reads; the
                        // two calls share one try, so a failure on ATUAL skips ANTERIOR, and the
                        // error is only logged before stored data is shown anyway.
                        try {
                            atividadeDetalhesService.carregarServidor(usuario, AtividadeDetalhesService.Mes.ATUAL);
                            atividadeDetalhesService.carregarServidor(usuario, AtividadeDetalhesService.Mes.ANTERIOR);
                        } catch (Exception e) {
                            Log.e(TAG, "ERRO AO SINCRONZIZAR DADOS DO RESUMO. " + e.getMessage());
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        // Runs after the download on the UI thread, reading what is stored for the
                        // selected month and hiding the loading panel.
                        lista = atividadeDetalhesService.carregarItensArquivo(mesSelecinado);
                        llCarregando.setVisibility(LinearLayout.GONE);
                        atualizaDadosTela();
                        pd.dismiss();

                    }

                }.execute();

            } else {

                // Sync is off, so whatever is already stored for the selected month is shown
                // without waiting.
                this.lista = this.atividadeDetalhesService.carregarItensArquivo(RealizadoFragment.this.mesSelecinado);
                this.atualizaDadosTela();

            }

        } else {

            this.lista = this.atividadeDetalhesService.carregarItensArquivo(RealizadoFragment.this.mesSelecinado);
            this.atualizaDadosTela();

        }

    }

    private void atualizaDadosTela() {

        // All totals start at zero, so months without rows show zeros.
        int qtdVisitas = 0, qtdDeslocamentos = 0, totalKM = 0, qtdDespesas = 0;
        double valorDeslocamentos = 0, valorDespesas = 0;
        int qtdAgendados = 0, qtdRealizados = 0, qtdJustificados = 0;

        List<Map<String, Object>> listaVisitas = new ArrayList<>();
        List<Map<String, Object>> listaDespesas = new ArrayList<>();
        List<Map<String, Object>> listaDeslocamentos = new ArrayList<>();

        // A map with fewer than three entries counts as incomplete: the detail buttons are
        // disabled and the three lists stay empty.
        if (this.lista == null || this.lista.size() < 3) {

            this.btnDetalhesVisita.setEnabled(false);
            this.btnDetalhesDespesas.setEnabled(false);
            this.btnDetalhesDeslocamento.setEnabled(false);

        } else {

            listaVisitas = (List<Map<String, Object>>) this.lista.get("VISITAS");
            listaDespesas = (List<Map<String, Object>>) this.lista.get("DESPESAS");
            listaDeslocamentos = (List<Map<String, Object>>) this.lista.get("DESLOCAMENTOS");

        }

        // With no rows in any list, placeholders are shown and the update label turns red.
        if (this.lista == null || (listaVisitas.size() <= 0 && listaDespesas.size() <= 0 && listaDeslocamentos.size() <= 0)) {

            this.txtDataAtualizacao.setText("Dados não disponíveis");
            this.txtDataAtualizacao.setTextColor(Color.RED);
            this.txtVisitaAgendando.setText("000");
            this.txtVisitaJustificado.setText("000");
            this.txtVisitaRealizado.setText("000");
            this.txtDeslocamentoQtd.setText("000");
            this.txtDeslocamentoTotakKM.setText("000");
            this.txtDeslocamentoTotalValor.setText("0,00");
            this.txtDespesasQtd.setText("000");
            this.txtDespesasValor.setText("0,00");
            this.pieVisitasRealizadas.setmPercentage(0);

        } else {

            DecimalFormat df = new DecimalFormat("0.00");

            if (listaVisitas.size() > 0) {

                for (Map<String, Object> item : listaVisitas) {

                    // The cast needs an Integer; values 1, 3 and 5 go to the scheduled, justified
                    // and completed counters, and any other value is counted nowhere, not even in
                    // the pie total.
                    int situacao = (int) item.get("ID_SITUACAO");
                    if (situacao == 1) {
                        qtdAgendados++;
                    } else if (situacao == 3) {
                        qtdJustificados++;
                    } else if (situacao == 5) {
                        qtdRealizados++;
                    }

                }

                // Because qtdRealizados is positive, total is never zero. Example: 2 scheduled, 1
                // justified and 3 completed give total 6 and 3*100/6 = 50; the division is
                // integer, so 1 of 3 gives 33.
                if (qtdRealizados > 0) {

                    int total = (qtdAgendados + qtdJustificados + qtdRealizados);
                    float porc = qtdRealizados * 100 / total;
                    this.pieVisitasRealizadas.setmPercentage(porc);

                } else {

                    this.pieVisitasRealizadas.setmPercentage(0);

                }

            } else {

                this.pieVisitasRealizadas.setmPercentage(0);

            }

            if (listaDeslocamentos.size() > 0) {

                for (Map<String, Object> item : listaDeslocamentos) {

                    // Casts require TOTAL_KM to hold an Integer and VALOR a Double; any other type
                    // throws ClassCastException.
                    totalKM += (int) item.get("TOTAL_KM");
                    valorDeslocamentos += (double) item.get("VALOR");
                    qtdDeslocamentos++;

                }

            }

            if (listaDespesas.size() > 0) {

                for (Map<String, Object> item : listaDespesas) {

                    // Expense rows contribute only VALOR, which must hold a Double.
                    valorDespesas += (double) item.get("VALOR");
                    qtdDespesas++;

                }

            }


            // sdf matches the stored preference pattern; sdfTela is the pattern shown on screen.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat sdfTela = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

            try {

                this.txtDataAtualizacao.setTextColor(Color.WHITE);
                String dataAtual = GlobalUtil.getSharedString(context, ControlMobileApplication.PREFERENCES_NAME,
                        ATUALIZA_RESUMO, null);


                // Without a saved timestamp the current time is shown as the sync time.
                if (dataAtual == null) {

                    dataAtual = sdf.format(new Date());

                }

                // A stored value not in the sdf pattern throws ParseException; it is logged and
                // the label keeps its earlier text, now white.
                Date dataSinc = sdf.parse(dataAtual);

                this.txtDataAtualizacao.setText(Html.fromHtml("Os dados exibidos foram sincronizados até <i>" + sdfTela.format(dataSinc) + "</i>"));

            } catch (ParseException e) {

                Log.e(TAG, "ERRO AO FORMATAR DATA DE ATUALIZACAO");
                e.printStackTrace();

            }

            // %03d pads to at least three digits, for example 7 becomes 007, and longer numbers
            // print in full.
            this.txtVisitaAgendando.setText(String.format("%03d", qtdAgendados));
            this.txtVisitaJustificado.setText(String.format("%03d", qtdJustificados));
            this.txtVisitaRealizado.setText(String.format("%03d", qtdRealizados));
            this.txtDeslocamentoQtd.setText(String.format("%03d", qtdDeslocamentos));
            this.txtDeslocamentoTotakKM.setText(String.format("%03d", totalKM));
            // DecimalFormat 0.00 always prints two decimals with the default locale's separator,
            // so 12.5 prints as 12.50 or 12,50.
            this.txtDeslocamentoTotalValor.setText(df.format(valorDeslocamentos));
            this.txtDespesasQtd.setText(String.format("%03d", qtdDespesas));
            this.txtDespesasValor.setText(df.format(valorDespesas));

            // Points are summed from the text form of each PONTOS value; for example 1.5 and 2
            // give 3.50 under the %.02f pattern.
            if (this.txtPontuacaoTotal != null) {

                List<Map<String, Object>> pontos = this.atividadeDetalhesService
                        .carregarPontosArquivo(this.mesSelecinado);

                Float soma = 0f;

                for (Map<String, Object> item : pontos) {

                    soma += Float.parseFloat(item.get("PONTOS").toString());

                }

                this.txtPontuacaoTotal.setText(String.format("%.02f", soma));

            }

        }

    }

    /**
     * Replaces this fragment in containerId and adds the change to the back stack, so Back returns
     * here and onCreateView runs again on this instance with its fields kept; containerId is
     * unboxed for replace, so it must be set.
     */
    private void exibeDetalhes(TipoDetalhe tipo, List<Map<String, Object>> lista) {

        RealizadoDetalhesFragment detalhesFragment = RealizadoDetalhesFragment.
                newInstance(this.usuario, this.containerId, tipo, lista);

        getFragmentManager().
                beginTransaction().
                replace(containerId, detalhesFragment, RealizadoDetalhesFragment.TAG).
                addToBackStack(RealizadoDetalhesFragment.TAG).
                commit();

    }

    /**
     * Same navigation as exibeDetalhes, opening the points detail screen with the rows loaded on
     * click.
     */
    private void exibeDetalhesPontuacao(List<Map<String, Object>> lista) {

        PontuacaoDetalhesFragment detalhesFragment = PontuacaoDetalhesFragment.
                newInstance(this.usuario, this.containerId, lista);

        getFragmentManager().
                beginTransaction().
                replace(containerId, detalhesFragment, PontuacaoDetalhesFragment.TAG).
                addToBackStack(PontuacaoDetalhesFragment.TAG).
                commit();

    }

    /**
     * Treats ATUALIZA_RESUMO as the earliest time of the next sync: it returns true when no time
     * is saved or the current time is after the saved one, and when salvar is set it stores the
     * current time plus 60 minutes. Example: saved 10:00 and now 10:30 gives false; now 11:05
     * gives true and saves 12:05.
     */
    private boolean podeSincronizar(Context ctx, boolean salvar) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dataSinc = GlobalUtil.getSharedString(ctx, ControlMobileApplication.PREFERENCES_NAME,
                ATUALIZA_RESUMO, null);

        Date dataAtual = new Date();

        try {
            // Poderá atualizar se não existir a data nas preferências
            Boolean poderAtualizar = false;

            Calendar c = Calendar.getInstance();
            // Caso exista data nas preferências
            if (dataSinc != null && !dataSinc.equals("")) {
                // DATA ARMAZENADA NAS PREFERENCIAS
                c.setTime(sdf.parse(dataSinc));
                // Stored text is parsed in the same pattern it is written with.
                Date dataSalva = c.getTime();
                // Verifica se agora é posterior à data armazenada
                if (dataAtual.after(dataSalva)) {
                    poderAtualizar = true;
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    // The next allowed sync is counted from now, not from the saved time.
                    calendar.add(Calendar.MINUTE, 60);
                    Date proximaSincronizacao = calendar.getTime();
                    Log.e(TAG, "1 - PROXIMA SINCRONIZACAO AUTOMATICA APOS " + sdf.format(dataSalva));
                    if (salvar) {
                        GlobalUtil.setSharedValue(ctx, ControlMobileApplication.PREFERENCES_NAME,
                                ATUALIZA_RESUMO, sdf.format(proximaSincronizacao));
                    }
                } else {
                    // Still inside the wait window, so nothing is written and the result stays
                    // false.
                    Log.i(TAG, "2 - PROXIMA SINCRONIZACAO AUTOMATICA APOS " + sdf.format(dataSalva));
                }
            } else {
                // Programa sincronizacao para daqui a 60 minutos
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                calendar.add(Calendar.MINUTE, 60);
                Date proximaSincronizacao = calendar.getTime();
                // With salvar false the check only reports and leaves the preference unchanged.
                if (salvar) {
                    GlobalUtil.setSharedValue(ctx, ControlMobileApplication.PREFERENCES_NAME,
                            ATUALIZA_RESUMO, sdf.format(proximaSincronizacao));
                }
                Log.i(TAG, "3 - PROXIMA SINCRONIZACAO AUTOMATICA APOS " + sdf.format(proximaSincronizacao));
                poderAtualizar = true;
            }

            if (poderAtualizar) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any exception, including a stored value that does not parse, returns false.
            return false;
        }
    }

    /**
     * Called by newInstance; the flag is kept only in this field.
     */
    public void setSincronizar(boolean b) {
        this.sincronizar = b;
    }

}
