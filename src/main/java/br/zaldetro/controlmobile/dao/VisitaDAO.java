/*
 * Stores and queries a field user's (promotor) visits and their child rows in the local database
 * through the generic DefaultDAO. It also moves visits through their situation codes. cadastrar
 * merges visits received from the server, colocarEmAndamento checks a visit in and attaches
 * questionnaire and survey rows, encerrarVisita validates photos and mandatory answers before
 * marking it done, and justificar closes it with a reason. Most queries are scoped by the usuario
 * field's id and company, so that field must be set before they run. Once the server assigns a
 * remote id, atualizarIdVisitaRemoto and atualizaIdVisitaRemoto copy it to child rows and rename
 * photo files. removeDescartaveis then flags and deletes synced visits whose exclusion date has
 * passed. The shared preference "CM_VISITA_ATIVA" plus the company id records whether a visit is
 * in progress.
 */
package br.zaldetro.controlmobile.dao;

import android.content.Context;
import android.location.Location;

import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.ClassificacaoPdvVO;
import br.zaldetro.controlmobile.vos.EmpresaVO;
import br.zaldetro.controlmobile.vos.JustificativaVO;
import br.zaldetro.controlmobile.vos.MotivoEmEsperaVO;
import br.zaldetro.controlmobile.vos.PdvVO;
import br.zaldetro.controlmobile.vos.PesquisaProdutoVO;
import br.zaldetro.controlmobile.vos.PesquisaVO;
import br.zaldetro.controlmobile.vos.PesquisaVisitaVO;
import br.zaldetro.controlmobile.vos.ProdutoFotoVO;
import br.zaldetro.controlmobile.vos.QuestionarioItemVO;
import br.zaldetro.controlmobile.vos.QuestionarioVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaAssinaturaVO;
import br.zaldetro.controlmobile.vos.VisitaFotoVO;
import br.zaldetro.controlmobile.vos.VisitaMarcacaoVO;
import br.zaldetro.controlmobile.vos.VisitaOcorrenciaVO;
import br.zaldetro.controlmobile.vos.VisitaProdutoVO;
import br.zaldetro.controlmobile.vos.VisitaQuestionarioItemVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.the9tcat.hadi.DefaultDAO;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * DAO para as visitas
 *
 */
public class VisitaDAO {

    // TAG para o Log
    private static final String TAG = "VISITA DAO";

    // visistas agendadas
    public static final String VISITA_NORMAL = "AG";
    // visistas aleatórias cadastradas pelo promotor
    public static final String VISITA_ALEATORIA = "AL";
    /**
     * Holds the same code "AL" as VISITA_ALEATORIA, so a query built with either constant matches
     * the same rows.
     */
    public static final String VISITA_MONTAGEM = "AL";

    // origem das visitas
    public static final String ORIGEM_PDV = "PDV";
    /**
     * Origin codes are compared in colocarEmAndamento against the visit's questionnaire and survey
     * origins. A third origin, "VST", is matched there as a literal and means the lists stored on
     * the visit itself are used.
     */
    public static final String ORIGEM_PROMOTOR = "PMT";

    // situação das visitas
    public static final int AGENDADA = 1;
    /**
     * These situation codes are also written as bare numbers inside the SQL strings below
     * (ID_SITUACAO = 1, 3, 4, 5). Changing a value here without changing those strings makes the
     * queries disagree with the constants.
     */
    public static final int CANCELADA = 2;
    public static final int JUSTIFICADA = 3;
    /**
     * cadastrarProdutos relies on this ordering: any situation numerically below ACONTECENDO (1, 2
     * or 3) still counts as not started.
     */
    public static final int ACONTECENDO = 4;
    public static final int REALIZADA = 5;
    public static final String REGISTRANDO_CHEGADA = "REGISTRANDO_CHEGADA";

    // DAO
    private final DefaultDAO dao;
    /**
     * Helper DAOs built on the same context. pdvDAO provides PDV coordinates and PDV-level
     * questionnaire and survey lists. visitaPerguntaDAO creates per-visit question rows, and
     * pesquisaDAO provides surveys and their products.
     */
    private final PdvDAO pdvDAO;
    private final VisitaPerguntaDAO visitaPerguntaDAO;
    private final PesquisaDAO pesquisaDAO;

    // usuario dono das visitas para controlar as queries
    private UsuarioVO usuario;

    // contexto da aplicação
    private Context context;

    /**
     * Construtor
     *
     * @param context contexto da aplicação
     */
    public VisitaDAO(Context context, UsuarioVO usuario) {
        // usuario may be null here. visitas, idsParaValidacao and visitaAcontecendo check for a
        // null user or company, but most other queries call usuario's getters directly.
        this.usuario = usuario;
        this.context = context;
        this.dao = new DefaultDAO(context);
        this.pdvDAO = new PdvDAO(context);
        this.visitaPerguntaDAO = new VisitaPerguntaDAO(context);
        this.pesquisaDAO = new PesquisaDAO(context);
    }

    /**
     * Verifica de a visita existe, se não existe, incluir ela
     * se existe e está agendada, edita ela
     * se existe e não está agendada, ignora
     *
     * @param visitaRemota
     * @return
     */
    public Integer cadastrar(VisitaVO visitaRemota) {
        // Flattens the nested objective into the id and name columns before the lookup. This lets
        // a newly inserted row carry them, and gives editar the values it copies when the id is
        // not null.
        if (visitaRemota.getObjetivoVisita() != null) {
            visitaRemota.setIdObjetivoVisita(visitaRemota.getObjetivoVisita().getIdObjetivoVisita());
            visitaRemota.setNomeObjetivoVisita(visitaRemota.getObjetivoVisita().getNome());
        }
        // Decides between three outcomes. If no local row matches, it inserts with the current
        // registration date. If the local row is still AGENDADA (1), it overwrites it from the
        // remote data. If the local row is ACONTECENDO (4) or later, it leaves the row untouched
        // and returns 0, so server data never overwrites a visit the promotor has already started.
        VisitaVO visitaLocal = buscaVisita(visitaRemota);
        if (visitaLocal == null) {
            // The registration date is set only on insert, so a later edit keeps the original
            // date.
            visitaRemota.setDataCadastro(new Date());
            return inserir(visitaRemota);
        } else if (visitaLocal.getIdSituacao() == AGENDADA) {
            return editar(visitaRemota);
        } else {
            Log.i(TAG, "VISITA NAO PODE SER ATUALIZADA EM SITUACAO DIFERENTE DE AGENDADA");
        }
        return 0;
    }

    /**
     * Insere a visita
     *
     * @param visita a ser incluida
     * @return
     */
    private Integer inserir(VisitaVO visita) {
        if (visita != null) {
            // Returns the value from dao.insert narrowed to int. Null input gives -1 without
            // touching the database.
            return Long.valueOf(dao.insert(visita)).intValue();
        } else {
            return -1;
        }
    }

    /**
     * Edita a visita
     *
     * @param visitaRemota
     * @return
     */
    private Integer editar(VisitaVO visitaRemota) {
        // Loads the local row again and copies only the listed fields from the remote object onto
        // it. Everything else keeps its local value, including the local id, PDV, visit type,
        // answered-question counters and sync flag. This method is only reached from cadastrar
        // after that same lookup found a row.
        VisitaVO visitaEditavel = buscaVisita(visitaRemota);
        visitaEditavel.setIdPromotor(visitaRemota.getIdPromotor());
        visitaEditavel.setSenhaLiberacao(visitaRemota.getSenhaLiberacao());
        visitaEditavel.setDataAgendamento(visitaRemota.getDataAgendamento());
        visitaEditavel.setHoraAgendamento(visitaRemota.getHoraAgendamento());
        visitaEditavel.setDataChegada(visitaRemota.getDataChegada());
        visitaEditavel.setHoraChegada(visitaRemota.getHoraChegada());
        visitaEditavel.setObservacaoVisita(visitaRemota.getObservacaoVisita());
        visitaEditavel.setOrigemQuestionario(visitaRemota.getOrigemQuestionario());
        visitaEditavel.setMarcacao(visitaRemota.getMarcacao());
        visitaEditavel.setIdSituacao(visitaRemota.getIdSituacao());
        visitaEditavel.setQtdFoto(visitaRemota.getQtdFoto());
        visitaEditavel.setQuestionarios(visitaRemota.getQuestionarios());
        if (visitaRemota.getIdObjetivoVisita() != null) {
            visitaEditavel.setIdObjetivoVisita(visitaRemota.getIdObjetivoVisita());
            visitaEditavel.setNomeObjetivoVisita(visitaRemota.getNomeObjetivoVisita());
        }
        // update_by_primary is called on the local object, so the update is keyed by the local
        // primary key rather than by anything taken from visitaRemota.
        return Long.valueOf(dao.update_by_primary(visitaEditavel)).intValue();
    }

    /**
     * Método utilitário para buscar visitas locais
     *
     * @param visitaRemota visita recebida, pode ser a remota ou a local
     * @return
     */
    public VisitaVO buscaVisita(VisitaVO visitaRemota) {
        if (visitaRemota == null) {
            return null;
        }
        // Uses two lookup modes. With a remote id, it matches on that id plus the promotor and
        // company carried by the argument itself, so those must be non-null. Visits created by
        // cadastrarAleatoria have remote id 0 and also take this branch. The final "1" limits the
        // result, so size() == 1 simply means a row was found; the earliest by scheduled date and
        // time is returned.
        if (visitaRemota.getIdVisitaRemoto() != null) {
            List<VisitaVO> consultaVisitas = (List<VisitaVO>) dao.select(VisitaVO.class,
                    false, "ID_VISITA_REMOTO = ? AND ID_PROMOTOR = ? AND ID_EMPRESA = ?",
                    new String[]{visitaRemota.getIdVisitaRemoto().toString(),
                            visitaRemota.getIdPromotor().toString(),
                            visitaRemota.getIdEmpresa().toString()
                    }, null, null,
                    "DATA_AGENDAMENTO, HORA_AGENDAMENTO", "1");
            /**
             * não pode existir A visita no banco de dados duas vezes
             */
            if (consultaVisitas != null && consultaVisitas.size() == 1) {
                return consultaVisitas.get(0);
            }
        } else {
            // Without a remote id, it matches the local ID_VISITA, scoped to the session user's id
            // and company rather than to the argument's fields.
            List<VisitaVO> consultaVisitas = (List<VisitaVO>) dao.select(VisitaVO.class, false,
                    "ID_VISITA = ? AND ID_PROMOTOR = ? AND ID_EMPRESA = ?",
                    new String[]{visitaRemota.getIdVisita().toString(),
                            usuario.getIdUsuario().toString(),
                            usuario.getIdEmpresa().toString()
                    }, null, null,
                    "DATA_AGENDAMENTO, HORA_AGENDAMENTO", "1");
            /**
             * não pode existir A visita no banco de dados duas vezes
             */
            if (consultaVisitas != null && consultaVisitas.size() == 1) {
                return consultaVisitas.get(0);
            }
        }
        return null;
    }

    /**
     * Método para excluir uma visita
     *
     * @param idVisitaRemoto id da visita que deve ser excluida
     * @return o número de registros ou null se a exclusão não ocorreu
     */
    public Integer excluirPorIdRemoto(Integer idVisitaRemoto) {
        VisitaVO visita = new VisitaVO();
        visita.setIdVisitaRemoto(idVisitaRemoto);
        // Deletes every visit row with this remote id, whatever its promotor or company. It
        // returns the count, or null when nothing was removed, so callers must check for null
        // rather than 0.
        Long retorno = dao.delete(VisitaVO.class, "ID_VISITA_REMOTO = ?", new String[]{idVisitaRemoto.toString()});
        if (retorno > 0) {
            return retorno.intValue();
        } else {
            return null;
        }
    }

    /**
     * Método para excluir uma visita
     *
     * @param visita visita a ser excluida
     * @return o número de registros excluídos
     */
    public Integer excluir(VisitaVO visita) {
        // Deletion is keyed by the primary key of the given object. Child rows such as photos or
        // answers are not removed here.
        return Long.valueOf(dao.delete_by_primary(visita)).intValue();
    }

    /**
     * recuperar as visitas agendadas do usuário conforme a configuração da empresa
     *
     * @return lista de visitas
     */
    public List<VisitaVO> visitas() {
        // Returns an empty list when there is no user or company. Rows with PODE_EXCLUIR = 1 are
        // hidden in both branches because they are only waiting for removeDescartaveis. Sorting by
        // ID_SITUACAO first puts AGENDADA (1) rows before rows in progress (4) or finished (5).
        if ((usuario == null) || usuario.getIdEmpresa() == null) {
            return new ArrayList<>();
        }
        EmpresaVO empresa = (EmpresaVO) dao.findFirst(EmpresaVO.class,
                "ID_EMPRESA = ?", new String[]{usuario.getIdEmpresa().toString()});
        // The company setting decides the scope. With todasVisitas on, every scheduled visit is
        // listed, including future ones. With it off, only visits scheduled up to this moment are
        // listed: one scheduled for tomorrow stays hidden until then.
        if (empresa.getTodasVisitas()) {
            List<VisitaVO> lista = (List<VisitaVO>) dao.select(VisitaVO.class, false,
                    "ID_PROMOTOR = ? AND TIPO_VISITA = 'AG' AND ID_EMPRESA = ? AND (PODE_EXCLUIR = 0 OR PODE_EXCLUIR IS NULL)",
                    new String[]{usuario.getIdUsuario().toString(), usuario.getIdEmpresa().toString()},
                    null, null, "ID_SITUACAO, DATA_AGENDAMENTO, HORA_AGENDAMENTO", null);
            Log.i(TAG, "USUARIO COM AGENDA COMPLETA: " + usuario.getIdUsuario() + " / " + usuario.getIdEmpresa());
            return lista;
        } else {
            // DATA_AGENDAMENTO is compared with the current time in epoch milliseconds as a
            // string. Other date filters in this class rely on dates being stored as millisecond
            // numbers in the same way.
            return (List<VisitaVO>) dao.select(VisitaVO.class, false,
                    "ID_PROMOTOR = ? AND TIPO_VISITA = 'AG' AND ID_EMPRESA = ? AND DATA_AGENDAMENTO <= ? AND (PODE_EXCLUIR = 0 OR PODE_EXCLUIR IS NULL)",
                    new String[]{usuario.getIdUsuario().toString(),
                            usuario.getIdEmpresa().toString(), "" + new Date().getTime()},
                    null, null, "ID_SITUACAO, DATA_AGENDAMENTO, HORA_AGENDAMENTO", null);
        }
    }

    /**
     * Converte os Ids para um Json para ser validado no servidor
     *
     * @return lista com o parâmetro "ids" em JSON
     */
    public List<NameValuePair> idsParaValidacao() {

        // Builds the single parameter "ids", holding a JSON array of the remote ids of every visit
        // the user has in this company, in any situation. For example, visits with remote ids 10,
        // 0 and 12 give ids=[10,0,12]. Only integers are serialized, so the Gson date format has
        // no effect on the output.
        if ((usuario == null) || usuario.getIdEmpresa() == null) {
            return new ArrayList<>(2);
        }

        // consulta as visitas do usuário
        List<VisitaVO> visitas = (List<VisitaVO>) dao.select(VisitaVO.class, false,
                "ID_PROMOTOR = ? AND ID_EMPRESA = ?",
                new String[]{usuario.getIdUsuario().toString(), usuario.getIdEmpresa().toString()},
                null, null, null, null);

        // With no visits, an empty list is returned, so callers send no "ids" parameter at all
        // rather than an empty array.
        if (visitas.size() == 0) {
            return new ArrayList<NameValuePair>(2);
        } else {
            // builder do json
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").create();

            List<Integer> visitasArray = new ArrayList<>();
            List<NameValuePair> parametros = new java.util.ArrayList<>(2);
            // itera e coloca as visitas no array
            for (VisitaVO visita : visitas) {
                visitasArray.add(visita.getIdVisitaRemoto());
            }
            // cria e preenche os pares de nomes e valores
            parametros.add(new BasicNameValuePair("ids", gson.toJson(visitasArray)));
            return parametros;
        }
    }

    /**
     * Contar visitas na base local
     *
     * @param tipo      - "AG" agendada, "AL" aleatória
     * @param situacao  de acordo com a lista de constantes (AGENDADA, ACONTECENDO, etc)
     * @return contagem de itens que se enquadram nos filtros
     */
    public Integer contaVisitas(String tipo, Integer situacao) {
        // situacao must not be null because it is converted with toString. For example,
        // contaVisitas(VISITA_ALEATORIA, AGENDADA) counts the user's random visits that have not
        // started yet.
        return Long.valueOf(dao.count(VisitaVO.class,
            "ID_PROMOTOR = ? AND TIPO_VISITA = ? AND ID_SITUACAO = ? AND ID_EMPRESA = ?",
            new String[]{usuario.getIdUsuario().toString(), tipo, situacao.toString(), usuario.getIdEmpresa().toString()})).intValue();
    }

    /**
     * recuperar visitas agendadas do promotor que iniciou a sessão
     *
     * @return lista de visitas encontradas
     */
    public List<VisitaVO> visitasAgendadasDoUsuario() {
        // Matches situation 1 scheduled strictly before now, for any visit type ("AG" or "AL"),
        // excluding rows pending deletion. No order is requested.
        return (List<VisitaVO>) dao.select(VisitaVO.class, false,
                "ID_PROMOTOR = ? AND ID_SITUACAO = 1 AND ID_EMPRESA = ? AND DATA_AGENDAMENTO < ? AND (PODE_EXCLUIR = 0 OR PODE_EXCLUIR IS NULL)",
                new String[]{usuario.getIdUsuario().toString(), usuario.getIdEmpresa().toString(), "" + new Date().getTime()},
                null, null, null, null);
    }

    /**
     * recuperar visitas aleatórias cadastradas do promotor que iniciou a sessão
     * cujo status é agendada
     *
     * @return lista de visitas cadastradas
     */
    public List<VisitaVO> visitasCadastradasDoUsuario() {
        // Returns the user's random visits that are still AGENDADA, whatever their scheduled date,
        // ordered by scheduled date and time.
        return (List<VisitaVO>) dao.select(VisitaVO.class, false,
                "ID_PROMOTOR = ? AND ID_SITUACAO = 1 AND TIPO_VISITA = ? AND ID_EMPRESA = ? AND (PODE_EXCLUIR = 0 OR PODE_EXCLUIR IS NULL)",
                new String[]{usuario.getIdUsuario().toString(), VISITA_ALEATORIA, usuario.getIdEmpresa().toString()},
                null, null, "DATA_AGENDAMENTO, HORA_AGENDAMENTO", null);
    }

    /**
     * procura uma visita iniciada pelo promotor x
     *
     * @param idPromotor promotor a ser vasculhado
     * @return a visita iniciada ou null
     */
    public VisitaVO visitaAcontecendo(Long idPromotor) {
        // The promotor comes from the argument, while the company comes from the session user.
        // Returns the first row in situation 4 or null. The null checks only cover a missing user
        // or company; idPromotor itself must not be null.
        if (usuario == null) {
            return null;
        }
        if (usuario.getIdEmpresa() == null) {
            return null;
        }
        List<VisitaVO> consulta = (List<VisitaVO>) dao.select(VisitaVO.class, false,
                "ID_PROMOTOR = ? AND ID_SITUACAO = 4 AND ID_EMPRESA = ?",
                new String[]{idPromotor.toString(), usuario.getIdEmpresa().toString()}, null, null, null, "1");
        if (consulta.size() > 0) {
            return consulta.get(0);
        }
        return null;
    }

    /**
     * Justificar uma visita
     *
     * @param visita a justificativa
     * @return sim ou não
     */
    public boolean justificar(VisitaVO visita, JustificativaVO justificativa, String mensagem) {
        // Both the justification and the visit must be present, otherwise nothing is written and
        // false is returned.
        if (justificativa == null) {
            return false;
        }
        if (visita == null) {
            return false;
        }
        // The justification date and time use separate Date instances taken at almost the same
        // moment. The visit is marked unsynced so the closing gets sent. atualizaSumarioVisita
        // refreshes the photo and question counters on the object before it is saved below.
        visita.setDataJustificativa(new Date());
        visita.setHoraJustificativa(new Date());
        visita.setIdSituacao(JUSTIFICADA);
        visita.setSincronizado(false);
        visita.setPodeExcluir(true);
        visita.setJustificativa(mensagem);
        visita.setIdJustificativa(justificativa.getIdJustificativa());
        atualizaSumarioVisita(visita);

        // The exclusion date is set to now plus three days; removeDescartaveis deletes only rows
        // whose DATA_EXCLUSAO has passed. A visit justified at 10:00 becomes eligible at 10:00
        // three days later.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.DATE, 3);
        // This value overrides the true set above, so the row is saved as not deletable. Only
        // removeDescartaveis sets it to true, once the visit and its child rows are synced.
        visita.setPodeExcluir(false);
        visita.setDataExclusao(c.getTime());
        return (dao.update_by_primary(visita) > 0);
    }

    /**
     * Calcula a distancia da visita para o promotor
     *
     * @param idPdvRemoto    ID remoto do PDV
     * @param latitude       latitdude do promotor
     * @param longitude      longitude do promotor
     * @return a distancia da visita para o promotor
     */
    public float calcularDistanciaCoordenadas(Integer idPdvRemoto, Double latitude, Double longitude) {

        // Returns the distance in meters between the promotor's position and the PDV looked up by
        // its remote id.
        PdvVO pdv = pdvDAO.buscaPorIdRemoto(idPdvRemoto);

        float[] distance = new float[1];
        // An exact 0.0 latitude, or a missing or zero PDV latitude, is treated as "no position"
        // and yields 0. Only latitudes are tested, so the longitudes are expected to be present
        // whenever the latitudes are.
        if (latitude.compareTo(0.0d) != 0 &&
            pdv.getLatitude() != null &&
            pdv.getLatitude().compareTo(0.0d) != 0) {
            // Location.distanceBetween writes the distance into results[0]. A one-element array is
            // enough because bearings are only filled when the array is longer.
            Location.distanceBetween(latitude,
                        longitude,
                        pdv.getLatitude(),
                        pdv.getLongitude(), distance);
            return distance[0];
        }
        return 0f;
    }

    /**
     * Alterar o status da visita para acontecendo
     *
     * @param visita
     * @return
     */
    public boolean colocarEmAndamento(VisitaVO visita) {

        // Starts the visit. Arrival date and time come from one instant, exit GPS and distance are
        // reset to zero, and the row is marked unsynced so the check-in gets sent.
        Date agora = new Date();
        visita.setDataChegada(agora);
        visita.setHoraChegada(agora);
        visita.setIdSituacao(ACONTECENDO);
        visita.setLatitudeSaida(0.0d);
        visita.setLongitudeSaida(0.0d);
        visita.setDistanciaSaida(0.0f);
        visita.setSincronizado(false);

        /**
         * associa os questionarios conforme a origem:
         * do promotor, do PDV ou da própria visita
         */
        String idQuestionarios = "";
        // A missing origin defaults to the promotor. The origin picks the source of the
        // comma-separated questionnaire ids: the "QUESTIONARIOS_PREF" preference for PMT, the PDV
        // record for PDV, or the visit's own list for "VST". Any other value leaves the string
        // empty.
        if (visita.getOrigemQuestionario() == null) {
            visita.setOrigemQuestionario(VisitaDAO.ORIGEM_PROMOTOR);
        }
        if (visita.getOrigemQuestionario().equals(VisitaDAO.ORIGEM_PROMOTOR)) {
            idQuestionarios = GlobalUtil.getSharedString(context, ControlMobileApplication.PREFERENCES_NAME,
                    "QUESTIONARIOS_PREF", "");
        } else if (visita.getOrigemQuestionario().equals(VisitaDAO.ORIGEM_PDV)) {
            PdvVO pdv = pdvDAO.buscaPorIdRemoto(visita.getIdPdv());
            if(pdv == null) {
                pdv = pdvDAO.buscaPorId(visita.getIdPdv());
            }
            // The PDV is looked up by remote id first and then by local id, since getIdPdv may
            // hold either form.
            idQuestionarios = pdv.getQuestionarios();
        } else if (visita.getOrigemQuestionario().equals("VST")){
            idQuestionarios = visita.getQuestionarios();
        }

        // Each id is parsed with Integer.valueOf, so the list must be plain digits separated by
        // commas. "3,7" associates questionnaires 3 and 7, but "3, 7" throws NumberFormatException
        // on " 7".
        if (idQuestionarios != null && !idQuestionarios.equals("")) {
            String[] questionarios = idQuestionarios.split(",");
            for (String idQuestionario : questionarios) {
                visitaPerguntaDAO.associarPerguntasVisita(visita, Integer.valueOf(idQuestionario));
            }
            Log.i(TAG, "QUESTIONARIOS ASSOCIADOS: " + idQuestionarios);
        }
        // The resolved list is written back to the visit so that atualizaSumarioVisita and
        // encerrarVisita later check against the same questionnaires that were associated here.
        visita.setQuestionarios(idQuestionarios);

        String idsPesquisas = "";

        // Surveys follow the same scheme. PMT uses the session user's survey list, and the PDV
        // origin looks the PDV up by remote id only.
        if (visita.getOrigemPesquisa() == null) {
            visita.setOrigemPesquisa(VisitaDAO.ORIGEM_PROMOTOR);
        }
        if (visita.getOrigemPesquisa().equals(VisitaDAO.ORIGEM_PROMOTOR)) {
            idsPesquisas = usuario.getPesquisas();
        } else if (visita.getOrigemPesquisa().equals(VisitaDAO.ORIGEM_PDV)) {
            PdvVO pdv = pdvDAO.buscaPorIdRemoto(visita.getIdPdv());
            idsPesquisas = pdv.getPesquisas();
        } else if (visita.getOrigemPesquisa().equals("VST")){
            idsPesquisas = visita.getPesquisas();
        }

        // Survey rows and question rows are inserted before the visit update below, and they stay
        // in place even when that update touches no row.
        if (idsPesquisas != null && !idsPesquisas.equals("")) {
            associarPesquisas(idsPesquisas, visita);
        }

        // atualiza os dados
        long retorno = dao.update_by_primary(visita);

        // The active-visit preference is set only when the row was actually updated, which keeps
        // the flag in step with the stored situation.
        if (retorno > 0) {
            // indica que uma visita foi iniciada
            GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME,
                    "CM_VISITA_ATIVA" + usuario.getIdEmpresa(), true);
        }

        return (retorno > 0);
    }

    /**
     * For each survey id in the comma-separated list, looks up the survey by remote id and skips
     * unknown ids. It inserts one PesquisaVisitaVO per survey product, with empty answer fields
     * and the product's mandatory flag. For example, "5,9", where survey 5 has three products and
     * 9 is missing, gives three rows. Rows are inserted without checking for existing ones, so
     * this should run once per visit. Ids go through Integer.parseInt, so they must contain no
     * spaces.
     */
    private void associarPesquisas(String idsPesquisas, VisitaVO visita) {
        String[] pesquisas = idsPesquisas.split(",");
        for (String idPesquisa : pesquisas) {
            PesquisaVO pesquisa = pesquisaDAO.buscarPorIdRemoto(Integer.parseInt(idPesquisa));
            if(pesquisa != null) {
                // Each row carries both the local and remote visit ids. Later queries find it by
                // local id, and removeDescartaveis finds it by remote id.
                for (PesquisaProdutoVO produto : pesquisa.getProdutos()) {
                    PesquisaVisitaVO pesquisaVisitaVO = new PesquisaVisitaVO(
                                            pesquisa.getIdPesquisa(),
                                            visita.getIdVisita(),
                                            visita.getIdVisitaRemoto(),
                                            visita.getIdEmpresa(),
                                            produto.getIdProduto(),
                                            null, null, null,
                                            null,
                                            produto.getObrigatorio());
                    dao.insert(pesquisaVisitaVO);
                }
            }
        }
    }

    /**
     * Finaliza uma visita
     *
     * @param visita visita a realizar o checkout
     * @return lista de pendências; vazia se a visita foi encerrada
     */
    public List<String> encerrarVisita(VisitaVO visita) {
        // Recounts photos and questions first so QtdFoto reflects the photos stored right now.
        // Each failed check adds one message, and the visit is closed only when the list stays
        // empty. A non-empty list means nothing was saved.
        List<String> erros = new ArrayList<>();
        atualizaSumarioVisita(visita);
        /**
         * se a empresa exige foto para fechar o checkout
         */
        if (visita.getQtdFoto() < usuario.getEmpresa().getQtdFotoObrigatoria()) {
            erros.add("A falta fotos para encerrar a visita");
        }
        if (visitaQuestionarioItemSemResposta(visita).size() > 0) {
            erros.add("Falta responder pergunta(s) obrigatoria(s)");
        }
        if (pesquisaObrigatoriaSemResposta(visita).size() > 0) {
            erros.add("Falta responder iten(s) da pesquisa(s)");
        }
        // On success the visit gets exit date and time, situation REALIZADA and an exclusion date
        // three days ahead. PodeExcluir stays false until removeDescartaveis confirms every child
        // row is synced.
        if (erros.size() == 0) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.add(Calendar.DATE, 3);
            visita.setPodeExcluir(false);
            visita.setDataExclusao(c.getTime());
            visita.setDataSaida(new Date());
            visita.setHoraSaida(new Date());
            visita.setIdSituacao(REALIZADA);
            Long retorno = dao.update_by_primary(visita);
            // The active-visit preference is cleared only when the update changed a row, so a
            // failed save still shows the visit as in progress.
            if (retorno > 0) {
                GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME,
                        "CM_VISITA_ATIVA" + usuario.getIdEmpresa(), false);
            }
            Log.i(TAG, "Visita finalizada:" + visita.getIdVisitaRemoto() + " RES:" + retorno);
        }
        return erros;
    }

    /**
     * Counts photo rows by local visit id. For each questionnaire in the visit's list, it adds all
     * items to the total and counts the items that have a stored answer row. For example,
     * questionnaires with 4 and 3 items and 5 answers give a total of 7 and 5 answered. It only
     * sets fields on the object; the caller must save it.
     */
    private void atualizaSumarioVisita(VisitaVO visita) {
        Long qtdPerguntasRespondidas = 0L;
        Long qtdPerguntasTotal = 0L;
        // Photos are counted by the local ID_VISITA, so photos still waiting for a remote id are
        // included.
        Long qtdFotos =  dao.count(VisitaFotoVO.class, "ID_VISITA = ? ", new String[]{visita.getIdVisita().toString()});
        QuestionarioDAO questionarioDAO = new QuestionarioDAO(context);
        List<QuestionarioVO> questionarios = questionarioDAO.consultarQuestionarios(visita.getQuestionarios());
        for (QuestionarioVO questionario : questionarios) {
            List<QuestionarioItemVO> itens = questionarioDAO.buscarItensQuestionario(questionario.getIdQuestionario());
            qtdPerguntasTotal += itens.size();
            for (QuestionarioItemVO item : itens) {
                VisitaQuestionarioItemVO visitaQuestionarioItemVO = buscaVisitaQuestionarioItem(visita.getIdVisita(), questionario.getIdQuestionario(), item.getIdItem());
                if (visitaQuestionarioItemVO != null) {
                    qtdPerguntasRespondidas++;
                }
            }
        }
        visita.setQtdFoto(qtdFotos.intValue());
        visita.setQtdPerguntaRespondida(qtdPerguntasRespondidas.intValue());
        visita.setQtdPerguntaTotal(qtdPerguntasTotal.intValue());
    }

    /**
     * Lists mandatory survey rows that are still unanswered. Rows that are not mandatory are never
     * listed.
     */
    public List<PesquisaVisitaVO> pesquisaObrigatoriaSemResposta(VisitaVO visitaAcontecendo) {
        List<PesquisaVisitaVO> pesquisaVisitaVOs = new ArrayList<>();
        List<PesquisaVisitaVO> perguntasPesquisa = pesquisaDAO.buscarPerguntasVisita(visitaAcontecendo);
        if (perguntasPesquisa != null) {
            for (PesquisaVisitaVO pesquisaVisitaVO : perguntasPesquisa) {
                // A mandatory row counts as unanswered when it has no timestamp, when its
                // timestamp is epoch 0, or when both stock and shelf quantities are null. A row
                // with a timestamp and QtdGondola 4 but QtdEstoque null counts as answered.
                if (pesquisaVisitaVO.getObrigatorio() &&
                   (pesquisaVisitaVO.getDataHora() == null ||
                   (pesquisaVisitaVO.getDataHora().getTime() == 0 || (pesquisaVisitaVO.getQtdEstoque() == null && pesquisaVisitaVO.getQtdGondola() == null)))) {
                    pesquisaVisitaVOs.add(pesquisaVisitaVO);
                }
            }
        }

        return pesquisaVisitaVOs;
    }

    /**
     * Returns every survey row of the visit by local id. An empty list means no survey was
     * associated in colocarEmAndamento.
     */
    public List<PesquisaVisitaVO> possuiPesquisa(VisitaVO visitaAcontecendo) {
        return (List<PesquisaVisitaVO>) dao.select(PesquisaVisitaVO.class, false, "ID_VISITA = ?", new String[]{visitaAcontecendo.getIdVisita().toString()}, null, null, null, null);
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    /**
     * Replaces the session user. Queries that follow are scoped to the new user's id and company.
     */
    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
    }

    /**
     * Creates an unscheduled visit from the field. The PDV is registered first, and the visit row
     * is created only when that returns an id above -1. Otherwise -1 is returned and nothing is
     * written to the visit table.
     */
    public int cadastrarAleatoria(UsuarioVO promotor, Date dataEntradaVisita, PdvVO pdv, String observacao) {

        Integer idPdv = pdvDAO.cadastrarAleatoria(pdv);

        if (idPdv > -1) {
            VisitaVO visita = new VisitaVO();
            visita.setIdPdv(idPdv);
            visita.setTipoVisita(VISITA_ALEATORIA);
            visita.setIdPromotor(promotor.getIdUsuario().intValue());
            // Both origins are set to PMT. colocarEmAndamento will therefore read questionnaires
            // from the preference and surveys from the session user; the lists copied onto the
            // visit below are not read there.
            visita.setOrigemPesquisa(VisitaDAO.ORIGEM_PROMOTOR);
            visita.setOrigemQuestionario(VisitaDAO.ORIGEM_PROMOTOR);
            visita.setDataAgendamento(dataEntradaVisita);
            visita.setHoraAgendamento(dataEntradaVisita);
            visita.setIdSituacao(VisitaDAO.AGENDADA);
            visita.setDataCadastro(new Date());
            visita.setIdUsuarioCadastro(promotor.getIdUsuario().intValue());
            visita.setSincronizado(false);
            // Remote id 0 marks the visit as not yet known to the server. aleatoriasPendentes
            // selects it by this value until atualizarIdVisitaRemoto stores the server's id.
            visita.setIdVisitaRemoto(0);
            visita.setIdEmpresa(promotor.getIdEmpresa());
            visita.setObservacaoVisita(observacao);
            visita.setMarcacao("PMT");
            visita.setQuestionarios(promotor.getQuestionarios());
            visita.setPesquisas(promotor.getPesquisas());
            return Long.valueOf(dao.insert(visita)).intValue();
        } else {
            return -1;
        }
    }

    /**
     * Returns random visits the server has not yet assigned an id to, meaning the remote id is
     * null or 0. They are scoped by the session user's id, with no company filter.
     */
    public List<VisitaVO> aleatoriasPendentes(UsuarioVO promotor) {

        return (List<VisitaVO>) dao.select(VisitaVO.class, false,
                "ID_PROMOTOR = ? AND TIPO_VISITA = 'AL' AND (ID_VISITA_REMOTO is null or ID_VISITA_REMOTO = 0)",
                new String[]{usuario.getIdUsuario().toString()}, null, null, null, null);

    }

    /**
     * Writes only the remote id and PDV columns, matched by local id, so other columns on the row
     * stay unchanged. The photos of the visit get the new remote id only when that update
     * succeeded.
     */
    public boolean atualizarIdVisitaRemoto(VisitaVO aleatoria) {
        long retorno = dao.update(aleatoria, new String[]{"ID_VISITA_REMOTO", "ID_PDV"},
                "ID_VISITA = ?", new String[]{aleatoria.getIdVisita().toString()});
        if (retorno > 0) {
            List<VisitaFotoVO> fotos = (List<VisitaFotoVO>) dao.select(VisitaFotoVO.class, false,
                    "ID_VISITA = ?", new String[]{aleatoria.getIdVisita().toString()},
                    null, null, null, null);
            // Each photo is updated through its own primary key, and the per-photo result is only
            // logged.
            for (VisitaFotoVO foto : fotos) {
                    foto.setIdVisitaRemoto(aleatoria.getIdVisitaRemoto());
                    long retornoFoto = dao.update_by_primary(foto);
                    android.util.Log.i(TAG, "FOTO VISITA ALEATORIA ADICIONADO" +
                            " ID_VISITA_REMOTO:" + foto.getIdVisitaFoto() + " / " + foto.getIdVisita()
                            + " - " + foto.getIdVisitaRemoto() + " RES:" + retornoFoto);
            }
        }
        return retorno > 0;
    }

    /**
     * The update is matched by remote id, so every local row sharing that id is marked synced. The
     * remote id must not be null.
     */
    public boolean marcarComoSincronizado(VisitaVO visita) {
        visita.setSincronizado(true);
        Long retorno = dao.update(visita, new String[]{"SINCRONIZADO"}, "ID_VISITA_REMOTO = ?",
                new String[]{visita.getIdVisitaRemoto().toString()});
        return (retorno > 0);
    }

    /**
     * Selects justified (3) or finished (5) visits that are unsynced (0 or NULL) and have a server
     * id. Returns null instead of an empty list, so callers must check for null.
     */
    public List<VisitaVO> selecionaVisitasNaoEnviadas(Integer idPromotor) {
        List<VisitaVO> visitas = (List<VisitaVO>) dao.select(VisitaVO.class, false,
                "(SINCRONIZADO = 0 OR SINCRONIZADO IS NULL) AND (ID_SITUACAO = 5 OR ID_SITUACAO = 3) " +
                        "AND ID_VISITA_REMOTO > 0 AND ID_PROMOTOR = ?",
                new String[]{idPromotor.toString()}, null, null, null, null);
        // size() > 0 ? list : null turns "nothing found" into null for both selection methods
        // here.
        return visitas.size() > 0 ? visitas : null;
    }

    /**
     * Same filter as the method above but without the sync condition, so synced finished visits
     * are included too; null when none.
     */
    public List<VisitaVO> selecionaVisitasFinalizadas(Integer idPromotor) {
        List<VisitaVO> visitas = (List<VisitaVO>) dao.select(VisitaVO.class, false,
                "(ID_SITUACAO = 5 OR ID_SITUACAO = 3) " +
                        "AND ID_VISITA_REMOTO > 0 AND ID_PROMOTOR = ?",
                new String[]{idPromotor.toString()}, null, null, null, null);
        return visitas.size() > 0 ? visitas : null;
    }

    /**
     * Método para trazer dados de resumo da agenda
     *
     * @param idPromotor - promotor para validar de quem
     * @param idEmpresa  - empresa que valida a visita
     * @return resumo da agenda
     */
    public Integer[] agendaHojeeAtraso(Integer idPromotor, Integer idEmpresa) {
        // Returns four counts of visits still AGENDADA: [0] scheduled today, [1] scheduled before
        // today (overdue), [2] type AG up to the end of today, [3] type AL up to the end of today.
        // An AG visit at 15:00 today counts in [0] and [2]; an AG visit from yesterday counts in
        // [1] and [2].
        Integer[] retorno = new Integer[4];
        retorno[0] = retorno[1] = retorno[2] = retorno[3] = 0;
        Date that = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateHourFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date inicialDate = null,finalDate = null;
        try {
            // Today's bounds are built by formatting the date and parsing it again with 00:00:00
            // and 23:59:59 appended, using the device's default time zone.
            inicialDate = dateHourFormat.parse(dateFormat.format(that) + " 00:00:00");
            finalDate = dateHourFormat.parse(dateFormat.format(that) + " 23:59:59");
        } catch (Exception ex) {
          // ignorado
        }
        retorno[0] = Long.valueOf(dao.count(VisitaVO.class,
                        "ID_SITUACAO = 1 AND DATA_AGENDAMENTO BETWEEN ? AND ?" +
                        "AND ID_PROMOTOR = ? AND ID_EMPRESA = ?",
                new String[]{"" + inicialDate.getTime(), "" + finalDate.getTime(),
                        idPromotor.toString(), idEmpresa.toString().toString()})).intValue();
        // Subtracting 1000 ms from midnight gives 23:59:59 of the previous day, so today's visits
        // are left out of the overdue count.
        retorno[1] = Long.valueOf(dao.count(VisitaVO.class,
                        "ID_SITUACAO = 1 AND DATA_AGENDAMENTO <= ? " +
                        "AND ID_PROMOTOR = ? AND ID_EMPRESA = ?",
                new String[]{"" + (inicialDate.getTime() - 1000), idPromotor.toString(), idEmpresa.toString()})).intValue();
        // Counts [2] and [3] include overdue visits, since they only apply an upper bound at the
        // end of today.
        retorno[2] = Long.valueOf(dao.count(VisitaVO.class,
                        "ID_SITUACAO = 1 AND DATA_AGENDAMENTO <= ?" +
                        "AND ID_PROMOTOR = ? AND ID_EMPRESA = ? AND TIPO_VISITA = 'AG' ",
                new String[]{"" + finalDate.getTime(), idPromotor.toString(), idEmpresa.toString().toString()})).intValue();
        retorno[3] = Long.valueOf(dao.count(VisitaVO.class,
                        "ID_SITUACAO = 1 AND DATA_AGENDAMENTO <= ?" +
                        "AND ID_PROMOTOR = ? AND ID_EMPRESA = ? AND TIPO_VISITA = 'AL' ",
                new String[]{"" + finalDate.getTime(), idPromotor.toString(), idEmpresa.toString().toString()})).intValue();
        Log.i(TAG, "RESUMO AGENDA " + idPromotor + " - " + idEmpresa + " " + retorno);
        return retorno;
    }

    /**
     * Does nothing when the visit has no local id. Otherwise it stores the typed password, cut to
     * 15 characters and in upper case, updating only that column. An 18-character input keeps its
     * first 15 characters.
     */
    public void salvarSenhaDigitada(VisitaVO visita, String valor) {
        if (visita.getIdVisita() != null) {
            // length() is read before the substring, so valor must not be null.
            valor = valor.length() > 15 ? valor.substring(0, 15) : valor;
            visita.setSenhaDigitada(valor.toUpperCase());
            dao.update(visita, new String[]{"SENHA_DIGITADA"}, "ID_VISITA = ?",
                    new String[]{visita.getIdVisita().toString()});
        }
    }

    /**
     * Works in two phases. First, for every justified or finished visit that is synced and has a
     * server id, it deletes the child rows already synced. If no child rows remain in any sync
     * state, it sets PodeExcluir. Second, it deletes every flagged visit whose exclusion date has
     * passed. A finished visit with one unsynced photo stays; it is flagged on a later run after
     * the photo syncs.
     */
    public Integer removeDescartaveis() {
        String[] args = new String[] {JUSTIFICADA + "", REALIZADA + "", "1"};
        List<VisitaVO> visitas = (List<VisitaVO>) dao.select(VisitaVO.class, false,
                "ID_SITUACAO IN (?,?) AND SINCRONIZADO = ? AND ID_VISITA_REMOTO > 0 ",
            args, null, null, null, null);
        for (VisitaVO visitaVO : visitas) {
            String[] args2 = new String[1];
            args2[0] = visitaVO.getIdVisitaRemoto() + "";
            // Children are matched by remote id, which is why atualizaIdVisitaRemoto must have
            // copied the id onto them first.
            dao.delete(VisitaFotoVO.class, "ID_VISITA_REMOTO = ? AND SINCRONIZADO = 1", args2);
            // Marking and occurrence rows store their sync flag as 'T', while the other tables use
            // 1, so each delete uses its own literal.
            dao.delete(VisitaMarcacaoVO.class, "ID_VISITA_REMOTO = ? AND SINCRONIZADO = 'T'", args2);
            dao.delete(VisitaOcorrenciaVO.class, "ID_VISITA_REMOTO = ? AND SINCRONIZADO = 'T'", args2);
            dao.delete(VisitaQuestionarioItemVO.class, "ID_VISITA_REMOTO = ? AND SINCRONIZADO = 1", args2);
            dao.delete(PesquisaVisitaVO.class, "ID_VISITA_REMOTO = ? AND SINCRONIZADO = 1", args2);
            dao.delete(VisitaQuestionarioItemVO.class, "ID_VISITA_REMOTO = ? AND SINCRONIZADO = 1", args2);
            dao.delete(VisitaProdutoVO.class, "ID_VISITA_REMOTO = ? AND SINCRONIZADO = 1", args2);

            // The sum counts remaining children whatever their sync state, so a single unsent row
            // in any table keeps the visit from being flagged.
            Long resultado = dao.count(VisitaFotoVO.class, "ID_VISITA_REMOTO = ?", args2) +
                    dao.count(VisitaMarcacaoVO.class, "ID_VISITA_REMOTO = ?", args2) +
                    dao.count(VisitaOcorrenciaVO.class, "ID_VISITA_REMOTO = ?", args2) +
                    dao.count(VisitaQuestionarioItemVO.class, "ID_VISITA_REMOTO = ?", args2) +
                    dao.count(PesquisaVisitaVO.class, "ID_VISITA_REMOTO = ?", args2) +
                    dao.count(VisitaProdutoVO.class, "ID_VISITA_REMOTO = ?", args2);

            // The flag is saved through update_by_primary on the object loaded above, so the
            // deletion itself only happens in the final step.
            if (resultado == 0) {
                visitaVO.setPodeExcluir(true);
                dao.update_by_primary(visitaVO);
            } else {
                Log.i(TAG, "A visita: " + visitaVO.getIdVisitaRemoto() + " ainda contem itens pendentes para envio.");
            }
        }

        // Also removes rows flagged in earlier runs. Rows with a NULL DATA_EXCLUSAO never satisfy
        // "<" in SQL and are kept.
        Long retorno = dao.delete(VisitaVO.class, "PODE_EXCLUIR = 1 AND DATA_EXCLUSAO < ?",
               new String[]{"" + new Date().getTime()});
        Log.i(TAG, "VISITAS REMOVIDAS: " + retorno);
        return retorno.intValue();
    }

    /**
     * Works as insert-or-update keyed by visit, questionnaire and item. When a row exists, its
     * local id is copied onto the new object so update_by_primary overwrites that row instead of
     * adding a second one. Returns true when the DAO result is positive.
     */
    public Boolean salvarVisitaQuestionarioItem(VisitaQuestionarioItemVO item) {
        Long result = Long.valueOf(0L);
        List<VisitaQuestionarioItemVO> visitas = (List<VisitaQuestionarioItemVO>) dao.select(VisitaQuestionarioItemVO.class, false,
                "ID_VISITA = ? AND ID_QUESTIONARIO = ?  AND ID_QUESTIONARIO_ITEM = ? ",
                new String[]{item.getIdVisita().toString(), item.getIdQuestionario().toString(), item.getIdQuestionarioItem().toString()},
                null, null, null, "1");
        // With the limit of "1", size() == 1 simply means a matching row exists.
        if (visitas.size() == 1) {
            item.setIdLocal(visitas.get(0).getIdLocal());
            result = dao.update_by_primary(item);
        } else {
            result = dao.insert(item);
        }
        Log.i(TAG, "ITEM DO QUESTIONARIO CADASTRADADO/ATUALIZADO: " + result);
        return result > 0L;
    }

    /**
     * Returns the first answer row for the three ids, or null. All three ids must be non-null
     * because they are converted with toString.
     */
    public VisitaQuestionarioItemVO buscaVisitaQuestionarioItem(Integer idVisita, Integer idQuestionario, Integer idItem) {
        List<VisitaQuestionarioItemVO> visitas = (List<VisitaQuestionarioItemVO>) dao.select(VisitaQuestionarioItemVO.class, false,
                "ID_VISITA = ? AND ID_QUESTIONARIO = ?  AND ID_QUESTIONARIO_ITEM = ? ",
                new String[]{idVisita.toString(), idQuestionario.toString(), idItem.toString()},
                null, null, null, "1");
        if (visitas.size() > 0) {
            return visitas.get(0);
        }
        return null;
    }

    /**
     * Selects unsynced answers of one visit by local id. SINCRONIZADO = 0 does not match NULL, so
     * rows with no flag are not returned.
     */
    public List<VisitaQuestionarioItemVO> selecionaQuestionarioItensEnvio(VisitaVO visitaAlvo) {
        return (List<VisitaQuestionarioItemVO>) dao.select(VisitaQuestionarioItemVO.class, false,
                "ID_VISITA = ? AND SINCRONIZADO = 0", new String[]{visitaAlvo.getIdVisita().toString()}, null, null, null, null);
    }

    /**
     * Returns at most 100 unsynced answers across all visits and users per call, so callers loop
     * until the list comes back short.
     */
    public List<VisitaQuestionarioItemVO> selecionaQuestionarioItensNaoEnviados() {
        return (List<VisitaQuestionarioItemVO>) dao.select(VisitaQuestionarioItemVO.class, false,
                "SINCRONIZADO = 0", new String[0], null, null, null, "100");
    }

    /**
     * Only mandatory items are checked. An item with no answer row is pending. For a type "SN"
     * item that has an answer, each of sub-questions 1 to 4 whose condition equals the main answer
     * is checked: if it is mandatory and its answer is empty, the item is added. The same item can
     * therefore appear more than once.
     */
    public List<QuestionarioItemVO> visitaQuestionarioItemSemResposta(VisitaVO visitaAcontecendo) {
        QuestionarioDAO questionarioDAO = new QuestionarioDAO(context);
        List<QuestionarioVO> questionarios = questionarioDAO.consultarQuestionarios(visitaAcontecendo.getQuestionarios());
        List<QuestionarioItemVO> semResposta = new ArrayList<>();

        for (QuestionarioVO questionario : questionarios) {
            List<QuestionarioItemVO> itens = questionarioDAO.buscarItensQuestionario(questionario.getIdQuestionario());
            if (itens.size() > 0) {
                for (QuestionarioItemVO item : itens) {
                    if(item.getObrigatorio()) {
                        VisitaQuestionarioItemVO resposta = buscaVisitaQuestionarioItem(visitaAcontecendo.getIdVisita(),
                                questionario.getIdQuestionario(),
                                item.getIdItem());
                        if (resposta == null) {
                            semResposta.add(item);
                        } else if (item.getTipo().equals("SN")) {
                            // verifica as sub-perguntas obrigatórias cuja condição corresponde à resposta
                            for (int i = 1; i <= 4; i++) {
                                // The getters are called by building their names from the index
                                // through GlobalUtil.genericInvokMethod. Renaming
                                // getSubPerguntaNCondicao, getSubPerguntaNObrigatorio or
                                // getRespostaN is not caught by the compiler.
                                String condicao = (String)GlobalUtil.genericInvokMethod(item, "getSubPergunta" + i + "Condicao", 0);
                                if (resposta.getResposta().equals(condicao)) {
                                    Boolean obrigatorio = (Boolean)GlobalUtil.genericInvokMethod(item, "getSubPergunta" + i + "Obrigatorio", 0);
                                    String resposta1 = (String)GlobalUtil.genericInvokMethod(resposta, "getResposta" + i, 0);
                                    if (obrigatorio != null && obrigatorio) {
                                        if (resposta1 == null || resposta1.equals("")) {
                                            semResposta.add(item);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return semResposta;
    }

    /**
     * Deletes synced answers whose DATA_RESPOSTA is three or more days old, comparing epoch
     * milliseconds. Unsynced answers are kept however old they are.
     */
    public void removeQuestionarioItensSincronizados() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.DATE, -3);
        Long resultado = dao.delete(VisitaQuestionarioItemVO.class, "SINCRONIZADO = 1 AND DATA_RESPOSTA <= ?",
                new String[]{"" + c.getTime().getTime()});
        Log.i(TAG, "QUESTIONARIO ITENS REMOVIDOS: " + resultado);
    }

    /**
     * Writes only the two exit coordinate columns, matched by local id. The caller must set them
     * on the object before calling.
     */
    public boolean atualizarGPSSaida(VisitaVO visitaAcontecendo) {
        Long result = dao.update(visitaAcontecendo, new String[]{"LATITUDE_SAIDA", "LONGITUDE_SAIDA"},
                "ID_VISITA = ?", new String[]{visitaAcontecendo.getIdVisita().toString()});
        Log.i(TAG, "POSICAO DO CHECKOUT ATUALIZADO: " + result);
        return (result > 0);
    }

    /**
     * Deletes every row of the visit table and its child tables using id > -1 conditions. Product,
     * signature, waiting-reason and classification rows are not touched.
     */
    public void limparTudo() {
        dao.delete(VisitaFotoVO.class, "ID_VISITA_FOTO  > -1", new String[0]);
        dao.delete(VisitaMarcacaoVO.class, "ID_VISITA_MARCACAO  > -1", new String[0]);
        dao.delete(VisitaOcorrenciaVO.class, "ID  > -1", new String[0]);
        dao.delete(VisitaQuestionarioItemVO.class, "ID_LOCAL  > -1 ", new String[0]);
        dao.delete(PesquisaVisitaVO.class, "ID_PESQUISA_VISITA  > -1", new String[0]);
        dao.delete(VisitaQuestionarioItemVO.class, "ID_LOCAL  > -1", new String[0]);
        dao.delete(VisitaVO.class, "ID_VISITA  > -1", new String[0]);
    }

    /**
     * Copies the visit's remote id onto its answers, survey rows, occurrences and photos, all
     * selected by local id. This is required before removeDescartaveis, which matches children by
     * remote id. Returns true once the loops finish.
     */
    public boolean atualizaIdVisitaRemoto(VisitaVO visita) {
        List<VisitaQuestionarioItemVO> respostas = (List<VisitaQuestionarioItemVO>) dao.select(VisitaQuestionarioItemVO.class, false,
                "id_visita = ?", new String[]{visita.getIdVisita().toString()}, null, null, null, null);
        for(VisitaQuestionarioItemVO resposta: respostas) {
            resposta.setIdVisitaRemoto(visita.getIdVisitaRemoto());
            dao.update_by_primary(resposta);
        }
        List<PesquisaVisitaVO> pesquisasRespondidas = (List<PesquisaVisitaVO>) dao.select(PesquisaVisitaVO.class, false,
                "id_visita = ?", new String[]{visita.getIdVisita().toString()}, null, null, null, null);
        for (PesquisaVisitaVO pesquisaVisitaVO : pesquisasRespondidas) {
            pesquisaVisitaVO.setIdVisitaRemoto(visita.getIdVisitaRemoto());
            dao.update_by_primary(pesquisaVisitaVO);
        }

        List<VisitaOcorrenciaVO> ocorrencias = (List<VisitaOcorrenciaVO>) dao.select(VisitaOcorrenciaVO.class, false,
                "id_visita = ?", new String[]{visita.getIdVisita().toString()}, null, null, null, null);
        for(VisitaOcorrenciaVO ocorrencia: ocorrencias) {
            ocorrencia.setIdVisitaRemoto(visita.getIdVisitaRemoto());
            dao.update_by_primary(ocorrencia);
        }
        List<VisitaFotoVO> fotos = (List<VisitaFotoVO>) dao.select(VisitaFotoVO.class, false,
                "id_visita = ?", new String[]{visita.getIdVisita().toString()}, null, null, null, null);
        for (VisitaFotoVO visitaFotoVO : fotos) {
            // The scheduled date is read in GMT, so the date part of the file name does not depend
            // on the device time zone. The name is company-year-month-day-remote
            // visit-counter-PDV-promotor-rotation-photo timestamp-S3, for example
            // 4-YYYY-03-07-1200-2-55-9-90-<millis>-S3.
            Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            calendar.setTimeInMillis(visita.getDataAgendamento().getTime());

            // raiz do arquivo S3
            String caminhoS3 = visita.getIdEmpresa() + "";
            caminhoS3 += "-" + calendar.get(Calendar.YEAR);                 // ano
            // Calendar.MONTH is zero-based, hence the +1. "%02d" pads single digits, so March
            // becomes "03".
            caminhoS3 += "-" + String.format("%02d", calendar.get(Calendar.MONTH) + 1);  // mês
            caminhoS3 += "-" + String.format("%02d", calendar.get(Calendar.DATE));   // dia
            caminhoS3 += "-" + visita.getIdVisitaRemoto();                              // id da visita
            caminhoS3 += "-" + visitaFotoVO.getContador();                               // contador da foto
            caminhoS3 += "-" + visita.getIdPdv();                                           // id do PDV
            caminhoS3 += "-" + visita.getIdPromotor();                                      // id do Promotor
            caminhoS3 += "-" + visitaFotoVO.getAnguloRotacao();
            caminhoS3 += "-" + visitaFotoVO.getDataHoraFoto().getTime();
            caminhoS3 += "-" + "S3";
            // The file in the app's files directory is renamed only when its name differs. After a
            // successful rename, the new path is stored and the photo is marked unsynced so it is
            // sent again. If the rename fails, the old path stays.
            if (!caminhoS3.equals(visitaFotoVO.getCaminhoFoto())) {
                File sdFotoAntiga = new File(context.getFilesDir(), visitaFotoVO.getCaminhoFoto());
                File sdFotoNova = new File(context.getFilesDir(), caminhoS3);
                if (sdFotoAntiga.renameTo(sdFotoNova)) {
                    Log.i(TAG, "ARQUIVO DA FOTO RENOMEADO");
                    visitaFotoVO.setCaminhoFoto(caminhoS3);
                    visitaFotoVO.setSincronizado(false);
                }
            }
            // The remote id is stored on the photo whether or not a rename took place.
            visitaFotoVO.setIdVisitaRemoto(visita.getIdVisitaRemoto());
            dao.update_by_primary(visitaFotoVO);
        }
        return true;

    }

    /**
     * Finds the first row by local id, with no user or company filter.
     */
    public VisitaVO buscaPorId(Integer idVisita) {
        return (VisitaVO) dao.findFirst(VisitaVO.class, "id_visita = ?", new String[]{idVisita.toString()});
    }

    /**
     * Replaces the whole waiting-reason table, but only when the incoming list is non-null and
     * non-empty. An empty download keeps the reasons already stored.
     */
    public void cadastrarMotivos(List<MotivoEmEsperaVO> motivos) {
        if (motivos != null) {
            if (motivos.size() > 0) {
                dao.delete(MotivoEmEsperaVO.class, "ID_MOTIVO_EM_ESPERA > 0", new String[0]);
                dao.insert_list(motivos);
            }
        }
    }

    /**
     * A product with an unknown id is inserted. A known one is updated only while its visit, found
     * by remote id, is below ACONTECENDO. If that visit is not stored locally, the product is left
     * as it is.
     */
    public void cadastrarProdutos(List<VisitaProdutoVO> produtos) {
        for (VisitaProdutoVO visitaProduto : produtos) {
            VisitaProdutoVO visitaProdutoVO = (VisitaProdutoVO) dao.findFirst(VisitaProdutoVO.class, "ID_VISITA_PRODUTO = ?", new String[]{visitaProduto.getIdVisitaProduto().toString()});
            if (visitaProdutoVO != null) {
                List<VisitaVO> visitaVOs = (List<VisitaVO>) dao.select(VisitaVO.class, false, "ID_VISITA_REMOTO = ?", new String[]{visitaProduto.getIdVisitaRemoto().toString()}, null, null, null, "1");
                if (visitaVOs.size() == 1) {
                    // For example, a product for a visit in situation 1 is overwritten, while one
                    // for a visit in situation 4 or 5 is ignored and logged, so changes from the
                    // server do not alter a visit that is running or closed.
                    if (visitaVOs.get(0).getIdSituacao() < ACONTECENDO) {
                        dao.update_by_primary(visitaProduto);
                    } else {
                        Log.i(TAG, "VISITA EM ABERTO/FINALIZADA PRODUTO IGNORADO" +
                                        " VISITA:" + visitaProduto.getIdVisitaRemoto() +
                                        " PRODUTO:" + visitaProduto.getIdProduto() +
                                        " OM ITEM:" + visitaProduto.getIdOrdemServicoItem()
                        );
                    }
                }
            } else {
                dao.insert(visitaProduto);
            }
        }
    }

    /**
     * Returns every stored waiting reason, unfiltered and unordered.
     */
    public List<MotivoEmEsperaVO> listarMotivosEmEspera() {
        List<MotivoEmEsperaVO> lista = (List<MotivoEmEsperaVO>) dao.select(MotivoEmEsperaVO.class, false, null, null, null, null, null, null);
        Log.i(TAG, "CONSULTA DE MOTIVOS EM ESPERA");
        return lista;
    }

    /**
     * Returns the first reason with that id, or null when none matches.
     */
    public MotivoEmEsperaVO consultarMotivoEmEspera(Integer idMotivoEmEspera) {
        List<MotivoEmEsperaVO> motivos = (List<MotivoEmEsperaVO>) dao.select(MotivoEmEsperaVO.class, false, "ID_MOTIVO_EM_ESPERA = ?", new String[]{idMotivoEmEspera.toString()}, null, null, null, null);
        Log.i(TAG, "CONSULTA DE MOTIVO EM ESPERA " + idMotivoEmEspera);
        if (motivos != null && motivos.size() > 0) {
            return motivos.get(0);
        }
        return null;
    }

    /**
     * Works as insert-or-update keyed by ID_PRODUTO_FOTO. An existing row is overwritten through
     * the incoming object's primary key.
     */
    public void cadastrarProdutoFotos(List<ProdutoFotoVO> produtoFotoVOs) {
        for (ProdutoFotoVO produtoFotoVO: produtoFotoVOs) {
            ProdutoFotoVO antiga = (ProdutoFotoVO) dao.findFirst(ProdutoFotoVO.class, "ID_PRODUTO_FOTO = ?", new String[]{produtoFotoVO.getIdProdutoFoto().toString()});
            if (antiga != null) {
                dao.update_by_primary(produtoFotoVO);
            } else {
                dao.insert(produtoFotoVO);
            }
        }
        Log.i(TAG, "FOTOS DE PRODUTOS CADASTRADAS/ATUALIZADAS " + produtoFotoVOs.size());
    }

    /**
     * Returns the first row with this remote id, whatever its user or company.
     */
    public VisitaVO buscaPorIdRemoto(Integer idVisitaRemoto) {
        return (VisitaVO) dao.findFirst(VisitaVO.class,
                "ID_VISITA_REMOTO = ?", new String[]{idVisitaRemoto.toString()});
    }

    /**
     * Attaches the signature to the visit in progress for this user and does nothing when none is
     * running. The remote id is copied onto the signature before it is saved.
     */
    public void salvarDadosAssinatura(VisitaAssinaturaVO assinatura, Long idUsuario) {
       VisitaVO visita = visitaAcontecendo(idUsuario);
       if(visita != null) {
           assinatura.setIdVisitaRemoto(visita.getIdVisitaRemoto());
           VisitaAssinaturaVO antiga = (VisitaAssinaturaVO) dao.findFirst(VisitaAssinaturaVO.class,"ID_VISITA_REMOTO = ?", new String[]{visita.getIdVisitaRemoto().toString()});
           // An existing signature with a positive remote id leads to an update keyed by the
           // primary key already present in assinatura. Otherwise a new row is inserted.
           if (antiga != null && antiga.getIdVisitaRemoto() > 0) {
                dao.update_by_primary(assinatura);
           } else {
                dao.insert(assinatura);
           }
           Log.i(TAG, "DADOS DA ASSINATURA CADASTRADO");
       }
    }

    /**
     * Returns the signature of the promotor's visit in progress, or null when there is no promotor
     * or no running visit.
     */
    public VisitaAssinaturaVO buscaDadosAssinatura(UsuarioVO promotor) {
        if (promotor == null) {
            return null;
        }

        VisitaVO visitaAcontecendo = visitaAcontecendo(promotor.getIdUsuario());
        if (visitaAcontecendo != null) {
            VisitaAssinaturaVO assinaturaVO = (VisitaAssinaturaVO) dao.findFirst(VisitaAssinaturaVO.class, "ID_VISITA_REMOTO = ?", new String[]{visitaAcontecendo.getIdVisitaRemoto().toString()});
            Log.i(TAG, "DADOS DA ASSINATURA ENCONTRADO");
            return assinaturaVO;
        }

        return null;
    }

    /**
     * A NULL sync flag also counts as pending.
     */
    public List<VisitaAssinaturaVO> buscaDadosAssinaturaPendetes() {
        return (List<VisitaAssinaturaVO>) dao.select(VisitaAssinaturaVO.class, true, "SINCRONIZADO = ? or SINCRONIZADO is null" , new String[]{"0"}, null, null, null, null);
    }

    public void marcaDadosAssinaturaSincronizado(VisitaAssinaturaVO assinaturaVO) {
        assinaturaVO.setSincronizado(true);
        dao.update_by_primary(assinaturaVO);
    }

    /**
     * Replaces all classifications of the company of the first element. The list is expected to
     * hold a single company, since rows of other companies in it are inserted without their old
     * rows being cleared.
     */
    public void cadastraClassificacoes(List<ClassificacaoPdvVO> classificacao) {
        if (classificacao != null && !classificacao.isEmpty()) {
            dao.delete(ClassificacaoPdvVO.class, "ID_EMPRESA = ?", new String[]{classificacao.get(0).getIdEmpresa().toString()});
            dao.insert_list(classificacao);
            Log.i(TAG, "CLASSIFICACOES ATUALIZADAS:" + classificacao.size());
        }
    }

    public ClassificacaoPdvVO buscaClassificacaoPorId(Integer idClassificacao) {
        return (ClassificacaoPdvVO) dao.findFirst(ClassificacaoPdvVO.class, "id_classificacao_pdv = ?", new String[]{idClassificacao.toString()});
    }

    /**
     * Stores the check-in sent flag, updating only that column and matching by remote id, so the
     * visit must already have one.
     */
    public void marcaEnvioEntrada(VisitaVO visitaEntrada, boolean valor) {
        visitaEntrada.setEnvioEntradaVisita(valor);
        dao.update(visitaEntrada, new String[]{"ENVIO_ENTRADA_VISITA"},
            "ID_VISITA_REMOTO = ?", new String[]{visitaEntrada.getIdVisitaRemoto().toString()});
        Log.i(TAG, "VISITA MARCADA COMO ENVIADA");
    }
}
