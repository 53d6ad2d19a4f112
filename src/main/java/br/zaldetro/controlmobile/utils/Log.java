/*
 * Gates four Android log levels behind one static switch; setting LOG false silences every call
 * made through these wrappers.
 */
package br.zaldetro.controlmobile.utils;

/**
 * Log do aplicativo: repassa ao android.util.Log enquanto LOG estiver ligado.
 */
public class Log {

    public static boolean LOG = true;

    public static void i(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches the platform
        // logger.
        if (LOG) android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (LOG) android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (LOG) android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (LOG) android.util.Log.d(tag, String.valueOf(msg));
    }
}
