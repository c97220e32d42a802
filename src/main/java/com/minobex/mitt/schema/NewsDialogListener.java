package com.minobex.mitt.schema;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

/**
 * This is a listener class which handles the SchemaMainActivity to create the news-dialog.
 */
class NewsDialogListener implements DialogInterface.OnClickListener{

	final SchemaMainActivity activity;
	
	/**
	 * Creates a new object of the class.
	 * @param mainActivity The current SchemaMainActivity class.
	 */
	NewsDialogListener(SchemaMainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Create the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		// Set the dialog title.
		builder.setTitle(R.string.nyhet_);
		
		View view = null;
		
		// Check what version of Android the device is using, and chose the correct view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			
			// Get the xml-layout as a view.
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// API 11 and above uses dialog_community. Older devices use dialog_community_pre11.
			view = inflater.inflate(R.layout.dialog_community, null);
			
		}else{
			
			// Get the xml-layout as a view.
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.dialog_community_pre11, null);
			
		}
		
		// Set the view of the dialog.
		builder.setView(view);
		
		// Set the dialog buttons; one button to be able to close the dialog and one button to do nothing at all.
		builder.setPositiveButton(R.string.ok, null);
		// The negative button has an empty label and no listener. Tapping it just closes the
		// dialog.
		builder.setNegativeButton("", null);
		
		// Show the dialog.
		builder.create().show();
		
	}

}
