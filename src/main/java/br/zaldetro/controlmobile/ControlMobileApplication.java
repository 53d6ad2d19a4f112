package br.zaldetro.controlmobile;

import android.content.Context;

import com.the9tcat.hadi.HadiApplication;

/**
 * Classe global da aplicacao. Armazena o nome do arquivo de Preferences da aplicacao
 * e as chaves globais utilizadas pela aplicacao.
 *
 */
public class ControlMobileApplication extends HadiApplication {

    // Nome da Aplicacao
    public static final String TAG = "Control Mobile";

    // ####################################################################################
    // Cadastro de variaveis globais da aplicacao
    // ####################################################################################

    public static final String PREFERENCES_NAME = ControlMobileApplication.class.getCanonicalName();

    // Indica que a aplicação deve atualizar o status em relação ao GPS
    public static final String GPS_ATIVADO      = "gps.ativado";

    // Informa quando um novo servico de sincronizacao pode ser executado
    public static final String SINCRONIZACAO_EM_ANDAMENTO = "sincronizacao.em.andamento";

    // Informa o status do sincronismo de um servico
    public static final String SINCRONIZOU_LOCAL        = "sincronizou.local";
    /**
     * Keys must stay distinct, since two entities sharing a key would overwrite each other's
     * status.
     */
    public static final String SINCRONIZOU_MENSAGEM     = "sincronizou.mensagem";
    public static final String SINCRONIZOU_FOTO         = "sincronizou.foto";
    public static final String SINCRONIZOU_DESLOCAMENTO = "sincronizou.deslocamento";
    public static final String SINCRONIZOU_MARCACAO     = "sincronizou.marcacao";
    public static final String SINCRONIZOU_VISITA       = "sincronizou.visita";
    public static final String SINCRONIZOU_PERGUNTA     = "sincronizou.pergunta";

    //CONTROL MOBILE
    public static final String USUARIO_LOGADO                  = "CM_USER";
    /**
     * These strings are preference keys. Changing one leaves the values saved under the old key
     * unread.
     */
    public static final String USUARIO_BLOQUEADO               = "CM_USUARIO_BLOQUEADO";
    public static final String EVENTOS_DIARIOS                 = "CM_EVENTOS_DIARIOS";
    public static final String ULTIMO_APK                      = "CM_APK";
    public static final String LIMPAR_USUARIO_LOGADO           = "CM_LIMPAR_USUARIO";
    public static final String ATUALIZAR_USUARIO_LOGADO        = "CM_USER_UPDATE";
    public static final String HOME_RESUMO_VISITAS             = "CM_HOME_RESUMO_VISITAS";
    public static final String HOME_QTD_VISITAS                = "CM_QTD_VISITAS";
    public static final String HOME_ESPACO_DISCO               = "CM_HOME_ESPACO_DISCO";
    public static final String FCM_TOKEN                       = "CM_FCM_ID";
    public static final String VISITA_ATIVA                    = "CM_VISITA_ATIVA";
    public static final String DESLOCAMENTO_ATIVO              = "CM_DESLOCAMENTO_ATIVO";
    public static final String ULTIMA_LOCALIZACAO              = "CM_LOCALIZACAO";
    public static final String PORCENTAGEM_BATERIA             = "CM_BATERIA";
    public static final String HOME_QTD_MSG_NAO_LIDA		   = "CM_QTD_MSG_NAO_LIDA";
    public static final String UPDATE_WIFI                     = "CM_UPDATE_WIFI";
    public static final String SOLICITAR_LOGIN_USUARIO   	   = "CM_SOLICITAR_LOGIN_USUARIO";
    public static final String CHAVE_ACESSO                    = "CM_CHAVE_ACESSO";
    public static final String EMPRESA_ATIVA                   = "CM_EMPRESA";

    public static final String NOVA_VERSAO                  = "CM_NOVA_VERSAO";
    public static final String NOVA_VERSAO_APK              = "CM_NOVA_VERSAO_APK";

    //GOOGLE
    public static final String GCM_MENSAGEM_RECEBIDA           = "CM_GCM_MENSAGEM_RECEBIDA";

    //Congiguracoes
    public static final String USUARIO_QUESTIONARIOS           = "QUESTIONARIOS_PREF";

    public static final String ENDERECO_VISITA_ALEATORIA       = "ENDERECO_VISITA_ALEATORIA_PREF";


    public static final String ULTIMA_SINCRONIZACAO              = "ULTIMA_SINCRONIZACAO";

    //Fechar
    public static final int FECHAR                              = 9;

    //Notificacao
    public static final int NOTIFICATION_SERVICE_ID             = 1;

    /**
     * Negative on purpose: used as a day offset it points back in time, so today plus -30 days
     * gives the date 30 days earlier.
     */
    public static final int QTD_DIAS_PERMANENCIA_ARQUIVOS       = -30;

    // Caso seja necessario, esta classe podera armazenar o contexto da aplicacao
    private Context contextAtual = null;

	@Override
    public void onCreate() {
        super.onCreate();

    }

    /**
     * Retorna o contexto da aplicacao
     * @return
     */
    public Context getContextAtual() {
        // Returns null until setContextAtual has been called, so callers must handle null.
        return contextAtual;
    }

    /**
     * Define o contexto da aplicacao
     * @param contextAtual
     */
    public void setContextAtual(Context contextAtual) {
        // Whatever context is stored here stays referenced for as long as the application object
        // lives.
        this.contextAtual = contextAtual;
    }

    /**
     * Utilizado para realizar a limpeza de algum recurso alocado pela classe
     * Application
     */
    @Override
    public void onTerminate() {
        // Android does not call onTerminate on real devices, so cleanup placed here may never run.
        super.onTerminate();
    }

}
