/*
 * Rotas do servidor substituto que o app chama por HTTP: os servicos de /servicos-apk-v2, o relatorio de
 * erros, o download do APK e a geocodificacao. Listas saem dos arquivos da pasta de dados, filtradas pelo
 * usuario autenticado ou pela sua empresa; o que o app envia volta a elas.
 */
package br.zaldetro.controlmobile.servidor;

import br.zaldetro.controlmobile.servidor.ServidorSubstituto.Pedido;
import br.zaldetro.controlmobile.servidor.ServidorSubstituto.Resposta;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static br.zaldetro.controlmobile.servidor.ServidorSubstituto.buscar;
import static br.zaldetro.controlmobile.servidor.ServidorSubstituto.datasDeLista;
import static br.zaldetro.controlmobile.servidor.ServidorSubstituto.filtrar;
import static br.zaldetro.controlmobile.servidor.ServidorSubstituto.num;
import static br.zaldetro.controlmobile.servidor.ServidorSubstituto.proximoId;
import static br.zaldetro.controlmobile.servidor.ServidorSubstituto.sim;
import static br.zaldetro.controlmobile.servidor.ServidorSubstituto.str;
import static br.zaldetro.controlmobile.servidor.ServidorSubstituto.usuarioPorCpf;

final class RotasServidor {

    /** Listas filtradas por um campo: rota, arquivo, campo (idEmpresa = empresa do usuario; os outros = o usuario). */
    private static final String[][] LISTAS = {
            {"/cargas-carregar", "cargas.json", "idEntregador"},
            {"/ocorrencias-carregar", "ocorrencias.json", "idEmpresa"},
            {"/entrega-ocorrencias-carregar", "entrega-ocorrencias.json", "idEmpresa"},
            {"/eventos-carregar", "eventos.json", "idEmpresa"},
            {"/justificativas-carregar", "justificativas.json", "idEmpresa"},
            {"/feriados-carregar", "feriados.json", "idEmpresa"},
            {"/tipo-transporte-carregar", "tipos-transporte.json", "idEmpresa"},
            {"/usuario-carregar-rastreamento", "rastreamento.json", "idUsuario"},
            {"/planograma-carregar", "planogramas.json", "idEmpresa"},
    };

    /** Situacoes de visita que o app remove: cancelada, justificada, realizada. */
    private static final List<Long> ENCERRADAS = Arrays.asList(2L, 3L, 5L);

    private final ServidorSubstituto s;

    RotasServidor(ServidorSubstituto s) {
        this.s = s;
    }

    Resposta servicos(Pedido p, String rota) throws IOException {
        switch (rota) {
            case "/login-usuario": return login(p);
            case "/sincronizar-fcm": return tokenFcm(p);
            case "/teste-comunicacao": return Resposta.texto(System.currentTimeMillis());
            case "/consultar-data-hora": return Resposta.texto(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss z").format(new Date()));
        }
        int barra = rota.lastIndexOf('/');
        String pai = rota.substring(0, Math.max(barra, 0)), arg = rota.substring(barra + 1);
        if (pai.equals("/baixar-app-md5")) return md5Apk(arg);
        JsonObject u = s.autenticar(p);
        if (u == null) return Resposta.status(401);
        long id = num(u, "idUsuario"), empresa = num(u, "idEmpresa");
        switch (pai) {
            case "/consultar-versao": return versao(arg);
            case "/pre-agendamento/altera-situacao": return alterarPreAgendamento(id, arg, p);
            case "/atividade-detalhes-arquivo": return historico(id, arg);
            case "/sincronizar-pontuacao-arquivo": return pontos(id, arg);
        }
        for (String[] l : LISTAS) if (l[0].equals(rota)) return lista(l[1], l[2], l[2].equals("idEmpresa") ? empresa : id);
        switch (rota) {
            case "/sync-credentials": return Resposta.json(s.objeto("credenciais.json"));
            case "/atualizar-usuario": return atualizarUsuario(u, p);
            case "/usuarios-carregar": return usuariosAparelho(u);
            case "/busca-chave-unica": return chaveUnica(u);
            case "/comandos-carregar": return comandos(id);
            case "/empresa-sincronizar": return Resposta.json(empresasDoGrupo(u));
            case "/carga-verificar": return verificarCargas(id, p);
            case "/produtos-carregar/arquivo": return produtos(u);
            case "/mensagens-carregar": return mensagens(id);
            case "/visitas-carregar": return visitas(id, empresa);
            case "/visitas/validar-situacao-visitas": return validarVisitas(p);
            case "/visitas/arquivo-cidades-carregar": return Resposta.texto(s.texto("cidades.txt"));
            case "/lista-pdvs-associados": return pdvsAssociados(empresa);
            case "/cadastrar-pdv": return cadastrarPdv(p);
            case "/cadastrar-visita": return cadastrarVisita(id, p);
            case "/marcacoes-carregar": return Resposta.json(filtrar(formulario("marcacoes"), "idEmpresa", empresa));
            case "/pre-agendamento/carregar-dados": return preAgendamentos(id);
        }
        return Resposta.status(404);
    }

    // ---- usuarios

    private Resposta login(Pedido p) throws IOException {
        JsonArray usuarios = s.lista("usuarios.json");
        JsonObject u = usuarioPorCpf(usuarios, p.param("cpf"));
        String acao = u == null ? "NAO_ENCONTRADO" : !String.valueOf(p.param("senha")).equals(str(u, "senha")) ? "SENHA_INCORRETA"
                : sim(u, "bloqueado") ? "BLOQUEIO_USUARIO" : "SUCESSO";
        JsonObject r = new JsonObject();
        if (acao.equals("SUCESSO")) {
            u.addProperty("ultimaVersaoApp", p.param("versao"));
            u.addProperty("chave", p.param("chave"));
            s.gravar("usuarios.json", usuarios);
            r = usuarioCompleto(u);
        } else if (u != null) {
            r.add("apk", apkAtual(u));
        }
        r.addProperty("acaoLogin", acao);
        return Resposta.json(r);
    }

    private Resposta atualizarUsuario(JsonObject u, Pedido p) throws IOException {
        JsonArray usuarios = s.lista("usuarios.json");
        JsonObject guardado = buscar(usuarios, "idUsuario", num(u, "idUsuario"));
        guardado.addProperty("ultimaVersaoApp", p.param("versao"));
        s.gravar("usuarios.json", usuarios);
        return Resposta.json(usuarioCompleto(guardado));
    }

    /** UsuarioVO com empresa, lEmpresa, apk (a versao mais nova do tipo do app do usuario) e diasLiberados. */
    private JsonObject usuarioCompleto(JsonObject u) throws IOException {
        JsonObject r = u.deepCopy();
        JsonArray empresas = empresasDoGrupo(u);
        r.add("empresa", buscar(empresas, "idEmpresa", num(u, "idEmpresa")));
        r.add("lEmpresa", empresas);
        JsonObject apk = apkAtual(u);
        if (apk != null) {
            r.add("apk", apk);
            r.add("idApk", apk.get("idApk"));
        }
        r.add("diasLiberados", filtrar(s.lista("dias-liberados.json"), "idPromotor", num(u, "idUsuario")));
        r.addProperty("acaoLogin", "SUCESSO");
        return r;
    }

    private JsonArray empresasDoGrupo(JsonObject u) throws IOException {
        JsonArray todas = s.lista("empresas.json"), r = new JsonArray();
        JsonObject e = buscar(todas, "idEmpresa", num(u, "idEmpresa"));
        if (e != null && num(e, "idGrupoEmpresa") > 0) return filtrar(todas, "idGrupoEmpresa", num(e, "idGrupoEmpresa"));
        if (e != null) r.add(e);
        return r;
    }

    private JsonObject apkAtual(JsonObject u) throws IOException {
        JsonObject doUsuario = buscar(s.lista("aplicativos.json"), "idApk", num(u, "idApk"));
        return doUsuario == null ? null : maisNova(str(doUsuario, "tipoApk"));
    }

    private JsonObject maisNova(String tipoApk) throws IOException {
        JsonObject r = null;
        for (JsonElement e : s.lista("aplicativos.json")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("tipoApk").getAsString().equals(tipoApk) && (r == null || num(a, "versao") > num(r, "versao"))) r = a;
        }
        return r;
    }

    private Resposta versao(String tipoApk) throws IOException {
        JsonObject a = maisNova(tipoApk);
        return a == null ? Resposta.status(404) : Resposta.json(a);
    }

    private Resposta md5Apk(String idApk) throws IOException {
        JsonObject a = buscar(s.lista("aplicativos.json"), "idApk", Long.parseLong(idApk));
        return a == null ? Resposta.status(404) : Resposta.texto(str(a, "md5"));
    }

    /** Destinatarios: os outros usuarios da empresa (tipo A = gestor, P = promotor/entregador). */
    private Resposta usuariosAparelho(JsonObject u) throws IOException {
        JsonArray r = new JsonArray();
        for (JsonElement e : filtrar(s.lista("usuarios.json"), "idEmpresa", num(u, "idEmpresa"))) {
            JsonObject o = e.getAsJsonObject(), a = new JsonObject();
            if (num(o, "idUsuario") == num(u, "idUsuario")) continue;
            a.add("idUsuario", o.get("idUsuario"));
            a.add("idEmpresa", o.get("idEmpresa"));
            a.add("nome", o.get("nome"));
            a.addProperty("tipo", sim(o, "administrador") ? "A" : "P");
            a.addProperty("bloqueado", sim(o, "bloqueado") ? "V" : "F");
            r.add(a);
        }
        return Resposta.json(r);
    }

    private Resposta chaveUnica(JsonObject u) {
        JsonObject r = new JsonObject();
        String chave = str(u, "chaveAcesso");
        r.addProperty("OPERACAO", chave != null ? "OK" : "ERRO");
        r.addProperty(chave != null ? "CHAVE" : "MENSAGEM", chave != null ? chave : "CHAVE UNICA NAO CADASTRADA");
        return Resposta.json(r);
    }

    private Resposta tokenFcm(Pedido p) throws IOException {
        if (p.param("idUsuario") == null || p.param("token") == null) return Resposta.status(400);
        JsonObject tokens = s.objeto("fcm.json");
        tokens.addProperty(p.param("idUsuario"), p.param("token"));
        s.gravar("fcm.json", tokens);
        return Resposta.texto("OK");
    }

    // ---- listas, comandos, produtos, mensagens, eventos, ocorrencias de entrega

    private Resposta lista(String arquivo, String campo, long valor) throws IOException {
        JsonArray r = filtrar(s.lista(arquivo), campo, valor);
        if (arquivo.equals("planogramas.json")) {
            for (JsonElement p : r)
                for (JsonElement i : p.getAsJsonObject().has("itens") ? p.getAsJsonObject().getAsJsonArray("itens") : new JsonArray()) {
                    String foto = str(i.getAsJsonObject(), "urlFoto");
                    if (foto != null && foto.startsWith("/")) i.getAsJsonObject().addProperty("urlFoto", s.getUrl() + foto);
                }
        }
        return Resposta.json(r);
    }

    /** SQL do usuario, entregue uma vez (o arquivo passa a .executado). */
    private Resposta comandos(long id) throws IOException {
        String nome = "comandos/" + id + ".sql", sql = s.texto(nome);
        if (!sql.isEmpty()) Files.move(s.arquivo(nome), s.arquivo(nome + ".executado"), StandardCopyOption.REPLACE_EXISTING);
        return Resposta.texto(sql);
    }

    private Resposta verificarCargas(long id, Pedido p) throws IOException {
        JsonArray minhas = filtrar(s.lista("cargas.json"), "idEntregador", id), remover = new JsonArray();
        for (JsonElement e : JsonParser.parseString(p.param("ids")).getAsJsonArray())
            if (buscar(minhas, "idCarga", e.getAsLong()) == null) remover.add(e);
        JsonObject r = new JsonObject();
        r.add("remover", remover);
        return Resposta.json(r);
    }

    /** produtos.txt: idEmpresa;id;codigoInterno;nome -> id;codigoInterno;nome das empresas do grupo do usuario. */
    private Resposta produtos(JsonObject u) throws IOException {
        Set<Long> empresas = new HashSet<>();
        for (JsonElement e : empresasDoGrupo(u)) empresas.add(num(e.getAsJsonObject(), "idEmpresa"));
        StringBuilder r = new StringBuilder();
        for (String linha : s.linhas("produtos.txt")) {
            int i = linha.indexOf(';');
            if (empresas.contains(Long.parseLong(linha.substring(0, i)))) r.append(linha.substring(i + 1)).append('\n');
        }
        return Resposta.texto(r);
    }

    /** Mensagens para o usuario ainda nao lidas. */
    private Resposta mensagens(long id) throws IOException {
        JsonArray r = new JsonArray();
        for (JsonElement e : filtrar(s.lista("mensagens.json"), "idPromotorDestinatario", id))
            if (!"L".equals(str(e.getAsJsonObject(), "situacao"))) r.add(e);
        return Resposta.json(r);
    }

    // ---- visitas e PDVs

    private Resposta visitas(long id, long empresa) throws IOException {
        JsonArray visitas = new JsonArray(), canceladas = new JsonArray(), pdvs = new JsonArray(), cidades = new JsonArray(), produtos = new JsonArray();
        Set<Long> idsPdv = new HashSet<>(), idsCidade = new HashSet<>(), idsVisita = new HashSet<>();
        for (JsonElement e : filtrar(s.lista("visitas.json"), "idPromotor", id)) {
            JsonObject v = e.getAsJsonObject();
            if (ENCERRADAS.contains(num(v, "idSituacao"))) {
                canceladas.add(v.get("idVisita"));
            } else {
                visitas.add(v);
                idsPdv.add(num(v, "idPdv"));
                idsVisita.add(num(v, "idVisita"));
            }
        }
        for (JsonElement e : s.lista("pdvs.json"))
            if (idsPdv.contains(num(e.getAsJsonObject(), "idPdv"))) {
                pdvs.add(e);
                idsCidade.add(num(e.getAsJsonObject(), "idCidade"));
            }
        for (Map.Entry<Long, String[]> c : cidades().entrySet())
            if (idsCidade.contains(c.getKey())) {
                JsonObject o = new JsonObject();
                o.addProperty("idCidade", c.getKey());
                o.addProperty("nome", c.getValue()[1]);
                o.addProperty("uf", c.getValue()[2]);
                cidades.add(o);
            }
        for (JsonElement e : s.lista("visita-produtos.json"))
            if (idsVisita.contains(num(e.getAsJsonObject(), "idVisitaRemoto"))) produtos.add(e);
        JsonObject r = new JsonObject();
        r.add("pdvs", pdvs);
        r.add("produtos", produtos);
        r.add("visitas", visitas);
        r.add("visitasCanceladas", canceladas);
        r.add("cidadesVisita", cidades);
        for (String k : new String[]{"perguntas", "marcacoes", "pesquisas"}) r.add(k, filtrar(formulario(k), "idEmpresa", empresa));
        r.add("questionarios", filtrar(formulario("questionarios"), "empresa", empresa));
        return Resposta.json(r);
    }

    private JsonArray formulario(String parte) throws IOException {
        JsonElement e = s.objeto("formularios.json").get(parte);
        return e != null ? e.getAsJsonArray() : new JsonArray();
    }

    private Resposta validarVisitas(Pedido p) throws IOException {
        JsonArray visitas = s.lista("visitas.json"), r = new JsonArray();
        for (JsonElement e : JsonParser.parseString(p.param("ids")).getAsJsonArray()) {
            JsonObject v = buscar(visitas, "idVisita", e.isJsonNull() ? 0 : e.getAsLong());
            if (v == null) continue;
            JsonObject o = new JsonObject();
            o.add("ID_SITUACAO", v.get("idSituacao"));
            o.add("ID_VISITA", v.get("idVisita"));
            o.add("ID_PROMOTOR", v.get("idPromotor"));
            r.add(o);
        }
        return Resposta.json(r);
    }

    /** cidades.txt: id;nome;uf */
    private Map<Long, String[]> cidades() throws IOException {
        Map<Long, String[]> r = new HashMap<>();
        for (String linha : s.linhas("cidades.txt")) {
            String[] c = linha.split(";");
            r.put(Long.parseLong(c[0]), c);
        }
        return r;
    }

    /** PDV_<idUsuario>.dat: idPdvRemoto;idEmpresa;idCidade;razaoSocial;nomeFantasia;cnpj;endereco;numero;bairro;cep;cidade;uf */
    private Resposta pdvsAssociados(long empresa) throws IOException {
        Map<Long, String[]> cidades = cidades();
        StringBuilder r = new StringBuilder();
        for (JsonElement e : filtrar(s.lista("pdvs.json"), "idEmpresa", empresa)) {
            JsonObject o = e.getAsJsonObject();
            String[] c = cidades.containsKey(num(o, "idCidade")) ? cidades.get(num(o, "idCidade")) : new String[]{"", "", ""};
            for (String k : new String[]{"idPdv", "idEmpresa", "idCidade", "razaoSocial", "nomeFantasia", "cnpj", "endereco", "numero", "bairro", "cep"})
                r.append(str(o, k) != null ? str(o, k) : "").append(';');
            r.append(c[1]).append(';').append(c[2]).append('\n');
        }
        return Resposta.texto(r);
    }

    private Resposta cadastrarPdv(Pedido p) throws IOException {
        JsonArray pdvs = s.lista("pdvs.json");
        JsonObject n = new JsonObject();
        n.addProperty("idPdv", proximoId(pdvs, "idPdv"));
        n.addProperty("idEmpresa", Long.parseLong(p.param("idEmpresa")));
        n.addProperty("idCidade", Long.parseLong(p.param("idCidade")));
        for (String k : new String[]{"razaoSocial", "nomeFantasia", "cnpj", "endereco", "numero", "cep", "bairro"}) n.addProperty(k, p.param(k));
        pdvs.add(n);
        s.gravar("pdvs.json", pdvs);
        JsonObject r = n.deepCopy();
        r.add("idPdvRemoto", n.get("idPdv"));
        return Resposta.json(r);
    }

    /** A visita vem em JSON no parametro body; a resposta e o id remoto, um numero puro. */
    private Resposta cadastrarVisita(long id, Pedido p) throws IOException {
        JsonArray visitas = s.lista("visitas.json");
        JsonObject v = datasDeLista(JsonParser.parseString(p.param("body")).getAsJsonObject());
        long idVisita = proximoId(visitas, "idVisita");
        v.remove("idVisitaRemoto");
        v.addProperty("idVisita", idVisita);
        if (num(v, "idPromotor") == 0) v.addProperty("idPromotor", id);
        visitas.add(v);
        s.gravar("visitas.json", visitas);
        return Resposta.texto(idVisita);
    }

    // ---- pre-agendamentos

    private Resposta preAgendamentos(long id) throws IOException {
        JsonArray r = new JsonArray();
        for (JsonElement e : s.lista("pre-agendamentos.json"))
            if (num(e.getAsJsonObject().getAsJsonObject("promotor"), "idPromotor") == id) r.add(e);
        return Resposta.json(r);
    }

    private Resposta alterarPreAgendamento(long id, String idPreAgendamento, Pedido p) throws IOException {
        if (p.param("aceite") == null) return Resposta.texto("ERRO");
        JsonArray lista = s.lista("pre-agendamentos.json");
        JsonObject pa = buscar(lista, "idPreAgendamento", Long.parseLong(idPreAgendamento));
        if (pa == null || num(pa.getAsJsonObject("promotor"), "idPromotor") != id) return Resposta.texto("INEXISTENTE");
        pa.addProperty("aceitou", Boolean.parseBoolean(p.param("aceite")));
        s.gravar("pre-agendamentos.json", lista);
        return Resposta.texto("CONFIRMADO");
    }

    // ---- historico e pontos: arquivos por usuario e periodo (ATUAL ou ANTERIOR)

    private Resposta historico(long id, String mes) throws IOException {
        if (!mes.equals("ATUAL") && !mes.equals("ANTERIOR")) return Resposta.status(404);
        String corpo = s.texto("historico/" + id + "_" + mes + ".txt");
        if (!corpo.isEmpty() && !corpo.endsWith("\n")) corpo += "\n";
        return Resposta.texto(corpo + "DATA_GERACAO;" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    private Resposta pontos(long id, String mes) throws IOException {
        Calendar c = Calendar.getInstance();
        int atual = c.get(Calendar.MONTH) + 1;
        c.add(Calendar.MONTH, -1);
        String periodo = mes.equals(String.valueOf(atual)) ? "ATUAL" : mes.equals(String.valueOf(c.get(Calendar.MONTH) + 1)) ? "ANTERIOR" : null;
        return Resposta.texto(periodo == null ? "" : s.texto("pontos/" + id + "_" + periodo + ".txt"));
    }

    // ---- fora do servidor do app: relatorio de erros, APK, geocodificacao

    Resposta registrarErro(Pedido p) throws IOException {
        if (p.param("dadosErro") == null) return Resposta.status(400);
        s.acrescentarLinha("erros.txt", new JsonPrimitive(p.param("dadosErro")).toString());
        return Resposta.texto("OK");
    }

    Resposta apk(String nome) throws IOException {
        Path f = s.arquivo("apk/" + nome);
        if (!nome.matches("[\\w.-]+") || !Files.isRegularFile(f)) return Resposta.status(404);
        return new Resposta(200, "application/vnd.android.package-archive", Files.readAllBytes(f));
    }

    /** address=<lat>,<lng>: o endereco de enderecos.json mais proximo (ate ~50 km). */
    Resposta geocodificar(Pedido p) throws IOException {
        // Answers with at most one entry in results: the stored address whose squared difference
        // in degrees from the given point is below 0.25. For example, a point 0.3 north and 0.3
        // east of a stored address gives 0.09 + 0.09 = 0.18, so it matches. Otherwise the answer
        // is ZERO_RESULTS. The public geocoding service this path imitates looks the point up in
        // its own map data and can list several results.
        String[] ll = String.valueOf(p.param("address")).split(",");
        double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim()), menor = 0.25;
        JsonObject melhor = null;
        for (JsonElement e : s.lista("enderecos.json")) {
            JsonObject local = e.getAsJsonObject().getAsJsonObject("geometry").getAsJsonObject("location");
            double d = Math.pow(lat - local.get("lat").getAsDouble(), 2) + Math.pow(lng - local.get("lng").getAsDouble(), 2);
            if (d < menor) {
                menor = d;
                melhor = e.getAsJsonObject();
            }
        }
        JsonObject r = new JsonObject();
        JsonArray resultados = new JsonArray();
        if (melhor != null) resultados.add(melhor);
        r.add("results", resultados);
        r.addProperty("status", melhor != null ? "OK" : "ZERO_RESULTS");
        return Resposta.json(r);
    }

    // ---- efeitos do que chega pelo SQS

    void aoReceberSqs(String tipo, JsonObject mensagem) throws IOException {
        JsonElement objeto = mensagem.get("objeto");
        if (objeto == null || !objeto.isJsonObject()) return;
        JsonObject o = objeto.getAsJsonObject();
        if (tipo.equals("MENSAGEM")) mensagemRecebida(datasDeLista(o.deepCopy()));
        if (tipo.equals("ENTREGA_DOCUMENTO")) entregaRecebida(o);
        if (tipo.equals("VISITA")) visitaRecebida(o);
    }

    /** Mensagem nova (idMensagem 0) ganha id e vai ao destinatario; uma ja conhecida (ex.: lida) e atualizada. */
    private void mensagemRecebida(JsonObject m) throws IOException {
        JsonArray mensagens = s.lista("mensagens.json");
        JsonObject guardada = num(m, "idMensagem") > 0 ? buscar(mensagens, "idMensagem", num(m, "idMensagem")) : null;
        m.remove("idMensagemLocal");
        m.remove("sincronizado");
        if (guardada == null) {
            m.addProperty("idMensagem", proximoId(mensagens, "idMensagem"));
            mensagens.add(m);
        } else {
            for (Map.Entry<String, JsonElement> c : m.entrySet()) guardada.add(c.getKey(), c.getValue());
        }
        s.gravar("mensagens.json", mensagens);
    }

    /** A entrega de um documento da carga passa a constar nele (idEntregaDocumento), como o app le em cargas-carregar. */
    private void entregaRecebida(JsonObject entrega) throws IOException {
        JsonArray cargas = s.lista("cargas.json");
        long ultima = 0;
        JsonObject documento = null;
        for (JsonElement c : cargas)
            for (JsonElement d : c.getAsJsonObject().getAsJsonArray("documentos")) {
                ultima = Math.max(ultima, num(d.getAsJsonObject(), "idEntregaDocumento"));
                if (num(d.getAsJsonObject(), "idCargaDocumento") == num(entrega, "idCargaDocumento")) documento = d.getAsJsonObject();
            }
        if (documento == null || num(documento, "idEntregaDocumento") > 0) return;
        documento.addProperty("idEntregaDocumento", ultima + 1);
        s.gravar("cargas.json", cargas);
    }

    /** A situacao de uma visita enviada (idVisitaRemoto) passa a valer em validar-situacao-visitas. */
    private void visitaRecebida(JsonObject visita) throws IOException {
        JsonArray visitas = s.lista("visitas.json");
        JsonObject guardada = buscar(visitas, "idVisita", num(visita, "idVisitaRemoto"));
        if (guardada == null || num(visita, "idSituacao") == 0) return;
        guardada.add("idSituacao", visita.get("idSituacao"));
        s.gravar("visitas.json", visitas);
    }
}
