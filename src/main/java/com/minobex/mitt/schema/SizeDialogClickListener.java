/*
 * Confirm handler for a size dialog. It reads the width and height fields, stores them as
 * "customWidth" and "customHeight" in Draw's preferences, and sets "syncChanges" unless
 * "firstSettingsBack" is still true.
 */
package com.minobex.mitt.schema;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

class SizeDialogClickListener implements DialogInterface.OnClickListener {
	final Draw draw;
	private final View view;

	SizeDialogClickListener(Draw draw, View view) {
		this.draw = draw;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String widthStr = ((EditText) view.findViewById(R.id.etWidth)).getText()
				.toString();
		String heightStr = ((EditText) view.findViewById(R.id.etHeight)).getText()
				.toString();
		// If either field is empty, a toast is shown and nothing is stored.
		if (widthStr.equals("")||heightStr.equals("")) {
			Toast.makeText(draw, draw.getString(R.string.ange_ratt_storlek), Toast.LENGTH_SHORT).show();
		} else {
			// Integer.parseInt throws NumberFormatException for text that is not a whole number or
			// is outside int range.
			draw.prefs.edit().putInt("customWidth", Integer.parseInt(widthStr)).commit();
			draw.prefs.edit().putInt("customHeight", Integer.parseInt(heightStr)).commit();
			// The default true means a missing "firstSettingsBack" key leaves "syncChanges"
			// untouched.
			if (!draw.prefs.getBoolean("firstSettingsBack", true)) {
				draw.prefs.edit().putBoolean("syncChanges", true).commit();
			}
		}
	}
}
