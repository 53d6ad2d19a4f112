/*
 * Stand-in for com.snappydb.SnappydbException (SnappyDB, whose native library can't load on the JVM).
 */
package com.snappydb;

public class SnappydbException extends Exception {

    public SnappydbException(String mensagem) {
        super(mensagem);
    }

    public SnappydbException(String mensagem, Throwable causa) {
        super(mensagem, causa);
    }
}
