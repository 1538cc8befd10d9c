/*
 * Robolectric tests for PersistService. They cover its foreground notification and two lock
 * fields, held from start until a stop broadcast through PersistBroadcastReceiver, and the timer
 * ticks of a service created again. They also cover the adapter checks driven by the four monitor
 * preferences: tick counting is driven by hand on a service that was never created, and the check
 * methods are called directly to see which adapters get switched and which only raise a toast.
 */
package nl.melvono.cclauncher.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import nl.melvono.cclauncher.AppTestBase;
import nl.melvono.cclauncher.Constants;
import nl.melvono.cclauncher.Preferences;
import nl.melvono.cclauncher.activity.MainActivity;
import nl.melvono.cclauncher.receivers.PersistBroadcastReceiver;

public class PersistServiceTest extends AppTestBase {

    /**
     * Stores the four monitor modes as strings in the order WiFi, Bluetooth, mobile data,
     * airplane.
     */
    private static void monitor(String wifi, String bluetooth, String data, String airplane) {
        Preferences p = Preferences.getInstance();
        p.setPreferenceString(Preferences.prefMonitorWiFi, wifi);
        p.setPreferenceString(Preferences.prefMonitorBluetooth, bluetooth);
        p.setPreferenceString(Preferences.prefMonitorData, data);
        p.setPreferenceString(Preferences.prefMonitorAirplane, airplane);
    }

    /**
     * Sets the WiFi and Bluetooth states and writes the airplane flag as 1 or 0; mobile data is
     * not set here.
     */
    private static void adapters(boolean wifi, boolean bluetooth, boolean airplane) {
        ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(wifi);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth);
        Settings.Global.putInt(app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, airplane ? 1 : 0);
    }

    /** A service that is not created runs no timer of its own, so the test counts the ticks. */
    private static PersistService checker() {
        startHome();
        return Robolectric.buildService(PersistService.class).get();
    }

    @Test
    public void runsInForegroundHoldingLocksUntilStopped() throws InterruptedException {
        // Creates the service and delivers one start command (flags 0, start id 1), which puts it
        // in the foreground.
        ServiceController<PersistService> controller = Robolectric.buildService(PersistService.class).create().startCommand(0, 1);
        PersistService service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("CC Launcher", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("running", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(service.pmwl.isHeld());
        assertTrue(service.wmwl.isHeld());

        // The stop request is sent straight to the receiver class; idling the looper delivers it,
        // and the receiver's stop shows up as the next stopped service.
        app().sendBroadcast(new Intent(Constants.INTENT_ACTION_STOP_PERSISTSERVICE_REQUEST)
                .setClass(app(), PersistBroadcastReceiver.class));
        ShadowLooper.idleMainLooper();
        assertEquals(PersistService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // Destroying the service releases both locks held since the start.
        controller.destroy();
        assertFalse(service.pmwl.isHeld());
        assertFalse(service.wmwl.isHeld());

        // A service created again in the same process ticks on: its timer fires at once, then every second.
        controller = Robolectric.buildService(PersistService.class).create();
        // Waits in real time, polling the private counter every 50 ms for at most 5 seconds until
        // it reaches 2, so a timeout still ends in the assert below.
        long deadline = System.currentTimeMillis() + 5000;
        while ((int) ReflectionHelpers.getField(controller.get(), "iSystemChkCnt") < 2 && System.currentTimeMillis() < deadline)
            Thread.sleep(50);
        assertTrue((int) ReflectionHelpers.getField(controller.get(), "iSystemChkCnt") >= 2);
        controller.destroy();
    }

    @Test
    public void everyTenthTickBringsAdaptersOnOrWarns() {
        PersistService service = checker();
        monitor("1", "1", "2", "1");
        adapters(false, false, true);
        // Nine ticks do nothing: Bluetooth stays off and no airplane warning appears, so the
        // checks wait for the tenth tick.
        for (int i = 0; i < 9; i++)
            service.ProcessSystemCheck();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(ShadowToast.showedToast("Airplane mode is ON! Please turn off."));

        // On the tenth tick Bluetooth in mode 1 is switched on, while WiFi, data and airplane mode
        // only raise warnings.
        service.ProcessSystemCheck();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(ShadowToast.showedToast("Turning Bluetooth adapter ON!"));
        assertTrue(ShadowToast.showedToast("WiFi adapter is OFF! Please turn on."));
        assertTrue(ShadowToast.showedToast("Mobile Data adapter is OFF! Please turn on."));
        assertTrue(ShadowToast.showedToast("Airplane mode is ON! Please turn off."));
    }

    @Test
    public void modeTwoSwitchesOffOrWarnsAndModeZeroChecksNothing() {
        PersistService service = checker();
        monitor("2", "2", "0", "2");
        adapters(true, true, false);
        // Called directly, the checks skip tick counting. In mode 2, WiFi on gives a warning,
        // Bluetooth is switched off, airplane off gives a warning, and data in mode 0 returns 0.
        assertEquals(2, service.checkWifiAdapter());
        assertEquals(2, service.checkBluetoothAdapter());
        assertEquals(0, service.checkDataAdapter());
        assertEquals(2, service.checkAirplaneMode());
        assertTrue(ShadowToast.showedToast("WiFi adapter is ON! Please turn off."));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(ShadowToast.showedToast("Airplane mode is OFF! Please turn on."));

        monitor("0", "0", "0", "0");
        adapters(false, true, true);
        // In mode 0 no toast is added and Bluetooth is left on, so nothing is checked.
        int toasts = ShadowToast.shownToastCount();
        service.checkWifiAdapter();
        service.checkBluetoothAdapter();
        service.checkAirplaneMode();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }
}
