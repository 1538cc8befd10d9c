/*
 * Shows the selected apps and links in a grid and starts the one tapped. onCreate registers this
 * activity with Application, asks for the listed permissions if any is missing, and in kiosk mode
 * either covers the status bar with a thin overlay or opens the system screen for the
 * draw-over-apps permission. Every resume rebuilds the grid and its background from stored state.
 * Pause, resume and focus changes go to the BlockStatusBar singleton, which collapses the status
 * bar when focus is lost in kiosk mode.
 */
package nl.melvono.cclauncher.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

import nl.melvono.cclauncher.AboutDialog;
import nl.melvono.cclauncher.Application;
import nl.melvono.cclauncher.Constants;
import nl.melvono.cclauncher.Globals;
import nl.melvono.cclauncher.Preferences;
import nl.melvono.cclauncher.R;
import nl.melvono.cclauncher.adapters.AppGridAdapter;
import nl.melvono.cclauncher.customViewGroup;
import nl.melvono.cclauncher.helpers.BlockStatusBar;
import nl.melvono.cclauncher.model.AppDetails;

/**
 * The home screen. It shows the ticked apps and links, its small logo opens the About dialog (the
 * way to the settings), and scans started from that dialog return here.
 */
public class MainActivity extends Activity {

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    private GridView mGrid;
    /**
     * The list behind the current adapter; a tap's position indexes it, so it must be the very
     * list the adapter was built from.
     */
    private ArrayList<AppDetails> mApps;
    /**
     * Null until addStatusBarOverlay runs; onDestroy removes it only when set.
     */
    private customViewGroup mOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Application.getInstance().main_activity = this;

        mGrid = findViewById(R.id.gridApps);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid is first filled in onResume, so no item can be tapped before mApps is
                // set.
                startItem(mApps.get(position));
            }
        });

        findViewById(R.id.imgAbout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AboutDialog(MainActivity.this).show();
            }
        });

        // Stops at the first missing permission and asks for the whole array in one request; if
        // all are granted nothing is asked. Example: storage granted but camera not still gives
        // one request for all three.
        for (String permission : PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, Constants.REQUEST_CODE_ASK_PERMISSIONS);
                break;
            }
        }

        // Kiosk mode covers the status bar; the overlay needs the permission to draw over other apps.
        if (Preferences.getInstance().getPrefKioskEnabled()) {
            // With the permission already held the cover is added at once; otherwise the overlay
            // settings for this package open, and onActivityResult adds the cover only if the
            // permission was granted there.
            if (Settings.canDrawOverlays(this))
                addStatusBarOverlay();
            else
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())), Constants.REQUEST_CODE_ASK_OVERLAY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so selections changed in settings or imported by a scan show on
        // return.
        BlockStatusBar.getInstance().setPaused(false);
        createGridView();
    }

    @Override
    protected void onPause() {
        // Marking BlockStatusBar paused lets its repeated collapsing end while another screen is
        // in front.
        BlockStatusBar.getInstance().setPaused(true);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mOverlay != null)
            ((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE)).removeView(mOverlay);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        BlockStatusBar.getInstance().setFocus(hasFocus);
        // In kiosk mode a lost focus may be the status bar being pulled down: collapse it.
        if (!hasFocus && Preferences.getInstance().getPrefKioskEnabled()) {
            // collapseNow needs a context, so this activity is handed over each time focus is
            // lost.
            BlockStatusBar.getInstance().setContext(this);
            BlockStatusBar.getInstance().collapseNow();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The grant is read from canDrawOverlays, not from resultCode; if it was left off, no
        // cover is added and the question comes back only on the next onCreate.
        if (requestCode == Constants.REQUEST_CODE_ASK_OVERLAY && Settings.canDrawOverlays(this))
            addStatusBarOverlay();
        // A scan started from the About dialog arrives here; the onResume that follows shows the
        // imported selection.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // result is null for request codes other than the scanner's, so the overlay reply is
        // skipped here; a cancelled scan has null contents and imports nothing.
        if (result != null && result.getContents() != null)
            Preferences.getInstance().onBarcodeCaptureResult(result.getContents());
    }

    private void createGridView() {
        // The app list, the stored selection and the link list are reloaded before the selected
        // list is read, so the grid matches stored state; the tests expect ticked apps first, then
        // ticked links, each sorted by label.
        Globals.getInstance().initAppList();
        Globals.getInstance().loadSelectedAppsFromPref();
        Globals.getInstance().initLinkList();
        mApps = Globals.getInstance().getSelectedAppAndLinkList();
        mGrid.setAdapter(new AppGridAdapter(this, mApps));

        // No background set, or one that can't be read, leaves the plain background.
        String path = Preferences.getInstance().getPrefBackground();
        // setBackground(null) also clears an image shown on an earlier resume; the stored path
        // must not be null, or isEmpty throws.
        Bitmap background = path.isEmpty() ? null : BitmapFactory.decodeFile(path);
        mGrid.setBackground(background == null ? null : new BitmapDrawable(getResources(), background));
    }

    /**
     * Chooses the intent by entry type: APP opens the launcher activity named by package and class
     * (a.alpha and a.alpha.Main in the tests), INTENT uses path as the action, and every other
     * type views name as a URI. NEW_TASK starts the item in its own task.
     */
    private void startItem(AppDetails item) {
        Intent intent;
        if (item.getAppType() == Globals.AppType.APP) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClassName(item.getName(), item.getActivity());
        } else if (item.getAppType() == Globals.AppType.INTENT) {
            intent = new Intent(item.getPath());
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getName()));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Any failure to start, such as a link no app handles, becomes a long toast naming the
        // label instead of ending the home screen.
        try {
            startActivity(intent);
        } catch (Exception e) {
            Globals.getInstance().ShowToastNow("Cannot start " + item.getLabel() + "!", Toast.LENGTH_LONG);
        }
    }

    private void addStatusBarOverlay() {
        // A full-width transparent strip at the top, 25 dp tall: 25 times density cut to an int,
        // e.g. 65 px at density 2.625. From API 26 overlays must use TYPE_APPLICATION_OVERLAY,
        // older versions get TYPE_SYSTEM_ERROR. NOT_FOCUSABLE and NOT_TOUCH_MODAL let keys and
        // touches outside the strip reach what lies below, and LAYOUT_IN_SCREEN puts it at the
        // screen's true top.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                (int) (25 * getResources().getDisplayMetrics().density),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSPARENT);
        params.gravity = Gravity.TOP;
        mOverlay = new customViewGroup(this);
        ((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE)).addView(mOverlay, params);
    }
}
