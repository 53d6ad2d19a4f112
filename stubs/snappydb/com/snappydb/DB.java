/*
 * Stand-in for com.snappydb.DB (SnappyDB, whose native library can't load on the JVM).
 * A key/value store kept on disk: one file per key in the store's folder, named by the URL-encoded
 * key and holding the value as JSON (Gson; dates as "yyyy-MM-dd'T'HH:mm:ss.SSSZ"). A value is written
 * to "<name>~" and then renamed, so a reader never sees half a value. findKeys returns the keys in
 * ascending order, as SnappyDB does.
 */
package com.snappydb;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DB {

    private static final Object TRAVA = new Object();
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    private final File pasta;
    private boolean aberto = true;

    DB(File pasta) {
        this.pasta = pasta;
    }

    public void put(String key, Object valor) throws SnappydbException {
        byte[] dados = GSON.toJson(valor).getBytes(StandardCharsets.UTF_8);
        synchronized (TRAVA) {
            File arquivo = arquivo(key);
            File temporario = new File(pasta, arquivo.getName() + "~");
            try (OutputStream out = new FileOutputStream(temporario)) {
                out.write(dados);
            } catch (IOException e) {
                throw new SnappydbException("Nao foi possivel gravar " + key, e);
            }
            if (!temporario.renameTo(arquivo)) {
                throw new SnappydbException("Nao foi possivel gravar " + key);
            }
        }
    }

    public <T> T getObject(String key, Class<T> classe) throws SnappydbException {
        String json;
        synchronized (TRAVA) {
            File arquivo = arquivo(key);
            if (!arquivo.isFile()) throw new SnappydbException("Chave nao encontrada: " + key);
            try (InputStream in = new FileInputStream(arquivo)) {
                byte[] dados = new byte[(int) arquivo.length()];
                int lidos = 0;
                while (lidos < dados.length) {
                    int n = in.read(dados, lidos, dados.length - lidos);
                    if (n < 0) break;
                    lidos += n;
                }
                json = new String(dados, 0, lidos, StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new SnappydbException("Nao foi possivel ler " + key, e);
            }
        }
        try {
            return GSON.fromJson(json, classe);
        } catch (RuntimeException e) {
            throw new SnappydbException("Valor invalido em " + key, e);
        }
    }

    /** Keys that start with the prefix, in ascending order. */
    public String[] findKeys(String prefixo) throws SnappydbException {
        aberto();
        List<String> chaves = new ArrayList<String>();
        synchronized (TRAVA) {
            String[] nomes = pasta.list();
            if (nomes != null) {
                for (String nome : nomes) {
                    if (nome.endsWith("~")) continue;
                    try {
                        String key = URLDecoder.decode(nome, "UTF-8");
                        if (key.startsWith(prefixo)) chaves.add(key);
                    } catch (UnsupportedEncodingException e) {
                        throw new SnappydbException(nome, e);
                    }
                }
            }
        }
        Collections.sort(chaves);
        return chaves.toArray(new String[0]);
    }

    public void del(String key) throws SnappydbException {
        synchronized (TRAVA) {
            File arquivo = arquivo(key);
            if (arquivo.exists() && !arquivo.delete()) {
                throw new SnappydbException("Nao foi possivel apagar " + key);
            }
        }
    }

    public boolean isOpen() {
        return aberto;
    }

    /**
     * Closing here only clears the open flag, so later reads, writes, deletes and key searches on
     * this object throw, while nothing is released and no folder lock exists; the SnappyDB class
     * closes its native database instead.
     */
    public void close() {
        aberto = false;
    }

    private File arquivo(String key) throws SnappydbException {
        aberto();
        try {
            return new File(pasta, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new SnappydbException(key, e);
        }
    }

    private void aberto() throws SnappydbException {
        if (!aberto) throw new SnappydbException("Banco fechado");
    }
}
