/*
 * Stand-in for com.snappydb.DBFactory (SnappyDB, whose native library can't load on the JVM).
 * open(context, name) opens the store kept in the folder <files dir>/<name> of the app.
 */
package com.snappydb;

import android.content.Context;

import java.io.File;

public class DBFactory {

    public static DB open(Context context, String nome) throws SnappydbException {
        File pasta = new File(context.getFilesDir(), nome);
        if (!pasta.isDirectory() && !pasta.mkdirs()) {
            throw new SnappydbException("Nao foi possivel criar " + pasta);
        }
        return new DB(pasta);
    }
}
