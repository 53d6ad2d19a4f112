/*
 * Stand-in for the Hadi ORM (com.the9tcat.hadi), which no registry serves.
 * Maps @Table classes to SQLite tables through android.database.sqlite: one column per @Column field
 * (inherited ones too), Date stored as epoch milliseconds, Boolean as 1/0. An empty date column reads back
 * as the epoch (Date(0)), which the app's checks such as getTime() <= 0 expect. A table is created the
 * first time a DAO touches its class, and columns a class adds to an existing table are added to it.
 */
package com.the9tcat.hadi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultDAO {

    private static final Set<String> tabelasProntas = new HashSet<String>();
    private static final Map<Class<?>, Entidade> entidades = new HashMap<Class<?>, Entidade>();

    private final Context context;
    private final DatabaseManager mDatabaseManager;

    public DefaultDAO(Context context) {
        this.context = context;
        this.mDatabaseManager = new DatabaseManager(context);
    }

    public DatabaseManager getmDatabaseManager() {
        return mDatabaseManager;
    }

    public long insert(Object vo) {
        Entidade e = entidade(vo.getClass());
        ContentValues valores = new ContentValues();
        for (Coluna c : e.colunas) {
            Object valor = c.ler(vo);
            if (valor == null || (c.autoincrement && isZero(valor))) {
                continue;
            }
            c.colocar(valores, valor);
        }
        long id = banco(e).insert(e.tabela, null, valores);
        Coluna chave = e.chave();
        if (id > 0 && chave != null && chave.autoincrement && isZero(chave.ler(vo))) {
            chave.escreverNumero(vo, id);
        }
        return id;
    }

    public long insert_list(List<?> lista) {
        long inseridos = 0;
        if (lista != null) {
            for (Object vo : lista) {
                if (insert(vo) > 0) {
                    inseridos++;
                }
            }
        }
        return inseridos;
    }

    public long update_by_primary(Object vo) {
        return update(vo, null, null, null);
    }

    /**
     * Updates the given columns (all when null) of the rows matching the clause; without a clause,
     * the row of the object's primary key.
     */
    public long update(Object vo, String[] colunas, String where, String[] args) {
        Entidade e = entidade(vo.getClass());
        ContentValues valores = new ContentValues();
        for (Coluna c : e.colunas) {
            if (colunas == null ? !c.primary : contem(colunas, c.nome)) {
                c.colocar(valores, c.ler(vo));
            }
        }
        if (where == null) {
            where = e.chave().nome + " = ?";
            args = new String[]{String.valueOf(e.chave().ler(vo))};
        }
        return banco(e).update(e.tabela, valores, where, args);
    }

    public long delete(Class<?> classe, String where, String[] args) {
        Entidade e = entidade(classe);
        return banco(e).delete(e.tabela, where, args);
    }

    public long delete_by_primary(Object vo) {
        Entidade e = entidade(vo.getClass());
        return banco(e).delete(e.tabela, e.chave().nome + " = ?", new String[]{String.valueOf(e.chave().ler(vo))});
    }

    public List select(Class<?> classe, boolean distinct, String where, String[] args, String groupBy,
                       String having, String orderBy, String limit) {
        Entidade e = entidade(classe);
        List<Object> lista = new ArrayList<Object>();
        Cursor cursor = banco(e).query(distinct, e.tabela, null, where, args, groupBy, having, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                lista.add(e.criar(cursor));
            }
        } finally {
            cursor.close();
        }
        return lista;
    }

    public Object findFirst(Class<?> classe, String where, String[] args) {
        List lista = select(classe, false, where, args, null, null, null, "1");
        return lista.isEmpty() ? null : lista.get(0);
    }

    public Object findFirst(Class<?> classe) {
        return findFirst(classe, null, null);
    }

    public long count(Class<?> classe, String where, String[] args) {
        Entidade e = entidade(classe);
        Cursor cursor = banco(e).rawQuery("SELECT COUNT(*) FROM " + e.tabela
                + (where == null ? "" : " WHERE " + where), args);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static boolean contem(String[] nomes, String nome) {
        for (String n : nomes) {
            if (n.trim().equalsIgnoreCase(nome)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isZero(Object valor) {
        return valor == null || (valor instanceof Number && ((Number) valor).longValue() == 0);
    }

    /** The shared connection, with the entity's table created or completed on first use. */
    private SQLiteDatabase banco(Entidade e) {
        SQLiteDatabase db = DatabaseManager.shared(context);
        String chave = db.getPath() + "|" + e.classe.getName();
        synchronized (tabelasProntas) {
            if (!tabelasProntas.contains(chave)) {
                e.criarTabela(db);
                tabelasProntas.add(chave);
            }
        }
        return db;
    }

    private static synchronized Entidade entidade(Class<?> classe) {
        Entidade e = entidades.get(classe);
        if (e == null) {
            e = new Entidade(classe);
            entidades.put(classe, e);
        }
        return e;
    }

    private static class Entidade {
        final Class<?> classe;
        final String tabela;
        final List<Coluna> colunas = new ArrayList<Coluna>();

        Entidade(Class<?> classe) {
            this.classe = classe;
            Table table = null;
            List<Class<?>> hierarquia = new ArrayList<Class<?>>();
            for (Class<?> c = classe; c != null && c != Object.class; c = c.getSuperclass()) {
                if (table == null) {
                    table = c.getAnnotation(Table.class);
                }
                hierarquia.add(0, c);
            }
            if (table == null) {
                throw new IllegalArgumentException(classe.getName() + " has no @Table");
            }
            this.tabela = table.name();
            Set<String> nomes = new HashSet<String>();
            for (Class<?> c : hierarquia) {
                for (Field f : c.getDeclaredFields()) {
                    Column col = f.getAnnotation(Column.class);
                    if (col != null && !Modifier.isStatic(f.getModifiers())) {
                        Coluna coluna = new Coluna(f, col);
                        if (nomes.add(coluna.nome.toUpperCase())) {
                            colunas.add(coluna);
                        }
                    }
                }
            }
        }

        Coluna chave() {
            for (Coluna c : colunas) {
                if (c.primary) {
                    return c;
                }
            }
            return null;
        }

        void criarTabela(SQLiteDatabase db) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tabela + " (");
            for (int i = 0; i < colunas.size(); i++) {
                sql.append(i > 0 ? ", " : "").append(colunas.get(i).definicao());
            }
            db.execSQL(sql.append(")").toString());

            Set<String> existentes = new HashSet<String>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + tabela + ")", null);
            while (cursor.moveToNext()) {
                existentes.add(cursor.getString(1).toUpperCase());
            }
            cursor.close();
            for (Coluna c : colunas) {
                if (!existentes.contains(c.nome.toUpperCase())) {
                    db.execSQL("ALTER TABLE " + tabela + " ADD COLUMN " + c.nome + " " + c.tipoSql()
                            + c.padrao());
                }
            }
        }

        Object criar(Cursor cursor) {
            try {
                java.lang.reflect.Constructor<?> construtor = classe.getDeclaredConstructor();
                construtor.setAccessible(true);
                Object vo = construtor.newInstance();
                for (Coluna c : colunas) {
                    int indice = cursor.getColumnIndex(c.nome);
                    if (indice >= 0 && (!cursor.isNull(indice) || Date.class.isAssignableFrom(c.campo.getType()))) {
                        c.escrever(vo, cursor, indice);
                    }
                }
                return vo;
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    private static class Coluna {
        final Field campo;
        final String nome;
        final boolean primary;
        final boolean autoincrement;
        final String valorPadrao;

        Coluna(Field campo, Column col) {
            this.campo = campo;
            this.campo.setAccessible(true);
            this.nome = col.name().length() > 0 ? col.name() : campo.getName();
            this.primary = col.primary();
            this.autoincrement = col.autoincrement();
            this.valorPadrao = col.default_value();
        }

        String tipoSql() {
            Class<?> t = campo.getType();
            if (t == Double.class || t == double.class || t == Float.class || t == float.class) {
                return "REAL";
            }
            if (t == String.class || t == BigDecimal.class || t.isEnum()) {
                return "TEXT";
            }
            return "INTEGER";
        }

        String padrao() {
            return valorPadrao.length() > 0 ? " DEFAULT '" + valorPadrao.replace("'", "''") + "'" : "";
        }

        String definicao() {
            String d = nome + " " + tipoSql();
            if (primary) {
                d += " PRIMARY KEY" + (autoincrement ? " AUTOINCREMENT" : "");
            }
            return d + padrao();
        }

        Object ler(Object vo) {
            try {
                return campo.get(vo);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }

        void colocar(ContentValues valores, Object valor) {
            if (valor == null) {
                valores.putNull(nome);
            } else if (valor instanceof Boolean) {
                valores.put(nome, ((Boolean) valor) ? 1 : 0);
            } else if (valor instanceof Date) {
                valores.put(nome, ((Date) valor).getTime());
            } else if (valor instanceof Double || valor instanceof Float) {
                valores.put(nome, ((Number) valor).doubleValue());
            } else if (valor instanceof Number && !(valor instanceof BigDecimal)) {
                valores.put(nome, ((Number) valor).longValue());
            } else if (valor instanceof Enum) {
                valores.put(nome, ((Enum<?>) valor).name());
            } else {
                valores.put(nome, valor.toString());
            }
        }

        void escreverNumero(Object vo, long id) {
            try {
                Class<?> t = campo.getType();
                if (t == Long.class || t == long.class) {
                    campo.set(vo, id);
                } else if (t == Integer.class || t == int.class) {
                    campo.set(vo, (int) id);
                }
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        void escrever(Object vo, Cursor cursor, int i) throws IllegalAccessException {
            Class<?> t = campo.getType();
            Object valor;
            if (t == String.class) {
                valor = cursor.getString(i);
            } else if (t == Integer.class || t == int.class) {
                valor = cursor.getInt(i);
            } else if (t == Long.class || t == long.class) {
                valor = cursor.getLong(i);
            } else if (t == Short.class || t == short.class) {
                valor = cursor.getShort(i);
            } else if (t == Double.class || t == double.class) {
                valor = cursor.getDouble(i);
            } else if (t == Float.class || t == float.class) {
                valor = cursor.getFloat(i);
            } else if (t == Boolean.class || t == boolean.class) {
                valor = cursor.getType(i) == Cursor.FIELD_TYPE_STRING
                        ? Boolean.valueOf("1".equals(cursor.getString(i)) || Boolean.parseBoolean(cursor.getString(i)))
                        : cursor.getLong(i) != 0;
            } else if (Date.class.isAssignableFrom(t)) {
                valor = new Date(cursor.getLong(i));
            } else if (t == BigDecimal.class) {
                valor = new BigDecimal(cursor.getString(i));
            } else if (t.isEnum()) {
                valor = Enum.valueOf((Class<Enum>) t, cursor.getString(i));
            } else {
                return;
            }
            campo.set(vo, valor);
        }
    }
}
