package br.zaldetro.controlmobile.gpslogger;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.ActivityCompat;

import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.dao.RastreamentoDAO;
import br.zaldetro.controlmobile.utils.DatabaseNoSQL;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.PromotorLocalizacaoVO;
import br.zaldetro.controlmobile.vos.SituacaoGPSVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Bound service that records GPS fixes for the logged-in user, but only on weekdays that have a
 * tracking entry. Fixes go into the local key-value store marked as not synchronized.
 */
public class GPSLoggerService extends Service {

    private final IBinder mBinder = new LocalBinder();
    private final String TAG = "Control Mobile [GPS Logger Service]";

    private RastreamentoDAO rastreamentoDAO;
    
    /**
     * GPS update frequency in milliseconds.
     **/
    private static long TEMPO_MINIMO = 10000;

    /**
     * Minimum Distance in Meters between old and new location to update the Database.
     **/
    private static long DISTANCIA_MIN_METROS = 30;

    /**
     * Minimum Accuracy in Meters (level of confidence in the GPS coordinates).
     **/
    private static float PRECISAO_MINIMA_METROS = 35.0f;

    private Location localizacaoAtual;
    private boolean iniciado = false;
    private int lastStatus = 0;

    /**
     * To show debug messages.
     **/
    public static boolean DEBUG = false;

    private LocationManager lm;
    private LocationListener locationListener;
    /**
     * Prints up to seven decimals and drops trailing zeros, e.g. -23.55052 stays -23.55052 and
     * 10.5000000 prints as 10.5.
     */
    private final DecimalFormat sevenSigDigits = new DecimalFormat("0.#######");
    
	private Gson gson = new GsonBuilder().create();

    @Override
    public IBinder onBind(Intent arg0) {
        return this.mBinder;
    }

    public class LocalBinder extends Binder {
        public GPSLoggerService getService() {
            return GPSLoggerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.rastreamentoDAO = new RastreamentoDAO(getApplicationContext());
        
        startLoggerService();

        Log.i(TAG, "Servico de rastreamento inicado.");
       
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        shutdownLoggerService();
        Log.i(TAG, "Rastreamento encerrado.");
    }
    
	/**
	 * Registers the listener only when today's Calendar DAY_OF_WEEK (1 = Sunday through 7 =
	 * Saturday) has a tracking entry for the user and nothing is registered yet. iniciado blocks a
	 * second listener. With no stored user the lookup throws, the catch logs it and iniciado stays
	 * false.
	 */
	public void startLoggerService() {
		try {
		    Calendar calendario = Calendar.getInstance();
	        
			if (this.rastreamentoDAO == null) {
				this.rastreamentoDAO = new RastreamentoDAO(getApplicationContext());
			}
			if (this.rastreamentoDAO.buscarRastreamentoDia(calendario.get(Calendar.DAY_OF_WEEK), getUsuarioLogado().getIdUsuario().intValue()) != null && !iniciado) {

				// Get the location manager
				lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

				this.locationListener = new GPSLocationListener();
				
				// Without fine location permission this returns before registering. iniciado stays
				// false, so a later call can try again.
				if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
					Log.i(TAG, "DISPOSITIVO NAO SUPORTADO PARA RASTREAMENTO - " + new Date());
					return;
				}

				// The provider already drops updates closer than TEMPO_MINIMO or
				// DISTANCIA_MIN_METROS. gravaLocalizacao still applies its own distance check.
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, TEMPO_MINIMO, DISTANCIA_MIN_METROS,this.locationListener);

				Log.i(TAG, "RASTREAMENTO INICIADO - " + new Date());
				
				iniciado = true;
			}
        } catch (Exception e) {
        	Log.e(TAG, "RASTREAMENTO NAO INICIADO - " + new Date() + " " + e.getMessage());
        	iniciado = false;
        }
    }

    public void shutdownLoggerService() {
    	// Cleared first, so a later start can register again even when the permission check below
    	// returns early.
    	iniciado = false;
        if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
			Log.i(TAG, "DISPOSITIVO NAO SUPORTADO PARA RASTREAMENTO - " + new Date());
			return;
		}

        if (this.lm != null && this.locationListener != null) {
            this.lm.removeUpdates(this.locationListener);
        }
    }

    @Override
    public void unbindService(ServiceConnection conn) {
    	iniciado = false;
        super.unbindService(conn);
    }

    /**
     * The time and distance setters change static fields shared by every instance. The new values
     * reach the provider only at the next requestLocationUpdates.
     */
    public static void setMinTimeMillis(long newTime) {
        TEMPO_MINIMO = newTime;
    }

    public static long getMinTimeMillis() {
        return TEMPO_MINIMO;
    }

    public static void setMinDistanceMeters(long meters) {
        DISTANCIA_MIN_METROS = meters;
    }

    public static long getMinDistanceMeters() {
        return DISTANCIA_MIN_METROS;
    }

    public static float getMinAccuracyMeters() {
        return PRECISAO_MINIMA_METROS;
    }

    public static void setMinAccuracyMeters(float meters) {
        PRECISAO_MINIMA_METROS = meters;
    }

    public static void setDEBUG(boolean debug) {
        DEBUG = debug;
    }

    public static boolean isDEBUG() {
        return DEBUG;
    }

    
    /**
     * Returns null when no user is stored or the JSON cannot be parsed; the caller's try block
     * catches the resulting exception.
     */
    public UsuarioVO getUsuarioLogado() {
    	try {
			String user = GlobalUtil.getSharedString(this, ControlMobileApplication.PREFERENCES_NAME, "CM_USER", null);

			if (user != null) {
				return gson.fromJson(user, UsuarioVO.class);
			}
		} catch (Exception e) {}
	    return null;
    }
    
    
    public void gravaLocalizacao(Location novaLocalizacao) {
    	boolean isSalvo = false;
    	if (novaLocalizacao != null) {

            // Starts just above the threshold, so the first fix after startup is always saved.
            float distancia = DISTANCIA_MIN_METROS + 1;
            try {
            	
            	Calendar calendario = Calendar.getInstance();

            	// The schedule is checked again on every fix, so fixes on untracked days are not
            	// stored even while the listener stays registered.
            	if (this.rastreamentoDAO.buscarRastreamentoDia(calendario.get(Calendar.DAY_OF_WEEK), getUsuarioLogado().getIdUsuario().intValue()) == null) {
            		Log.i(TAG, "SEM RASTREAMENTO ATIVO PARA O MOMENTO");
            		return;
            	}
            	
            	if (this.localizacaoAtual != null) {
	                Location posicaoAntiga = new Location("posicaoAntiga");
	                posicaoAntiga.setLatitude(this.localizacaoAtual.getLatitude());
	                posicaoAntiga.setLongitude(this.localizacaoAtual.getLongitude());
	                Location posicaoNova = new Location("posicaoNova");
	                posicaoNova.setLatitude(novaLocalizacao.getLatitude());
	                posicaoNova.setLongitude(novaLocalizacao.getLongitude());
	                // Distance uses latitude and longitude only; altitude is ignored.
	                distancia = posicaoAntiga.distanceTo(posicaoNova);
            	}

                if (distancia > DISTANCIA_MIN_METROS) {

                    PromotorLocalizacaoVO promotorLocalizacao = new PromotorLocalizacaoVO();
                    promotorLocalizacao.setDataHora(new Date());
                    
                    promotorLocalizacao.setIdPromotor(getUsuarioLogado().getIdUsuario().intValue());
                    
                    promotorLocalizacao.setLatitude(novaLocalizacao.getLatitude()+"");
                    
                    promotorLocalizacao.setLongitude(novaLocalizacao.getLongitude()+"");
                    
                    // A missing accuracy, bearing or speed is stored as null. The speed below
                    // converts m/s to km/h, e.g. 10 m/s gives 10*3600/1000 = 36.
                    promotorLocalizacao.setPrecisao(novaLocalizacao.hasAccuracy() ? novaLocalizacao.getAccuracy() : null);
                    
                    promotorLocalizacao.setBearing(novaLocalizacao.hasBearing() ? novaLocalizacao.getBearing() : null);

                    // speed in km/h
                    promotorLocalizacao.setVelocidade((novaLocalizacao.hasSpeed() ? (((novaLocalizacao.getSpeed()*3600)/1000)) : null));
                    
                    promotorLocalizacao.setSincronizado(false);
                    
                    DatabaseNoSQL database = new DatabaseNoSQL(this);
                    database.safeOpen();
                	
                	// Keys use the current millisecond, so two saves in the same millisecond share
                	// a key and the later one replaces the earlier.
                	String key = "localizacao:"+(new Date()).getTime();
                	database.getSnappydb().put(key, promotorLocalizacao);
                    
                    isSalvo = true;

                } else {
                    Log.i(TAG, "GPS distancia minima nao atiginda para salvar a posicao. distancia:" + distancia);
                }

                // Updated even when the fix was not saved. Distance is therefore measured from the
                // last received fix, not the last stored one.
                this.localizacaoAtual = novaLocalizacao;

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isSalvo) {
                if (DEBUG) Log.w(TAG, "Localizacao salva: \nLat: " + sevenSigDigits.format(novaLocalizacao.getLatitude()) + " Lon: " + sevenSigDigits.format(novaLocalizacao.getLongitude()) + " \nAlt: " + (novaLocalizacao.hasAltitude() ? novaLocalizacao.getAltitude() + "m" : "?") + " Acc: " + (novaLocalizacao.hasAccuracy() ? novaLocalizacao.getAccuracy() + "m" : "?"));
            } else {
                if (DEBUG) Log.e(TAG, "Nao foi possivel salvar a localizacao: \nLat: " + sevenSigDigits.format(novaLocalizacao.getLatitude()) + " \nLon: " + sevenSigDigits.format(novaLocalizacao.getLongitude()) + " \nAlt: " + (novaLocalizacao.hasAltitude() ? novaLocalizacao.getAltitude() + "m" : "?") + " \nAcc: " + (novaLocalizacao.hasAccuracy() ? novaLocalizacao.getAccuracy() + "m" : "?"));
            }
        }
    }

	/**
	 * Stores "H" when GPS is enabled and "D" otherwise, under a millisecond timestamp key.
	 */
	public void salvaSituacaoGPS(UsuarioVO usuario, Context context) {
		try {
			SituacaoGPSVO situacaoGPS = new SituacaoGPSVO();
			situacaoGPS.setIdUsuario(usuario.getIdUsuario().intValue());
			situacaoGPS.setDataHoraAlteracao(new Date());
			situacaoGPS.setSituacao((GlobalUtil.getGpsHabilitado(context)) ? "H" : "D");

			DatabaseNoSQL database = new DatabaseNoSQL(context);
			database.safeOpen();

			String key = "situacaoGPS:"+(new Date()).getTime();
			database.getSnappydb().put(key, situacaoGPS);
			
			Log.w(TAG, "SITUACAO GPS SALVA:"+situacaoGPS.getSituacao());

		} catch (Exception e) {
			Log.e(TAG, "NAO FOI POSSIVEL SALVAR A SITUACAO DO GPS");
			e.printStackTrace();
		}

	}

    public class GPSLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            gravaLocalizacao(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            //  O usuario desabilitou o gps no aparelho..
            if (DEBUG) Log.i(TAG, "onProviderDisabled: " + provider);
            salvaSituacaoGPS(getUsuarioLogado(), GPSLoggerService.this);
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (DEBUG) Log.i(TAG, "onProviderEnabled: " + provider);
            salvaSituacaoGPS(getUsuarioLogado(), GPSLoggerService.this);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

            String situacao = null;

            if (status == LocationProvider.AVAILABLE) {
                situacao = "disponivel";
            }

            if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
                situacao = "Servico indisponivel";
            }

            if (status == LocationProvider.OUT_OF_SERVICE) {
                situacao = "sem servico";
            }

            // Logs only when the status changes. lastStatus starts at 0, the value of
            // OUT_OF_SERVICE, so an initial out-of-service report is not logged.
            if (status != lastStatus) {
                if (DEBUG) Log.i(TAG, "situacao: " + situacao);
            }

            lastStatus = status;
        }
    }

}
