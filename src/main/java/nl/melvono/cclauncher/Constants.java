/*
 * Holds shared constants: the broadcast actions that ask for the persistent service to start or
 * stop, the preference file and key names, and the package names checked by the AVICS selection in
 * Globals. It also holds the default links and two request codes.
 */
package nl.melvono.cclauncher;

public class Constants 
{
    public static final String INTENT_ACTION_START_PERSISTSERVICE_REQUEST = "nl.melvono.ccmessenger.START_PERSISTSERVICE_REQUEST";
    public static final String INTENT_ACTION_STOP_PERSISTSERVICE_REQUEST = "nl.melvono.ccmessenger.STOP_PERSISTSERVICE_REQUEST";

    public static final String PREF_FILENAME = "cclauncher";
    public static final String PREF_EXPORT_FILENAME = "export.json";

    public static final String PREF_KEY_APPLIST = "applist";
    public static final String PREF_KEY_LINKLIST = "linklist";

    /**
     * Compared ignoring case against app package names by Globals.setAppListCheckedState for the
     * AVICS state.
     */
    public static final String[] PREF_DEFAULTAPPS = {
    	"nl.melvono.ccmessenger",
    	"nl.avics.ccmessenger2",
    	"nl.melvono.ccnfc",
    	"nl.melvono.ccpager",
    	"nl.melvono.ccvideo",
    	"nl.melvono.ccpendant",
    	"nl.melvono.cclogin",
    	"nl.melvono.ccbluetooth",
    };

    public static final String[] PREF_DEFAULTLINKS = {
    	"android.intent.action.DIAL",
    	"http://www.google.com"
    };

    public static final int REQUEST_CODE_ASK_PERMISSIONS = 777;
    public static final int REQUEST_CODE_ASK_OVERLAY = 778;

}
