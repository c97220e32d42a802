package com.minobex.mitt.schema;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * This is the listener-class to the schools-list from the SchoolsDP-class.
 * This class handles the user behaviour on selecting a school from the school list.
 */
class SchoolItemClickListener implements AdapterView.OnItemClickListener{

	final SchoolsDP schoolsDialog;
	
	/**
	 * Creates a new object of this class.
	 * @param s the calling SchoolsDP-class.
	 */
	SchoolItemClickListener(SchoolsDP s){
		this.schoolsDialog = s;
	}
	
	@Override
	public void onItemClick(AdapterView adapter, View v, int position, long id) {

		// Get the name of the school.
		// The school is found by the row's displayed text in text1, not by the position argument.
		TextView tv = (TextView) v.findViewById(android.R.id.text1);
		String schoolName = tv.getText().toString();
		v.setSelected(true);
		
		// Get the id of the school.
		int index = 0;
		// schoolNames and schoolIds must be parallel arrays. With duplicate names the last match
		// wins, and with no match index stays 0, giving the first school's id.
		for(int j = 0; j < schoolsDialog.schoolNameArray.length; j++){
			if(schoolsDialog.schoolNameArray[j].equals(schoolName)){
				index = j;
			}
		}
		
		// Save the school id.
		final String nextSchoolId = schoolsDialog.schoolIdArray[index];
		// The previous id is read before it is overwritten, so the same-school check below can
		// compare against it.
		String currentSchoolId = schoolsDialog.prefs.getString("schid", "");
		// "firstSettingsBack" defaults to true. Until it is set to false, the first branch always
		// runs and syncChanges is not touched. Picking a different school afterwards sets
		// syncChanges to true.
		schoolsDialog.prefs.edit().putString("schid", nextSchoolId).commit();
		
		// Dismiss the dialog.
		schoolsDialog.getDialog().dismiss();
		
		// If the user is new to the app.
		if(schoolsDialog.prefs.getBoolean("firstSettingsBack", true) == true){
			
			// Tell the user the chosen school name in a Toast-message.
			Toast.makeText(schoolsDialog.context, new StringBuilder(schoolsDialog.context.getString(R.string.schemat_visas_nu_for)).append(" ").append(schoolName).toString(), Toast.LENGTH_SHORT).show();
			
			// If the user chose the same school.
		}else if(schoolsDialog.prefs.getString("schid", "").equals(currentSchoolId)){
			
			// Tell the user the chosen school name in a Toast-message.
			Toast.makeText(schoolsDialog.context, new StringBuilder(schoolsDialog.context.getString(R.string.du_har_redan_valt)).append(" ").append(schoolName).toString(), Toast.LENGTH_SHORT).show();
			
			// Keep the current sync flag.
			schoolsDialog.prefs.edit().putBoolean("syncChanges", schoolsDialog.prefs.getBoolean("syncChanges", true)).commit();
			
		}else{
			
			// Tell the user the chosen school name in a Toast-message.
			Toast.makeText(schoolsDialog.context, new StringBuilder(schoolsDialog.context.getString(R.string.schemat_visas_nu_for)).append(" ").append(schoolName).toString(), Toast.LENGTH_SHORT).show();
			
			// Mark that the changes should be synchronized.
			schoolsDialog.prefs.edit().putBoolean("syncChanges", true).commit();
			
		}
		
	}

}
