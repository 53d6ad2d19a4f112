package br.zaldetro.controlmobile.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Le datas do JSON pelo primeiro dos formatos que reconhecer o texto inteiro; um numero e tomado
 * como milissegundos desde 1970.
 */
public class DateDeserializer implements JsonDeserializer<Date> {

    // O do usuario gravado em CM_USER e os dois que o servidor envia
    private static final String[] FORMATOS_PADRAO = new String[]{
            "yyyy-MM-dd hh:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd"};

    private final String[] formatos;

    public DateDeserializer() {
        this(FORMATOS_PADRAO);
    }

    public DateDeserializer(String[] formatos) {
        this.formatos = formatos;
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonPrimitive valor = json.getAsJsonPrimitive();
        if (valor.isNumber()) {
            return new Date(valor.getAsLong());
        }
        String texto = valor.getAsString();
        for (String formato : formatos) {
            ParsePosition posicao = new ParsePosition(0);
            Date data = new SimpleDateFormat(formato).parse(texto, posicao);
            if (data != null && posicao.getIndex() == texto.length()) {
                return data;
            }
        }
        throw new JsonParseException("Data em formato desconhecido: " + texto);
    }
}
