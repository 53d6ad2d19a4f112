/*
 * Substitui, para testes e uso local, o servidor da empresa (servicos-apk-v2), o relatorio de erros, o
 * download do APK, a geocodificacao e o SQS/S3 da AWS que o app chama. Escrito a partir das chamadas do app
 * (JDK com.sun.net.httpserver + gson). Fica no lado de teste: o app nao o usa.
 * Os dados ficam numa pasta (semente em stubs/server/data); o que o app envia e gravado nela.
 * O app aponta para ele com -Dcontrolmobile.servidor=<getUrl()>.
 */
package br.zaldetro.controlmobile.servidor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ServidorSubstituto {

    /** Pasta da semente, relativa a raiz do projeto. */
    public static final String SEMENTE = "stubs/server/data";

    static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private final Path dados;
    private final HttpServer http;
    private final RotasServidor app = new RotasServidor(this);
    private final RotasAws aws = new RotasAws(this);

    public ServidorSubstituto(int porta, Path dados) throws IOException {
        this.dados = dados;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        http.createContext("/", this::atender);
        http.start();
    }

    /** Uso: ServidorSubstituto [porta (8080)] [pasta de dados (sem ela, uma copia nova da semente)]. */
    public static void main(String[] args) throws IOException {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path pasta = args.length > 1 ? Paths.get(args[1]) : copiarSemente();
        ServidorSubstituto servidor = new ServidorSubstituto(porta, pasta);
        System.out.println("Servidor substituto em " + servidor.getUrl() + ", dados em " + pasta.toAbsolutePath());
        System.out.println("App: -Dcontrolmobile.servidor=" + servidor.getUrl());
    }

    /** Inicia numa porta livre sobre a pasta de dados. */
    public static ServidorSubstituto iniciar(Path dados) throws IOException {
        return new ServidorSubstituto(0, dados);
    }

    /** Copia a semente para uma pasta temporaria nova e a devolve. */
    public static Path copiarSemente() throws IOException {
        Path origem = Paths.get(SEMENTE), destino = Files.createTempDirectory("servidor-dados");
        try (Stream<Path> arquivos = Files.walk(origem)) {
            for (Path f : (Iterable<Path>) arquivos::iterator) {
                Path alvo = destino.resolve(origem.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(alvo); else Files.copy(f, alvo);
            }
        }
        return destino;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public Path getPastaDados() {
        return dados;
    }

    /** Corpos (JSON de ObjetoSQS) das mensagens SQS recebidas de um tipo, na ordem de chegada. */
    public synchronized List<String> mensagensSqs(String tipo) throws IOException {
        return linhas("sqs/" + tipo + ".txt");
    }

    /** Bytes de um objeto recebido pelo S3, ou null. */
    public synchronized byte[] objetoS3(String bucket, String chave) throws IOException {
        Path f = arquivo("s3/" + bucket + "/" + chave);
        return Files.exists(f) ? Files.readAllBytes(f) : null;
    }

    /** Relatorios de erro recebidos (campo dadosErro), na ordem de chegada. */
    public synchronized List<String> errosRecebidos() throws IOException {
        List<String> erros = new ArrayList<>();
        for (String linha : linhas("erros.txt")) erros.add(JsonParser.parseString(linha).getAsString());
        return erros;
    }

    /** Lista JSON de um arquivo da pasta de dados (ex.: "pdvs.json"); vazia se nao existe. */
    public synchronized JsonArray lista(String nome) throws IOException {
        JsonElement e = lerJson(nome);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** Objeto JSON de um arquivo da pasta de dados (ex.: "fcm.json"); vazio se nao existe. */
    public synchronized JsonObject objeto(String nome) throws IOException {
        JsonElement e = lerJson(nome);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    RotasServidor app() {
        return app;
    }

    // ---- atendimento

    private void atender(HttpExchange tx) {
        Resposta r;
        try {
            Pedido p = new Pedido(tx);
            synchronized (this) {
                r = rotear(p);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = new Resposta(500, "text/plain", String.valueOf(e));
        }
        try {
            r.enviar(tx);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            tx.close();
        }
    }

    private Resposta rotear(Pedido p) throws IOException {
        String c = p.caminho;
        if (p.cabecalho("X-Amz-Target") != null) return aws.sqs(p);
        if (p.metodo.equals("PUT")) return aws.gravarS3(p);
        if (c.startsWith("/servicos-apk-v2/")) return app.servicos(p, c.substring(16).replaceAll("/+$", ""));
        if (c.equals("/error-assistente/registrar")) return app.registrarErro(p);
        if (c.startsWith("/apk/")) return app.apk(c.substring(5));
        if (c.equals("/maps/api/geocode/json")) return app.geocodificar(p);
        return aws.lerS3(p);
    }

    // ---- autenticacao: Basic de CPF/CNPJ + senha, como o app guarda a senha

    JsonObject autenticar(Pedido p) throws IOException {
        String a = p.cabecalho("Authorization");
        if (a == null || !a.startsWith("Basic ")) return null;
        String[] cs = new String(Base64.getDecoder().decode(a.substring(6).trim()), UTF_8).split(":", 2);
        JsonObject u = usuarioPorCpf(lista("usuarios.json"), cs[0]);
        return u != null && cs.length == 2 && cs[1].equals(str(u, "senha")) && !sim(u, "bloqueado") ? u : null;
    }

    static JsonObject usuarioPorCpf(JsonArray usuarios, String cpf) {
        String digitos = cpf == null ? "" : cpf.replaceAll("\\D", "");
        for (JsonElement e : usuarios) {
            String c = str(e.getAsJsonObject(), "cpfCnpj");
            if (!digitos.isEmpty() && c != null && digitos.equals(c.replaceAll("\\D", ""))) return e.getAsJsonObject();
        }
        return null;
    }

    // ---- arquivos da pasta de dados

    Path arquivo(String nome) {
        return dados.resolve(nome);
    }

    private JsonElement lerJson(String nome) throws IOException {
        Path f = arquivo(nome);
        return Files.exists(f) ? JsonParser.parseString(new String(Files.readAllBytes(f), UTF_8)) : null;
    }

    void gravar(String nome, JsonElement e) throws IOException {
        escrever(nome, GSON.toJson(e).getBytes(UTF_8));
    }

    void escrever(String nome, byte[] conteudo) throws IOException {
        Path f = arquivo(nome);
        Files.createDirectories(f.getParent());
        Files.write(f, conteudo);
    }

    String texto(String nome) throws IOException {
        Path f = arquivo(nome);
        return Files.exists(f) ? new String(Files.readAllBytes(f), UTF_8) : "";
    }

    List<String> linhas(String nome) throws IOException {
        List<String> r = new ArrayList<>();
        for (String l : texto(nome).split("\r?\n")) if (!l.trim().isEmpty()) r.add(l);
        return r;
    }

    void acrescentarLinha(String nome, String linha) throws IOException {
        Path f = arquivo(nome);
        Files.createDirectories(f.getParent());
        Files.write(f, (linha + "\n").getBytes(UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    // ---- JSON

    static String str(JsonObject o, String campo) {
        JsonElement e = o == null ? null : o.get(campo);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long num(JsonObject o, String campo) {
        JsonElement e = o == null ? null : o.get(campo);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static boolean sim(JsonObject o, String campo) {
        JsonElement e = o.get(campo);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static JsonArray filtrar(JsonArray lista, String campo, long valor) {
        JsonArray r = new JsonArray();
        for (JsonElement e : lista) if (num(e.getAsJsonObject(), campo) == valor) r.add(e);
        return r;
    }

    static JsonObject buscar(JsonArray lista, String campo, long valor) {
        for (JsonElement e : lista) if (num(e.getAsJsonObject(), campo) == valor) return e.getAsJsonObject();
        return null;
    }

    static long proximoId(JsonArray lista, String campo) {
        long maior = 0;
        for (JsonElement e : lista) maior = Math.max(maior, num(e.getAsJsonObject(), campo));
        return maior + 1;
    }

    /** Datas que o app envia ("yyyy-MM-dd HH:mm:ss") passam ao formato das listas ("yyyy-MM-dd'T'HH:mm:ss.SSS"). */
    static JsonObject datasDeLista(JsonObject o) {
        for (Map.Entry<String, JsonElement> c : o.entrySet()) {
            JsonElement v = c.getValue();
            if (v.isJsonPrimitive() && v.getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"))
                c.setValue(new JsonPrimitive(v.getAsString().replace(' ', 'T') + ".000"));
        }
        return o;
    }

    // ---- pedido e resposta

    static final class Pedido {
        final String metodo, caminho;
        final Headers cabecalhos;
        final byte[] corpo;
        final Map<String, String> parametros = new HashMap<>();

        Pedido(HttpExchange tx) throws IOException {
            metodo = tx.getRequestMethod();
            caminho = tx.getRequestURI().getPath();
            cabecalhos = tx.getRequestHeaders();
            corpo = ler(tx.getRequestBody());
            lerFormulario(tx.getRequestURI().getRawQuery());
            // Formulario mesmo sob Content-type: application/json (carga-verificar, validar-situacao-visitas)
            if (cabecalho("X-Amz-Target") == null && !metodo.equals("PUT")) lerFormulario(new String(corpo, UTF_8));
        }

        String cabecalho(String nome) {
            return cabecalhos.getFirst(nome);
        }

        String param(String nome) {
            return parametros.get(nome);
        }

        private void lerFormulario(String texto) throws IOException {
            if (texto == null || texto.isEmpty()) return;
            for (String par : texto.split("&")) {
                int i = par.indexOf('=');
                if (i > 0) parametros.put(URLDecoder.decode(par.substring(0, i), "UTF-8"), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
            }
        }

        private static byte[] ler(InputStream in) throws IOException {
            ByteArrayOutputStream r = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) != -1; ) r.write(b, 0, n);
            return r.toByteArray();
        }
    }

    static final class Resposta {
        final int status;
        final String tipo;
        final byte[] corpo;
        final Map<String, String> cabecalhos = new LinkedHashMap<>();

        Resposta(int status, String tipo, byte[] corpo) {
            this.status = status;
            this.tipo = tipo;
            this.corpo = corpo;
        }

        Resposta(int status, String tipo, String corpo) {
            this(status, tipo, corpo.getBytes(UTF_8));
        }

        static Resposta json(JsonElement e) {
            return new Resposta(200, "application/json;charset=UTF-8", GSON.toJson(e));
        }

        static Resposta texto(Object t) {
            return new Resposta(200, "text/plain;charset=UTF-8", String.valueOf(t));
        }

        static Resposta status(int status) {
            return new Resposta(status, "text/plain", new byte[0]);
        }

        Resposta com(String cabecalho, String valor) {
            cabecalhos.put(cabecalho, valor);
            return this;
        }

        void enviar(HttpExchange tx) throws IOException {
            tx.getResponseHeaders().set("Content-Type", tipo);
            for (Map.Entry<String, String> c : cabecalhos.entrySet()) tx.getResponseHeaders().set(c.getKey(), c.getValue());
            tx.sendResponseHeaders(status, corpo.length == 0 ? -1 : corpo.length);
            if (corpo.length > 0) tx.getResponseBody().write(corpo);
        }
    }
}
