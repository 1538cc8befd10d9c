/*
 * Tests the settings screen: edits are stored and summarised, export to a JSON file followed by
 * import brings values back, a scanned settings text is imported, a picked gallery image becomes
 * the home background, entries open their screens and apps, and Back returns home. An import or
 * scan finishes the screen and starts it again with the same intent.
 */
package nl.melvono.cclauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.provider.MediaStore;

import com.google.zxing.integration.android.IntentIntegrator;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.melvono.cclauncher.AppTestBase;
import nl.melvono.cclauncher.Preferences;
import nl.melvono.cclauncher.R;

public class PrefsActivityTest extends AppTestBase {

    /**
     * A field initializer, so each test gets a new settings screen, built after the runner has
     * created the application.
     */
    private PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();

    private void click(String key) {
        // Calls the click listener directly as a tap would; a key without a listener throws here.
        prefs.findPreference(key).getOnPreferenceClickListener().onPreferenceClick(prefs.findPreference(key));
    }

    /** Every activity started since the last call, oldest first. */
    private static List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        // getNextStartedActivity hands back the newest first, so inserting each at index 0 gives
        // oldest-first order; the loop ends when it returns null.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; )
            intents.add(0, i);
        return intents;
    }

    private static void answerJa() {
        // Presses the positive button of the newest alert dialog, then idles the main looper so
        // work posted by that press runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void assertReopened() {
        // A reopen finishes this screen and starts a new one with the very same intent.
        assertTrue(prefs.isFinishing());
        assertEquals(prefs.getIntent(), shadowOf(prefs).getNextStartedActivity());
    }

    @Test
    public void editsAreStoredAndSummarised() {
        ((EditTextPreference) prefs.findPreference(Preferences.prefIdentification)).setText("0611111111");
        ((EditTextPreference) prefs.findPreference(Preferences.prefPin)).setText("2468");
        ((CheckBoxPreference) prefs.findPreference(Preferences.prefDebugEnabled)).setChecked(true);
        ((CheckBoxPreference) prefs.findPreference(Preferences.prefKioskEnabled)).setChecked(false);
        // All four monitor lists get the value 2.
        String[] monitors = { Preferences.prefMonitorWiFi, Preferences.prefMonitorBluetooth,
                Preferences.prefMonitorData, Preferences.prefMonitorAirplane };
        for (String key : monitors)
            ((ListPreference) prefs.findPreference(key)).setValue("2");

        // Values set through the preference objects are read back from Preferences, so these edits
        // reach its store.
        Preferences p = Preferences.getInstance();
        assertEquals("0611111111", p.getPrefIdentification());
        assertEquals("2468", p.getPrefPin());
        assertTrue(p.getPrefDebugEnabled());
        assertFalse(p.getPrefKioskEnabled());
        assertEquals(2, p.getprefMonitorWiFiAsInt());
        assertEquals(2, p.getprefMonitorBluetoothAsInt());
        assertEquals(2, p.getprefMonitorDataAsInt());
        assertEquals(2, p.getprefMonitorAirplaneAsInt());
        assertEquals("0611111111", prefs.findPreference(Preferences.prefIdentification).getSummary());
        // Six stars for the four-digit 2468, so the summary hides the PIN's length as well as its
        // digits.
        assertEquals("******", prefs.findPreference(Preferences.prefPin).getSummary());
        // The same value 2 gives a different summary per list.
        assertEquals("Keep WiFi off", prefs.findPreference(Preferences.prefMonitorWiFi).getSummary());
        assertEquals("Warn when airplane mode is off", prefs.findPreference(Preferences.prefMonitorAirplane).getSummary());

        // A multi-select preference added after the screen was built also gets a summary: its
        // value set as text, "[1]" for the one value 1.
        MultiSelectListPreference multi = new MultiSelectListPreference(prefs);
        multi.setKey("prefMulti");
        prefs.getPreferenceScreen().addPreference(multi);
        multi.setValues(Collections.singleton("1"));
        assertEquals("[1]", multi.getSummary().toString());
    }

    @Test
    public void exportThenImportBringsValuesBack() throws Exception {
        Preferences p = Preferences.getInstance();
        p.setPreferenceString(Preferences.prefMonitorData, "1");
        // The export goes to a fixed file name in the app's external files folder; the JSON holds
        // the default identification, the changed data monitor and the kiosk flag.
        click("prefExportConfig");
        File file = new File(app().getExternalFilesDir(null), "nl.melvono.cclauncher.export.json");
        JSONObject exported = new JSONObject(new String(Files.readAllBytes(file.toPath())));
        assertEquals("0612345678", exported.getString(Preferences.prefIdentification));
        assertEquals("1", exported.getString(Preferences.prefMonitorData));
        assertTrue(exported.getBoolean(Preferences.prefKioskEnabled));

        // Values changed after the export are overwritten once the import is confirmed, and the
        // screen reopens.
        p.setPreferenceString(Preferences.prefIdentification, "0699999999");
        p.setPreferenceString(Preferences.prefMonitorData, "2");
        click("prefImportConfig");
        answerJa();
        assertEquals("0612345678", p.getPrefIdentification());
        assertEquals("1", p.getprefMonitorData());
        assertReopened();
    }

    @Test
    public void importWithoutFileSaysNotFound() {
        // With no export file the confirmed import fails with a toast; only the start of its text
        // is checked.
        click("prefImportConfig");
        answerJa();
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("Importeren configuratie mislukt; bestand niet gevonden"));
    }

    @Test
    public void scanResultImportsAndReopens() throws Exception {
        // The scan is started for result under the scanner's request code; its text, a PIN and the
        // debug flag as JSON, is imported without a confirmation dialog and the screen reopens.
        click("prefScanConfig");
        ShadowActivity.IntentForResult scan = shadowOf(prefs).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        String settings = new JSONObject().put(Preferences.prefPin, "9999").put(Preferences.prefDebugEnabled, true).toString();
        shadowOf(prefs).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", settings));

        assertEquals("9999", Preferences.getInstance().getPrefPin());
        assertTrue(Preferences.getInstance().getPrefDebugEnabled());
        assertReopened();
    }

    /** MediaStore as the picker's answer reaches it: the picked image's file path. */
    public static class Media extends ContentProvider {
        /**
         * Static so the test can set it before the provider is registered.
         */
        static String path;
        public boolean onCreate() { return true; }
        /**
         * Answers any query, whatever the URI or selection, with one row holding path; the
         * projection must have one column, or addRow throws.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] { path });
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickedBackgroundIsStoredAndShownAtHome() throws Exception {
        File image = imageFile("picked.png");
        Media.path = image.getPath();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

        click(Preferences.prefBackground);
        ShadowActivity.IntentForResult pick = shadowOf(prefs).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A picker whose provider answers nothing leaves the background as it was.
        shadowOf(prefs).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos/7")));
        assertEquals("", Preferences.getInstance().getPrefBackground());
        // A media URI reaches the fake provider, whose answer is the image's path, and that path
        // is stored.
        shadowOf(prefs).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        assertEquals(image.getPath(), Preferences.getInstance().getPrefBackground());
        // A new home screen decodes the stored path; the 48 px width shows it is the picked image.
        BitmapDrawable shown = (BitmapDrawable) startHome().get().findViewById(R.id.gridApps).getBackground();
        assertEquals(48, shown.getBitmap().getWidth());
    }

    @Test
    public void entriesOpenTheirScreensAndApps() {
        // Installing com.android.settings lets the Android-settings entry resolve to that package.
        installApp("com.android.settings", "Settings");
        click("prefAppSelect");
        click("prefLinkSelect");
        click("prefAndroidSettings");
        // Three clicks, checked in order: app selection, link selection, then the settings
        // package.
        List<Intent> intents = started();
        assertEquals(AppSelectActivity.class.getName(), intents.get(0).getComponent().getClassName());
        assertEquals(LinkSelectActivity.class.getName(), intents.get(1).getComponent().getClassName());
        assertEquals("com.android.settings", intents.get(2).getComponent().getPackageName());

        // Without the files package installed below, the file-manager entry falls back to a
        // chooser; once it is installed, it opens that package directly.
        click("prefAndroidFileManager");
        assertEquals(Intent.ACTION_CHOOSER, started().get(0).getAction());
        installApp("com.google.android.apps.nbu.files", "Files");
        click("prefAndroidFileManager");
        assertEquals("com.google.android.apps.nbu.files", started().get(0).getComponent().getPackageName());
    }

    @Test
    public void backReturnsHome() {
        // Back starts the home screen with CLEAR_TOP, so activities above an existing home screen
        // are dropped, and finishes the settings.
        prefs.onBackPressed();
        Intent home = shadowOf(prefs).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(prefs.isFinishing());
    }
}
