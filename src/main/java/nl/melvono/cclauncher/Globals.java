/*
 * Process-wide singleton holding two lists of AppDetails. The app list holds one entry per
 * launcher activity plus a fixed Phone entry; the link list holds user links. A checked flag on
 * each entry marks it as selected. initAppList must run before any app-list method and
 * initLinkList before any link method, because both lists start null. Checked apps and all links
 * are saved to Preferences as JSON: each item is serialized, and the resulting strings are
 * serialized again as an array. Loading reverses this, matching apps by package name.
 */
package nl.melvono.cclauncher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.melvono.cclauncher.model.AppDetails;

public class Globals 
{
        
    //Singleton
    private static Globals instance;
    //GLOBALS
	private boolean blnAppRunning;
	private boolean blnMainRunning;

 	/**
 	 * Null until initAppList runs; every getSelected method iterates it.
 	 */
 	private ArrayList<AppDetails> mAppList;
    /**
     * Null until initLinkList runs.
     */
    private ArrayList<AppDetails> mLinkList;
    private PackageManager pmManager ;

    private String strBat;

    /**
     * APP marks launcher activities, INTENT marks the fixed Phone entry, and LINK marks entries
     * made by addLink.
     */
    public enum AppType 
    {
    	APP, 
    	INTENT,
    	LINK
    }

    /**
     * Selects which entries setAppListCheckedState checks: none, only the package names in
     * Constants.PREF_DEFAULTAPPS, or all of them.
     */
    public enum AppListChecked
    {
    	NONE,
    	AVICS,
    	ALL
    }

    /**
     * Synchronized so concurrent first calls create one instance; only creation is guarded, not
     * the fields.
     */
    public static synchronized Globals getInstance()
    {
        if(Globals.instance == null)
        	Globals.instance = new Globals();

        return Globals.instance;
    }
 
    public boolean getAppRunning()
    {
        return this.blnAppRunning;
    }

    public void setAppRunning(boolean Running)
    {
        this.blnAppRunning = Running;
    }


    public boolean getMainRunning()
    {
        return this.blnMainRunning;
    }

    public void setMainRunning(boolean Running)
    {
        this.blnMainRunning = Running;
    }


    public String getBat()
    {
        return this.strBat;
    }

    public void setBat(String bat)
    {
        this.strBat = bat;
    }

    public void ShowToast(CharSequence text, int duration) 
    {
		Context context = Application.getInstance().getApplicationContext();
 		// Debug-only toast; ShowToastNow shows regardless of the preference.
 		if(Preferences.getInstance().getPrefDebugEnabled())
			Toast.makeText(context, text, duration).show();
    }

    public void ShowToastNow(CharSequence text, int duration) 
    {
		Context context = Application.getInstance().getApplicationContext();
		Toast.makeText(context, text, duration).show();
    }

    public void initAppList()
    {
    	Log.d("[Globals]", "initAppList");

		Context context = Application.getInstance().getApplicationContext();

        // A fresh list drops all checked flags, so call loadSelectedAppsFromPref afterwards to
        // restore the saved selection.
        mAppList = new ArrayList<AppDetails>();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN,null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        pmManager = context.getPackageManager();
        List<ResolveInfo> mainAppsList = pmManager.queryIntentActivities(mainIntent, 0);
 
        // One entry per launcher activity, so a package with two launcher activities appears twice
        // under the same package name.
        for (ResolveInfo ri : mainAppsList )
        {    	
        	ApplicationInfo ai = ri.activityInfo.applicationInfo;
            AppDetails app = new AppDetails();
            app.setLabel(ai.loadLabel(pmManager).toString());
            app.setName(ri.activityInfo.packageName);
            app.setActivity(ri.activityInfo.name);
            app.setPath(ri.activityInfo.applicationInfo.publicSourceDir);
            app.setAppType(AppType.APP);
            app.setIcon(ri.activityInfo.loadIcon(pmManager));
            app.setChecked(false);
            mAppList.add(app);
        }
        
        // Add the phone dialer entry
        AppDetails app = new AppDetails();
        app.setLabel("Phone");
        app.setName("com.avics.myphone");
        app.setPath("android.intent.action.DIAL");
        app.setActivity("com.avics.myphone.MainActivity");
        app.setAppType(AppType.INTENT);
        app.setIcon(context.getResources().getDrawable(R.drawable.ic_phone));
        app.setChecked(false);
        mAppList.add(app);

        Collections.sort(mAppList, new Comparator<AppDetails>()
        {
            public int compare(AppDetails o1, AppDetails o2)
            {
            	// Ignoring case, "camera" sorts before "Phone", which sorts before "settings".
            	return o1.getLabel().compareToIgnoreCase(o2.getLabel());
            }
        });
    }

    public ArrayList<AppDetails> getSelectedAppList()
    {
        ArrayList<AppDetails> selectedAppList = new ArrayList<AppDetails>();
        
        for(AppDetails item : mAppList)
        {
            if(item.isChecked())
            	selectedAppList.add(item);
        }

        return selectedAppList;
    }

    public ArrayList<AppDetails> getSelectedLinkList()
    {
        ArrayList<AppDetails> selectedLinkList = new ArrayList<AppDetails>();
        
        for(AppDetails item : mLinkList)
        {
            if(item.isChecked())
            	selectedLinkList.add(item);
        }

        return selectedLinkList;
    }

    /**
     * Checked apps come first and then checked links, each in its list's current order.
     */
    public ArrayList<AppDetails> getSelectedAppAndLinkList()
    {
        ArrayList<AppDetails> selectedAppAndLinkList = new ArrayList<AppDetails>();

        for(AppDetails item : mAppList)
        {
            if(item.isChecked())
            	selectedAppAndLinkList.add(item);
        }

        for(AppDetails item : mLinkList)
        {
            if(item.isChecked())
            	selectedAppAndLinkList.add(item);
        }

        return selectedAppAndLinkList;
    }

    public ArrayList<AppDetails> getAppList()
    {
        return mAppList;
    }

    public void setAppListCheckedState(AppListChecked state)
    {
    	// Each entry is first cleared, then checked if its name equals any default package
    	// ignoring case; "NL.MELVONO.CCNFC" would match.
    	if(state == AppListChecked.AVICS)
    	{
            for(AppDetails item : mAppList)
            {
            	String name = item.getName();
            	item.setChecked(false);
                for (String saveditem : Constants.PREF_DEFAULTAPPS)
                {
                	if(name.equalsIgnoreCase(saveditem))
                		item.setChecked(true);
                }
            }
     	}
    	else if(state == AppListChecked.ALL)
    	{
            for(AppDetails item : mAppList)
            	item.setChecked(true);
    	}
    	else
    	{
            for(AppDetails item : mAppList)
            	item.setChecked(false);
    	}
    }

    public void saveSelectedAppsToPref()
    {
		// Only checked apps are saved; loading later matches them by package name alone.
		String jsonApps = getListAsJson(getSelectedAppList());
	    Preferences.getInstance().setPrefApps(jsonApps);
		
		Log.d("[Globals]", "saveSelectedAppList: " + jsonApps);
   }

    public void loadSelectedAppsFromPref()
    {
		String jsonApps = Preferences.getInstance().getPrefApps();
		ArrayList<String> list = deserializeList(jsonApps);
		
		// A null parse result, from bad or missing JSON, leaves the current checked flags
		// untouched.
		if(list != null)
		{
	        for (AppDetails item : mAppList)
	        {
	        	item.setChecked(false);
	        	
	            for (String jsonItem : list)
	            {
	            	AppDetails itemDetail = deserializeItem(jsonItem);
	            	// Every entry sharing the saved package name is checked, including duplicates
	            	// from packages with several launcher activities.
	            	if(item.getName().equalsIgnoreCase(itemDetail.getName()))
	            		item.setChecked(true);
	            }
	        }
	
			Log.d("[Globals]", "loadSelectedAppList: " + jsonApps);
		}
    }

    public void initLinkList()
    {
    	Log.d("[Globals]", "initLinkList");

        // Cleared before loading, so calling this twice does not duplicate links.
        mLinkList = new ArrayList<AppDetails>();
        
        loadLinksFromPref();
    }

    public ArrayList<AppDetails> getLinkList()
    {
        return mLinkList;
    }

    /**
     * Appends an unchecked link with the link icon and an empty activity, and returns it so the
     * caller can set its flag. It does not re-sort or save, and it returns null if building the
     * entry throws.
     */
    public AppDetails addLink(String caption, String name, String path)
    {
    	Log.d("[Globals]", "addLinkToList");

		Context context = Application.getInstance().getApplicationContext();
 		
        try 
        {
            AppDetails app = new AppDetails();
		    app.setLabel(caption);
	        app.setName(name);
	        app.setPath(path);
	        app.setActivity("");
	        app.setAppType(AppType.LINK);
	        app.setIcon(context.getResources().getDrawable(R.drawable.ic_link));
	        app.setChecked(false);
			mLinkList.add(app);
			return app;
		} 
        catch (Exception e) 
		{
		}
 
		return null;
    }

    public boolean removeLink(String caption, String name)
    {
    	for (AppDetails item : mLinkList)
    	{
    		// Both label and name must match exactly, with case; only the first match is removed,
    		// and the method returns right after so iteration stops.
    		if(item.getLabel().equals(caption) & item.getName().equals(name))
    		{
    			mLinkList.remove(item);
    			return true;
    		}
    	}
    	return false;
    }

    public void loadLinksFromPref()
    {
		String jsonLinks = Preferences.getInstance().getPrefLinks();
		ArrayList<String> list = deserializeList(jsonLinks);
		
		if(list != null)
		{
	        for (String jsonItem : list)
	        {
	        	AppDetails itemDetail = deserializeItem(jsonItem);
	        	// Appends to the current list and restores the saved checked flag; initLinkList
	        	// clears the list first.
	        	addLink(itemDetail.getLabel(), itemDetail.getName(), itemDetail.getPath()).setChecked(itemDetail.isChecked());
	        }
			Log.d("[Globals]", "loadSelectedLinksFromPref: " + jsonLinks);
		}
		
        // Sorting runs even when nothing was loaded, keeping entries from addLink in label order.
        Collections.sort(mLinkList, new Comparator<AppDetails>()
        {
            public int compare(AppDetails o1, AppDetails o2)
            {
            	return o1.getLabel().compareToIgnoreCase(o2.getLabel());
            }
        });

    }

    public void saveLinksToPref()
    {
		// Unlike apps, every link is saved, checked or not, because the checked flag is part of
		// each item's JSON.
		String jsonLinks = getListAsJson(getLinkList());
	    Preferences.getInstance().setPrefLinks(jsonLinks);
		
		Log.d("[Globals]", "saveSelectedLinksToPref: " + jsonLinks);
   }

    /**
     * Two-level encoding: each item becomes a JSON object string, and the strings become a JSON
     * array of strings, so objects arrive as escaped text inside it. An empty list gives "[]"; any
     * exception gives null.
     */
    public String getListAsJson(ArrayList<AppDetails> list)
    {
	   	try
    	{
		    ArrayList<String> jsonItems = new ArrayList<String>();  
	        for(AppDetails item : list)
	    		jsonItems.add(serializeItem(item));

	        return serializeList(jsonItems);
    	}
	   	catch (Exception e) 
	    {
	  		e.printStackTrace();
	    }
	   	
	   	return null;
    }

    private String serializeList(ArrayList<String> applist)
    {
    	try
    	{
    		//Use GSON to serialize Array List to JSON
    		Gson gson = new Gson();
		    return gson.toJson(applist);
    	}
    	catch (Exception e) 
	    {
	  		e.printStackTrace();
	    }
    	
    	return null;
    }

    private ArrayList<String> deserializeList(String json)
    {
    	try
    	{
    		//Use GSON to deserialize JSON to Array List
    		Gson gson = new Gson();
		    // The stored array holds only strings, so the raw ArrayList yields String elements;
		    // Gson gives null for null or empty input, which callers treat as nothing saved.
		    return gson.fromJson(json, ArrayList.class);
    	}
    	catch (Exception e) 
	    {
	  		e.printStackTrace();
	    }
    	
    	return null;
    }

    private String serializeItem(AppDetails app)
    {
    	try
    	{
    		//Use GSON to serialize the item to JSON
    		Gson gson = new Gson();
    		return gson.toJson(app, AppDetails.class);
    	}
    	catch (Exception e) 
	    {
	  		e.printStackTrace();
	    }
    	
    	return null;
    }

    private AppDetails deserializeItem(String json)
    {
    	try
    	{
    		//Use GSON to deserialize JSON to item
    		Gson gson = new Gson();
    		return gson.fromJson(json, AppDetails.class);
    	}
    	catch (Exception e) 
	    {
	  		e.printStackTrace();
	    }
    	
    	return null;
    }

	/**
	 * Read data from InputStream and return the String representation
	 */

	public String convertStreamToString(InputStream is) 
	{
	    try 
	    {
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        while ((line = reader.readLine()) != null) 
	        {
	            // Every line is re-terminated with "\n", so "a\r\nb" becomes "a\nb\n"; the result
	            // always ends with a newline unless the stream is empty.
	            sb.append(line).append("\n");
	        }
	        reader.close();
	        
	        // Convert the StringBuilder to a String
	        return sb.toString();
	    } 
	    catch (Exception e) 
	    {
	        // showing the error
	        Log.e("Exception", "File write failed: " + e.toString());
	        e.printStackTrace();
	    }
	    
	    return null;
	}

	/**
	 * Read data from File and return String representation 
	 */

	public String readStringFromFile(String fileName) 
	{
	    try 
	    {
	        // fileName is a full path; a missing or unreadable file gives null.
	        File file = new File(fileName);	    
	        FileInputStream fis = new FileInputStream(file);
	        String fileContents = this.convertStreamToString(fis);
	        fis.close();
	        
	        return fileContents;
	    } 
	    catch (Exception e) 
	    {
	    	e.printStackTrace();
	    }

	    return null;
	}
	
	/**
	 * Write data to File specified by filename
	 */

	public void writeStringToFile(String fileName, String data) 
	{
	    try 
	    {
	        File file = new File(fileName);	    
	    	// Opening the stream truncates an existing file; the data is written in the platform
	    	// default charset, and errors are only logged.
	    	FileOutputStream fout = new FileOutputStream(file);

	        try 
	        {
	            OutputStreamWriter osw = new OutputStreamWriter(fout);
	            osw.write(data);
	            osw.close();
	        } 
	        catch (IOException e) 
	        {
	            // showing the error
	            Log.e("Exception", "File write failed: " + e.toString());
	            fout.close();
	        }
		} 
		catch (Exception e) 
		{
			// showing the error
		    Log.e("Exception", "File write failed: " + e.toString());
		    e.printStackTrace();
		}
	}

   
}
