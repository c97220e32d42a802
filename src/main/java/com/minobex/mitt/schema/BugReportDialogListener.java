package com.minobex.mitt.schema;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

/**
 * This is a listener class which handles the SchemaMainActivity to create the bugreport-dialog.
 */
class BugReportDialogListener implements DialogInterface.OnClickListener{

	final SchemaMainActivity activity;
	
	/**
	 * Creates a new object of the class.
	 * @param mainActivity The current SchemaMainActivity class.
	 */
	BugReportDialogListener(SchemaMainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Create the bugreport-dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		// Set the dialog title and icon.
		builder.setTitle(R.string.rapporta_en_bugg);
		builder.setIcon(R.drawable.icon_bug);
		
		View view = null;
		
		// Check what version of Android the device is using, and chose the correct view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			
			// Get the xml-layout as a view.
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// API 11 and above uses dialog_report. Both layouts must contain etReportBug, because
			// BugReportSendDialogListener reads it.
			view = inflater.inflate(R.layout.dialog_report, null);
			
		}else{
			// Get the xml-layout as a view.
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Below API 11 the pre11 layout is used instead.
			view = inflater.inflate(R.layout.dialog_report_pre11, null);
			
		}
		
		// Set the view of the dialog.
		builder.setView(view);
		
		// Set a listener to the send-button, and set the other button the do nothing except close the dialog.
		builder.setPositiveButton(R.string.skicka_rapport, new BugReportSendDialogListener(this, view));
		// With a null listener, the button only dismisses the dialog.
		builder.setNegativeButton(R.string.avbryt, null);
		
		// Show the dialog.
		builder.create().show();
		
	}

}
