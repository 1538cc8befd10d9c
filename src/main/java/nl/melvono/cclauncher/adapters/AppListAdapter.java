/*
 * Shows a list of AppDetails as rows with icon, label, name, path, activity and a checkbox, with
 * path and activity visible only when debug is enabled in Preferences. Rows are recycled through a
 * ViewHolder kept in each view's tag, and each bind stores the row's AppDetails on its checkbox. A
 * checkbox click writes the checked state straight into that AppDetails; unchecking a LINK item
 * also asks for confirmation and, on yes, removes the link through Globals and refreshes the list.
 */
package nl.melvono.cclauncher.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import nl.melvono.cclauncher.Globals;
import nl.melvono.cclauncher.Preferences;
import nl.melvono.cclauncher.R;
import nl.melvono.cclauncher.model.AppDetails;

public class AppListAdapter extends BaseAdapter {

    /**
     * Shared by the listeners of every row: each click overwrites it, and the dialog's yes button
     * reads it later to know which link to remove.
     */
    private AppDetails item;

    private List<AppDetails> mApps;
    private Activity activity;

    public AppListAdapter(Activity activity, List<AppDetails> mApps) {
        this.mApps = mApps;
        this.activity = activity;
    }

    public int getCount() {
        return mApps.size();
    }

    public Object getItem(int position) {
        return mApps.get(position);
    }
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;
        if (view == null) {
            LayoutInflater vi = activity.getLayoutInflater();
            holder = new ViewHolder();
            view = vi.inflate(R.layout.appsview_row, null);

            holder.appIcon = view.findViewById(R.id.item_app_icon);
            holder.appLabel = view.findViewById(R.id.item_app_label);
            holder.appName = view.findViewById(R.id.item_app_name);
            holder.appPath = view.findViewById(R.id.item_app_path);
            holder.appActivity = view.findViewById(R.id.item_app_activity);
            holder.appCheckbox = view.findViewById(R.id.item_app_checkbox);

            view.setTag(holder);

            // Attached once per inflated view; it finds its item through the checkbox tag, which
            // getView refreshes on every bind, so it follows the row through recycling.
            holder.appCheckbox.setOnClickListener( new CheckBox.OnClickListener() {  
                 public void onClick(View v) {
                     CheckBox cb = (CheckBox) v;
                     item = (AppDetails) cb.getTag();
                     // The model is updated before the dialog appears, so answering no leaves the
                     // item unchecked while the link itself stays.
                     item.setChecked(cb.isChecked());
                     if(item.getAppType() == Globals.AppType.LINK) {
                         if(!cb.isChecked()) {
                             AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                             builder.setMessage("Remove link?")
                                     .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int id) {
                                             Globals.getInstance().removeLink(item.getLabel(), item.getName());
                                             // Asks the list to rebind its rows after the removal.
                                             notifyDataSetChanged();
                                         }
                                     }).setNegativeButton("Nee", new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int id) {
                                         }
                             });
                             try {
                                 builder.create().show();
                             } catch (Exception e) {
                                 e.printStackTrace();
                             }
                         }
                     }
                 }
            });
        } else {
            holder = (ViewHolder) view.getTag();
        }


        AppDetails appItem = mApps.get(position);
        holder.appIcon.setImageDrawable(appItem.getIcon());
        holder.appLabel.setText(appItem.getLabel());
        holder.appName.setText(appItem.getName());
        holder.appPath.setText(appItem.getPath());
        holder.appActivity.setText(appItem.getActivity());
        // Read on every bind, so a change to the debug setting shows the next time rows are
        // rebound.
        if(Preferences.getInstance().getPrefDebugEnabled()) {
            holder.appPath.setVisibility(View.VISIBLE);
            holder.appActivity.setVisibility(View.VISIBLE);
        }else {
            holder.appPath.setVisibility(View.GONE);
            holder.appActivity.setVisibility(View.GONE);
        }
        // setChecked does not fire the click listener, so binding never writes back into the
        // model.
        holder.appCheckbox.setChecked(appItem.isChecked());
        // Must be reset on every bind; without it a recycled checkbox would update the app
        // previously shown in that view.
        holder.appCheckbox.setTag(appItem);

        return view;
    }

    public static class ViewHolder {
        public ImageView appIcon;
        public TextView appLabel, appName, appPath, appActivity;
        public CheckBox appCheckbox;
    }
}
