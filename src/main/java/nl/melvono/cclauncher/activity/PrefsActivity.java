/*
 * Shows the launcher's settings screen from R.xml.prefs and attaches click handlers that import or
 * export the configuration through the Preferences singleton, start a barcode scan, open system
 * settings or a file manager, open the app and link selection screens, or pick a background image.
 * Picked images and scan results come back through onActivityResult. A confirmed import, or a scan
 * that Preferences accepts, finishes this activity and relaunches its own intent so the screen
 * reloads with the new values. Summaries are filled for every leaf on create and refreshed per
 * changed key while the listener is registered between onResume and onPause.
 */
package nl.melvono.cclauncher.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import nl.melvono.cclauncher.Application;
import nl.melvono.cclauncher.Globals;
import nl.melvono.cclauncher.Preferences;
import nl.melvono.cclauncher.R;

public class PrefsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Request code for the gallery pick, so onActivityResult can tell that result apart from the
     * barcode scanner's.
     */
    private static final int SELECT_IMAGE = 100;

    @Override @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findPreference lookups; each lookup is null-checked, so a key absent
        // from the XML just leaves that item without a handler.
        addPreferencesFromResource(R.xml.prefs);

        Preference prefImportConfig = getPreferenceManager().findPreference("prefImportConfig");
        if (prefImportConfig != null)
            prefImportConfig.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PrefsActivity.this);
                    // The name is only shown in the dialog text, built as the package name plus
                    // ".export.json", e.g. "a.b" gives "a.b.export.json"; the import call itself
                    // takes no argument.
                    String editfile = Preferences.getInstance().getprefPackageName() + ".export.json";
                    builder.setMessage("Configuratie importeren uit downloads map: " + editfile + "?")
                            .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Preferences.getInstance().importPreferencesFromFile();
                                    // Finishing and then restarting the same intent rebuilds the
                                    // screen, so the preferences show the imported values instead
                                    // of the stale ones.
                                    PrefsActivity.this.finish();
                                    PrefsActivity.this.startActivity(PrefsActivity.this.getIntent());
                                }
                            }).setNegativeButton("Nee", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    try {
                        // A failure to show the dialog is only printed; the click is still
                        // reported as handled.
                        builder.create().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }
            });

        Preference prefScanConfig = getPreferenceManager().findPreference("prefScanConfig");
        if (prefScanConfig != null)
            prefScanConfig.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {

                    try {
                        // The scan runs as a separate activity whose result arrives in
                        // onActivityResult, where IntentIntegrator.parseActivityResult picks it
                        // out.
                        IntentIntegrator integrator = new IntentIntegrator(PrefsActivity.this);
                        integrator.setOrientationLocked(false);
                        integrator.initiateScan();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }
            });

        Preference prefExportConfig = getPreferenceManager().findPreference("prefExportConfig");
        if (prefExportConfig != null)
            prefExportConfig.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Export runs at once, with no confirmation dialog, unlike import.
                    Preferences.getInstance().exportPreferencesToFile();
                    return true;
                }
            });

        Preference prefAndroidSettings = getPreferenceManager().findPreference("prefAndroidSettings");
        if (prefAndroidSettings != null)
            prefAndroidSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {

                    try {
                        // Any exception from the lookup or launch is swallowed, so if no settings
                        // launcher is found the click silently does nothing.
                        Context ctxt = Application.getInstance().getApplicationContext();
                        Intent intent = ctxt.getPackageManager().getLaunchIntentForPackage("com.android.settings");
                        ctxt.startActivity(intent);
                    } catch (Exception e) {
                    }

                    return true;
                }
            });

        Preference prefAndroidFileManager = getPreferenceManager().findPreference("prefAndroidFileManager");
        if (prefAndroidFileManager != null)
            prefAndroidFileManager.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {

                    try {
                        Context ctxt = Application.getInstance().getApplicationContext();
                        // Known file manager packages are tried in a fixed order and the first one
                        // with a launch intent is used.
                        Intent iFileMan = ctxt.getPackageManager().getLaunchIntentForPackage("com.sec.android.app.myfiles");
                        if(iFileMan == null) iFileMan = ctxt.getPackageManager().getLaunchIntentForPackage("com.asus.filemanager");
                        if(iFileMan == null) iFileMan = ctxt.getPackageManager().getLaunchIntentForPackage("com.alphainventor.filemanager");
                        if(iFileMan == null) iFileMan = ctxt.getPackageManager().getLaunchIntentForPackage("org.openintents.filemanager");
                        if(iFileMan == null) iFileMan = ctxt.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.nbu.files");
                        // When none is installed, a chooser is shown for a get-content intent
                        // accepting any type, started from this activity rather than the
                        // application context.
                        if(iFileMan == null) {
                            iFileMan = new Intent(Intent.ACTION_GET_CONTENT);
                            Uri selectedUri = Uri.parse("/");
                            iFileMan.setDataAndType(selectedUri,"*/*");
                            startActivity(Intent.createChooser(iFileMan, "Open folder"));
                        }
                        else if(iFileMan != null)
                            ctxt.startActivity(iFileMan);
                        else
                            Globals.getInstance().ShowToastNow("Geen file manager gevonden!", Toast.LENGTH_LONG);
                    } catch (Exception e) {
                    }

                    return true;
                }
            });

        Preference prefAppSelect = getPreferenceManager().findPreference("prefAppSelect");
        if (prefAppSelect != null)
            prefAppSelect.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Opens AppSelectActivity on top of this screen; nothing comes back from it
                    // here.
                    Intent intent = new Intent(PrefsActivity.this, AppSelectActivity.class);
                    PrefsActivity.this.startActivity(intent);
                    return true;
                }
            });

        Preference prefLinkSelect = getPreferenceManager().findPreference("prefLinkSelect");
        if (prefLinkSelect != null)
            prefLinkSelect.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Opens LinkSelectActivity on top of this screen; nothing comes back from it
                    // here.
                    Intent intent = new Intent(PrefsActivity.this, LinkSelectActivity.class);
                    PrefsActivity.this.startActivity(intent);
                    return true;
                }
            });

        Preference prefBackground = getPreferenceManager().findPreference("prefBackground");
        if (prefBackground != null)
            prefBackground.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Picks from external images; the chosen URI returns to onActivityResult under
                    // SELECT_IMAGE.
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    photoPickerIntent.setType("image/*");
                    startActivityForResult(photoPickerIntent, SELECT_IMAGE);
                    return true;
                }
            });

        // apply the default values from the XML resource
        PreferenceManager.setDefaultValues(this, R.xml.prefs, false);
        // Runs after the XML defaults are applied, which with false are written only on the first
        // call, so summaries show stored or default values rather than blanks.
        initSummary(getPreferenceScreen());
    }
    
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or one without data leaves the background unchanged.
        if (requestCode == SELECT_IMAGE && resultCode == RESULT_OK && null != data) {
            Uri uri = data.getData();
            // The MediaStore DATA column is queried to turn the content URI into a file path,
            // which is what gets stored as the background.
            String[] filePath = { MediaStore.Images.Media.DATA };
            // Without a cursor, a row or that column, the background stays as it was.
            Cursor cursor = getContentResolver().query(uri, filePath, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(filePath[0]);
                if (cursor.moveToFirst() && columnIndex >= 0) {
                    String pathString = cursor.getString(columnIndex);
                    Preferences.getInstance().setPrefBackground(pathString);
                }
                // Closed whether or not a row was read.
                cursor.close();
            }
        }
        // Runs for every result; parseActivityResult returns null when the request code is not the
        // scanner's, so the image pick falls to the else branch.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                // The screen is only rebuilt when Preferences reports that the scanned contents
                // were applied.
                if(Preferences.getInstance().onBarcodeCaptureResult(result.getContents()))
                {
                    finish();
                    startActivity(getIntent());
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

	@Override 
	protected void onResume() {
		// The change listener is only active while the screen is visible; onPause removes it
		// again.
		super.onResume();
		// detect changes on preferences
	    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override 
	protected void onPause() {
		super.onPause();
        // Unregistering here stops change callbacks from reaching this activity after it leaves
        // the foreground.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling finishes this screen, MainActivity is started with
        // clear-top, so an existing instance comes forward and activities above it are cleared.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

	@Override 
	public void onSharedPreferenceChanged(SharedPreferences shared, String key) {
		// set the summary on preferences change
		Preference pref = findPreference(key);
		// findPreference gives null for keys not on this screen; null fails every instanceof check
		// in updatePrefSummary, so nothing happens.
		updatePrefSummary(pref);
	}
	
	/**
	 * Walks the tree depth-first: groups only recurse into their children, and only leaves get a
	 * summary.
	 */
	private void initSummary(Preference p){
	    if (p instanceof PreferenceGroup) {
	      PreferenceGroup pGrp = (PreferenceGroup) p;
	      final int preferenceCount = pGrp.getPreferenceCount();
	      for (int i = 0; i < preferenceCount; i++) {
	        initSummary(pGrp.getPreference(i));
	      }
	    } else {
	      updatePrefSummary(p); 
	    }
	}
	
	/**
	 * Only list, edit-text and multi-select preferences get a summary; other types keep the
	 * summary from the XML.
	 */
	private void updatePrefSummary(Preference p) {
	    if (p instanceof ListPreference) {
	      ListPreference listPref = (ListPreference) p; 
	      // Shows the human-readable entry for the stored value, not the raw value.
	      p.setSummary(listPref.getEntry()); 
	    }
	    if (p instanceof EditTextPreference) {
	      EditTextPreference editTextPref = (EditTextPreference) p;

	      // A title of "password", in any letter case, hides the typed text behind a fixed mask.
	      if (p.getTitle().toString().equalsIgnoreCase("password"))
	      {
	    	  p.setSummary("******");
	      }else{
	    	  p.setSummary(editTextPref.getText());
	      }
	    }
	    if (p instanceof MultiSelectListPreference) {
	      MultiSelectListPreference multiPref = (MultiSelectListPreference) p;
	      // Shown as the set's toString, e.g. "[a, b]", in the set's own order.
	      p.setSummary(multiPref.getValues().toString());
	    }
	}


}
