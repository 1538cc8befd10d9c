/*
 * Tests the home screen: which entries the grid shows and in what order, what a tap starts, the
 * background image, the About dialog and a scan imported through it, the permission request, and
 * the kiosk status-bar handling with and without the overlay permission. Kiosk mode is on by
 * default, so tests that don't switch it off also run the kiosk path.
 */
package nl.melvono.cclauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.GridView;

import com.google.zxing.integration.android.IntentIntegrator;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import nl.melvono.cclauncher.AboutDialog;
import nl.melvono.cclauncher.AppTestBase;
import nl.melvono.cclauncher.Constants;
import nl.melvono.cclauncher.Globals;
import nl.melvono.cclauncher.Preferences;
import nl.melvono.cclauncher.R;
import nl.melvono.cclauncher.customViewGroup;
import nl.melvono.cclauncher.model.AppDetails;

public class MainActivityTest extends AppTestBase {

    /** Ticks Zeta, Alpha and Phone (not Mid), and adds the ticked links Web and Other. */
    private static void tickAppsAndLink() {
        installApp("z.zeta", "Zeta");
        installApp("a.alpha", "Alpha");
        installApp("m.mid", "Mid");
        Globals globals = Globals.getInstance();
        globals.initAppList();
        // Any other entry in the list, such as Phone, is ticked as well.
        for (AppDetails app : globals.getAppList())
            app.setChecked(!app.getName().equals("m.mid") && !app.getName().equals(app().getPackageName()));
        // Saved to preferences because the home screen reloads its lists from stored state on
        // resume; unsaved ticks would be lost.
        globals.saveSelectedAppsToPref();
        globals.initLinkList();
        globals.addLink("Web", "http://example.com", "").setChecked(true);
        globals.addLink("Other", "http://other.example.com", "").setChecked(true);
        globals.saveLinksToPref();
    }

    private static Intent tap(MainActivity home, int position) {
        GridView grid = home.findViewById(R.id.gridApps);
        // performItemClick calls the grid's listener with this position as a tap would;
        // MainActivity ignores the view argument.
        grid.performItemClick(null, position, position);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void gridShowsTickedAppsThenLinksInLabelOrder() {
        tickAppsAndLink();
        // Ticked apps sorted by label, then ticked links sorted by label; the unticked Mid is
        // absent.
        assertEquals(Arrays.asList("Alpha", "Phone", "Zeta", "Other", "Web"), gridLabels(startHome().get()));
    }

    @Test
    public void tapStartsTheItem() {
        tickAppsAndLink();
        MainActivity home = startHome().get();

        // Positions follow the order in the grid test: 0 is Alpha, 1 Phone, 4 Web.
        Intent app = tap(home, 0);
        assertEquals("a.alpha", app.getComponent().getPackageName());
        assertEquals("a.alpha.Main", app.getComponent().getClassName());
        assertEquals(Intent.ACTION_DIAL, tap(home, 1).getAction());
        Intent link = tap(home, 4);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://example.com", link.getDataString());
    }

    @Test
    public void tapOnLinkThatNothingHandlesToasts() {
        tickAppsAndLink();
        MainActivity home = startHome().get();
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so
        // startItem's catch shows the toast.
        shadowOf(app()).checkActivities(true);

        tap(home, 4);
        assertEquals("Cannot start Web!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backgroundIsTheStoredImageOrPlain() throws Exception {
        File image = imageFile("background.png");
        Preferences.getInstance().setPrefBackground(image.getPath());
        Drawable shown = startHome().get().findViewById(R.id.gridApps).getBackground();
        // The copied icon is 48 px wide, so this width shows the stored file was decoded.
        assertEquals(48, ((BitmapDrawable) shown).getBitmap().getWidth());

        Preferences.getInstance().setPrefBackground("");
        // An empty path must leave no background at all.
        assertNull(startHome().get().findViewById(R.id.gridApps).getBackground());
    }

    @Test
    public void logoOpensAboutDialog() {
        startHome().get().findViewById(R.id.imgAbout).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void scanFromAboutDialogImportsSettingsIntoGrid() throws Exception {
        // The controller is kept to step the lifecycle: pause and stop before the result, restart
        // and resume after, as when the scanner comes to the front and returns.
        ActivityController<MainActivity> controller = startHome();
        MainActivity home = controller.get();
        home.findViewById(R.id.imgAbout).performClick();
        // The camera button closes the dialog and starts the scan for result from the home
        // activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());

        // Builds the text a scan would carry: the link list as JSON through Globals plus a new
        // identification.
        AppDetails link = new AppDetails();
        link.setLabel("Scanned");
        link.setName("http://scanned.example.com");
        link.setAppType(Globals.AppType.LINK);
        link.setChecked(true);
        String settings = new JSONObject()
                .put(Preferences.prefLinks, Globals.getInstance().getListAsJson(new ArrayList<>(Collections.singletonList(link))))
                .put(Preferences.prefIdentification, "0687654321").toString();
        controller.pause().stop();
        // SCAN_RESULT is the extra IntentIntegrator reads the scanned contents from.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", settings));
        // The resume after the result rebuilds the grid, which must now show the imported link
        // alone.
        controller.restart().resume();

        assertEquals("0687654321", Preferences.getInstance().getPrefIdentification());
        assertEquals(Collections.singletonList("Scanned"), gridLabels(home));
    }

    @Test
    public void asksForStorageAndCameraPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(startHome().get()).getLastRequestedPermission();
        assertEquals(Constants.REQUEST_CODE_ASK_PERMISSIONS, request.requestCode);
        // containsAll allows further permissions in the request, such as write storage.
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)));
    }

    private static void grantPermissions() {
        // With all three granted onCreate requests no permissions, so only the overlay handling is
        // under test.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void kioskWithOverlayAllowedCoversStatusBarAndCollapsesIt() {
        grantPermissions();
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> controller = startHome();
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        // With the overlay allowed, onCreate adds a customViewGroup to the window manager and
        // opens no overlay settings.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().stream().anyMatch(v -> v instanceof customViewGroup));
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());

        // The collapse runs 1 ms after focus is lost, then every 50 ms until the home screen pauses.
        controller.get().onWindowFocusChanged(false);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // getNextScheduledTaskTime is an uptime, so the expected value is the current clock plus
        // 50 ms.
        looper.idleFor(Duration.ofMillis(1));
        assertEquals(Duration.ofMillis(SystemClock.uptimeMillis() + 50), looper.getNextScheduledTaskTime());
        controller.pause();
        looper.idleFor(Duration.ofMillis(50));
        // Duration.ZERO means the main looper has no task left, so the step that ran after pause
        // queued nothing more.
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    }

    @Test
    public void kioskWithoutCollapseMethodStopsTrying() {
        MainActivity home = startHome().get();
        // Before API 17 the method is named collapse, which this platform lacks.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        // SDK_INT is changed only after startHome, so only this focus loss runs as API 16.
        home.onWindowFocusChanged(false);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofMillis(1));
        // After the failed first attempt nothing is rescheduled.
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    }

    @Test
    public void kioskWithoutOverlayAsksForIt() {
        grantPermissions();
        // Without setCanDrawOverlays(true) the overlay isn't allowed, so onCreate opens the
        // overlay settings for result.
        ShadowActivity.IntentForResult asked = shadowOf(startHome().get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals(Constants.REQUEST_CODE_ASK_OVERLAY, asked.requestCode);
    }

    @Test
    public void kioskOffLeavesStatusBarAlone() {
        // Switched off before start so onCreate adds no cover.
        Preferences.getInstance().setPreferenceBoolean(Preferences.prefKioskEnabled, false);
        grantPermissions();
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity home = startHome().get();
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().stream().noneMatch(v -> v instanceof customViewGroup));
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        // With kiosk off a focus loss must schedule no collapse.
        home.onWindowFocusChanged(false);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
