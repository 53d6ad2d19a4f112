/*
 * Runs a connection diagnostic screen and shows how long two remote servers take to answer. Once
 * the screen is built, a background task checks reachability of the regional SQS host with
 * medirLatenciaServidor. It then times an HTTP call to the app server's /teste-comunicacao
 * endpoint and renders both results as HTML in msgResumo. From there the user can send that
 * summary to a queue, view counts of locally pending records, start a full sync, or close the
 * screen. bindView must run before bindActions and before the test task, because both use the
 * views it looks up.
 */
package br.zaldetro.controlmobile.entrega;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.zaldetro.controlmobile.dao.DeslocamentoDAO;
import br.zaldetro.controlmobile.dao.EventoDAO;
import br.zaldetro.controlmobile.dao.MensagemDAO;
import br.zaldetro.controlmobile.dao.PesquisaDAO;
import br.zaldetro.controlmobile.dao.QuestionarioDAO;
import br.zaldetro.controlmobile.dao.VisitaDAO;
import br.zaldetro.controlmobile.dao.VisitaFotoDAO;
import br.zaldetro.controlmobile.entrega.services.SincronizacaoService;
import br.zaldetro.controlmobile.sqs.ObjetoSQS;
import br.zaldetro.controlmobile.sqs.TipoObjetoSQS;
import br.zaldetro.controlmobile.utils.AWSUtil;
import br.zaldetro.controlmobile.utils.ConstanteServidorUtil;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.DeslocamentoVO;
import br.zaldetro.controlmobile.vos.EventoLogVO;
import br.zaldetro.controlmobile.vos.MensagemVO;
import br.zaldetro.controlmobile.vos.PesquisaVisitaVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaFotoVO;
import br.zaldetro.controlmobile.vos.VisitaQuestionarioItemVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TesteConexaoActivity extends AppCompatActivity {

    public static final String TAG = TesteConexaoActivity.class
            .getCanonicalName();
    /**
     * Activity reference captured in onCreate so the anonymous listeners and background tasks can
     * reach connectivity checks, server URLs and alerts.
     */
    private Context context;
    private Button btnFechar;
    private Button btnEnviarTeste;
    private TextView msgResumo;
    private Button btnDados;
    private Button btnSincronizar;
    private LinearLayout layoutDados;
    private LinearLayout layoutTeste;
    private Button btnVoltarTeste;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teste_conexao);
        ControlMobileEntregaApplication.disableStrictMode();

        setTitle(R.string.app_name);
        // The launching intent must carry a "usuarioLogado" string extra; an empty string marks
        // the screen as opened without a logged-in user, and bindView reads this flag to hide the
        // user-only buttons.
        semUsuarioLogado = getIntent().getExtras().getString("usuarioLogado").equals("");

        usuarioLogado =  GlobalUtil.getUsuarioLogado(this);
        context = this;
        bindView();
        bindActions();
        msgResumo.setText("Executando teste...");
        // Close stays disabled until the test task finishes or is cancelled, so the screen cannot
        // be left while the check is still running.
        btnFechar.setEnabled(false);
        // The network checks run off the main thread; res1, res2 and the two drawables are filled
        // in doInBackground and only applied to views in onPostExecute on the UI thread.
        new AsyncTask<Void, Void, Void>() {
            private String res1, res2;
            private Drawable imgStatus1;
            private Drawable imgStatus2;
            @Override
            protected Void doInBackground(Void... params) {
                // When there is no connection nothing is measured, so res1, res2 and both
                // drawables stay null and onPostExecute shows only the heading.
                if(GlobalUtil.estaConectado(context)){
                    /**
                     * VERIFICA SQS 2
                     */
                    String regiao = ConstanteServidorUtil.REGIAO_AWS.toString().replace("_", "-").toLowerCase();
                    String url = ConstanteServidorUtil.endereco("https://sqs."+regiao+".amazonaws.com/");
                    // A non-null result is the formatted elapsed time, such as "45ms". A null
                    // result means the host did not resolve or did not answer within 3 seconds.
                    res2 = medirLatenciaServidor(url);
                    if(res2!=null){
                        imgStatus2 = getResources().getDrawable(R.drawable.circulo_verde);
                        res2 = "» <strong>Servidor 02</strong> repondeu em " + res2;
                    }else{
                        // No drawable is set on this branch, so imgStatus2 stays null and the
                        // second status icon shows no background.
                        res2 = "» <strong><font color=red><strong>Servidor 02 não esta acessível</font></strong>";
                    }

                    // VERIFICA A SINCRONIZAÇÃO
                    HttpURLConnection urlConnection = null;
                    BufferedReader bufferedReader = null;
                    try{
                        URL url2 = new URL(ConstanteServidorUtil.getURL(context) + "/teste-comunicacao");
                        Log.i("TESTE CONEXAO", url2.toString());
                        urlConnection = (HttpURLConnection) url2.openConnection();
                        urlConnection.setRequestMethod("GET");
                        // Both limits are 1 second, so a server slower than that to connect or
                        // answer falls into the catch branch below.
                        urlConnection.setReadTimeout(1000);
                        urlConnection.setConnectTimeout(1000);
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);
                        // Timing starts before getOutputStream, which opens the connection, so the
                        // figure covers connecting, the server reply and JSON parsing.
                        long start = System.currentTimeMillis();
                        OutputStream os = urlConnection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                        writer.close();
                        os.close();
                        Gson gson = new GsonBuilder().create();
                        bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        // The endpoint's body is expected to be a single JSON number of epoch
                        // milliseconds, which becomes the server date shown below. A body that is
                        // not a number throws and ends in the catch branch.
                        Long serverTime = gson.fromJson(bufferedReader, Long.class);
                        java.util.Date myDate = new java.util.Date();
                        myDate.setTime(serverTime);
                        bufferedReader.close();

                        long end = System.currentTimeMillis();
                        long result = end - start;
                        // Same formatting rule as medirLatenciaServidor. For 2500 ms, integer
                        // division gives 2 and the text is "02s". For exactly 1000 the ms branch
                        // gives "1000ms", and 7 gives "07ms".
                        if (result > 1000) {
                            result = Math.round(result / 1000);
                            res1 = String.format("%02d", result) + "s";
                        } else {
                            res1 = String.format("%02d", result) + "ms";
                        }
                        SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yyyy");
                        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
                        // The server date and time are appended to res2 rather than res1, so they
                        // appear under the Servidor 02 line.
                        res2 += "<br/><br/><strong><font color='#5CE62E'>» Data servidor: " + dt.format(myDate) + "<br/>» Horário servidor: " + df.format(myDate) + "</font></strong>";

                        res1 = "» <strong>Servidor 01</strong> repondeu em " + res1+"<br/>";
                        imgStatus1 = getResources().getDrawable(R.drawable.circulo_verde);
                    }catch (Exception e){
                        res2 += "<br/><br/><strong><font color=red>Sincronização interropida.</font></strong>";
                    }finally{
                        if(bufferedReader!=null){
                            try{
                                bufferedReader.close();
                            }catch (IOException ignored){
                            }
                        }
                        if(urlConnection!=null){
                            urlConnection.disconnect();
                        }
                    }

                    // The slow-response footnote is added whenever a connection was found,
                    // whatever the outcome of either check.
                    res2 += "<br/><small><font color=red>**</font> Caso tempo de resposta seja alto a sincronização e envio de fotos pode demorar mais que o normal.</small>";

                }

                return null;
            }


            @Override
            protected void onPostExecute(Void aVoid) {
                // A null drawable clears the icon background, which is the case for any check that
                // did not succeed.
                status1.setBackgroundDrawable(imgStatus1);
                status2.setBackgroundDrawable(imgStatus2);
                // Empty strings replace nulls so the HTML concatenation does not print "null" and
                // the equals checks below cannot throw.
                if(res1==null){
                    res1 = "";
                }
                if(res2==null){
                    res2 = "";
                }
                msgResumo.setText(GlobalUtil.fromHtml("<strong><big>Tempo de Resposta:</big></strong><br/>" + res1 + res2));

                btnFechar.setEnabled(true);
                btnDados.setEnabled(true);
                // Given the paths above, res2 is non-empty whenever a connection was found, so
                // sending the test is allowed only when the HTTP check produced res1.
                if(!res1.equals("") && !res2.equals("")){
                    btnEnviarTeste.setEnabled(true);
                }
            }


            @Override
            protected void onCancelled() {
                btnFechar.setEnabled(true);
            }
        }.execute();
    }

    private TextView txtVersao;
    private ImageView status1;
    private ImageView status2;
    /**
     * Looks up every view this screen uses, hides the user-only buttons when there is no logged-in
     * user, writes the app version label and starts on the test panel.
     */
    private void bindView() {
        layoutDados = (LinearLayout)findViewById(R.id.teste_layout_dados);
        layoutTeste = (LinearLayout)findViewById(R.id.teste_layout_teste);
        btnFechar = (Button) findViewById(R.id.teste_btn_fechar);
        btnDados = (Button) findViewById(R.id.teste_btn_dados);
        btnSincronizar = (Button) findViewById(R.id.teste_btn_sincronizar);
        btnVoltarTeste = (Button) findViewById(R.id.teste_btn_voltar_teste);

        btnEnviarTeste = (Button) findViewById(R.id.teste_btn_enviar);
        status1 = (ImageView) findViewById(R.id.teste_status1);
        status2 = (ImageView) findViewById(R.id.teste_status2);
        msgResumo = (TextView) findViewById(R.id.teste_msg_resumo);

        if(semUsuarioLogado){
            btnEnviarTeste.setVisibility(View.GONE);
            btnDados.setVisibility(View.GONE);
        }


        // The version label is optional in the layout. A missing view is skipped, and any lookup
        // failure is swallowed, leaving the label unchanged.
        try {
            txtVersao  = ((TextView)findViewById(R.id.txt_versao));
            if(txtVersao!=null){
                String vAplicacao = "";
                vAplicacao = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                txtVersao.setText("Versão " + vAplicacao +" (PRD)");
            }

        } catch (Exception e) {

        }

        txtQtdVisita = (TextView)findViewById(R.id.teste_qtd_visitas);
        txtQtdFoto = (TextView)findViewById(R.id.txt_teste_qtd_fotos);
        txtQtdDeslocamento = (TextView)findViewById(R.id.txt_teste_qtd_deslocamentos);
        txtQtdMensagem = (TextView)findViewById(R.id.txt_teste_qtd_mensagens);
        txtQtdQuestionario = (TextView)findViewById(R.id.txt_teste_qtd_questionarios);
        txtQtdPesquisa = (TextView)findViewById(R.id.txt_teste_qtd_pesquisas);
        txtQtdEventos = (TextView)findViewById(R.id.txt_teste_qtd_eventos);

        // The test panel and the pending-data panel share the screen and are toggled by btnDados
        // and btnVoltarTeste; the test panel is the one shown first.
        layoutDados.setVisibility(View.GONE);
        layoutTeste.setVisibility(View.VISIBLE);

    }

    private TextView txtQtdVisita;
    private TextView txtQtdFoto;
    private TextView txtQtdDeslocamento;
    private TextView txtQtdMensagem;
    private TextView txtQtdQuestionario;
    private TextView txtQtdPesquisa;
    private TextView txtQtdEventos;
    /**
     * Read through GlobalUtil in onCreate and used by the DAOs and by the queue message; its id is
     * dereferenced, so the data and send actions need a logged-in user.
     */
    private UsuarioVO usuarioLogado;
    private boolean semUsuarioLogado;

    /**
     * Wires the five buttons. Send and data are only reachable in a usable state after the test
     * task enables them, and sync and close both end the activity.
     */
    private void bindActions() {
        btnFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
        });

        btnEnviarTeste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button stays disabled until EnviarEventoTask finishes. The alert below is
                // shown right away, before the message has actually been sent.
                btnEnviarTeste.setEnabled(false);
                new EnviarEventoTask().execute();
                GlobalUtil.alerta(context,TesteConexaoActivity.this, true, "Teste enviado!");
            }
        });

        btnDados.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This guard is a second check, since bindView already hides this button when
                // there is no logged-in user.
                if(!semUsuarioLogado){
                    layoutDados.setVisibility(View.VISIBLE);
                    layoutTeste.setVisibility(View.GONE);
                    new AsyncTask<Void, Void, Void>() {
                        private int qtdFotos;
                        private int qtdQuestionarios;
                        private int qtdVisitas;
                        private int qtdMensagens;
                        private int qtdEventos;
                        private int qtdDeslocamentos;
                        private int qtdPesquisas;
                        private VisitaDAO visitaDAO;
                        private VisitaFotoDAO visitaFotoDAO;
                        private DeslocamentoDAO deslocamentoDAO;
                        private MensagemDAO mensagemDAO;
                        private QuestionarioDAO questionarioDAO;
                        private PesquisaDAO pesquisaDAO;
                        private EventoDAO eventoDAO;

                        private ProgressDialog pd;
                        @Override
                        protected void onPreExecute() {
                            pd = new ProgressDialog(TesteConexaoActivity.this);
                            pd.setIndeterminate(true);
                            pd.setTitle("Aguarde...");
                            pd.show();
                            visitaDAO = new VisitaDAO(TesteConexaoActivity.this, usuarioLogado);
                            visitaFotoDAO = new VisitaFotoDAO(TesteConexaoActivity.this, usuarioLogado);
                            deslocamentoDAO = new DeslocamentoDAO(TesteConexaoActivity.this);
                            mensagemDAO = new MensagemDAO(TesteConexaoActivity.this);
                            questionarioDAO = new QuestionarioDAO(TesteConexaoActivity.this);
                            pesquisaDAO = new PesquisaDAO(TesteConexaoActivity.this);
                            eventoDAO = new EventoDAO(TesteConexaoActivity.this);
                            super.onPreExecute();
                        }
                        @Override
                        protected Void doInBackground(Void... params) {
                            qtdFotos = 0;
                            qtdQuestionarios = 0;
                            qtdVisitas = 0;
                            qtdMensagens = 0;
                            qtdEventos = 0;
                            qtdDeslocamentos = 0;
                            qtdPesquisas = 0;

                            /**
                             * VISITA
                             */
                            List<VisitaVO> visitasPendentes = visitaDAO.selecionaVisitasNaoEnviadas(usuarioLogado.getIdUsuario().intValue());
                            if (visitasPendentes != null) {
                                qtdVisitas = visitasPendentes.size();
                            }

                            /**
                             * FOTOS
                             */
                            List<VisitaFotoVO> fotosPendentes = visitaFotoDAO.fotosPendentes();
                            if (fotosPendentes != null) {
                                qtdFotos = fotosPendentes.size();
                            }

                            /**
                             * DESLOCAMENTOS
                             */
                            List<DeslocamentoVO> deslocamentoEnvio = deslocamentoDAO.selecionaDeslocamentoEnvio();
                            if (deslocamentoEnvio != null)
                                qtdDeslocamentos = deslocamentoEnvio.size();

                            /**
                             * MENSAGENS
                             */
                            List<MensagemVO> listaMensagensEnvio = mensagemDAO.selecionaMensagensNaoEnviadas();
                            if (listaMensagensEnvio != null)
                                qtdMensagens = listaMensagensEnvio.size();


                            /**
                             * QUESTIONARIO
                             */
                            List<VisitaQuestionarioItemVO> listaQuestionarioEnvio = questionarioDAO.buscaVisitaQuesionarioItemParaEnvio();
                            if (listaQuestionarioEnvio != null)
                                qtdQuestionarios = listaQuestionarioEnvio.size();


                            /**
                             * PESQUISA
                             */
                            List<PesquisaVisitaVO> pesquisasPendenteEnvio = pesquisaDAO.listaPesquisaPendenteEnvio();
                            if (pesquisasPendenteEnvio != null)
                                qtdPesquisas = pesquisasPendenteEnvio.size();

                            /**
                             * EVENTOS
                             */
                            List<EventoLogVO> listaEventos = eventoDAO.logsPendentes();
                            // The event total adds pending logs and pending logs with a photo. For
                            // example, 3 plain and 2 with a photo show as "05".
                            List<EventoLogVO> listaEventosFoto = eventoDAO.logsPendentesComFoto();

                            if (listaEventos != null)
                                qtdEventos = listaEventos.size();
                            if (listaEventosFoto != null)
                                qtdEventos += listaEventosFoto.size();

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            // %02d pads to at least two digits, so 7 shows as "07", while 123
                            // shows in full.
                            txtQtdVisita.setText(String.format("%02d", qtdVisitas));
                            txtQtdFoto.setText(String.format("%02d", qtdFotos));
                            txtQtdDeslocamento.setText(String.format("%02d", qtdDeslocamentos));
                            txtQtdMensagem.setText(String.format("%02d", qtdMensagens));
                            txtQtdQuestionario.setText(String.format("%02d", qtdQuestionarios));
                            txtQtdPesquisa.setText(String.format("%02d", qtdPesquisas));
                            txtQtdEventos.setText(String.format("%02d", qtdEventos));
                            pd.dismiss();
                        }
                    }.execute();
                }else{
                    // Shown only when the screen was opened without a logged-in user.
                    GlobalUtil.alerta(context,TesteConexaoActivity.this, null, "É preciso estar logado para visualiza os dados pendentes para sincronizar");
                }
            }
        });

        btnVoltarTeste.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                layoutDados.setVisibility(View.GONE);
                layoutTeste.setVisibility(View.VISIBLE);
            }
        });

        btnSincronizar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks SincronizacaoService to run the single SINCRONIZAR_TUDO action and then
                // closes this screen. The alert is raised with the activity as its host just
                // before finish.
                Intent sync = new Intent();
                sync.setClass(context, SincronizacaoService.class);
                sync.putExtra("acoes", new String[]{"SINCRONIZAR_TUDO"});
                context.startService(sync);
                GlobalUtil.alerta(TesteConexaoActivity.this, TesteConexaoActivity.this, true, "Sincronização em andamento", 1);
                finish();
            }
        });
    }
    /**
     * Sends the on-screen test summary to the queue off the main thread and re-enables the send
     * button afterwards.
     */
    private class EnviarEventoTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... arg0) {

            Map<String, Object> mensagem = new HashMap<String, Object>();
            mensagem.put("idPromotor",usuarioLogado.getIdUsuario());
            mensagem.put("dataTeste",new Date());
            // toString on the displayed text gives the rendered summary characters, not the
            // original HTML markup.
            mensagem.put("resultado",msgResumo.getText().toString());

            ObjetoSQS objeto = new ObjetoSQS();
            objeto.setObjeto(mensagem);
            objeto.setUsuario(usuarioLogado.getIdUsuario().intValue());
            // The TESTE_COMUNICACAO type tags the queue object, and the user id is set both inside
            // the payload and on the wrapper.
            objeto.setTipo(TipoObjetoSQS.TESTE_COMUNICACAO);
            AWSUtil.enviaSQS(context, objeto, 1);

            return null;
        }

        @Override
        protected void onPostExecute(String resultado) {
            super.onPostExecute(resultado);
            // Runs whatever enviaSQS did, since doInBackground always returns null and does not
            // report success or failure.
            btnEnviarTeste.setEnabled(true);
        }

    }

    /**
     * Takes a full URL, uses only its host name and checks reachability. It returns the elapsed
     * time as text like "45ms" or "02s", or null when the host is unreachable, unknown, or the URL
     * is malformed.
     */
    public static String medirLatenciaServidor(String host) {
        try {
            String out_ping = null;
            URL url = new URL(host);
            String hostname = url.getHost();
            // The clock starts before the DNS lookup, so the reported time includes name
            // resolution as well as the reachability probe.
            long start = System.currentTimeMillis();
            InetAddress inet = InetAddress.getByName(hostname);
            // isReachable waits up to 3000 ms. A false result skips the formatting and returns
            // null.
            boolean status = inet.isReachable(3000);
            Log.i(TAG, "SERVIDOR ESTA ACESSIVEL:" + status);
            if (status) {
                long end = System.currentTimeMillis();
                long result = end - start;
                // Integer division truncates, so 1999 ms gives 1 and "01s", while values up to
                // 1000 stay in milliseconds.
                if (result > 1000) {
                    result = Math.round(result / 1000);
                    out_ping = String.format("%02d", result) + "s";
                } else {
                    out_ping = String.format("%02d", result) + "ms";
                }
            }
            return out_ping;

        } catch (UnknownHostException e) {
            e.printStackTrace();
            Log.e(TAG, host + " " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, host + " " + e.getMessage());
        }

        return null;
    }

}
