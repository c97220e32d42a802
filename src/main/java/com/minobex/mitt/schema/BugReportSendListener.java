package com.minobex.mitt.schema;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * This is a listener class which handles the SchemaMainActivity to collect the user input and the system
 * information, and then creates an email containing this data.
 */
class BugReportSendListener implements DialogInterface.OnClickListener{

	private final View view;
	final SchemaMainActivity activity;
	
	/**
	 * Creates a new object of the class.
	 * @param mainActivity The current SchemaMainActivity class.
	 * @param v The view from where the user input will be collected.
	 */
	BugReportSendListener(SchemaMainActivity mainActivity, View v) {
		this.activity = mainActivity;
		this.view = v;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// Get the schooldatabase
		activity.schoolDb = new SchoolDatabase(activity);
		
		// Get the application version code and version name.
		PackageInfo pinfo = null;
		// If the package lookup fails, vc and vn stay null and the body line reads "null/null".
		String vc = null;
		String vn = null;
		try {		      
			pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		    vc = "Version Code: " + String.valueOf(pinfo.versionCode);
		    vn = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		// Create an intent-email.
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// Plain text, so apps that accept text/plain are offered.
		emailIntent.setType("text/plain");
		// Set the address to the app's support address.
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, 
		new String[] {
			"bugreport@schedule-app.example"
		});
		// Put the user input and extra information:s in the email.
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Bugg");
		// The body lists the SDK level, the version, the stored "schid" and its name from the
		// database ("" if not found), the class and switch settings, Build fields, and then the
		// user's text after a blank line.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				"android: " + " " + Build.VERSION.SDK_INT
				+ "\n" + vc + "/" + vn
				+ "\n" + "school" + ": " + " " + activity.settingsPrefs.getString("schid", "") 
				+ "\n" + "name" + ": " + " "+ activity.schoolDb.getSchoolName(activity.settingsPrefs.getString("schid", ""))
				+ "\n" + "class" + ": " + " " + activity.defaultPrefs.getString(activity.getResources().getString(R.string.prefs_klass_key), "")
				+ "\n" + "switch" + ": " + " " + String.valueOf(activity.defaultPrefs.getBoolean(activity.getResources().getString(R.string.prefs_switch_key), false))
				+ "\n" + "board" + ": " + " " + android.os.Build.BOARD
				+ "\n" + "brand" + ": " + " " + android.os.Build.BRAND
				+ "\n" + "cpu-abi" + ": " + " " + android.os.Build.CPU_ABI
				+ "\n" + "device" + ": " + " " + android.os.Build.DEVICE
				+ "\n" + "display" + ": " + " " + android.os.Build.DISPLAY
				+ "\n" + "id" + ": " + " " + android.os.Build.ID
				+ "\n" + "manufacturer" + ": " + " " + android.os.Build.MANUFACTURER
				+ "\n" + "model" + ": " + " " + android.os.Build.MODEL
				+ "\n" + "time" + ": " + " " + android.os.Build.TIME
				+ "\n" + "type" + ": " + " " + android.os.Build.TYPE 
				+ "\n\n" + ((EditText) view.findViewById(R.id.etReportBug)).getText().toString());
		
		// Only an exactly empty field is rejected. Whitespace-only text is still sent.
		if(((EditText) view.findViewById(R.id.etReportBug)).getText().toString().equals("")){
			// Show a Toast, because the user has not written anything in the bugreport text field
			Toast.makeText(activity, R.string.du_har_inte_skrivit_nagonting, Toast.LENGTH_SHORT).show();
		}else{
			// Send the intent. Without an app that takes it, an error toast.
			try {
				activity.startActivity(emailIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(activity, R.string.det_uppstod_ett_fel, Toast.LENGTH_SHORT).show();
			}
		}
		
	}

}
