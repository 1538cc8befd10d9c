package nl.melvono.cclauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import nl.melvono.cclauncher.services.PersistService;

public class AppStartTest extends AppTestBase {

    @Test
    public void firstStartStoresDefaultsVersionAndPackage() {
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
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(PersistService.class.getName(), started.getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), PersistService.class);
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(running));
        assertTrue(app().isPersistServiceRunning());

        app().onCreate();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
