package nl.melvono.cclauncher;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.melvono.cclauncher.model.AppDetails;

/** The start: the launcher activity that the manifest names, started as Android would. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, intent).setup().get();

        ListAdapter grid = ((GridView) home.findViewById(R.id.gridApps)).getAdapter();
        System.out.println("Home screen of " + app.getPackageName() + ", " + grid.getCount() + " item(s):");
        for (int i = 0; i < grid.getCount(); i++)
            System.out.println("  " + ((AppDetails) grid.getItem(i)).getLabel());
    }
}
