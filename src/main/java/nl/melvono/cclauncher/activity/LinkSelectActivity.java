/*
 * Lists the links held by Globals with the same layout and adapter used for app selection, lets
 * the user add a link through a dialog, and saves the list to preferences on pause. A newly added
 * link is marked checked, so it is selected at once; the list and adapter are rebuilt on every
 * resume.
 */
package nl.melvono.cclauncher.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import nl.melvono.cclauncher.Globals;
import nl.melvono.cclauncher.R;
import nl.melvono.cclauncher.adapters.AppListAdapter;
import nl.melvono.cclauncher.model.AppDetails;

public class LinkSelectActivity extends Activity {

    private ListView     mList;
    private ArrayList<AppDetails> mLinks;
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
     * Saving before super.onPause keeps added or toggled links whenever the screen leaves the
     * foreground.
     */
    @Override
    protected void onPause() {
        // Save changes to linklist while pausing (if any)
        Globals.getInstance().saveLinksToPref();

        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater m = getMenuInflater();
        m.inflate(R.menu.menu_links, menu);
        return true;
    }

    /**
     * show() returns without waiting for input, so this refresh runs before anything is saved; the
     * Save button refreshes the list again after the link is added.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.miLinkAdd) {
            showAddLinkDialog();
            updateListView();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The two text fields are read only when Save is pressed, and their text is passed on exactly
     * as entered, empty strings included.
     */
    public void showAddLinkDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater li = getLayoutInflater();
        View v = li.inflate(R.layout.dialog_linkedit, null, false);
        dialog.setView(v);

        // Setup variables for dialog fields
        final EditText linklabel = v.findViewById(R.id.link_label);
        final EditText linkname = v.findViewById(R.id.link_name);

        // Setup dialog
        dialog.setTitle("Nieuwe Link");

        // Setup button for saving of the dialog
        dialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Add new link and mark it as selected (true)
                AppDetails newLink = Globals.getInstance().addLink(linklabel.getText().toString(),
                                                                   linkname.getText().toString(),
                                                                   "");
                newLink.setChecked(true);

                // Update listview
                updateListView();
            }
        });

        // Setup button for closing dialog
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            // Left empty because the dialog closes by itself when either button is pressed.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing, as the dialog automatically gets closed when one of the on screen buttons is clicked.
            }
        });

        // Show the dialog
        dialog.create().show();
    }

    /**
     * Reuses the listApps view from the shared app-selection layout.
     */
    private void createListView() {
        Log.d("[LinkSelectActivity]", "createListView");
        mLinks = Globals.getInstance().getLinkList();
        mAdapter = new AppListAdapter(this, mLinks);

        mList = findViewById(R.id.listApps);
        mList.setAdapter(mAdapter);
    }

    /**
     * The fetch from Globals is queued before the redraw, so the adapter is notified only after
     * the list has been loaded again.
     */
    private void updateListView() {
        runOnUiThread(new Runnable(){
            public void run() {
                mLinks = Globals.getInstance().getLinkList();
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
