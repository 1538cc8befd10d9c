/*
 * Runs a sticky foreground service that holds a partial wake lock and a Wi-Fi lock, and drives a
 * one-second Timer whose every tenth tick compares Wi-Fi, Bluetooth, mobile data and airplane mode
 * against per-item monitor preferences. onCreate takes the locks and starts the timer;
 * onStartCommand promotes the service to foreground with the notification from getNotification;
 * onDestroy stops the timer and releases the locks. Each check reads its mode from Preferences,
 * where 0 skips the check. The check then either switches the adapter or shows a toast through the
 * main activity on the UI thread.
 */
package nl.melvono.cclauncher.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import nl.melvono.cclauncher.Application;
import nl.melvono.cclauncher.Globals;
import nl.melvono.cclauncher.Preferences;
import nl.melvono.cclauncher.R;
import nl.melvono.cclauncher.activity.MainActivity;

public class PersistService extends Service {

	private PowerManager pm;
	/**
	 * Partial wake lock that keeps the CPU running so the timer keeps firing with the screen off;
	 * it is released in onDestroy only if still held.
	 */
	PowerManager.WakeLock pmwl;
	private WifiManager wm;
	/**
	 * Wi-Fi lock taken alongside the wake lock, keeping the Wi-Fi radio from going idle while the
	 * service lives.
	 */
	WifiManager.WifiLock wmwl;
	/**
	 * Kept after getNotification builds it so setNotificationText can change the text and repost;
	 * until then it is null and setNotificationText does nothing.
	 */
	NotificationCompat.Builder ncNotification;
	
    /**
     * The same id goes to startForeground and to notify, so a text update replaces the foreground
     * notification instead of adding a second one.
     */
    private static int notif_id = 1;
	private static String notif_state = "running";
	/**
	 * Set by onDestroy for this instance only; the timer thread reads it.
	 */
	private volatile boolean stopTask = false;
	/**
	 * The timer runs the persist task on its own background thread, so ProcessSystemCheck and
	 * every adapter check run off the main thread.
	 */
	private Timer timer;
	/**
	 * Counts timer ticks from 0 up to 10. In this file only ProcessSystemCheck, called from the
	 * timer thread, changes it.
	 */
	private int iSystemChkCnt = 0;
	
	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
	  
	@Override
	public void onCreate()
	{
		super.onCreate();
		try {
			Log.w("PersistService", "PersistService created");
			Context context = getApplicationContext();
			pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			pmwl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "cclauncher:PersistService");
			// With reference counting each acquire needs its own release; onCreate acquires once
			// and onDestroy releases once, guarded by isHeld.
			pmwl.setReferenceCounted(true);
			pmwl.acquire();
			wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			wmwl = wm.createWifiLock("PersistService");
			wmwl.setReferenceCounted(true);
			wmwl.acquire();
		} catch (Exception e) {
			Log.e("PersistService","[PersistService.onCreate] " + e);
			e.printStackTrace();
		}
		  
		// Define timer for persist process
        TimerTask persistTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    // cancel() stops later runs of this task; the current run still goes on to
                    // ProcessSystemCheck.
                    if(stopTask)
                    	cancel();
					ProcessSystemCheck();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        timer = new Timer();
        // The first run, at t=0, sets the counter to 1, so the tenth run at about 9 s does the
        // first system check and later checks follow every 10 s.
        timer.scheduleAtFixedRate(persistTask, 0, 1000);  // Delay 0, repeat every second

	}

	@Override
	public void onDestroy() {
		try {
			stopTask = true;  // Stop persist process
			// If onCreate threw before the locks were created, the null lock below throws; the
			// catch still lets super.onDestroy run.
			timer.cancel();
		    if(pmwl.isHeld())
		    	pmwl.release();
		    if(wmwl.isHeld())
		    	wmwl.release();
		    Log.w("PersistService", "PersistService destroyed");
		} catch (Exception e) {
	    	Log.e("PersistService","[PersistService.onDestroy] " + e);
	    	e.printStackTrace();
	    }

	    super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startid)
	{
		try {
			Log.d("PersistService", "PersistService started");
		} catch (Exception e) {
	    	Log.e("PersistService","[PersistService.onStart] " + e);
	    	e.printStackTrace();
	    }
	}  

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// After the receiver's startForegroundService this call must come promptly, and each start
		// command reposts the notification under notif_id. START_STICKY asks the system to
		// recreate the service after it is killed, calling this again with a null intent, which
		// the method does not read.
		startForeground(notif_id, getNotification());
		return START_STICKY;
	}
	
	public Notification getNotification() {
   	 	String NOTIFICATION_CHANNEL_ID = "";
	   	// Android Oreo or higher requires a notification channel
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
	        NOTIFICATION_CHANNEL_ID = createChannel();
	
	    Context appContext = getBaseContext();
	    Intent intent = new Intent(appContext, MainActivity.class);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    // Tapping the notification opens MainActivity in a new task. FLAG_UPDATE_CURRENT updates
	    // the extras of an existing PendingIntent with request code 0 instead of making a new one.
	    PendingIntent resultIntent = PendingIntent.getActivity( appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );
	    
	    ncNotification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
	    ncNotification.setSmallIcon(R.drawable.ic_notification)
	        .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_launcher))
	        .setContentTitle(getString(R.string.app_name))
	        .setContentText(notif_state)
	        .setOngoing(true)
	        .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
	        .setPriority(NotificationCompat.PRIORITY_HIGH)
	        .setCategory(NotificationCompat.CATEGORY_SERVICE)
	        .setContentIntent(resultIntent);
	    return ncNotification.build();
	}

	public void setNotificationText(String text) {
		if(ncNotification!=null) {
	        String ns = Context.NOTIFICATION_SERVICE;
	        NotificationManager notificationManager = (NotificationManager) getSystemService(ns);
	    	ncNotification.setContentText(text);
	    	notificationManager.notify(notif_id, ncNotification.build());
		}
	}
	
	@RequiresApi(Build.VERSION_CODES.O) //For channel creation.
    synchronized private String createChannel() {
        NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        String name = "Application running";
        String id   = "mychannel1";
        int importance = NotificationManager.IMPORTANCE_LOW;

        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        if (mNotificationManager != null)
            mNotificationManager.createNotificationChannel(mChannel);
        else
            stopSelf();
        return id;
    }

    public void cancelNotification() {
    	stopForeground(true);
    }

    /**
     * Called every second by the timer; only every tenth call runs the four checks. Each check
     * reads its preference afresh, so a changed mode takes effect at the next check without
     * restarting the service.
     */
    public void ProcessSystemCheck() {
    	// Do 10 second system check
    	iSystemChkCnt++;
    	if(iSystemChkCnt>=10) {
        	iSystemChkCnt=0;
        	Log.d("PersistService", "System Check");

			checkWifiAdapter();
			checkBluetoothAdapter();
			checkDataAdapter();
			checkAirplaneMode();
    	}
    }

    /**
     * Mode 1 wants Wi-Fi on and mode 2 wants it off. The mode is returned as read, whether an
     * action was taken or an exception was caught.
     */
    public int checkWifiAdapter() {
    	int iMonitorMode = Preferences.getInstance().getprefMonitorWiFiAsInt();
    	if(iMonitorMode==0)
    		return iMonitorMode;
		try {
			WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifiManager == null) {
				Log.e("PersistService","WiFi adapter not available!");
			} else {
				if(iMonitorMode==1 && wifiManager.isWifiEnabled()==false) {
					// From API 29 on, WifiManager.setWifiEnabled no longer switches the adapter
					// for ordinary apps, so only a toast is shown there.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
						Log.e("PersistService","Turning WiFi adapter ON.");
						// Toasts need the UI thread and this runs on the timer thread. If
						// Application.main_activity is null, the NullPointerException is caught
						// and logged below, and setWifiEnabled is skipped.
						Application.getInstance().main_activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Globals.getInstance().ShowToastNow("Turning WiFi adapter ON!", Toast.LENGTH_SHORT);
							}
						});
						wifiManager.setWifiEnabled(true);
					} else {
						Log.e("PersistService","Notify user to turn WiFi ON.");
						Application.getInstance().main_activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Globals.getInstance().ShowToastNow("WiFi adapter is OFF! Please turn on.", Toast.LENGTH_SHORT);
							}
						});
					}
				}
				if(iMonitorMode==2 && wifiManager.isWifiEnabled()==true) {
					// Below API 29 the adapter is switched off directly; from API 29 on the user is
					// only asked.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
						Log.e("PersistService","Turning WiFi adapter OFF.");
						Application.getInstance().main_activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Globals.getInstance().ShowToastNow("Turning WiFi adapter OFF!", Toast.LENGTH_SHORT);
							}
						});
						wifiManager.setWifiEnabled(false);
					} else {
						Log.e("PersistService","Notify user to turn WiFi OFF.");
						Application.getInstance().main_activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Globals.getInstance().ShowToastNow("WiFi adapter is ON! Please turn off.", Toast.LENGTH_SHORT);
							}
						});
					}
				}
			}
		} catch (Exception e) {
			Log.e("PersistService","Error setting WiFi adapter.",e);
		}
		return iMonitorMode;
    }
    
    /**
     * Uses the same modes as the Wi-Fi check, but enable and disable are called on every API
     * level. The toast is posted before the call, so it shows even if the switch fails.
     */
    public int checkBluetoothAdapter() {
    	int iMonitorMode = Preferences.getInstance().getprefMonitorBluetoothAsInt();
    	if(iMonitorMode==0)
    		return iMonitorMode;
		try {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			
			if (bluetoothAdapter == null) {
				Log.e("PersistService","Bluetooth adapter not available!");
			} else {
				if(iMonitorMode==1 && bluetoothAdapter.isEnabled()==false) {
					Log.e("PersistService","Turning Bluetooth adapter ON.");
					Application.getInstance().main_activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Globals.getInstance().ShowToastNow("Turning Bluetooth adapter ON!", Toast.LENGTH_SHORT);
						}
					});
					bluetoothAdapter.enable();
				}
				if(iMonitorMode==2 && bluetoothAdapter.isEnabled()==true) {
					Log.e("PersistService","Turning Bluetooth adapter OFF.");
					Application.getInstance().main_activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Globals.getInstance().ShowToastNow("Turning Bluetooth adapter OFF!", Toast.LENGTH_SHORT);
						}
					});
					bluetoothAdapter.disable();
				}
			}
		} catch (Exception e) {
			Log.e("PersistService","Error setting Bluetooth adapter.",e);
		}
		return iMonitorMode;
    }
    
    /**
     * Here mode 1 wants mobile data off and mode 2 wants it on. The check only shows a toast and
     * does not change the state.
     */
    public int checkDataAdapter() {
    	int iMonitorMode = Preferences.getInstance().getprefMonitorDataAsInt(); 
    	if(iMonitorMode==0)
    		return iMonitorMode;
		try {
			// When isMobileDataEnabled cannot reach its method it reports false, so in mode 2 a
			// failed lookup also brings up the turn-on toast.
			if(iMonitorMode==1 && isMobileDataEnabled()==true) {
				Log.e("PersistService","MobileData adapter is OFF.");
				Application.getInstance().main_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Globals.getInstance().ShowToastNow("Mobile Data adapter is ON! Please turn off.", Toast.LENGTH_LONG);
					}
				});
			}
			if(iMonitorMode==2 && isMobileDataEnabled()==false) {
				Log.e("PersistService","MobileData adapter is OFF.");
				Application.getInstance().main_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Globals.getInstance().ShowToastNow("Mobile Data adapter is OFF! Please turn on.", Toast.LENGTH_LONG);
					}
				});
			}
		} catch (Exception e) {
			Log.e("PersistService","Error setting MobileData adapter.",e);
		}
		return iMonitorMode;
    }

	/**
	 * Mode 1 wants airplane mode off and mode 2 wants it on. Like the data check, it only warns,
	 * with a long toast every 10 seconds while the state differs.
	 */
	public int checkAirplaneMode() {
		int iMonitorMode = Preferences.getInstance().getprefMonitorAirplaneAsInt();
		if(iMonitorMode==0)
			return iMonitorMode;
		try {
			if(iMonitorMode==1 && isAirplaneModeOn()==true) {
				Log.e("PersistService","Airplane mode is ON.");
				Application.getInstance().main_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Globals.getInstance().ShowToastNow("Airplane mode is ON! Please turn off.", Toast.LENGTH_LONG);
					}
				});
			}
			if(iMonitorMode==2 && isAirplaneModeOn()==false) {
				Log.e("PersistService","Airplane mode is OFF.");
				Application.getInstance().main_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Globals.getInstance().ShowToastNow("Airplane mode is OFF! Please turn on.", Toast.LENGTH_LONG);
					}
				});
			}
		} catch (Exception e) {
			Log.e("PersistService","Error setting MobileData adapter.",e);
		}
		return iMonitorMode;
	}

	public boolean isMobileDataEnabled(){
		boolean mobileDataEnabled = false; // Assume disabled
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// Using the runtime class lets getDeclaredMethod find getMobileDataEnabled when the
			// concrete class declares it. setAccessible lets a non-public method be called, and
			// any failure leaves the result false.
			Class cmClass = Class.forName(cm.getClass().getName());
			Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true); // Make the method callable
			// get the setting for "mobile data"
			mobileDataEnabled = (Boolean)method.invoke(cm);
		} catch (Exception e) {
			// Some problem accessible private API
		}
		return mobileDataEnabled;
	}

	/**
	 * Reaches the hidden setMobileDataEnabled method on the internal mService object. It returns
	 * false when the reflection fails.
	 */
	public boolean setMobileDataConnection(boolean bEnable) {
		try {
			ConnectivityManager dataManager  = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			Class<?> dataManagerClass;
			// getDeclaredField searches only the class itself and not its superclasses, so
			// mService must be declared on the manager's runtime class.
			dataManagerClass = Class.forName(dataManager.getClass().getName());
			Field tiField;
			tiField = dataManagerClass.getDeclaredField("mService");
			tiField.setAccessible(true);
			Object telephonyService = tiField.get(dataManager);
			Class telephonyServiceClass = Class.forName(telephonyService.getClass().getName());

			Method enableMobileDataApi = telephonyServiceClass.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			enableMobileDataApi.setAccessible(true);
			enableMobileDataApi.invoke(telephonyService, bEnable);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Static and based on the application context, so it works without a service instance. A
	 * missing setting reads as 0, which counts as off. Below API 17 the value comes from
	 * Settings.System, using the same key name as Settings.Global.
	 */
	public static boolean isAirplaneModeOn() {
		Context context = Application.getInstance().getApplicationContext();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return Settings.System.getInt(context.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		} else {
			return Settings.Global.getInt(context.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		}
	}

}
