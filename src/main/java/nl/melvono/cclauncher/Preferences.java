package nl.melvono.cclauncher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Preferences {

    private static Preferences instance = null;

    public static final String prefAndroidSettings              = "prefAndroidSettings";
    public static final String prefAndroidFileManager           = "prefAndroidFileManager";

    public static final String prefFirstLaunch                  = "prefFirstLaunch";
    public static final String prefIdentification               = "prefIdentification";
    public static final String prefApps                         = "prefApps";
    public static final String prefLinks                        = "prefLinks";
    public static final String prefBackground                   = "prefBackground";
    public static final String prefPin                          = "prefPin";
    public static final String prefDebugEnabled                 = "prefDebugEnabled";
    public static final String prefKioskEnabled                 = "prefKioskEnabled";

    public static final String prefMonitorWiFi                  = "prefMonitorWiFi";
    public static final String prefMonitorBluetooth             = "prefMonitorBluetooth";
    public static final String prefMonitorData                  = "prefMonitorData";
    public static final String prefMonitorAirplane              = "prefMonitorAirplane";

    public static final String prefPackageName                  = "prefPackageName";
    public static final String prefAppVersion                   = "prefAppVersion";

    /**
     * Constructor, applies default settings on first launch
     */
    public Preferences() {
        setDefaults();
    }

    /**
     * Static function to get singleton instance of this class
     * @return  Instance of Preferences object
     */
    public static synchronized Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences();
        }
        return instance;
    }

    /**
     * Set default settings on first launch
     */
    public void setDefaults() {
        // Use Identification preference to get current configuration (empty value means it is a first launch)
        if (! this.getPrefIdentification().isEmpty()) {
            this.setPreferenceString(prefFirstLaunch, String.valueOf(System.currentTimeMillis()));
        }
        if (this.getPreferenceString(prefFirstLaunch, "").isEmpty()) {
            this.setPreferenceString(prefFirstLaunch, String.valueOf(System.currentTimeMillis()));

            Globals.getInstance().ShowToastNow("Default configuration has been used.", Toast.LENGTH_LONG);

            this.setPreferenceString(prefIdentification, "0612345678");
            this.setPreferenceString(prefApps, "");
            this.setPreferenceString(prefLinks, "");
            this.setPreferenceString(prefBackground, "");
            this.setPreferenceString(prefPin, "");
            this.setPreferenceBoolean(prefDebugEnabled, false);
            this.setPreferenceBoolean(prefKioskEnabled, true);
            this.setPreferenceString(prefMonitorWiFi, "0");
            this.setPreferenceString(prefMonitorBluetooth, "0");
            this.setPreferenceString(prefMonitorData, "0");
            this.setPreferenceString(prefMonitorAirplane, "0");
        }
    }


    /**
     * Retrieve a specific preference from shared preferences
     * @param Key           Preference key to retrieve
     * @param DefaultValue  Default value to return if key not found
     * @return              Integer value of key (or default value)
     */
    public int getPreferenceInt(String Key, int DefaultValue) {
        Context context = Application.getInstance().getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        return preferences.getInt(Key, DefaultValue);
    }

    /**
     * Retrieve a specific preference from shared preferences
     * @param Key           Preference key to retrieve
     * @param DefaultValue  Default value to return if key not found
     * @return              String value of key (or default value)
     */
    public String getPreferenceString(String Key, String DefaultValue) {
        Context context = Application.getInstance().getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        return preferences.getString(Key, DefaultValue);
    }

    /**
     * Retrieve a specific preference from shared preferences
     * @param Key           Preference key to retrieve
     * @param DefaultValue  Default value to return if key not found
     * @return boolean      Boolean value of key (or default value)
     */
    public boolean getPreferenceBoolean(String Key, boolean DefaultValue) {
        Context context = Application.getInstance().getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        return preferences.getBoolean(Key, DefaultValue);
    }

    /**
     * Store a specific preference to shared preferences
     * @param Key       Key to store value in
     * @param Value     Integer value to store
     */

    public void setPreferenceInt(String Key, int Value) {
        Context context = Application.getInstance().getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor Editor = preferences.edit();
        Editor.putInt(Key, Value);
        Editor.apply();
    }

    /**
     * Store a specific preference to shared preferences
     * @param Key       Key to store value in
     * @param Value     String value to store
     */
    public void setPreferenceString(String Key, String Value) {
        Context context = Application.getInstance().getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor Editor = preferences.edit();
        Editor.putString(Key, Value);
        Editor.apply();
    }

    /**
     * Store a specific preference to shared preferences
     * @param Key       Key to store value in
     * @param Value     Boolean value to store
     */
    public void setPreferenceBoolean(String Key, boolean Value) {
        Context context = Application.getInstance().getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor Editor = preferences.edit();
        Editor.putBoolean(Key, Value);
        Editor.apply();
    }

    /**
     * Store a specific preference to shared preferences
     * @param Key       Key to store value in
     * @param Value     JSONObject value to store
     */
    public void setPreferenceInt(String Key, JSONObject Value) {
        try {
            if (Value.has(Key)) {
                this.setPreferenceInt(Key, Value.getInt(Key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Store a specific preference to shared preferences
     * @param Key       Key to store value in
     * @param Value     JSONObject value to store
     */
    public void setPreferenceString(String Key, JSONObject Value) {
        try {
            if (Value.has(Key)) {
                this.setPreferenceString(Key, Value.getString(Key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Store a specific preference to shared preferences
     * @param Key       Key to store value in
     * @param Value     JSONObject value to store
     */
    public void setPreferenceBoolean(String Key, JSONObject Value) {
        try {
            if (Value.has(Key)) {
                this.setPreferenceBoolean(Key, Value.getBoolean(Key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieve identification preference from shared preferences
     * @return String with preference, or empty string if missing
     */
    public String getPrefIdentification() {
        return this.getPreferenceString(prefIdentification, "");
    }

    /**
     * Retrieve apps preference from shared preferences
     * @return String with preference, or empty string if missing
     */
    public String getPrefApps() {
        return this.getPreferenceString(prefApps, "");
    }

    /**
     * Set apps preference to shared preferences
     * @param value String with preference
     */
    public void setPrefApps(String value) {
        this.setPreferenceString(prefApps, value);
    }

    /**
     * Retrieve links preference from shared preferences
     * @return String with preference, or empty string if missing
     */
    public String getPrefLinks() {
        return this.getPreferenceString(prefLinks, "");
    }

    /**
     * Set links preference to shared preferences
     * @param value String with preference
     */
    public void setPrefLinks(String value) {
        this.setPreferenceString(prefLinks, value);
    }

    /**
     * Retrieve background preference from shared preferences
     * @return String with preference, or empty string if missing
     */
    public String getPrefBackground() {
        return this.getPreferenceString(prefBackground, "");
    }

    /**
     * Set background preference to shared preferences
     * @param value String with preference
     */
    public void setPrefBackground(String value) {
        this.setPreferenceString(prefBackground, value);
    }

    /**
     * Retrieve pin preference from shared preferences
     * @return String with preference, or empty string if missing
     */
    public String getPrefPin() {
        return this.getPreferenceString(prefPin, "");
    }

    /**
     * Get debug preference from shared preferences
     * @return true if debugging is enabled
     */
    public boolean getPrefDebugEnabled() {
        return this.getPreferenceBoolean(prefDebugEnabled, false);
    }

    /**
     * Get kiosk preference from shared preferences
     * @return true if kiosk is enabled
     */
    public boolean getPrefKioskEnabled() {
        return this.getPreferenceBoolean(prefKioskEnabled, false);
    }

    /**
     * Get Wifi monitor preference from shared preferences
     * @return WiFi behaviour indicator
     */
    public String getprefMonitorWiFi() {
        return this.getPreferenceString(prefMonitorWiFi, "");
    }

    /**
     * Get Bluetooth monitor preference from shared preferences
     * @return Bluetooth behaviour indicator
     */
    public String getprefMonitorBluetooth() {
        return this.getPreferenceString(prefMonitorBluetooth, "");
    }

    /**
     * Get Data monitor preference from shared preferences
     * @return Data behaviour indicator
     */
    public String getprefMonitorData() {
        return this.getPreferenceString(prefMonitorData, "");
    }

    /**
     * Get Airplane monitor preference from shared preferences
     * @return Airplane behaviour indicator
     */
    public String getprefMonitorAirplane() {
        return this.getPreferenceString(prefMonitorAirplane, "");
    }

    /**
     * Get package name preference from shared preferences
     * @return App package name
     */
    public String getprefPackageName() {
        return this.getPreferenceString(prefPackageName, "");
    }

    /**
     * Set package name preference in shared preferences
     * @param value String with app package name
     */
    public void setprefPackageName(String value) {
        this.setPreferenceString(prefPackageName, value);
    }

    /**
     * Get app version preference from shared preferences
     * @return App version
     */
    public String getprefAppVersion() {
        return this.getPreferenceString(prefAppVersion, "");
    }

    /**
     * Set app version preference in shared preferences
     * @param value String with app version
     */
    public void setprefAppVersion(String value) {
        this.setPreferenceString(prefAppVersion, value);
    }

    /**
     * Get WiFi behaviour preference from shared preferences
     * @return WiFi behaviour indicator
     */
    public int getprefMonitorWiFiAsInt() {
        String v = this.getprefMonitorWiFi();
        int r = 0;
        try {
            r = Integer.valueOf(v);
        } catch(Exception e) {
            // Ignore - return default, if it fails
        }
        return r;
    }

    /**
     * Get Bluetooth behaviour preference from shared preferences
     * @return Bluetooth behaviour indicator
     */
    public int getprefMonitorBluetoothAsInt() {
        String v = this.getprefMonitorBluetooth();
        int r = 0;
        try {
            r = Integer.valueOf(v);
        } catch(Exception e) {
            // Ignore - return default, if it fails
        }
        return r;
    }

    /**
     * Get Data behaviour preference from shared preferences
     * @return Data behaviour indicator
     */
    public int getprefMonitorDataAsInt() {
        String v = this.getprefMonitorData();
        int r = 0;
        try {
            r = Integer.valueOf(v);
        } catch(Exception e) {
            // Ignore - return default, if it fails
        }
        return r;
    }

    /**
     * Get Airplane behaviour preference from shared preferences
     * @return Airplane behaviour indicator
     */
    public int getprefMonitorAirplaneAsInt() {
        String v = this.getprefMonitorAirplane();
        int r = 0;
        try {
            r = Integer.valueOf(v);
        } catch(Exception e) {
            // Ignore - return default, if it fails
        }
        return r;
    }


    /**
     * Export preferences to file
     * Extract preferences to JSON
     * Then write to file on external storage
     * @return always false
     */
    public boolean exportPreferencesToFile() {
        try {
            String fileName = Preferences.getInstance().getprefPackageName() + ".export.json";

            File filePath;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                filePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + fileName);
            } else {
                Context context = Application.getInstance().getApplicationContext();
                filePath = new File(context.getExternalFilesDir(null) + File.separator + fileName);
            }

            String jsonString = preferencesToJSON(null).toString(2);
            Globals.getInstance().writeStringToFile(filePath.toString(), jsonString);
            Globals.getInstance().ShowToastNow("Configuratie geexporteerd naar: " + filePath.toString(), Toast.LENGTH_LONG);

        } catch (Exception e) {
            Globals.getInstance().ShowToastNow("Exporteren configuratie mislukt (onbekende fout)!", Toast.LENGTH_LONG);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Import preferences from file
     * First read JSON from file on external storage
     * Then extract preferences from JSON
     * @return always false
     */
    public boolean importPreferencesFromFile() {
        try {
            String fileName = Preferences.getInstance().getprefPackageName() + ".export.json";

            File filePath;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                filePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + fileName);
            } else {
                Context context = Application.getInstance().getApplicationContext();
                filePath = new File(context.getExternalFilesDir(null) + File.separator + fileName);
            }

            String jsonString = Globals.getInstance().readStringFromFile(filePath.toString());
            if (this.importPreferencesFromString(jsonString)) {
                Globals.getInstance().ShowToastNow("Configuratie geimporteerd uit: " + filePath.toString(), Toast.LENGTH_LONG);
            } else {
                Globals.getInstance().ShowToastNow("Importeren configuratie mislukt; bestand niet gevonden in: " + filePath.toString(), Toast.LENGTH_LONG);
            }

        } catch (Exception e) {
            Globals.getInstance().ShowToastNow("Importeren configuratie mislukt (onbekende fout)!", Toast.LENGTH_LONG);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Import preferences from string
     * Extract preferences from JSON string
     * @param jsonString  JSON string with preferences to import
     * @return boolean indicating if import has been successful or not
     */
    public boolean importPreferencesFromString(String jsonString) {
        boolean result = false;
        try {
            JSONObject preferences = null;
            if (jsonString != null) {
                preferences = new JSONObject(jsonString);
            }
            if (preferences != null) {
                this.setPreferences(preferences);
                result = true;
            }
        } catch (Exception e) {
            Globals.getInstance().ShowToastNow("Importeren configuratie mislukt (onbekende fout)!", Toast.LENGTH_LONG);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Store preferences provided in a JSONObject
     * @param jsonPreferences  JSON with preferences to import
     */
    public void setPreferences(JSONObject jsonPreferences) {
        if (jsonPreferences != null) {
            this.setPreferenceString(prefIdentification, jsonPreferences);
            this.setPreferenceString(prefApps, jsonPreferences);
            this.setPreferenceString(prefLinks, jsonPreferences);
            this.setPreferenceString(prefBackground, jsonPreferences);
            this.setPreferenceString(prefPin, jsonPreferences);
            this.setPreferenceBoolean(prefDebugEnabled, jsonPreferences);
            this.setPreferenceBoolean(prefKioskEnabled, jsonPreferences);
            this.setPreferenceString(prefMonitorWiFi, jsonPreferences);
            this.setPreferenceString(prefMonitorBluetooth, jsonPreferences);
            this.setPreferenceString(prefMonitorData, jsonPreferences);
            this.setPreferenceString(prefMonitorAirplane, jsonPreferences);
        }
    }

    /**
     * Extract preferences to JSON
     * @return JSONObject with preferences as JSON
     */
    public JSONObject preferencesToJSON(JSONObject jsonValues) {
        if (jsonValues == null) {
            jsonValues = new JSONObject();
        }
        try {
            jsonValues.accumulate(Preferences.prefIdentification, Preferences.getInstance().getPrefIdentification());
            jsonValues.accumulate(Preferences.prefPin, Preferences.getInstance().getPrefPin());
            jsonValues.accumulate(Preferences.prefDebugEnabled, Preferences.getInstance().getPrefDebugEnabled());
            jsonValues.accumulate(Preferences.prefKioskEnabled, Preferences.getInstance().getPrefKioskEnabled());
            jsonValues.accumulate(Preferences.prefMonitorWiFi, Preferences.getInstance().getprefMonitorWiFi());
            jsonValues.accumulate(Preferences.prefMonitorBluetooth, Preferences.getInstance().getprefMonitorBluetooth());
            jsonValues.accumulate(Preferences.prefMonitorData, Preferences.getInstance().getprefMonitorData());
            jsonValues.accumulate(Preferences.prefMonitorAirplane, Preferences.getInstance().getprefMonitorAirplane());
            jsonValues.accumulate(Preferences.prefBackground, Preferences.getInstance().getPrefBackground());
            jsonValues.accumulate(Preferences.prefApps, Preferences.getInstance().getPrefApps());
            jsonValues.accumulate(Preferences.prefLinks, Preferences.getInstance().getPrefLinks());
            return jsonValues;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }



    /**
     * Trap JSON format barcodes, import them and set preferences according to given JSON
     * @param jsonString    String containing JSON in barcode
     * @return              Boolean indicating if JSON was processed or not
     */
    public boolean onBarcodeCaptureResult(String jsonString) {
        boolean result = false;
        try {
            if (Preferences.getInstance().importPreferencesFromString(jsonString)) {
                Globals.getInstance().ShowToastNow("Configuratie geimporteerd.", Toast.LENGTH_LONG);
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
