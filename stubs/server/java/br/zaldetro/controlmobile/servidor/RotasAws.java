/*
 * Parte AWS do servidor substituto: SQS SendMessage (protocolo JSON do aws-java-sdk 1.12) e S3 PUT/GET em
 * estilo de caminho, como o app os chama por utils/AWSUtil. Aceita so a ACCESS_KEY de credenciais.json.
 */
package br.zaldetro.controlmobile.servidor;

import br.zaldetro.controlmobile.servidor.ServidorSubstituto.Pedido;
import br.zaldetro.controlmobile.servidor.ServidorSubstituto.Resposta;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import static br.zaldetro.controlmobile.servidor.ServidorSubstituto.str;
import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

final class RotasAws {

    private final ServidorSubstituto s;

    RotasAws(ServidorSubstituto s) {
        this.s = s;
    }

    /** SQS: guarda o corpo em sqs/<tipo>.txt e responde com o MD5 que o SDK confere. */
    Resposta sqs(Pedido p) throws IOException {
        if (!"AmazonSQS.SendMessage".equals(p.cabecalho("X-Amz-Target"))) return erroSqs("InvalidAction", "Somente SendMessage");
        if (!credencialValida(p)) return erroSqs("UnrecognizedClientException", "Chave de acesso desconhecida");
        String corpo = JsonParser.parseString(new String(p.corpo, UTF_8)).getAsJsonObject().get("MessageBody").getAsString();
        JsonObject mensagem = JsonParser.parseString(corpo).getAsJsonObject();
        String tipo = str(mensagem, "tipo");
        s.acrescentarLinha("sqs/" + (tipo != null && tipo.matches("[A-Z_]+") ? tipo : "SEM_TIPO") + ".txt", corpo);
        if (tipo != null) s.app().aoReceberSqs(tipo, mensagem);
        JsonObject r = new JsonObject();
        r.addProperty("MessageId", UUID.randomUUID().toString());
        r.addProperty("MD5OfMessageBody", md5(corpo.getBytes(UTF_8)));
        return new Resposta(200, "application/x-amz-json-1.0", r.toString());
    }

    /** S3 PUT /<bucket>/<chave>: corpo aws-chunked decodificado, gravado em s3/<bucket>/<chave>; ETag = MD5. */
    Resposta gravarS3(Pedido p) throws IOException {
        if (!credencialValida(p)) return erroS3(403, "InvalidAccessKeyId");
        String caminho = p.caminho.substring(1);
        if (caminho.indexOf('/') <= 0 || caminho.contains("..")) return erroS3(400, "InvalidArgument");
        String sha = p.cabecalho("x-amz-content-sha256");
        byte[] conteudo = sha != null && sha.startsWith("STREAMING-") ? semChunks(p.corpo) : p.corpo;
        s.escrever("s3/" + caminho, conteudo);
        return new Resposta(200, "application/xml", new byte[0]).com("ETag", "\"" + md5(conteudo) + "\"");
    }

    /** S3 GET /<bucket>/<chave> (objetos publicos: semente e enviados). */
    Resposta lerS3(Pedido p) throws IOException {
        Path f = s.arquivo("s3" + p.caminho);
        // Any method other than GET, HEAD included, gets 404 NoSuchKey here, whereas S3 answers a
        // HEAD on an existing object with that object's headers.
        if (!p.metodo.equals("GET") || p.caminho.contains("..") || !Files.isRegularFile(f)) return erroS3(404, "NoSuchKey");
        String tipo = URLConnection.guessContentTypeFromName(f.getFileName().toString());
        return new Resposta(200, tipo != null ? tipo : "application/octet-stream", Files.readAllBytes(f));
    }

    private boolean credencialValida(Pedido p) throws IOException {
        String a = p.cabecalho("Authorization"), chave = str(s.objeto("credenciais.json"), "ACCESS_KEY");
        // Only the access key id in the Credential scope of the Authorization header is compared,
        // and the SigV4 signature is never checked, unlike AWS, which rejects a request whose
        // signature does not match.
        return a != null && chave != null && a.contains("Credential=" + chave + "/");
    }

    /** <tamanho hex>;chunk-signature=..\r\n<dados>\r\n ... 0;chunk-signature=..\r\n\r\n */
    static byte[] semChunks(byte[] b) {
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        int i = 0;
        while (i < b.length) {
            int fim = i;
            while (fim + 1 < b.length && !(b[fim] == '\r' && b[fim + 1] == '\n')) fim++;
            // The chunk-signature after each hex size is dropped without being checked, while S3
            // verifies the signature of every chunk of an aws-chunked upload.
            int tamanho = Integer.parseInt(new String(b, i, fim - i, US_ASCII).split(";")[0].trim(), 16);
            i = fim + 2;
            if (tamanho == 0) break;
            r.write(b, i, tamanho);
            i += tamanho + 2;
        }
        return r.toByteArray();
    }

    static String md5(byte[] b) {
        try {
            StringBuilder r = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) r.append(String.format("%02x", x));
            return r.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Resposta erroSqs(String tipo, String mensagem) {
        JsonObject r = new JsonObject();
        r.addProperty("__type", tipo);
        r.addProperty("message", mensagem);
        return new Resposta(400, "application/x-amz-json-1.0", r.toString());
    }

    private static Resposta erroS3(int status, String codigo) {
        return new Resposta(status, "application/xml", "<Error><Code>" + codigo + "</Code><Message>" + codigo + "</Message></Error>");
    }
}
