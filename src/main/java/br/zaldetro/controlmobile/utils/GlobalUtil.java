/*
 * Static helpers for the Android client: they query device, network and location state, read and
 * write SharedPreferences, format times and names, show notifications and custom toasts, read and
 * write files and images, and swap fragments. The only shared mutable state is the notification
 * trio (builder, manager, pending intent), which exibeNotificacao sets and cancelaNotificacao
 * reads, so a cancel does something only after a show has run in the same process. The logged-in
 * user is stored as a JSON string under "CM_USER" in the preferences named by
 * ControlMobileApplication.PREFERENCES_NAME; getUsuarioLogado and getIdUsuarioLogado rebuild it
 * from there, and most other user-aware helpers take a UsuarioVO directly. info builds its device
 * report from avaiableDiskSpace, getTotalRAM, msToString and getGpsHabilitado, and hashLiberacao
 * reads its cached key through getStringFromFile, which in turn uses convertStreamToString.
 */
package br.zaldetro.controlmobile.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.fragment.HomeFragment;
import br.zaldetro.controlmobile.vos.EmpresaVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GlobalUtil {

    /**
     * Broadcast action strings chosen by getBroadcastAction from the user's APK type code ("M",
     * "E" or "P").
     */
    private static final String BROADCAST_MONTADOR = "br.zaldetro.controlmobile.montador.RECEIVER";
    private static final String BROADCAST_ENTREGADOR = "br.zaldetro.controlmobile.entrega.RECEIVER";
    private static final String BROADCAST_PROMOTOR = "br.zaldetro.controlmobile.promotor.RECEIVER";

    /**
     * Set by the latest exibeNotificacao call and kept for the life of the process;
     * cancelaNotificacao depends on notificationManager being non-null.
     */
    private static NotificationCompat.Builder notificationBuilder;
    private static NotificationManager notificationManager;
    private static PendingIntent pendingIntent;
    public static final String ACOES = "acoes";

    public static final int EVENTO_BATERIA = 1;
    public static final int EVENTO_ALTERACAO_GPS = 2;
    public static final int EVENTO_DATA_HORA = 3;
    public static final int EVENTO_INSTALACAO_APP = 4;
    public static final int EVENTO_CONECTIVIDADE = 5;
    public static final int EVENTO_ACAO_EM_VISITA = 6;
    public static final int EVENTO_DESLOCAMENTO = 7;
    public static final int EVENTO_ESPACO_EM_DISCO = 8;
    public static final int EVENTO_TRAFEGO_DE_REDE = 9;
    public static final int EVENTO_LOGIN = 31;
    public static final int EVENTO_LOGOUT = 32;


    /**
     * The single id used for every notification here, so each new one replaces the one before it
     * and cancelaNotificacao removes whichever is showing.
     */
    public static final int NOTIFICATION_ID = 1;
    public static final String TAG = GlobalUtil.class.getName();

    public static final String CONTROL_MOBILE_ID = "YOUR_SENDER_ID";

    /**
     * Used both for the channel registered on API 26+ and for the builder, so the two must stay
     * the same string.
     */
    public static final String CHANNEL_ID = "cm_channel_01";

    /**
     * Builds a display name for the device. When MODEL already starts with MANUFACTURER
     * (case-sensitive), only the capitalized model is returned, without the OS release. Otherwise
     * MANUFACTURER "acme", MODEL "X1" and RELEASE "r" give "Acme X1(r)", with no space before the
     * parenthesis.
     */
    public static String getModelo() {

        String fabricante = android.os.Build.MANUFACTURER;
        String modelo_do_aparelho = android.os.Build.MODEL;
        String versao_android = android.os.Build.VERSION.RELEASE;
        if (modelo_do_aparelho.startsWith(fabricante)) {
            return capitalize(modelo_do_aparelho) + "";
        } else {
            return capitalize(fabricante) + " " + modelo_do_aparelho + "(" + versao_android + ")"
                    ;
        }
    }

    /**
     * Uppercases only the first character and leaves the rest as it is: "acme" becomes "Acme" and
     * "aCME" becomes "ACME". Null or empty input gives "".
     */
    @SuppressLint("DefaultLocale")
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Returns the radio subtype of the active network, or 0 when there is no context or no active
     * network, so 0 can mean either case.
     */
    public static int getCodigoSubTipoRede(Context c) {


        if (c == null)
            return 0;

        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        return (info != null) ? info.getSubtype() : 0;

    }

    public static String getNomeSubTipoRede(Context c) {

        if (c == null)
            return "";

        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        return (info != null) ? info.getSubtypeName() : "";

    }

    /**
     * Reports only whether the GPS provider is switched on, not whether a fix is available. A null
     * context gives false.
     */
    public static boolean getGpsHabilitado(Context c) {

        if (c == null) {
            return false;
        }

        LocationManager manager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Returns null when fine location is not granted (the check runs on API 22 and above only).
     * Otherwise it returns the last cached fix of the best provider.
     */
    @SuppressLint("MissingPermission")
    public static Location getLastLocation(Context context) {
        LocationManager mLocationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setHorizontalAccuracy(
                Criteria.ACCURACY_HIGH);
        // With enabledOnly set to false, getBestProvider can pick a provider that is currently
        // disabled, and the lookups below then use that name as given.
        String bestProvider = mLocationManager.getBestProvider(criteria,
                false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // The empty one-shot listener asks the provider to produce a fix. The
        // value returned is still the last cached fix, which can be null.
        mLocationManager.requestSingleUpdate(bestProvider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {

            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {

            }
        }, null);
        return mLocationManager.getLastKnownLocation(bestProvider);
    }

    /**
     * Counts the device as connected only when the active network reports isConnected. On Wi-Fi
     * the link speed must also be non-negative, because WifiInfo reports a negative speed when it
     * is unknown.
     */
    public static boolean estaConectado(Context c) {

        boolean conectado = false;
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            conectado = ni.isConnected();
            int type = ni.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                WifiInfo wifiInfo = wm.getConnectionInfo();
                conectado = (conectado && (wifiInfo.getLinkSpeed() >= 0));
            }
        }
        return conectado;
    }

    /**
     * Reads versionCode of this package and returns 0 if the package lookup fails.
     */
    public static int getCodigoVersao(Context context) {
        int version = 0;
        try {

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return version;
    }

    /**
     * Same lookup as getCodigoVersao but for versionName; a failed lookup returns "".
     */
    public static String getNomeVersao(Context context) {
        String version = "";
        try {

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return version;
    }

    /**
     * Reads an int from the named private preferences file and returns def when the key is absent.
     */
    public static int getSharedInt(Context context, String name, String key, int def) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                name, Context.MODE_PRIVATE);
        return sharedPref.getInt(key, def);

    }

    /**
     * Unlike the other getters, this one returns null rather than def when context, name or key is
     * null. Each call logs the file and key names at warning level.
     */
    public static String getSharedString(Context context, String name, String key, String def) {
        if (name != null && key != null && context != null) {
            Log.w("CM PREFERENCIAS", name + ":" + key);
            final SharedPreferences sharedPref = context.getSharedPreferences(
                    name, Context.MODE_PRIVATE);
            return sharedPref.getString(key, def);
        } else
            return null;

    }

    public static boolean getSharedBoolean(Context context, String name, String key, boolean def) {
        final SharedPreferences sharedPref = context.getSharedPreferences(
                name, Context.MODE_PRIVATE);
        return sharedPref.getBoolean(key, def);

    }

    /**
     * commit writes synchronously and its result (true when the write reached storage) is what the
     * caller gets.
     */
    public static boolean setSharedValue(Context context, String name, String key, Integer val) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, val);
        return editor.commit();
    }

    /**
     * Always returns true, whatever the result of commit.
     */
    public static boolean clearPreferences(Context context, String name) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
        return true;
    }


    /**
     * The String overload queues the change with apply and then also calls commit on the same
     * editor; the caller gets the commit result.
     */
    public static boolean setSharedValue(Context context, String name, String key, String val) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, val);
        editor.apply();
        return editor.commit();
    }

    public static boolean setSharedValue(Context context, String name, String key, boolean val) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, val);
        return editor.commit();
    }

    /**
     * Formats the last-modified time of the installed APK file (sourceDir) as dd/MM/yyyy HH:mm:ss
     * in the device time zone. Returns "-" when there is no context or package manager, and null
     * when the package lookup fails.
     */
    public static String getAppFirstInstallTime(Context context) {

        try {
            String date = null;
            if (context != null && context.getPackageManager() != null) {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                String appFile = appInfo.sourceDir;
                long installed = new File(appFile).lastModified();
                Date instalacao = new Date(installed);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                date = sdf.format(instalacao);
            } else
                date = "-";
            return date;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns true when the server time, in yyyy-MM-dd HH:mm:ssZ form, differs from the device
     * clock by more than 3600 seconds. Both sides first have their HOUR_OF_DAY, MINUTE, SECOND and
     * MILLISECOND fields set to zero. A string that cannot be parsed prints the trace and returns
     * false, logging a difference of 0.
     */
    public static boolean verificarDataHoraIncorreta(String dataRemota) {
        boolean incorreta = false;

        Long diffSegundos = Long.valueOf(0);
        try {
            Double divisor = 0.001;
            Long horasMaximasSegundos = 60 * 60L;
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ",
                    Locale.US);
            Calendar dataRemota1 = Calendar.getInstance();
            Date date = format.parse(dataRemota);
            dataRemota1.setTime(date);
            dataRemota1.set(Calendar.HOUR_OF_DAY, 0);
            dataRemota1.set(Calendar.MINUTE, 0);
            dataRemota1.set(Calendar.SECOND, 0);
            dataRemota1.set(Calendar.MILLISECOND, 0);
            Calendar dataLocal = Calendar.getInstance();
            Date dateLocal = new Date(System.currentTimeMillis());
            dataLocal.setTime(dateLocal);
            dataLocal.set(Calendar.HOUR_OF_DAY, 0);
            dataLocal.set(Calendar.MINUTE, 0);
            dataLocal.set(Calendar.SECOND, 0);
            dataLocal.set(Calendar.MILLISECOND, 0);
            long diffMs = Math.abs(dataRemota1.getTime().getTime() - dataLocal.getTime().getTime());
            Double d = Double.valueOf(diffMs);
            // Multiplying by 0.001 and rounding turns milliseconds into seconds. Because both
            // sides were cut to midnight in the device time zone, the result is 0 when they fall
            // on the same calendar day and at least about 82800 (a short DST day) otherwise, so
            // the 3600 limit in practice flags a different date.
            diffSegundos = Math.round(divisor * d);

            if (diffSegundos > horasMaximasSegundos)
                incorreta = true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.w("CONTROL MOBILE", "HORA ALTERADA DIFERENCA EM SEGS: " + diffSegundos);
        return incorreta;
    }

    /**
     * Treats key as a dotted name whose last segment is dropped to get a package name:
     * "com.example.app.ACTION" looks for package "com.example.app". A key with no dot is used
     * whole. Returns true if any installed application has exactly that package name.
     */
    public static boolean isIntentAvailable(Context context, String key) {
        String[] arr = key.split("\\.");
        String packageName = arr[0];
        for (int i = 1; i < arr.length - 1; i++) {
            packageName = packageName + "." + arr[i];
        }
        final PackageManager packageManager = context.getPackageManager();
        final List<ApplicationInfo> packagesInfos = packageManager.getInstalledApplications(0);
        for (final ApplicationInfo appInfo : packagesInfos) {
            if (appInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Free bytes on the data partition (block size times available blocks, in long arithmetic),
     * formatted by Formatter.formatFileSize into a short unit string for the context's locale.
     */
    public static String avaiableDiskSpace(Context context) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long bytesAvailable;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        } else {
            bytesAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();
        }
        return Formatter.formatFileSize(context, bytesAvailable);
    }

    /**
     * Builds a short uppercase display name. Words DA, DE, DOS and DAS are skipped, and so is any
     * word of two letters or fewer. The first and last positions are kept whole, and the words in
     * between become an initial and a dot. Example: "abcd de efgh ijkl mnop" gives "ABCD E. I.
     * MNOP ", with a trailing space. Repeated spaces make empty tokens, which the length test
     * drops.
     */
    public static String getNomeTela(String fullName) {
        String nomeTela = "";
        if (fullName == null) {
            return "";
        }
        fullName = fullName.toUpperCase();
        if (fullName != null && !fullName.equals("")) {
            String[] posicoesNome = fullName.split(" ");
            Integer ultimaPos = posicoesNome.length - 1;
            int i = 0;
            for (String posicao : posicoesNome) {
                if (!posicoesNome[i].equals("DA") && !posicoesNome[i].equals("DE") && !posicoesNome[i].equals("DOS") && !posicoesNome[i].equals("DAS")) {
                    if (posicoesNome[i].length() > 2) {

                        nomeTela += (i == 0 ? posicoesNome[i]
                                : (i == ultimaPos ? posicoesNome[i]
                                : posicoesNome[i].charAt(0) + "."))
                                + " ";

                    }

                }
                i++;
            }
        }
        return nomeTela;
    }

    /**
     * Rebuilds the user from the "CM_USER" JSON. A missing entry makes the JSON null, which Gson
     * turns into a null user. Any parse error is caught and also gives null.
     */
    public static UsuarioVO getUsuarioLogado(Context context) {
        try {
            String jsonUsuario = getSharedString(context,
                    ControlMobileApplication.PREFERENCES_NAME, "CM_USER", null);
            UsuarioVO mUser = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss")
                    .create().fromJson(jsonUsuario, UsuarioVO.class);
            return mUser;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing user or id raises inside the try and comes back as null, so callers must handle a
     * null Integer.
     */
    public static Integer getIdUsuarioLogado(Context context) {
        try {
            String jsonUsuario = getSharedString(context,
                    ControlMobileApplication.PREFERENCES_NAME, "CM_USER", null);
            Integer idUsuario = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss")
                    .create().fromJson(jsonUsuario, UsuarioVO.class).getIdUsuario().intValue();
            return idUsuario;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the stream line by line with the platform default charset and appends "\n" after every
     * line, including the last, so the result ends with a newline. The stream is closed here in
     * all cases. A read error returns the text read up to that point.
     */
    public static String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append((line + "\n"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Reads a string value from the application's manifest meta-data. Any failure, including a
     * missing meta-data bundle, is logged and returns null.
     */
    private static String getMetaData(Context context, String meta) {

        ApplicationInfo pCurrent;
        String metadata = null;
        PackageManager pm = context.getPackageManager();
        try {

            pCurrent = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            metadata = pCurrent.metaData.getString(meta)
                    ;

        } catch (Exception exception) {
            Log.w("GLOBAL UTIL", "erro ao localizar metadata: " + meta);
        }


        return metadata;

    }

    /**
     * Looks up the meta-data entry "Hadi_DB_NAME"; null if the manifest does not define it.
     */
    public static String getDbName(Context context) {
        return getMetaData(context, "Hadi_DB_NAME");
    }

    /**
     * Encodes the bitmap as JPEG at quality 70 into memory.
     */
    public static byte[] getBytesFromBitmap(Bitmap bitmap) {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);

        return stream.toByteArray();

    }

    /**
     * Returns null when the file does not exist; otherwise decodes it and re-encodes it through
     * getBytesFromBitmap, so the bytes are a fresh JPEG at quality 70, not the original file
     * contents.
     */
    public static byte[] pathToImageByteArray(String foto) {
        byte[] photoBytes = null;
        File file = new File(foto);
        if (file.exists()) {
            Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
            photoBytes = getBytesFromBitmap(b);
        }
        return photoBytes;
    }

    /**
     * Uses the absolute distance from now, so past and future dates read the same.
     */
    public static String convertDateParaTempo(Date data) {
        Date now = new Date();
        long diff = Math.abs(data.getTime() - now.getTime());
        String longStr = formatarMsParaTempo(diff);
        return longStr;
    }


    /**
     * Shows only the largest unit. 90061000 ms is 90061 s, so horas is 25, which is over 24,
     * giving "1 dia(s) ". 86400000 ms gives horas 24, which is not over 24, so it reads "24
     * hora(s) ". 5000 ms gives "05 seg(s)". Values under one second give "00 seg(s)".
     */
    public static String formatarMsParaTempo(Long diff) {
        String longStr = "";
        long diffSeconds = diff / 1000;
        long horas = diffSeconds / (3600);
        long minutos = (diffSeconds / 60) % 60;
        String segundos = ((diffSeconds % 60) == 0) ? "00"
                : (((diffSeconds % 60) < 10) ? "0" + (diffSeconds % 60) : ""
                + (diffSeconds % 60));

        if (horas > 24) {
            longStr = (horas / 24) + " dia(s) ";
        } else if (horas > 0) {
            longStr = horas + " hora(s) ";
        } else if (minutos > 0) {
            longStr = minutos + " min(s) ";
        } else {
            longStr = segundos + " seg(s)";
        }
        return longStr;
    }

    /**
     * Creates a fresh HomeFragment, flushes pending transactions (errors ignored), and replaces
     * main_content with it under HomeFragment.TAG on the back stack. commitAllowingStateLoss lets
     * this run after state has been saved, but the change can be lost if the activity is later
     * restored.
     */
    public static void voltarHome(FragmentManager fragManager, UsuarioVO mUser, int main_content) {
        Fragment homeFragment = HomeFragment
                .newInstance(mUser, main_content);
        try {
            fragManager.executePendingTransactions();
        } catch (Exception e) {
        }
        FragmentTransaction fragmentTransaction = fragManager.beginTransaction();
        fragmentTransaction.addToBackStack(HomeFragment.TAG);
        fragmentTransaction.replace(main_content, homeFragment,
                HomeFragment.TAG).commitAllowingStateLoss();
    }

    /**
     * Replaces main_content with the given fragment. If flushing or committing throws while
     * main_content is not positive and the fragment is non-null, the fragment's activity is
     * finished instead.
     */
    public static void voltarHome(FragmentManager fragManager, Fragment homeFragment, String tag, UsuarioVO mUser, int main_content) {

        FragmentTransaction fragmentTransaction = fragManager.beginTransaction();
        try {
            fragManager.executePendingTransactions();
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.replace(main_content, homeFragment).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            if (main_content <= 0 && homeFragment != null) {
                homeFragment.getActivity().finish();
            }
        }

    }

    /**
     * Returns the first fragment in the manager's list order that reports isVisible, or null when
     * none does.
     */
    public static Fragment getVisibleFragment(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();

        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }

        return null;
    }

    /**
     * Each call rebuilds the pending intent, manager and builder in the static fields and posts
     * under NOTIFICATION_ID, replacing any earlier notification. The intent must target a service,
     * because it is wrapped with PendingIntent.getService.
     */
    public static void exibeNotificacao(Context context, String mensagem, Intent intent) {
        pendingIntent = PendingIntent.getService(context, 0, intent, 0);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            // Create the notification channel
            String appName = "CM";
            // On API 26+ the channel's importance (MIN here) decides how the notification is
            // shown, and the builder's priority is not used. Re-creating an existing channel does
            // not change its importance.
            NotificationChannel defaultChannel = new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_MIN);
            notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notificacao_default).setContentTitle(context.getText(R.string.app_name))
                    .setContentText(mensagem)
                    .setTicker(mensagem)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setChannelId(CHANNEL_ID)
                    .setStyle(inboxStyle)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            // Create and show the notification object
            notificationManager.createNotificationChannel(defaultChannel);
            notificationManager.notify((NOTIFICATION_ID), notificationBuilder.build());
        } else {
            // Before API 26 there are no channels, so the builder is created without a channel id.
            notificationBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_notificacao_default)
                    .setContentTitle(context
                            .getText(R.string.app_name))
                    .setContentText(mensagem)
                    .setContentText(mensagem)
                    .setWhen(System.currentTimeMillis())
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    public static void exibeNotificacao(Context context, String mensagem, Intent intent, String acao) {
    }

    /**
     * Does nothing until exibeNotificacao has run in this process.
     */
    public static void cancelaNotificacao() {
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);

        }
    }

    /**
     * Maps the user's APK type to a broadcast action: "M" and "E" map to their own actions, and
     * "P" or any other code maps to BROADCAST_PROMOTOR. A null user returns null. A missing APK or
     * type code returns the letter "P" itself, not an action string.
     */
    public static String getBroadcastAction(UsuarioVO mUser) {
        if (mUser == null) {
            return null;
        }
        if (mUser.getApk() == null || mUser.getApk().getTipoApk() == null) {
            return "P";
        }
        switch (mUser.getApk().getTipoApk()) {
            case "M": {
                return BROADCAST_MONTADOR;
            }
            case "E": {
                return BROADCAST_ENTREGADOR;
            }
            case "P": {
                return BROADCAST_PROMOTOR;
            }
            default:
                return BROADCAST_PROMOTOR;
        }
    }

    /**
     * Fills a new DisplayMetrics from the activity's default display.
     */
    public static DisplayMetrics getResolution(Activity activity) {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // retorna a resolução do aparelho
        return displaymetrics;
    }

    /**
     * Both dates are cut to midnight in the device time zone before subtracting, so only calendar
     * days count: day N at 23:59 and day N+2 at 00:01 give 2. Argument order does not matter
     * because of the abs, and the division truncates.
     */
    public static int diasEntre(Date dataInicio, Date dataFim) {

        // zera o horário das duas datas
        Calendar c = Calendar.getInstance();
        c.setTime(dataInicio);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);

        Calendar c2 = Calendar.getInstance();
        c2.setTime(dataFim);
        c2.set(Calendar.MILLISECOND, 0);
        c2.set(Calendar.SECOND, 0);
        c2.set(Calendar.MINUTE, 0);
        c2.set(Calendar.HOUR_OF_DAY, 0);

        long milis1 = c.getTimeInMillis();
        long milis2 = c2.getTimeInMillis();

        // calcula a diferença em milissegundos
        long diff = milis1 - milis2;

        // obtém o módulo da diferença em dias
        int diffDays = (int) Math.abs(diff / (24 * 60 * 60 * 1000));
        return diffDays;
    }

    /**
     * Expects foto to have at least nine dash-separated parts and parses the ninth as an int. An
     * empty ninth part or any other acao gives 0. Fewer parts or a non-numeric value throws.
     */
    public static int analisarAngulo(String foto, String acao) {
        String[] elemento = foto.split("-");
        int angulo = 0;
        if (elemento[8].equals("")) {
            return angulo;
        }
        if (acao.equals("visitafoto")) {
            angulo = Integer.parseInt(elemento[8]);
        } else if (acao.equals("deslocamento")) {
            angulo = Integer.parseInt(elemento[8]);
        }

        return angulo;
    }

    /**
     * For both known actions, the first four dash-separated parts become directories and the next
     * four are rejoined with dashes: "p1-p2-p3-p4-p5-p6-p7-p8-90" gives
     * "p1/p2/p3/p4/p5-p6-p7-p8.jpg". Any other acao gives ".jpg".
     */
    public static String analisarCaminho(String nome, String acao) {
        String[] elemento = nome.split("-");
        String caminho = "";
        if (acao.equals("visitafoto")) {
            caminho += elemento[0] + "/";
            caminho += elemento[1] + "/";
            caminho += elemento[2] + "/";
            caminho += elemento[3] + "/";
            caminho += elemento[4] + "-";
            caminho += elemento[5] + "-";
            caminho += elemento[6] + "-";
            caminho += elemento[7];

        } else if (acao.equals("deslocamento")) {
            caminho += elemento[0] + "/";
            caminho += elemento[1] + "/";
            caminho += elemento[2] + "/";
            caminho += elemento[3] + "/";
            caminho += elemento[4] + "-";
            caminho += elemento[5] + "-";
            caminho += elemento[6] + "-";
            caminho += elemento[7];
        }
        caminho += ".jpg";
        return caminho;
    }

    /**
     * Matches the service by fully qualified class name. On API 26 and above, getRunningServices
     * lists only the caller's own services, which is enough for checking this app's services.
     */
    public static boolean serviceIsRunning(Context context, Class<?> service) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(runningServiceInfo.service.getClassName())) {
                Log.i(TAG, service.getName() + " Ja esta em execucao!");
                return true;

            }
        }
        return false;
    }

    /**
     * Requires a focused view in the activity; getCurrentFocus returning null makes this throw.
     */
    public static void ocultarTeclado(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Writes the bitmap into app-private storage as filesDir/fingerName_millis.jpg. The bytes are
     * PNG-encoded, and the quality value is ignored for PNG. Returns the path, or null on an I/O
     * error.
     */
    public static String salvaImagem(Context context, String fingerName, Bitmap bitmap) {
        String imagePath = "";
        File f = null;
        try {
            imagePath = context.getFilesDir() + "/" + fingerName + "_" + System.currentTimeMillis() + ".jpg";
            f = new File(imagePath);
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f);
            try {
                fos.write(bitmapdata);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            imagePath = null;
        }
        return imagePath;
    }

    /**
     * Uses today's weekday from the device clock and the company's per-day flags. Only one weekday
     * matches, so at most one branch sets the result. A user without a company throws.
     */
    public static boolean verificaBloqueioDiaAtual(UsuarioVO mobileUser) {
        boolean bloqueado = false;
        EmpresaVO mEmpresa = mobileUser.getEmpresa();
        Calendar c = Calendar.getInstance();
        c.setTime(new Date()); // Seta a data atual
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.SUNDAY && mEmpresa.getBloqueioDomingo()) {
            Log.i(TAG, "VISTA ESTA BLOQUEADA NO DOMINGO");
            bloqueado = true;
        }

        if (dayOfWeek == Calendar.MONDAY && mEmpresa.getBloqueioSegunda()) {
            Log.i(TAG, "VISTA ESTA BLOQUEADA NO SEGUNDA");
            bloqueado = true;
        }

        if (dayOfWeek == Calendar.TUESDAY && mEmpresa.getBloqueioTerca()) {
            Log.i(TAG, "VISTA ESTA BLOQUEADA NO TERCA");
            bloqueado = true;
        }
        if (dayOfWeek == Calendar.WEDNESDAY && mEmpresa.getBloqueioQuarta()) {
            Log.i(TAG, "VISTA ESTA BLOQUEADA NO QUARTA");
            bloqueado = true;
        }
        if (dayOfWeek == Calendar.THURSDAY && mEmpresa.getBloqueioQuinta()) {
            Log.i(TAG, "VISTA ESTA BLOQUEADA NO QUINTA");
            bloqueado = true;
        }
        if (dayOfWeek == Calendar.FRIDAY && mEmpresa.getBloqueioSexta()) {
            Log.i(TAG, "VISTA ESTA BLOQUEADA NO SEXTA");
            bloqueado = true;
        }
        if (dayOfWeek == Calendar.SATURDAY && mEmpresa.getBloqueioSabado()) {
            bloqueado = true;
            Log.i(TAG, "VISTA ESTA BLOQUEADA NO SABADO");
        }
        return bloqueado;
    }

    /**
     * Copies through file channels, creating or truncating dest. Both streams are closed by the
     * nested finally blocks. Any exception is logged and gives false.
     */
    public static boolean copyFile(File in, File dest) {
        // Copia arquivo de um lugar para o outro
        try {
            FileInputStream fis = new FileInputStream(in);
            try {
                FileOutputStream fos = new FileOutputStream(dest);
                try {
                    FileChannel src = fis.getChannel();
                    FileChannel dst = fos.getChannel();
                    src.transferTo(0, src.size(), dst);
                } finally {
                    fos.close();
                }
            } finally {
                fis.close();
            }
            return true;
        } catch (Exception e) {
            Log.i(TAG, "Erro ao copiar arquivo. " + e.getMessage());
            return false;
        }
    }

    /**
     * The drawing cache is copied with createBitmap before the cache is disabled, because
     * disabling it frees the cached bitmap. The PNG goes to the external storage root as
     * userId_millis.png, and write errors are only printed.
     */
    public static void captureScreen(UsuarioVO mobileUser, View v) {
        v.setDrawingCacheEnabled(true);

        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);

        try {
            File f = new File(Environment.getExternalStorageDirectory().toString(),
                    mobileUser.getIdUsuario() + "_" + System.currentTimeMillis() + ".png");
            FileOutputStream fos = new FileOutputStream(f);
            try {
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);

                fos.flush();
            } finally {
                fos.close();
            }

        } catch (FileNotFoundException e) {

            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

        }
    }

    /**
     * Finds the method by the arguments' runtime classes, so an Integer argument matches only a
     * method declared with Integer, not int or Number. getDeclaredMethod searches only the
     * target's own class, not its superclasses. parametersCount must not exceed the number of
     * arguments, and a null argument throws. Lookup or invoke errors, and void methods, give null.
     */
    public static Object genericInvokMethod(Object target, String methodName, int parametersCount, Object... parameters) {
        Object[] myParameters = new Object[parametersCount];
        Class[] tmp = new Class[parametersCount];

        for (int i = 0; i < parametersCount; i++) {
            myParameters[i] = parameters[i];
            tmp[i] = parameters[i].getClass();
        }
        Method method;
        try {
            method = target.getClass().getDeclaredMethod(methodName, tmp);
            method.setAccessible(true);
            return method.invoke(target, myParameters);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        } catch (IllegalAccessException e) {
            e.printStackTrace();

        } catch (InvocationTargetException e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * url is appended to the geocoding query as given, so the caller must pass it already encoded.
     * The whole body is read, Jackson parses it into a map, and the first entry of "results" is
     * turned back into JSON with Gson and re-read as a plain map. No results, or any network or
     * parse error, is logged and gives null.
     */
    public static Map<String, Object> getEnderecoPosicao(String url) {
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(ConstanteServidorUtil.endereco("http://maps.googleapis.com/maps/api/geocode/json?address=") + url + "&language=pt-BR&region=br&sensor=false").openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            BufferedReader bufferedReader = null;
            StringBuilder stringBuilder = new StringBuilder();
            try {
                InputStream inputStream = urlConnection.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
            } finally {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                urlConnection.disconnect();
            }
            Map<String, Object> item = new HashMap<String, Object>();
            ObjectMapper mapper = new ObjectMapper();
            Map<String, Object> locations = mapper.readValue(stringBuilder.toString(),
                    new TypeReference<HashMap<String, Object>>() {
                    });
            List<Map<String, Object>> response = (List) locations.get("results");

            item = mapper.readValue(new GsonBuilder().create().toJson(response.get(0)),
                    new TypeReference<Map<String, Object>>() {
                    });
            return item;
        } catch (Exception e) {
            Log.e(TAG, "Nao foi possivel localizar o endereco. " + e.getMessage());
            return null;
        }

    }

    /**
     * Reads the "CM_NOVA_VERSAO" flag from the app preferences; it is false until something has
     * stored true.
     */
    public static boolean existeNovaVersao(Context context) {
        boolean novaVersao = context.getSharedPreferences(ControlMobileApplication.PREFERENCES_NAME, Context.MODE_PRIVATE).
                getBoolean("CM_NOVA_VERSAO", false);
        return novaVersao;
    }

    /**
     * estado selects the layout: null gives toast_aviso, true gives toast_sucesso and false gives
     * toast_alerta. The message is rendered as HTML in txt_toast_texto, and the toast sits at the
     * bottom, 50 px up.
     */
    public static void alerta(Context context,
                              Activity act,
                              Boolean estado, String mensagem,
                              int toast_duration) {
        int layout_toast = R.layout.toast_aviso;
        if (estado != null) {
            if (estado) {
                layout_toast = R.layout.toast_sucesso;
            } else {
                layout_toast = R.layout.toast_alerta;
            }
        }
        LayoutInflater inflater = act.getLayoutInflater();
        View layout = inflater.inflate(layout_toast, (ViewGroup) act.findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.txt_toast_texto);

        // Define o texto do Toast
        text.setText(Html.fromHtml(mensagem));

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM, 0, 50);
        toast.setDuration(toast_duration);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Same as the full alerta with Toast.LENGTH_SHORT.
     */
    public static void alerta(Context context,
                              Activity act, Boolean estado,
                              String mensagem) {
        alerta(context, act, estado, mensagem, Toast.LENGTH_SHORT);
    }

    /**
     * Plays a short tone on the alarm stream at volume 50. Any failure, such as the tone generator
     * not being created, is swallowed.
     */
    public static void emiteBeep() {
        try {
            ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, 50);
            toneG.startTone(93, 100);
        } catch (Exception e) {

        }
    }

    /**
     * Returns the non-system apps collected by getInstalledApps, in the order the package manager
     * lists them.
     */
    public static ArrayList<PInfo> getPackages(Context context) throws PackageManager.NameNotFoundException {
        ArrayList<PInfo> apps = getInstalledApps(context, false);
        final int max = apps.size();
        for (int i = 0; i < max; i++) {
            apps.get(i).toString();
        }
        return apps;
    }

    /**
     * Lists the installed apps that are not system apps
     *
     * @param context App context
     * @param systemApp not used
     * @return App information
     * @throws PackageManager.NameNotFoundException System Exception
     */
    private static ArrayList<PInfo> getInstalledApps(Context context, boolean systemApp) throws PackageManager.NameNotFoundException {
        ArrayList<PInfo> res = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packs = pm.getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            PackageManager packageManager = context.getPackageManager();
            // A package removed while the loop runs makes this lookup throw NameNotFoundException,
            // which is passed to the caller and ends the whole listing.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(p.packageName,0);
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                continue;
            PInfo newInfo = new PInfo();
            newInfo.setInstallTime(p.firstInstallTime);
            newInfo.setAppname(p.applicationInfo.loadLabel(context.getPackageManager()).toString());
            newInfo.setPname(p.packageName);
            newInfo.setVersionName(p.versionName);
            newInfo.setVersionCode(p.versionCode);
            newInfo.setIcon(p.applicationInfo.loadIcon(context.getPackageManager()));
            res.add(newInfo);
        }
        return res;
    }

    /**
     * Collects a device report as string values under fixed keys. UPTIME is elapsed time since
     * boot, including deep sleep, formatted by msToString and uppercased. DATA_HORA_APARELHO is
     * the device clock with milliseconds and zone offset, and GPS_HABILITADO is "S" or "N".
     */
    public static Map<String, Object> info(Context context) {
        Map<String, Object> mapInfo = new HashMap<>();
        mapInfo.put("OS", System.getProperty("os.version")); // OS version

        mapInfo.put("ANDROID_VERSION", android.os.Build.VERSION.RELEASE);
        mapInfo.put("DEVICE", android.os.Build.DEVICE);// DEVICE
        mapInfo.put("MODEL", android.os.Build.MODEL);
        mapInfo.put("BRAND", android.os.Build.BRAND);
        mapInfo.put("CPU_ABI", android.os.Build.CPU_ABI);
        mapInfo.put("HARDWARE", android.os.Build.HARDWARE);
        mapInfo.put("ID", context.getPackageName());
        mapInfo.put("MANUFACTURER", Build.MANUFACTURER);// fabricante
        mapInfo.put("USER", Build.USER);// usuario
        mapInfo.put("HOST", Build.HOST);
        /* Operadora */
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        mapInfo.put("OPERADORA", manager.getSimOperatorName());

        mapInfo.put("DISK_SPACE", avaiableDiskSpace(context));
        String[] ram = getTotalRAM();
        mapInfo.put("TOTAL_MEMORY", ram[0]);
        mapInfo.put("FREE_MEMORY", ram[1]);

        String newUptime = msToString(SystemClock.elapsedRealtime()).toUpperCase();
        mapInfo.put("UPTIME", newUptime);

        // Phone types other than CDMA and GSM, including no radio, are reported as "-".
        switch (manager.getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_CDMA:
                mapInfo.put("PHONE_TYPE", "CDMA");
                break;

            case TelephonyManager.PHONE_TYPE_GSM:
                mapInfo.put("PHONE_TYPE", "GSM");
                break;
            default:
                mapInfo.put("PHONE_TYPE", "-");
                break;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
        mapInfo.put("DATA_HORA_APARELHO", sdf.format(new Date()));
        mapInfo.put("GPS_HABILITADO", getGpsHabilitado(context) ? "S" : "N");

        return mapInfo;
    }

    // read the RAM size and the RAM currently available
    public static String[] getTotalRAM() {
        // Takes the first line of /proc/meminfo as MemTotal, then scans until MemFree, an empty
        // line or end of file. Values keep their units: "MemTotal:  3849144 kB" becomes "3849144
        // kB". An I/O error leaves both values as "".
        RandomAccessFile reader = null;
        String load = null;
        String ramFree = "";
        String ramTotal = "";
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();

            ramTotal = load.replace("MemTotal:", "").trim();

            load = reader.readLine();
            while (load != null && !load.equals("")) {

                if (load.contains("MemFree")) {
                    ramFree = load.replace("MemFree:", "").trim();
                    break;
                }

                load = reader.readLine();
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return new String[]{ramTotal, ramFree};
    }

    /**
     * Returns the first line of /proc/uptime trimmed, or "" when the file cannot be read.
     */
    public static String uptime() {
        RandomAccessFile reader = null;
        String load = null;
        try {
            reader = new RandomAccessFile("/proc/uptime", "r");
            load = reader.readLine();
        } catch (IOException ex) {
            ex.printStackTrace();
            load = "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return load.trim();
    }

    /**
     * Unlike formatarMsParaTempo, this shows every unit below the largest one, zero-padded.
     * 90061000 ms is 90061 s, which is 25 h, 1 min and 1 s, giving "1  dia(s) 1 hora(s) 01 min(s)
     * 01 seg(s)", with two spaces after the day count. Under a minute, the result starts with a
     * space, as in " 05 seg(s)".
     */
    public static String msToString(long time) {

        String ativo = "";
        long diffSeconds = time / 1000;

        long horas = diffSeconds / 3600;
        long minutos = (diffSeconds / 60) % 60;
        String segundos = "00";
        String minutosPrimm = "00";
        if ((diffSeconds % 60) != 0) {
            segundos = (diffSeconds % 60) < 10 ? "0" + (diffSeconds % 60) : ""
                    + (diffSeconds % 60);
        }
        if (minutos != 0) {
            minutosPrimm = (minutos < 10 ? "0" : "") + minutos;
        }
        if (horas > 24) {
            long dia = horas / 24;

            ativo = dia + "  dia(s) "
                    + ((horas - 24 * dia) + " hora(s) ") + minutosPrimm
                    + " min(s) " + segundos + " seg(s)";
        } else if (horas > 0) {
            ativo = horas + " hora(s) " + minutosPrimm + " min(s) " + segundos
                    + " seg(s)";
        } else if (minutos > 0) {
            ativo = minutos + " min(s) " + segundos + " seg(s)";
        } else {
            ativo = " " + segundos + " seg(s)";
        }
        return ativo;
    }

    /**
     * Requires the device to have a Wi-Fi network entry; getNetworkInfo returning null for
     * TYPE_WIFI makes this throw.
     */
    public static boolean estaConectadoWifi(Context context) {
        ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {

            return true;
        }
        return false;
    }

    /**
     * Keeps one key per user in the private file APP_KEY_<id>. If the file has content, that
     * trimmed content is returned unchanged. Otherwise the key is the SHA-1 of the current millis,
     * "000" and the id, written as 40 uppercase hex characters and saved to the file, so it
     * depends on the time of the first call. Any exception gives null.
     */
    public static String hashLiberacao(UsuarioVO mUser, Context context) {
        String keyFile = null;
        try {

            File file = new File(context.getFilesDir(), "APP_KEY_" + mUser.getIdUsuario());
            String dataLiberacao = "";
            if (!file.exists()) {
                file.createNewFile();
            } else {
                dataLiberacao = GlobalUtil.getStringFromFile(file.getPath());
            }
            if (dataLiberacao == null || dataLiberacao.equals("")) {
                long data = new Date().getTime();
                String mensagem = data + "000" + mUser.getIdUsuario();
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.update(mensagem.getBytes());
                byte[] activationDigits = md.digest();
                StringBuilder stringBuffer = new StringBuilder();
                for (byte activationDigit : activationDigits) {
                    // Adding 0x100 forces three hex digits and substring(1) keeps the last two,
                    // which zero-pads each byte: 0x0A becomes 266, then "10a", then "0a".
                    stringBuffer.append(Integer.toString(
                            (activationDigit & 0xff) + 0x100, 16).substring(1));
                }
                keyFile = stringBuffer.toString().toUpperCase();
                FileOutputStream fos = context.openFileOutput(
                        "APP_KEY_" + mUser.getIdUsuario(), Context.MODE_PRIVATE);
                fos.write(keyFile.getBytes());
                fos.flush();
                fos.close();
            } else {
                return dataLiberacao.trim();
            }

        } catch (Exception e) {
            keyFile = null;
        }

        return keyFile != null ? keyFile.trim() : keyFile;
    }

    /**
     * The text ends with a newline added by convertStreamToString, which also closes the stream,
     * so callers trim the result.
     */
    public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    public static String androidID() {
        return Settings.Secure.ANDROID_ID;
    }

    /**
     * BitmapFactory scales the decoded image by inTargetDensity / inDensity, which is 2/5 here, so
     * a 1000x500 file decodes to about 400x200.
     */
    public static Bitmap resizeBitmap(Context context, String foto, int minResolutionWidth, int minResolutionHeight) {
        File imgFileOrig = new File(foto);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = 5;
        options.inTargetDensity = 2;
        Bitmap bitmap = BitmapFactory.decodeFile(
                imgFileOrig.getAbsolutePath(), options);
        return bitmap;
    }


    /**
     * On API 24 and above, FROM_HTML_MODE_LEGACY keeps the same parsing as the single-argument
     * form used on older releases.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= 24) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * The view must have a non-zero laid-out size for the drawing cache to exist. The cache is
     * copied into a mutable ARGB_8888 bitmap before destroyDrawingCache frees it, so the caller
     * owns the returned bitmap.
     */
    public static Bitmap getBitmapFromView(View view) {

        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
        view.destroyDrawingCache();
        return bitmap;

    }

}
