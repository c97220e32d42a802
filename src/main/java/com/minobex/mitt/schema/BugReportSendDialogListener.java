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
 * This is a listener class which handles the BugReportDialogListener to collect the user input and the system
 * information, and then creates an email containing this data.
 */
class BugReportSendDialogListener implements DialogInterface.OnClickListener{

	/**
	 * parentListener is used only to reach its activity for preferences, resources and starting the
	 * intent.
	 */
	final BugReportDialogListener parentListener;
	private final View view;
	
	/**
	 * Creates a new object of the class.
	 * @param bugreportdialoglistener the current BugReportDialogListener class.
	 * @param v the view from which to collect the data.
	 */
	BugReportSendDialogListener(BugReportDialogListener bugreportdialoglistener, View v) {
		this.parentListener = bugreportdialoglistener;
		this.view = v;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// Get the school-database.
		parentListener.activity.schoolDb = new SchoolDatabase(parentListener.activity);
		
		// Get the application version code and version name.
		PackageInfo pinfo = null;
		String vc = null;
		String vn = null;
		try {		      
			pinfo = parentListener.activity.getPackageManager().getPackageInfo(parentListener.activity.getPackageName(), 0);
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
		// This is the same body as BugReportSendListener, plus a second "id" line at the end
		// carrying the activity's schoolId.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				"android: " + " " + Build.VERSION.SDK_INT
				+ "\n" + vc + "/" + vn
				+ "\n" + "school" + ": " + " " + parentListener.activity.settingsPrefs.getString("schid", "") 
				+ "\n" + "name" + ": " + " "+ parentListener.activity.schoolDb.getSchoolName(parentListener.activity.settingsPrefs.getString("schid", ""))
				+ "\n" + "class" + ": " + " " + parentListener.activity.defaultPrefs.getString(parentListener.activity.getResources().getString(R.string.prefs_klass_key), "")
				+ "\n" + "switch" + ": " + " " + String.valueOf(parentListener.activity.defaultPrefs.getBoolean(parentListener.activity.getResources().getString(R.string.prefs_switch_key), false))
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
				+ "\n" + "id" + ": " + " " + parentListener.activity.schoolId 
				+ "\n\n" + ((EditText) view.findViewById(R.id.etReportBug)).getText().toString());
		
		// Only an exactly empty field is rejected. When it is empty, no intent is started.
		if(((EditText) view.findViewById(R.id.etReportBug)).getText().toString().equals("")){
			// Show a Toast-message, because the user has not written anything in the bugreport text field.
			Toast.makeText(parentListener.activity, R.string.du_har_inte_skrivit_nagonting, Toast.LENGTH_SHORT).show();
		}else{
			// Send the ready-to-send email. Without an app that takes it, an error toast.
			try {
				parentListener.activity.startActivity(emailIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(parentListener.activity, R.string.det_uppstod_ett_fel, Toast.LENGTH_SHORT).show();
			}
		}
		
	}

}
