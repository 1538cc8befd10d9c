/*
 * Runs once per process start and stores itself in a static field, so other classes can reach the
 * application context. It asks for the persistent service through a broadcast if no such service
 * is found running. It then puts the build version and package name into Preferences and marks the
 * app as running in Globals.
 */
package nl.melvono.cclauncher;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import nl.melvono.cclauncher.activity.MainActivity;
import nl.melvono.cclauncher.receivers.PersistBroadcastReceiver;

public class Application extends android.app.Application
{
    private static Application instance;
    /**
     * Public slot for the main activity, which AboutDialog uses to start a scan; it is assigned
     * outside this class.
     */
    public MainActivity main_activity;

    private String app_version = "0.0.0.0000";
    private String app_packagename = "";
    
    public static Application getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        
        // Must be set before startPersistService, which reads the application context through
        // getInstance.
        instance = this;
        
		if (!isPersistServiceRunning())
			startPersistService();

		readDeviceInformation();
	    // Runs after readDeviceInformation so the real values are stored; if reading failed, the
	    // defaults are stored instead.
	    Preferences.getInstance().setprefAppVersion(app_version);
	    Preferences.getInstance().setprefPackageName(app_packagename);
		
        Globals.getInstance().setAppRunning(true);
     }
    
	private void readDeviceInformation()
	{
		try
		{
			app_version = ("" + BuildConfig.VERSION_NAME);
			// Only letters change, e.g. "1.2b" becomes "1.2B"; a purely numeric name like
			// "1.2.1.0033" stays the same.
			app_version = app_version.toUpperCase();
			String packageName = getApplicationContext().getPackageName();
			if(packageName != null)
				app_packagename = packageName;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

   public boolean isPersistServiceRunning()
    {
    	try
    	{
    		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    		// Integer.MAX_VALUE lists every running service; a match is made by the service class
    		// name, ignoring case.
    		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
    		{
    			if ("nl.melvono.cclauncher.services.PersistService".equalsIgnoreCase(service.service.getClassName())) 
    				return true;
    		}
    	}
    	catch(Exception e) 
   	    {
  		    e.printStackTrace();
   	    }
    	
   	    return false;
    }

   	/**
   	 * Returns true as soon as the broadcast is sent, which does not confirm the service actually
   	 * started; the receiver is addressed by class and the action tells it what to do.
   	 */
   	public boolean startPersistService()
    {
      	try 
     	{
      		Context context = Application.getInstance().getApplicationContext();
    		Intent serviceIntent = new Intent(context, PersistBroadcastReceiver.class);
    		serviceIntent.setAction(Constants.INTENT_ACTION_START_PERSISTSERVICE_REQUEST);
    		sendBroadcast(serviceIntent);
     		return true;
		} 
     	catch (Exception e) 
		{
			e.printStackTrace();
		}

    	return false;
    }
}
