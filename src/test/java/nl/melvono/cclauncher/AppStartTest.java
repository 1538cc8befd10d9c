/*
 * Tests what the app does as its process starts: a first run stores default preferences and says
 * so in one toast, the start broadcast starts PersistService only when it isn't already running,
 * and on API 26 the start request goes through startForegroundService.
 */
package nl.melvono.cclauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.melvono.cclauncher.receivers.PersistBroadcastReceiver;
import nl.melvono.cclauncher.services.PersistService;

public class AppStartTest extends AppTestBase {

    @Test
    public void firstStartStoresDefaultsVersionAndPackage() {
        // Exactly one toast on a fresh start: the defaults notice.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Default configuration has been used.", ShadowToast.getTextOfLatestToast());
        Preferences prefs = Preferences.getInstance();
        assertEquals("0612345678", prefs.getPrefIdentification());
        assertTrue(prefs.getPrefKioskEnabled());
        assertEquals("0", prefs.getprefMonitorWiFi());
        assertEquals("1.2.1.0033", prefs.getprefAppVersion());
        assertEquals("nl.melvono.cclauncher", prefs.getprefPackageName());
    }

    @Test
    public void startBroadcastStartsPersistServiceOnlyWhenNotRunning() {
        // The broadcast is handled on the main looper, which must be idled before the service
        // start shows.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(PersistService.class.getName(), started.getComponent().getClassName());

        // Makes ActivityManager report PersistService as running, which isPersistServiceRunning
        // must detect.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), PersistService.class);
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(running));
        assertTrue(app().isPersistServiceRunning());

        // Running onCreate again, as on a restart, must then start no service.
        app().onCreate();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app()).getNextStartedService());
    }

    /** From API 26 on, a background app may start a service only as a foreground service. */
    @Test
    public void startRequestOnApi26StartsForegroundService() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O);
        List<Intent> foreground = new ArrayList<>();
        // Plain startService throws here as it would for a background app, so the test fails
        // unless the receiver uses startForegroundService.
        Context background = new ContextWrapper(app()) {
            public ComponentName startService(Intent service) { throw new IllegalStateException("app is in background"); }
            public ComponentName startForegroundService(Intent service) { foreground.add(service); return null; }
        };
        new PersistBroadcastReceiver().onReceive(background, new Intent(Constants.INTENT_ACTION_START_PERSISTSERVICE_REQUEST));
        assertEquals(PersistService.class.getName(), foreground.get(0).getComponent().getClassName());
    }
}
