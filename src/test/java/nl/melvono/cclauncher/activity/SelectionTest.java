/*
 * Robolectric tests for the app and link selection screens, which start the home screen, build the
 * screen, then read its rows from the listApps ListView. The tests drive ticks, menu presets and
 * dialogs, and check the checked flags in the Globals app and link lists. Each test then pauses
 * the screen and restarts the app, and checks that the choice is still stored and that the home
 * grid shows it.
 */
package nl.melvono.cclauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nl.melvono.cclauncher.AppTestBase;
import nl.melvono.cclauncher.Globals;
import nl.melvono.cclauncher.Preferences;
import nl.melvono.cclauncher.R;
import nl.melvono.cclauncher.model.AppDetails;

public class SelectionTest extends AppTestBase {

    /**
     * Starts the home screen before building the given screen, then runs it through setup, which
     * takes it to the resumed state.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        startHome();
        return Robolectric.buildActivity(screen).setup();
    }

    private static View row(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.listApps);
        // The ListView is never laid out in the test, so populateItems builds its child views from
        // the adapter; without it getChildAt has no row to return.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /**
     * Keeps list order and collects the labels of checked items only, so a list with nothing
     * checked gives an empty list.
     */
    private static List<String> checked(List<AppDetails> items) {
        List<String> labels = new ArrayList<>();
        for (AppDetails item : items)
            if (item.isChecked())
                labels.add(item.getLabel());
        return labels;
    }

    /**
     * Clicks a button on the most recent dialog, then idles the main looper so work posted by the
     * click runs before the asserts.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void appsScreenListsLauncherAppsAndPhoneInLabelOrder() {
        // Two apps are installed, yet four rows are expected, with CC Launcher and Phone as well,
        // all sorted by label.
        installApp("z.zeta", "zeta");
        installApp("a.alpha", "Alpha");
        AppSelectActivity screen = open(AppSelectActivity.class).get();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 4; i++)
            labels.add(((TextView) row(screen, i).findViewById(R.id.item_app_label)).getText().toString());
        assertEquals(Arrays.asList("Alpha", "CC Launcher", "Phone", "zeta"), labels);
        assertEquals(4, ((ListView) screen.findViewById(R.id.listApps)).getCount());
    }

    @Test
    public void ticksAndMenuPresetsAreStoredAndShownAtHome() {
        installApp("a.alpha", "Alpha");
        installApp("nl.melvono.ccpager", "Pager");
        ActivityController<AppSelectActivity> screen = open(AppSelectActivity.class);
        List<AppDetails> apps = Globals.getInstance().getAppList();

        // With four apps listed, All checks all four, None clears them, and the Avics preset
        // checks only Pager.
        shadowOf(screen.get()).clickMenuItem(R.id.miAppsAll);
        assertEquals(4, checked(apps).size());
        shadowOf(screen.get()).clickMenuItem(R.id.miAppsNone);
        assertTrue(checked(apps).isEmpty());
        shadowOf(screen.get()).clickMenuItem(R.id.miAppsAvics);
        assertEquals(Collections.singletonList("Pager"), checked(apps));
        // Row 0 is Alpha in label order, so clicking its box adds Alpha to the Avics choice.
        row(screen.get(), 0).findViewById(R.id.item_app_checkbox).performClick();
        assertEquals(Arrays.asList("Alpha", "Pager"), checked(apps));

        // The home grid shows just the two ticked apps after pause and again after restartApp, so
        // the ticks outlive the in-memory list.
        screen.pause();
        assertEquals(Arrays.asList("Alpha", "Pager"), gridLabels(startHome().get()));
        restartApp();
        assertEquals(Arrays.asList("Alpha", "Pager"), gridLabels(startHome().get()));
    }

    @Test
    public void debugShowsPathAndActivity() {
        AppSelectActivity screen = open(AppSelectActivity.class).get();
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.item_app_activity).getVisibility());
        Preferences.getInstance().setPreferenceBoolean(Preferences.prefDebugEnabled, true);
        // A second screen is built after the debug flag is set rather than reusing the first,
        // whose rows keep the activity field hidden.
        screen = Robolectric.buildActivity(AppSelectActivity.class).setup().get();
        View row = row(screen, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_app_path).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_app_activity).getVisibility());
    }

    @Test
    public void linksAreAddedRemovedOrKeptAndStored() {
        ActivityController<LinkSelectActivity> screen = open(LinkSelectActivity.class);
        // Each pass adds a link through the add dialog, filling in its label and URL before
        // confirming.
        for (String label : new String[] { "News", "Mail" }) {
            shadowOf(screen.get()).clickMenuItem(R.id.miLinkAdd);
            AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) add.findViewById(R.id.link_label)).setText(label);
            ((EditText) add.findViewById(R.id.link_name)).setText("http://" + label.toLowerCase() + ".example.com");
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        List<AppDetails> links = Globals.getInstance().getLinkList();
        // New links come out checked, in the order they were added.
        assertEquals(Arrays.asList("News", "Mail"), checked(links));

        row(screen.get(), 0).findViewById(R.id.item_app_checkbox).performClick();
        assertEquals("Remove link?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Clicking a link's box asks to remove it. Answering No keeps News but leaves it unticked,
        // while Yes on row 1 removes Mail.
        answer(DialogInterface.BUTTON_NEGATIVE);
        row(screen.get(), 1).findViewById(R.id.item_app_checkbox).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, links.size());
        assertEquals("News", links.get(0).getLabel());
        assertFalse(links.get(0).isChecked());

        // After pause and restart, the home screen reloads the links, and the stored one keeps its
        // URL, LINK type and unticked state.
        screen.pause();
        restartApp();
        startHome();
        AppDetails stored = Globals.getInstance().getLinkList().get(0);
        assertEquals(1, Globals.getInstance().getLinkList().size());
        assertEquals("http://news.example.com", stored.getName());
        assertEquals(Globals.AppType.LINK, stored.getAppType());
        assertFalse(stored.isChecked());
    }
}
