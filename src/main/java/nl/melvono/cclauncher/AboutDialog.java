/*
 * Builds the About dialog: it fills the legal, info and version texts, and wires two image taps.
 * The legal and info texts come from raw resources, and the version comes from the package
 * manager. Five taps on the logo close the dialog and open preferences, behind the PIN screen when
 * a PIN is set. A tap on the camera image closes the dialog and starts a barcode scan from the
 * main activity. The static context is set by the constructor, so a dialog must have been
 * constructed before the static reader is used.
 */
package nl.melvono.cclauncher;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import nl.melvono.cclauncher.activity.PinActivity;
import nl.melvono.cclauncher.activity.PrefsActivity;

public class AboutDialog extends Dialog 
{
    /**
     * Static and shared by every instance, each constructor overwrites it; readRawTextFile reads
     * resources through it, so it must be set before that call.
     */
    private static Context mContext = null;
    /**
     * Counts logo taps; it is reset when the dialog is created and after every fifth tap.
     */
    private Integer clickcount = 0;
    /**
     * Shown as is when the package lookup fails.
     */
    private String version = "0.0.0.0000";

	public AboutDialog(Context mContext)
	{
		super(mContext);
		
		AboutDialog.mContext = mContext;
	}

	/**
	 * Joins the resource's lines with no separator, so line breaks are lost, e.g. "a\nb" becomes
	 * "ab"; returns null on a read error, and the reader is closed in either case.
	 */
	public static String readRawTextFile(int identifier) 
	{
		InputStream mInputStream = mContext.getResources().openRawResource(identifier);
		InputStreamReader mInputStreamReader = new InputStreamReader(mInputStream);
		BufferedReader mBufferedReader = new BufferedReader(mInputStreamReader);
		StringBuilder text = new StringBuilder();
		   
		try 
		{
		   	String line;
		   	while ((line = mBufferedReader.readLine()) != null) 
		   	{
		   		text.append(line);
		   	}
		} 
		catch (IOException e) 
		{
			return null;
		}
		finally
		{
			try { mBufferedReader.close(); } catch (IOException e) { }
		}
		
		return text.toString();
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        clickcount = 0;
        
		setContentView(R.layout.dialog_about);

		((TextView) findViewById(R.id.legal_text)).setText(readRawTextFile(R.raw.legal));
	    ((TextView) findViewById(R.id.info_text)).setText(Html.fromHtml(readRawTextFile(R.raw.info)));
		
		try 
		{
			version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
		}
    	((TextView) findViewById(R.id.version_text)).setText("Version: v" + version);

		((ImageView) findViewById(R.id.logo)).setOnClickListener(new View.OnClickListener() 
    	{
    		@Override
    		public void onClick(View v) 
    		{
    			clickcount++;
    			// Taps one to four only count; the fifth one (count 5 > 4) resets the counter and
    			// acts.
    			if(clickcount > 4)
    			{
        			clickcount = 0;
       			 	dismiss();
    				
    				// With an empty PIN the preferences open directly; otherwise the PIN screen is
    				// shown first.
    				if(Preferences.getInstance().getPrefPin().isEmpty())
    				{
    					Intent serviceIntent = new Intent(getContext(), PrefsActivity.class);
    					getContext().startActivity(serviceIntent);
    				}
    				else
    				{
    					Intent serviceIntent = new Intent(getContext(), PinActivity.class);
    					getContext().startActivity(serviceIntent);
    				}
    			}
	    			
    		}
		});

	    ((ImageView) findViewById(R.id.camera)).setOnClickListener(new View.OnClickListener() 
    	{
    		@Override
    		public void onClick(View v) 
    		{
    			dismiss();

    			try
    			{
    			    // Open scanning activity
					IntentIntegrator integrator = new IntentIntegrator(Application.getInstance().main_activity);
				    integrator.setOrientationLocked(false);
				    integrator.initiateScan();
    			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    			}
    		}
		});
    }
}
