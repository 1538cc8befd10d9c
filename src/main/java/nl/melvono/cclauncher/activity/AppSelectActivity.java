/*
 * Shows the installed-app list held by Globals in a ListView so the user can tick which apps to
 * keep, with menu shortcuts that set the checked state of the whole list. The list and its adapter
 * are rebuilt in onResume, and selections are written back to preferences in onPause.
 */
package nl.melvono.cclauncher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.ArrayList;

import nl.melvono.cclauncher.Globals;
import nl.melvono.cclauncher.R;
import nl.melvono.cclauncher.adapters.AppListAdapter;
import nl.melvono.cclauncher.model.AppDetails;

public class AppSelectActivity extends Activity {

    private ListView     mList;
    private ArrayList<AppDetails> mApps;
    private AppListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appselect);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        createListView();
    }

    /**
     * Saving before super.onPause stores checkbox changes each time the screen leaves the
     * foreground, so no separate save step is needed when leaving.
     */
    @Override
    protected void onPause() {
        // Save changes to applist while pausing (if any)
        Globals.getInstance().saveSelectedAppsToPref();

        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater m = getMenuInflater();
        m.inflate(R.menu.menu_apps, menu);
        return true;
    }

    /**
     * Each menu item sets one checked state for the whole list in Globals, then redraws; unhandled
     * items fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.miAppsAll:
                Globals.getInstance().setAppListCheckedState(Globals.AppListChecked.ALL);
                updateListView();
                return true;

            case R.id.miAppsNone:
                Globals.getInstance().setAppListCheckedState(Globals.AppListChecked.NONE);
                updateListView();
                return true;

            case R.id.miAppsAvics:
                Globals.getInstance().setAppListCheckedState(Globals.AppListChecked.AVICS);
                updateListView();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on every resume, so a fresh adapter is built over the current Globals list each time
     * the activity returns.
     */
    private void createListView() {
        Log.d("[AppSelectActivity]", "createListView");
        mApps = Globals.getInstance().getAppList();
        mAdapter = new AppListAdapter(this, mApps);

        mList = findViewById(R.id.listApps);
        mList.setAdapter(mAdapter);
    }

    /**
     * Both steps go through runOnUiThread in this order, so the list is fetched again from Globals
     * before the adapter is told to redraw.
     */
    private void updateListView() {
        runOnUiThread(new Runnable(){
            public void run() {
                mApps = Globals.getInstance().getAppList();
            }
        });
        notifyListView();
    }

    private void notifyListView() {
        runOnUiThread(new Runnable(){
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

}
