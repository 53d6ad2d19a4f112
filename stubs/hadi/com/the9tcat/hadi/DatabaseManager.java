/*
 * Stand-in for the Hadi ORM (com.the9tcat.hadi), which no registry serves.
 * Opens the app's SQLite database, named by the manifest meta-data Hadi_DB_NAME. One connection per
 * database file is shared by the process; open() hands it out with a reference that the caller's
 * SQLiteDatabase.close() gives back.
 */
package com.the9tcat.hadi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DatabaseManager {

    private static final Map<String, SQLiteDatabase> abertos = new HashMap<String, SQLiteDatabase>();

    private final Context context;
    private SQLiteDatabase db;

    public DatabaseManager(Context context) {
        // kept as given: services build their DAOs in their constructors, before a base context is attached
        this.context = context;
    }

    public SQLiteDatabase open() {
        db = shared(context);
        db.acquireReference();
        return db;
    }

    public SQLiteDatabase getDB() {
        return db;
    }

    public void close() {
        db = null;
    }

    static synchronized SQLiteDatabase shared(Context context) {
        File arquivo = context.getDatabasePath(nomeBanco(context));
        SQLiteDatabase banco = abertos.get(arquivo.getPath());
        if (banco == null || !banco.isOpen()) {
            arquivo.getParentFile().mkdirs();
            banco = SQLiteDatabase.openOrCreateDatabase(arquivo, null);
            abertos.put(arquivo.getPath(), banco);
        }
        return banco;
    }

    private static String nomeBanco(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("Hadi_DB_NAME") != null) {
                return info.metaData.getString("Hadi_DB_NAME");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // sem meta-data: nome do pacote
        }
        return context.getPackageName() + ".db";
    }
}
