/*
 * Feeds a list of AppDetails into a grid, one cell per app showing its icon and label. Cells are
 * recycled: a ViewHolder kept in each view's tag caches the two child views, and every getView
 * call rebinds them to the app at that position. Item ids are simply positions.
 */
package nl.melvono.cclauncher.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import nl.melvono.cclauncher.R;
import nl.melvono.cclauncher.model.AppDetails;

public class AppGridAdapter extends BaseAdapter {

	private List<AppDetails> mApps;
	private Activity activity;
	
	public AppGridAdapter(Activity activity, List<AppDetails> mApps) {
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

	/**
	 * Inflates and caches views only when no recycled view is passed in; both branches then rebind
	 * the icon and label, so a reused cell never keeps an old app's data.
	 */
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder;
		if (view == null) {

			LayoutInflater vi = activity.getLayoutInflater();

			holder = new ViewHolder();
			view = vi.inflate(R.layout.gridview_row, null);

			holder.imgIcon = view.findViewById(R.id.imgLogo);
			holder.txtLabel = view.findViewById(R.id.grid_label);

			view.setTag(holder);

		} else {

			holder = (ViewHolder) view.getTag();

		}


		holder.imgIcon.setImageDrawable(mApps.get(position).getIcon());
		holder.txtLabel.setText(mApps.get(position).getLabel());

		return view;
	}

    public static class ViewHolder {
    	public ImageView imgIcon;
    	public TextView txtLabel;
    }
}
