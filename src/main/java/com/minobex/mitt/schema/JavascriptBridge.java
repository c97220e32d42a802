package com.minobex.mitt.schema;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

/**
 * This class is used as a class to collect information from a javascript function which returns it's 
 * device pixel ratio, and saves the screen size scaled by that ratio.
 */
public class JavascriptBridge{
    
	final SchemaMainActivity activity;
	
    /** Instantiate the interface and set the context. */
    JavascriptBridge(SchemaMainActivity mainActivity, Context c)
    {
    	this.activity = mainActivity;
        mContext = c;
    }
    
    /** Save the device pixel ratio. */
    @JavascriptInterface
    public void setIds(String dprs){

    	// getWidth and getHeight return the default display's size in raw pixels.
    	WindowManager wm = activity.getWindowManager();
		Display d = wm.getDefaultDisplay();
		int ws = d.getWidth();
		int hs = d.getHeight();
    	
    	// Get the devices pixel density.
		Double dpr = Double.valueOf(dprs);
		// The ratio is rounded to the nearest whole number, so 2.625 becomes 3 and 1.5 becomes 2.
		int dp = (int) Math.round(dpr);
		
		// Save the devices width and height to SharedPreferences divided by it's pixel density.
		activity.settingsPrefs.edit().putInt("customHeight", (int) Math.round((hs/dp)*0.8)).commit();
		activity.settingsPrefs.edit().putInt("customWidth", Math.round(ws/dp)).commit();
    	
    }

    /** Save the context given to the Javascript-function. */
    Context mContext;
}
