/*
 * Main screen of the delivery module. It reads the logged-in user from the launching intent's JSON
 * extra and finishes at once when there is none; otherwise it hosts a navigation drawer whose
 * selections swap fragments into one container. It also runs a fused-location client whose
 * accepted fixes go to a bound GPS logger service. It listens on local broadcasts for sync
 * commands, which it relays to SincronizacaoService, and for sync-finished notices, which refresh
 * the home screen, re-enable GPS and update the user. The gpsAtivo flag gates both requesting
 * location updates and handling each fix.
 */
package br.zaldetro.controlmobile.entrega;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.dao.DeslocamentoDAO;
import br.zaldetro.controlmobile.dao.VisitaDAO;
import br.zaldetro.controlmobile.entrega.fragment.HomeFragment;
import br.zaldetro.controlmobile.entrega.fragment.RegistrarEntregaAvulsaFragment;
import br.zaldetro.controlmobile.entrega.fragment.RegistrarEntregaFragment;
import br.zaldetro.controlmobile.entrega.fragment.RomaneioFragment;
import br.zaldetro.controlmobile.entrega.fragment.StatusFragment;
import br.zaldetro.controlmobile.entrega.activity.SincronizacaoActivity;
import br.zaldetro.controlmobile.entrega.services.SincronizacaoService;
import br.zaldetro.controlmobile.entrega.vo.UsuarioVO;
import br.zaldetro.controlmobile.fragment.DeslocamentoFragment;
import br.zaldetro.controlmobile.fragment.MensagemFragment;
import br.zaldetro.controlmobile.fragment.RegistroEventoFragment;
import br.zaldetro.controlmobile.gpslogger.GPSLoggerService;
import br.zaldetro.controlmobile.utils.AWSUtil;
import br.zaldetro.controlmobile.utils.ErrorAssistente;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.GoogleServicesUtils;
import br.zaldetro.controlmobile.utils.ItemDrawer;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.ArquivoS3VO;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;

public class EntregaPrincipalActivity extends AppCompatActivity  implements
        NavigationDrawerFragment.NavigationDrawerCallbacks, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
	
	/**
	 * Looked up from the layout in onCreate; onNavigationDrawerItemSelected indexes its menu list
	 * by drawer position.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;
		
	/**
	 * Last fix accepted by onLocationChanged, which is the only place that writes it.
	 */
	private Location localizacaoAtual; 
	/**
	 * Receiver currently registered for sync commands; registaComandoReceiver unregisters the
	 * previous instance before creating a new one, so repeated calls leave a single registration.
	 */
	private ComandoReceiver comandoReceiver = null;
	protected static final int REQUEST_CHECK_SETTINGS = 1104;
	/**
	 * Application context taken in onCreate; the DAOs, location client and preference calls all
	 * use it instead of the activity.
	 */
	private Context context;
	/**
	 * Parsed from the "usuarioLogado" intent extra and replaced when an ACAO_REFRESH_USUARIO
	 * broadcast arrives.
	 */
	private UsuarioVO usuarioLogado;
	/**
	 * The hh field in this pattern is the 1–12 hour of SimpleDateFormat; atualizaUsuarioLogado
	 * builds its own Gson with the same pattern, so user JSON is read and written alike.
	 */
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
	private DeslocamentoDAO deslocamentoDAO;
	/**
	 * Starts false and is set true only by the sync-finished broadcast, from
	 * GlobalUtil.getGpsHabilitado; connection failure or suspension clears it. While false,
	 * startLocationUpdates requests nothing and onLocationChanged drops fixes.
	 */
	private boolean gpsAtivo;

    private static final String TAG = "CM_ENTREGAS";

    /**
     * Intervalo de 5 segundo(s)
     */
    private static long TEMPO_MINIMO_RAPIDO = 5 * 1000;

    /**
     * Intervalo de 5 segundo(s)
     */
    private static long TEMPO_MINIMO_NORMAL = 5 * 1000;

    /**
     * Built and connected in onCreate; its connection callbacks land in this activity's
     * onConnected, onConnectionSuspended and onConnectionFailed.
     */
    private GoogleApiClient mLocationClient;
    private LocationRequest mLocationRequest;

	/**
	 * Registration id from GoogleServicesUtils; registraCGM uploads it only when it is non-empty.
	 */
	private String regId;

	/**
	 * This field and the builder and pending intent below are filled by EnviarDbTask and handed to
	 * AWSUtil for upload progress.
	 */
	private NotificationManager nm;
	private NotificationCompat.Builder nb;
	private PendingIntent pi;
	/**
	 * Null until onServiceConnected runs, so every use checks for null first.
	 */
	private br.zaldetro.controlmobile.gpslogger.GPSLoggerService gpsLoggerService;
	private ErrorAssistente errorAssistente;
	private Thread.UncaughtExceptionHandler handlerAnterior;

    /**
     * Action of the local broadcast sent when a sync finishes; sincronizacaoReceiver is registered
     * on it.
     */
    public static final String BRDC_SINCRONIZACAO_EFETUADA =  "SINCRONIZACAO_EFETUADA_ENTREGAS";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.LOG = false;
		br.zaldetro.controlmobile.gpslogger.GPSLoggerService.DEBUG = false;									  
		super.onCreate(savedInstanceState);
		// The new handler is given the previous default handler, so it wraps the existing one
		// instead of discarding it; onDestroy puts the previous one back.
		handlerAnterior = Thread.getDefaultUncaughtExceptionHandler();
		errorAssistente = new ErrorAssistente(this, handlerAnterior, false);
		Thread.setDefaultUncaughtExceptionHandler(errorAssistente);

		setContentView(R.layout.activity_main);
		mTitle = getTitle();
		context = getApplicationContext();
		
		// Stored as a truncated int, so a reading of 87.5 is saved as 87.
		Float batteriaPerc = getBatteryLevel();
		GlobalUtil.setSharedValue(this, ControlMobileApplication.PREFERENCES_NAME,"CM_BATERIA", batteriaPerc.intValue());

		usuarioLogado = getUsuarioLogado();
		
		if (usuarioLogado != null) {
			
			GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME,"QUESTIONARIOS_PREF", usuarioLogado.getQuestionarios());
			
			Log.i("Control Mobile", "USUARIO JA LOGADO.");
		} else {
			Log.e("Control Mobile", "NENHUM USUARIO LOGADO.");
			// The return matters: without it the drawer, location client and receivers would be
			// set up for an activity with no user.
			finish();
			return;
		}
		
		mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer_entrega);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer_entrega,
                (DrawerLayout) findViewById(R.id.drawer_layout));
        
        deslocamentoDAO = new DeslocamentoDAO(context);
        
        // The builder gets the application context, while the callbacks point at this activity.
        mLocationClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
		        .addConnectionCallbacks(this)
		        .addOnConnectionFailedListener(this).build();	    
	    
	    // The request must exist before connect, because onConnected calls startLocationUpdates,
	    // which passes mLocationRequest to the fused API.
	    createLocationRequest();
	    mLocationClient.connect();	
	    
	    registaComandoReceiver();
	    
	    // gpsAtivo still holds its default false here, so this call requests nothing; updates
	    // start once a sync-finished broadcast sets the flag.
	    startLocationUpdates();

		br.zaldetro.controlmobile.gpslogger.GPSLoggerService.setDEBUG(Log.LOG);
	    
	    Bundle extras = getIntent().getExtras();
		// A missing "sincronizar" extra reads as false, so no sync is started.
		boolean sincronizar = extras.getBoolean("sincronizar");
		if (sincronizar){
			Intent sincServiceIntent = new Intent();
			sincServiceIntent.setClass(context, SincronizacaoService.class);
			// Starts a full sync through the service with a single action, the same extra key that
			// ComandoReceiver relays.
			sincServiceIntent.putExtra("acoes", new String[]{"SINCRONIZAR_TUDO"});
	        context.startService(sincServiceIntent);
		}
		
		// Registering again is harmless because registaComandoReceiver unregisters both receivers
		// before adding them.
		registaComandoReceiver();
		registraCGM();
	}

	@Override
	protected void onStart() {		
		super.onStart();
		
		registaComandoReceiver();
		
		startLocationUpdates();

		// startService keeps the logger running after onStop unbinds it; only onDestroy stops it.
		Intent intent = new Intent(this, br.zaldetro.controlmobile.gpslogger.GPSLoggerService.class);
		startService(intent);
		// bindService reports whether the bind was accepted; onStop uses the flag so that it
		// unbinds only once.
		mServiceBound = bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

		Log.i(TAG, "START");	
	}
	
	@Override
	protected void onDestroy() {
		// The previous handler goes back only when ours is still the default, so a handler
		// installed after ours is left in place.
		if (Thread.getDefaultUncaughtExceptionHandler() == errorAssistente) {
			Thread.setDefaultUncaughtExceptionHandler(handlerAnterior);
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(sincronizacaoReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(comandoReceiver);
        Intent intent = new Intent(this, br.zaldetro.controlmobile.gpslogger.GPSLoggerService.class);
		// Stopping the service here ends the run started in onStart; unbinding in onStop alone
		// would not end it.
		stopService(intent);
 		super.onDestroy();
	}

	@Override
    public void onNavigationDrawerItemSelected(int position) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		
		// When the field is null, the user is read again from the intent before any fragment is
		// built with it.
		if (usuarioLogado == null){
			usuarioLogado = getUsuarioLogado();
		}
		
		// Without the drawer fragment there is no menu list to index, so the home fragment is
		// shown whatever the position.
		if (mNavigationDrawerFragment == null){
			fragmentManager.beginTransaction()
            .replace(R.id.container_entrega, HomeFragment.newInstance(usuarioLogado, R.id.container_entrega),HomeFragment.TAG)
            .addToBackStack(HomeFragment.TAG)
            .commit();
			return;
		}
		
		// The switch keys on the item's string resource, not on its position, so reordering the
		// drawer menu keeps each action tied to its item.
		ItemDrawer itemDrawer = (ItemDrawer) mNavigationDrawerFragment.getMenus().get(position);
		// Built on every selection; the deslocamento case passes it to DeslocamentoFragment, and
		// the registrar_evento case builds its own.
		HomeFragment homeFragment = HomeFragment.newInstance(usuarioLogado, R.id.container_entrega);
        switch (itemDrawer.getTexto()) {			    		
			case R.string.sair:
				sair(true);
			break;
			
			case R.string.home:
				// Each screen uses its TAG both as the fragment tag and as the back-stack name;
				// getActiveTagFragment relies on this to tell which screen is on top.
				fragmentManager.beginTransaction()
                .replace(R.id.container_entrega, homeFragment,HomeFragment.TAG)
                .addToBackStack(HomeFragment.TAG)
                .commit();
            break;
			
			case R.string.status_menu:
				fragmentManager.beginTransaction()
                .replace(R.id.container_entrega, StatusFragment.newInstance(usuarioLogado, R.id.container_entrega),StatusFragment.TAG)
                .addToBackStack(StatusFragment.TAG)
                .commit();
			 break;
			
			case R.string.enviar_dados:
				// Uploads the local database on a background thread; see EnviarDbTask.
				new EnviarDbTask().execute();    		
			 break;
			
			case R.string.deslocamento:
					fragmentManager.beginTransaction()
	                .replace(R.id.container_entrega, DeslocamentoFragment.newInstance(usuarioLogado, R.id.container_entrega, homeFragment),DeslocamentoFragment.TAG)
	                .addToBackStack(DeslocamentoFragment.TAG)
	                .commit();
				 break;
			
			case R.string.romaneio:
					fragmentManager.beginTransaction()
	                .replace(R.id.container_entrega, RomaneioFragment.newInstance(usuarioLogado, R.id.container_entrega),RomaneioFragment.TAG)
	                .addToBackStack(RomaneioFragment.TAG)
	                .commit();
				 break;
			
			case R.string.teste_comunicacao:
				Intent testeConexao = new Intent(context, TesteConexaoActivity.class);				
				// The target activity gets the user as the same Gson JSON that this activity reads
				// from its own intent.
				testeConexao.putExtra("usuarioLogado", gson.toJson(usuarioLogado));
				startActivity(testeConexao);
				break;
			
			 case R.string.mensagens:
				 fragmentManager.beginTransaction()
	                .replace(R.id.container_entrega, MensagemFragment.newInstance(usuarioLogado, R.id.container_entrega), MensagemFragment.TAG)
	                .addToBackStack(MensagemFragment.TAG)
	                .commit();
				 break;
				 
			 case R.string.registrar_entrega:
				 fragmentManager.beginTransaction()
	                .replace(R.id.container_entrega, RegistrarEntregaFragment.newInstance(usuarioLogado, R.id.container_entrega), RegistrarEntregaFragment.TAG)
	                .addToBackStack(RegistrarEntregaFragment.TAG)
	                .commit();
					 break;
			 case R.string.registrar_entrega_avulsa:
					 fragmentManager.beginTransaction()
					 .replace(R.id.container_entrega, RegistrarEntregaAvulsaFragment.newInstance(usuarioLogado, R.id.container_entrega), RegistrarEntregaAvulsaFragment.TAG)
					 .addToBackStack(RegistrarEntregaAvulsaFragment.TAG)
					 .commit();
				 break;
				 
			case R.string.registrar_evento:
				fragmentManager.beginTransaction()
					.replace(R.id.container_entrega, RegistroEventoFragment.newInstance(usuarioLogado, R.id.container_entrega, HomeFragment.newInstance(usuarioLogado, R.id.container_entrega)), RegistroEventoFragment.TAG)
					.addToBackStack(RegistroEventoFragment.TAG)
					.commit();
				break;
				 
        };
        
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Control M\u00f3bile");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu items are shown only while the drawer is closed; otherwise the default handling
        // applies.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
        	getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }
 
	@Override
	public void onLocationChanged(Location location) {		
		// A fix is used only while GPS is flagged active and a user is set; any other fix is
		// dropped without a log entry.
		if (location != null && gpsAtivo && usuarioLogado != null) {
			VisitaDAO visitaDAO = new VisitaDAO(context, usuarioLogado);
			// Runs on every accepted fix with the current user's id.
			visitaDAO.visitaAcontecendo(usuarioLogado.getIdUsuario());
			this.localizacaoAtual = location;

			if (gpsLoggerService != null) {
				// Fixes that arrive before the logger service binds are kept only in
				// localizacaoAtual.
				gpsLoggerService.gravaLocalizacao(location);
			}

			Log.i("CM_ENTREGAS", "Localizacao atualizada " + location);
		}
	}	

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// With the flag cleared, later startLocationUpdates calls do nothing until the next
		// sync-finished broadcast sets it again.
		gpsAtivo = false;
        Log.d(TAG, result.toString());
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Requests updates only when gpsAtivo is already true.
		startLocationUpdates();
	}	

	@Override
	public void onConnectionSuspended(int cause) {
		gpsAtivo = false;
		Log.d(TAG, "Conexao location suspensa:" + cause);
	}	
	
	/**
	 * Shows a confirmation that cannot be dismissed by tapping outside. On yes with limparUsuario,
	 * it sets result 9, clears the app preferences and broadcasts a clear-user command for the
	 * launcher before finishing; with false, as from the back button, it only finishes.
	 */
	private void sair(final boolean limparUsuario) {
		AlertDialog.Builder builder = new AlertDialog.Builder(EntregaPrincipalActivity.this);
		builder.setIcon(R.drawable.ic_warning);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(R.string.txt_sair).setCancelable(false)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								if (limparUsuario) {
									setResult(9);									
									GlobalUtil.clearPreferences(context, ControlMobileApplication.PREFERENCES_NAME);
									Intent i = new Intent();
									i.putExtra("LAUCHER_COMANDO", "CM_LIMPAR_USUARIO");
									i.setAction("br.controlmobile.laucher.LIMPAR_USUARIO");
									sendBroadcast(i);
								}
								EntregaPrincipalActivity.this.finish();

							}
						}).setNegativeButton(android.R.string.no, null)
				.create().show();
	}
	
	 /**
	  * Registering with a null receiver returns the last sticky battery intent without
	  * subscribing. Level 45 with scale 100 gives 45.0, and level 3 with scale 4 gives 75.0; if
	  * either extra is missing the method returns 50.
	  */
	 public float getBatteryLevel() {
	        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
	        if (level == -1 || scale == -1) {
	            return 50.0f;
	        }
	        return ((float)level / (float)scale) * 100.0f;
	    }

	/**
	 * Returns the name of the newest back-stack entry, which equals the fragment tag because every
	 * transaction names its entry with that tag; returns null on an empty stack.
	 */
	public String getActiveTagFragment() {
	    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
	        return null;
	    }

	    String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
	    return tag;
	}

	private BroadcastReceiver sincronizacaoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String activeTagFragment = null;
			// A missing ACAO_LOCAL extra reads as 0 and falls to the default branch unless one of
			// the constants is 0.
			int acaoLocal = intent.getIntExtra(SincronizacaoActivity.ACAO_LOCAL, 0);
			activeTagFragment = getActiveTagFragment();
			switch (acaoLocal) {
				case SincronizacaoActivity.ACAO_REFRESH_HOME: 
					// The home fragment is refreshed only when it is the top back-stack entry;
					// otherwise the next navigation builds a new one.
					if (activeTagFragment != null && activeTagFragment.equals(HomeFragment.TAG)){
						HomeFragment homeFragment = (HomeFragment)getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG);
						homeFragment.atualizaInformacoes();
						Log.i(TAG, "HOME RECARREGADA!");
					}

					// The GPS setting is read again here, since this is the only place that can
					// turn gpsAtivo on and start updates.
					gpsAtivo = GlobalUtil.getGpsHabilitado(context);
					startLocationUpdates();


					// Clears the in-progress sync flag so that other code reading this preference
					// sees the sync as finished.
					GlobalUtil.setSharedValue(EntregaPrincipalActivity.this, ControlMobileApplication.PREFERENCES_NAME, "sincronizacao.em.andamento", false);

					if (gpsLoggerService != null){
						gpsLoggerService.startLoggerService();
					}

					break;
				case SincronizacaoActivity.ACAO_REFRESH_MENSAGEM:
					if (activeTagFragment != null && activeTagFragment.equals(MensagemFragment.TAG)){
						Log.i(TAG, "MENSAGENS RECARREGADAS!");
					}
					break;
				case SincronizacaoActivity.ACAO_REFRESH_USUARIO:
					Bundle extras = intent.getExtras();		
					// The new user arrives as JSON under CM_USER and is parsed in
					// atualizaUsuarioLogado.
					String usuarioTxt = extras.getString("CM_USER");			
					atualizaUsuarioLogado(usuarioTxt);
					break;
				default:
					Log.e(TAG, "ACAO LOCAL DESCONHECIDA:" + acaoLocal);
			}
		}
	};
	
	/**
	 * Passes a non-empty "acoes" array on to SincronizacaoService unchanged; a missing or empty
	 * array is ignored.
	 */
	private class ComandoReceiver  extends BroadcastReceiver {  
		@Override  
		public void onReceive(Context context, Intent intent) {  			
			//BROADCAST PARA PEDIR UMA SINCRONIZACAO
			String[] acoes = intent.getStringArrayExtra("acoes");
			
			if (acoes != null && acoes.length > 0){				
				Intent sincServiceIntent = new Intent();
				sincServiceIntent.setClass(context, SincronizacaoService.class);
				sincServiceIntent.putExtra("acoes", acoes);
		        startService(sincServiceIntent);
			}
			
		}
	}
	
	private void atualizaUsuarioLogado(String usuarioTxt){
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
		usuarioLogado = gson.fromJson(usuarioTxt, UsuarioVO.class);
		// The drawer gets the new object so its menu reflects the refreshed user.
		mNavigationDrawerFragment.setUsuarioLogado(usuarioLogado);
		Log.i(TAG, "Dados do usuario atualizado.");
	}
	
	private void registaComandoReceiver(){
		// With no user, it alerts and finishes instead of registering anything, since the command
		// action is derived from the user.
		if (usuarioLogado == null){
			GlobalUtil.alerta(context, this, null, "Nenhum usuário logado!");
			finish();
			return;
		}		

		if (comandoReceiver != null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(comandoReceiver);
		}
		// Unregistering a receiver that LocalBroadcastManager does not hold does nothing, so this
		// is fine on the first call.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(sincronizacaoReceiver);

		// FILTRO ONDE SERA INFORMADO NO INTENT, QUAIS AS ACOES A SEREM EXECUTADAS PELA SINCRONIZACAO
		IntentFilter intentFilter = new IntentFilter();
		// The command action comes from the logged-in user, so only broadcasts for this user's
		// action trigger a sync.
		intentFilter.addAction(GlobalUtil.getBroadcastAction(usuarioLogado));
	    comandoReceiver = new ComandoReceiver();
		 
	   //INICIALIZA O RECEIVER DE COMANDOS
	    LocalBroadcastManager.getInstance(this).registerReceiver(comandoReceiver, intentFilter);
	    LocalBroadcastManager.getInstance(this).registerReceiver(sincronizacaoReceiver, new IntentFilter(BRDC_SINCRONIZACAO_EFETUADA));
	}
	
	/**
	 * Runs only when the Play Services check passes. A non-empty registration id is stored and
	 * sent with the user on a background thread; any exception becomes an error message that
	 * onPostExecute logs, and success logs an empty string.
	 */
	public void registraCGM(){
		// Check device for Play Services APK.
        if (GoogleServicesUtils.checkPlayServices(EntregaPrincipalActivity.this)) {
            regId = GoogleServicesUtils.registraAplicativoGCM(EntregaPrincipalActivity.this);

            if (!regId.isEmpty()){
            	new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        String msg = "";
                        try {
							GoogleServicesUtils.storeRegistrationId(EntregaPrincipalActivity.this, regId);
                            GoogleServicesUtils.enviaRegId(EntregaPrincipalActivity.this, usuarioLogado);
                        } catch (Exception ex) {
                            msg = "Error :" + ex.getMessage();
                            ex.printStackTrace();
                        }
                        return msg;
                    }

                    @Override
                    protected void onPostExecute(String msg) {
                    	Log.i(TAG, msg);
                    }
                }.execute(null, null, null);
            }
            
        } else {
            Log.e(getApplicationInfo().name, "GOOGLE PLAY SERVICES NAO ENCONTRADO.");
        }
	}

	/**
	 * Besides returning the parsed user, it assigns the field and saves the user's questionnaires
	 * to preferences; it returns null when the extra is absent.
	 */
	public UsuarioVO getUsuarioLogado(){		
		String usuarioAtualJson = getIntent().getExtras().getString("usuarioLogado");
		if (usuarioAtualJson != null){
			usuarioLogado = gson.fromJson(usuarioAtualJson, UsuarioVO.class);
			GlobalUtil.setSharedValue(this, ControlMobileApplication.PREFERENCES_NAME,"QUESTIONARIOS_PREF", usuarioLogado.getQuestionarios());
			Log.i("Control Mobile", "USUARIO JA LOGADO.");
			return usuarioLogado;
		}
		
		return null;
	}	

	/**
	 * Holds the activity title read in onCreate.
	 */
	private CharSequence mTitle;
	
	/**
	 * The file name joins user, APK type and IMEI; for example users u1 and APK type ENT without
	 * the phone permission give "u1_ENT_SEM_IMEI". The IMEI is read only below Android 10 with
	 * READ_PHONE_STATE granted. When the database file is absent the task returns at once.
	 */
	private class EnviarDbTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			TelephonyManager telephonyManager = (TelephonyManager)EntregaPrincipalActivity.this.getSystemService(Context.TELEPHONY_SERVICE);

            String imei = "SEM_IMEI";
            if (telephonyManager != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                    ContextCompat.checkSelfPermission(EntregaPrincipalActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    )
                imei = telephonyManager.getDeviceId();

			String nomeArquivo = usuarioLogado.getUsuario() 
					+ "_" + usuarioLogado.getApk().getTipoApk()
					+ "_" + imei;
			Context appContext = getApplicationContext();
			String dbSource = appContext.getDatabasePath(GlobalUtil.getDbName(appContext)).getAbsolutePath();
			
			//SE O ARQUIVO NÃO EXISTE, APENAS SAI SEM FAZER NADA
			if (!new File(dbSource).exists())
				return null;

			// The upload key nests the file under db/ and the user's company id, with the local
			// database path as the source.
			ArquivoS3VO arquivoS3 = new ArquivoS3VO("db/" + usuarioLogado.getIdEmpresa() + "/" + nomeArquivo,
					dbSource, "cm-arquivos");
			
			Intent intent = new Intent(getApplication(), EntregaPrincipalActivity.class);
			intent.putExtra("usuarioLogado", gson.toJson(usuarioLogado));
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// Tapping the progress notification brings this activity to the front with the same
			// user JSON instead of starting a new one.
			pi = PendingIntent.getActivity(getApplication(), 0, intent, 0);			
			
			nm = (NotificationManager)EntregaPrincipalActivity.this.getSystemService(NOTIFICATION_SERVICE);					
			nb = new NotificationCompat.Builder(EntregaPrincipalActivity.this.getApplication(), ControlMobileEntregaApplication.NOTIFICATION_ID)
			      .setSmallIcon(R.drawable.ic_notification)
			      .setContentTitle("Enviando dados...") 
			      .setContentInfo(EntregaPrincipalActivity.this.getText(R.string.enviar_dados))
			      .setTicker(EntregaPrincipalActivity.this.getText(R.string.enviar_dados))
			      .setWhen(System.currentTimeMillis())
				.setOngoing(true)
			      .setContentIntent(pi);
			
			// The upload runs on this background thread, and the notification is cancelled only
			// after this call returns.
			AWSUtil.enviarArquivoS3(getApplication(), arquivoS3, nm, nb, true);
			
			//REMOVE A NOTIFICACAO APOS FINALIZAR A EXECUCAO DA TAREFA
			GlobalUtil.cancelaNotificacao();
			
			return null;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back on a visible home screen asks to exit without clearing the user; from any other
		// screen it pushes a fresh home fragment.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG);
		if (fragment != null && fragment.isVisible() && fragment instanceof HomeFragment){
			sair(false);
		}else{
			getSupportFragmentManager().beginTransaction()
            .replace(R.id.container_entrega, HomeFragment.newInstance(usuarioLogado, R.id.container_entrega),HomeFragment.TAG)
            .addToBackStack(HomeFragment.TAG)
            .commit();
		}
	}

    protected void createLocationRequest() {
        this.mLocationRequest = new LocationRequest();
        this.mLocationRequest.setInterval(TEMPO_MINIMO_NORMAL);
        this.mLocationRequest.setFastestInterval(TEMPO_MINIMO_RAPIDO);
        // High accuracy with both intervals at 5000 ms asks for a fix about every 5 seconds.
        this.mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    }

    protected void startLocationUpdates() {
        try {

			// Nothing is requested while gpsAtivo is false. On API 23 and up it also returns
			// silently when neither fine nor coarse location permission is granted.
			if (gpsAtivo){
				if (android.os.Build.VERSION.SDK_INT >= 23
						&& ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
					return;

				LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
				Log.d(TAG, "Conexao location services start");
			}
        }
        catch(Exception ex)
        {
            // Exceptions, such as a request made before the client has connected, are only logged,
            // and updates stay off until the next call.
            Log.d(TAG, "Conexao location services nao iniciada - " + ex.getMessage());
        }
    }

    protected void stopLocationUpdates() {
        try {
			// Updates are removed only when the client is connected and GPS is flagged active,
			// which mirrors the guard in startLocationUpdates.
			if (mLocationClient.isConnected() && gpsAtivo){
				LocationServices.FusedLocationApi.removeLocationUpdates(
						mLocationClient, this);
				Log.d(TAG, "Conexao location services stop");
			}
        }
        catch(Exception ex)
        {
            Log.d(TAG, "Conexao location services nao iniciada - " + ex.getMessage());
        }
    }

	@Override
	protected void onStop() {
		super.onStop();
		stopLocationUpdates();

		// The guard prevents unbinding a service that is not bound; the logger keeps running
		// because it was also started.
		if (mServiceBound) {
			unbindService(mServiceConnection);
			mServiceBound = false;
		}
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mServiceBound = false;
		}

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			// The cast works only because the service runs in this process and returns its
			// LocalBinder.
			GPSLoggerService.LocalBinder binder = (GPSLoggerService.LocalBinder) iBinder;
			gpsLoggerService = (br.zaldetro.controlmobile.gpslogger.GPSLoggerService) binder.getService();
			mServiceBound = true;
		}
	};

	/**
	 * Set from bindService's result and onServiceConnected, and cleared on disconnect or unbind.
	 */
	private boolean mServiceBound;
}
