/*
 * Starts the app the way a launcher would: the package manager's launch intent names the activity
 * class, which is loaded, run through setup and made to print its grid labels. Nothing is
 * asserted; it fails if the intent or class can't be found or the activity can't start.
 */
package nl.melvono.cclauncher;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** The start: the launcher activity that the manifest names, started as Android would. */
public class Launch extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        List<String> labels = gridLabels(Robolectric.buildActivity(launcher, intent).setup().get());

        System.out.println("Home screen of " + app().getPackageName() + ", " + labels.size() + " item(s):");
        for (String label : labels)
            System.out.println("  " + label);
    }
}
