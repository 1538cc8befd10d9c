/*
 * Tests the About dialog opened from the home-screen logo and the PIN screen behind it: the texts
 * shown, the five-tap logo gesture that leads to the settings, directly with no PIN stored and
 * through PinActivity once one is, and the PIN check itself.
 */
package nl.melvono.cclauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nl.melvono.cclauncher.activity.MainActivity;
import nl.melvono.cclauncher.activity.PinActivity;
import nl.melvono.cclauncher.activity.PrefsActivity;

public class AboutDialogTest extends AppTestBase {

    private Dialog openAbout() {
        MainActivity home = startHome().get();
        home.findViewById(R.id.imgAbout).performClick();
        // Drops the record of activities started while the home screen opened, so later checks see
        // only what the dialog starts.
        shadowOf(home).clearNextStartedActivities();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps the logo five times; returns what the fifth tap started. */
    private Intent tapLogoFiveTimes(Dialog about) {
        for (int i = 0; i < 4; i++)
            about.findViewById(R.id.logo).performClick();
        assertTrue(about.isShowing());
        // Nothing may start on the first four taps, so exactly five are needed, not fewer.
        assertNull(shadowOf(app()).peekNextStartedActivity());
        about.findViewById(R.id.logo).performClick();
        assertFalse(about.isShowing());
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void showsLegalInfoAndVersion() {
        Dialog about = openAbout();
        // Only the start of each longer text is compared.
        assertTrue(text(about, R.id.legal_text).startsWith("CC Launcher shows only the apps and links"));
        assertTrue(text(about, R.id.info_text).startsWith("CC Launcher\nKiosk home screen"));
        assertEquals("Version: v1.2.1.0033", text(about, R.id.version_text));
    }

    @Test
    public void fifthLogoTapOpensSettingsWithoutPin() {
        assertEquals(PrefsActivity.class.getName(), tapLogoFiveTimes(openAbout()).getComponent().getClassName());
    }

    @Test
    public void fifthLogoTapOpensPinScreenWhenPinIsSet() {
        // Storing a PIN is what moves the fifth tap's target to PinActivity.
        Preferences.getInstance().setPreferenceString(Preferences.prefPin, "1234");
        assertEquals(PinActivity.class.getName(), tapLogoFiveTimes(openAbout()).getComponent().getClassName());
    }

    @Test
    public void onlyTheStoredPinOpensSettings() {
        Preferences.getInstance().setPreferenceString(Preferences.prefPin, "1234");
        PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        EditText input = pin.findViewById(R.id.pin_input);
        // An empty entry and a wrong one must each start nothing, show the toast and keep the
        // screen open.
        for (String wrong : new String[] { "", "4321" }) {
            input.setText(wrong);
            pin.findViewById(R.id.pin_ok).performClick();
            assertNull(shadowOf(pin).getNextStartedActivity());
            assertEquals("Wrong PIN!", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(pin.isFinishing());

        // Only the stored PIN then opens the settings and finishes the PIN screen.
        input.setText("1234");
        pin.findViewById(R.id.pin_ok).performClick();
        assertEquals(PrefsActivity.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pin.isFinishing());
    }
}
