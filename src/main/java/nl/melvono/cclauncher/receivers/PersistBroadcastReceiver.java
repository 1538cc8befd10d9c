/*
 * Starts or stops PersistService depending on the broadcast's action. From API 26 on it uses
 * startForegroundService, so the service must then call startForeground promptly.
 */
package nl.melvono.cclauncher.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import nl.melvono.cclauncher.Constants;
import nl.melvono.cclauncher.services.PersistService;

public class PersistBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// The two action checks are independent. A broadcast with no action makes getAction()
			// return null, and the NullPointerException is caught and printed below.
			if(intent.getAction().equalsIgnoreCase(Constants.INTENT_ACTION_START_PERSISTSERVICE_REQUEST)) {
				Intent service_intent = new Intent(context, PersistService.class);
				// From API 26 on the service is started as a foreground service. It must then call
				// startForeground promptly, which its onStartCommand does.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
			        context.startForegroundService(service_intent);
			    } else {
			        context.startService(service_intent);
			    }
				Log.d("PersistBroadcastRcvr","INTENT_ACTION_START_PERSISTSERVICE_REQUEST");
			}

			if(intent.getAction().equalsIgnoreCase(Constants.INTENT_ACTION_STOP_PERSISTSERVICE_REQUEST)) {
				Intent service_intent = new Intent(context, PersistService.class);
				context.stopService(service_intent);
				Log.d("PersistBroadcastRcvr","INTENT_ACTION_STOP_PERSISTSERVICE_REQUEST");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
