/*
 * Shared base for the Robolectric tests: each runs under the real Application class, and after
 * each the Preferences, Globals and BlockStatusBar singletons are dropped so the next begins like
 * a new process. Helpers install fake launcher apps in the shadow package manager, copy a small
 * PNG into the files folder, bring the home screen through its whole start-up, and read the grid's
 * labels in order.
 */
package nl.melvono.cclauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import nl.melvono.cclauncher.activity.MainActivity;
import nl.melvono.cclauncher.helpers.BlockStatusBar;
import nl.melvono.cclauncher.model.AppDetails;

/** Runs each test as a fresh start of the app, with the real Application. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Robolectric keeps static fields from test to test; a new process has none of these. */
    @After
    public void forgetSingletons() {
        // The private static instance fields are cleared by reflection, so the next getInstance
        // builds a new object; a renamed field makes these calls throw.
        ReflectionHelpers.setStaticField(Preferences.class, "instance", null);
        ReflectionHelpers.setStaticField(Globals.class, "instance", null);
        ReflectionHelpers.setStaticField(BlockStatusBar.class, "instance", null);
        // A public static field, cleared directly so a handler from one test doesn't carry into
        // the next.
        BlockStatusBar.collapseNotificationHandler = null;
    }

    /** The app starts again in a new process, with what it stored. */
    protected void restartApp() {
        // Stored preferences survive, since only the in-memory singletons are dropped before
        // onCreate runs again.
        forgetSingletons();
        app().onCreate();
    }

    protected static Application app() {
        return (Application) RuntimeEnvironment.getApplication();
    }

    /** Installs an app with one launcher activity, PACKAGE.Main. */
    protected static void installApp(String packageName, String label) {
        // Three steps make the launcher query find it: the package, its activity, and a
        // MAIN/LAUNCHER filter on that activity. Example: installApp("a.alpha", "Alpha") gives
        // component a.alpha/a.alpha.Main labelled Alpha.
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".Main";
        activity.applicationInfo = info.applicationInfo;
        pm.addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(new ComponentName(packageName, activity.name), filter);
    }

    /** A readable 48 x 48 PNG in the app's files folder. */
    protected static File imageFile(String name) throws IOException {
        // Copies the launcher icon resource, which the tests read back as 48 px wide; Files.copy
        // throws if the file already exists, so each name serves once per test.
        File image = new File(app().getFilesDir(), name);
        try (InputStream png = app().getResources().openRawResource(R.drawable.ic_launcher)) {
            Files.copy(png, image.toPath());
        }
        return image;
    }

    protected static ActivityController<MainActivity> startHome() {
        // setup runs create, start, postCreate, resume and visible, so onResume has already filled
        // the grid.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    protected static List<String> gridLabels(Activity home) {
        // Labels in grid position order; an empty grid gives an empty list.
        ListAdapter adapter = ((GridView) home.findViewById(R.id.gridApps)).getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            labels.add(((AppDetails) adapter.getItem(i)).getLabel());
        return labels;
    }
}
