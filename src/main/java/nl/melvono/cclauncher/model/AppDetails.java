/*
 * Mutable holder for one grid entry, an installed app or a link; which string fields matter
 * depends on the type, as MainActivity.startItem reads them.
 */
package nl.melvono.cclauncher.model;

import android.graphics.drawable.Drawable;

import nl.melvono.cclauncher.Globals;

/**
 * One app, intent or link entry. Globals stores entries as JSON through Gson, so the icon is
 * transient and a stored entry comes back without it.
 */
public class AppDetails {

    private String label;
    /**
     * Package name for APP entries; the URI text for entries that are neither APP nor INTENT.
     */
    private String name;
    private String activity;
    /**
     * Read as the intent action for INTENT entries.
     */
    private String path;
    private Globals.AppType appType;
    /**
     * Callers must allow for a null icon on entries loaded from storage.
     */
    private transient Drawable icon;
    /**
     * The tests tick entries with this to put them on the home screen.
     */
    private boolean checked;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Globals.AppType getAppType() {
        return appType;
    }

    public void setAppType(Globals.AppType appType) {
        this.appType = appType;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
