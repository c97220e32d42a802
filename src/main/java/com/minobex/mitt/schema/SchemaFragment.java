package com.minobex.mitt.schema;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TableLayout;

import java.io.File;

/**
 * This class is used as the fragment class that contains a WebView set up to show images (png-files).
 */
@SuppressLint("ValidFragment")
public class SchemaFragment extends Fragment{

	Context context;					// The current application context.	
	SharedPreferences prefs;			// The current SharedPreferences.
	int viewState;						// The current view mode.
	int currentWeek;					// The current week.
	boolean showPersonal;				// Whether or not to show personal schema.
	String klassName;					// The current class name
	String personnr;					// The current personal id.
	String activeName;					// The current name to show, either personal id or class name.
	String schoolId;					// The current school id.
	int screenHeight;					// The current screen height.
	int screenWidth;					// The current screen width.
	
	/**
	 * Creates a new object of the class.
	 * @param c the current application context.
	 */
	public SchemaFragment(Context c){
		// Only this constructor sets prefs. onCreateView needs context to build the WebView, and
		// takes the activity when this constructor did not run.
		this.context = c;
		// Every construction overwrites "Synchroinzed_Weeks" with the default list. The key
		// spelling must match wherever it is read.
		this.prefs = context.getSharedPreferences("SharedPrefsFile", Context.MODE_PRIVATE);
		
		// Set the default synchronized values.
		prefs.edit().putString("Synchroinzed_Weeks","HT,VT,39,40,41,").commit();
	}
	
	/**
	 * This constructor leaves context, prefs and all values at their defaults.
	 */
	public SchemaFragment() {
		// Empty.
	}
	
	/**
	 * Tells the SchemaFragment if it should show personal schema or class schema.
	 * @param b if it should show personal schema or not.
	 */
	public void setShowPersonal(boolean b){
		// Call this after loadArguments. Before that, personnr and klassName are still null.
		this.showPersonal = b;
		
		// Set the current name to show.
		if(showPersonal){
			
			activeName = personnr;
			
		}else{
			
			activeName = klassName;
			
		}
		
	}
	
	/**
	 * Loads the values needed from the fragment arguments.
	 */
	public void loadArguments(){
		
		// Get the bundle.
		Bundle args = getArguments();
		
		// Set all the values from the bundle and save them in this class.
		this.klassName = args.getString("klass_name");
		// If a key is missing, String values come back null and int values come back 0.
		this.personnr = args.getString("personnr");
		this.currentWeek = args.getInt("current_week");
		this.screenHeight = args.getInt("screen_height");
		this.screenWidth = args.getInt("screen_width");
		this.viewState = args.getInt("CurrentViewState");
        this.schoolId = args.getString("school_id");
		
	}
	
	/**
	 * On fragment creation, fill the view with a webview.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        //Retain this fragment across configuration changes.
        setRetainInstance(true);
        
		/**** WEBVIEW *****/
		// Recreated by the system through the no-argument constructor, the fragment takes its
		// activity and its saved arguments.
		if (context == null) {
			context = getActivity();
			loadArguments();
		}
		WebView webView = new WebView(context);
		TableLayout.LayoutParams webViewLayoutParams = new TableLayout.LayoutParams();
		webViewLayoutParams.width = TableLayout.LayoutParams.MATCH_PARENT;
		webView.setLayoutParams(webViewLayoutParams);
		// ErrorWebViewClient2 is given the same context as the WebView.
		webView.setWebViewClient(new ErrorWebViewClient2(context));
		
		// Set a long-click listener.
		webView.setOnLongClickListener(new FragmentLongClickListener(this));

		WebSettings ws = webView.getSettings();
				
		// Enable zooming in the webview.
		ws.setBuiltInZoomControls(true);
		ws.setAllowFileAccess(true);

		// Depending on the current view state.
		switch(viewState){
				
			// The path is ".Mitt Schema/Downloads/" under external storage. HT loads
			// Mitt_Schema_Ht.png.
			case 0:
				/******** HALVTERMINER *******/
				webView.loadUrl("file://"+Environment.getExternalStorageDirectory() + File.separator + ".Mitt Schema" + File.separator + "Downloads" + File.separator
						+ "Mitt_Schema_Ht" + ".png");
				break;
				
			case 1:
				/******** VARTERMINER *********/
				webView.loadUrl("file://"+Environment.getExternalStorageDirectory() + File.separator + ".Mitt Schema" + File.separator + "Downloads" + File.separator
						+ "Mitt_Schema_Vt" + ".png");
				break;
				
			// Week 40 loads Mitt_Schema_40.png. Any viewState other than 0, 1 or 2 loads nothing.
			case 2:
				/********* VECKOSCHEMA ********/
				webView.loadUrl("file://"+Environment.getExternalStorageDirectory() + File.separator +".Mitt Schema" + File.separator + "Downloads" + File.separator
						+ "Mitt_Schema_" + String.valueOf(currentWeek) + ".png");
				break;
		}

	return webView;
	}
}
