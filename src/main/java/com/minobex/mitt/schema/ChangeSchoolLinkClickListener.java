/*
 * Applies a new link to the long-pressed school. It parses the school id the same way as adding a
 * school, makes that id current, and rewrites the database row that held the old id. It then
 * rebuilds the owner's name and id arrays and list adapter and flags syncChanges. All shared state
 * is reached through parentOptions, then parentListener, then owner, so every step works on that
 * one object. Empty input, or a link without both markers, only shows an error toast.
 */
package com.minobex.mitt.schema;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

class ChangeSchoolLinkClickListener implements DialogInterface.OnClickListener {

/**
 * Text box of the link dialog, read when the button is pressed.
 */
private final EditText linkInput;
/**
 * Long-pressed list row; its text1 label gives the school's displayed name, used both as a lookup
 * key and in the final toast.
 */
private final View itemView;
final SchoolOptionsClickListener parentOptions;

ChangeSchoolLinkClickListener(SchoolOptionsClickListener po, EditText text,
View view) {
parentOptions = po;
linkInput = text;
itemView = view;
}

@Override
public void onClick(DialogInterface dialog, int which) {
if (!linkInput.getText().toString().equals("")
&& !linkInput.getText().toString().equals(null)) {
String newLink = linkInput.getText().toString();
// Example: "...schoolid=42&code=abc" is at least 14 characters and has both markers in order, so
// it passes and yields the id "42".
if (newLink.length() >= 14 && newLink.indexOf("schoolid=") != -1
&& newLink.indexOf("&code=", newLink.indexOf("schoolid=")) != -1) {
String schoolId = newLink.substring(newLink
.indexOf("schoolid=") + 9);
schoolId = schoolId.substring(0, schoolId.indexOf("&code="));
parentOptions.parentListener.owner.prefs.edit()
.putString("schid", schoolId).commit();
// Mode 2 matches the row by its old id, the one paired with the displayed name.
parentOptions.parentListener.owner.database.updateSchool(
schoolId,
parentOptions.parentListener.owner.schoolIdArray[Arrays.asList(parentOptions.parentListener.owner.schoolNameArray).indexOf(((TextView) itemView
.findViewById(android.R.id.text1)).getText()
.toString())], 2);
Toast.makeText(parentOptions.parentListener.owner.context,
R.string.lanken_har_uppdaterats, Toast.LENGTH_SHORT)
.show();
// The rebuild comes after the update, so a later edit finds the new id at this name's index.
parentOptions.parentListener.owner.schoolNames = parentOptions.parentListener.owner.database
.getSchoolNames();
parentOptions.parentListener.owner.schoolNameArray = new String[parentOptions.parentListener.owner.schoolNames
.size()];
for (int i = 0; i < parentOptions.parentListener.owner.schoolNames
.size(); i++) {
parentOptions.parentListener.owner.schoolNameArray[i] = parentOptions.parentListener.owner.schoolNames
.get(i);
}
parentOptions.parentListener.owner.schoolIds = parentOptions.parentListener.owner.database
.getSchoolIds();
parentOptions.parentListener.owner.schoolIdArray = new String[parentOptions.parentListener.owner.schoolIds
.size()];
for (int i = 0; i < parentOptions.parentListener.owner.schoolIds
.size(); i++) {
parentOptions.parentListener.owner.schoolIdArray[i] = parentOptions.parentListener.owner.schoolIds
.get(i);
}
parentOptions.parentListener.owner.adapter = new ArrayAdapter<String>(
parentOptions.parentListener.owner.context,
android.R.layout.simple_list_item_1,
parentOptions.parentListener.owner.schoolNameArray);
parentOptions.parentListener.owner.listView
.setAdapter(parentOptions.parentListener.owner.adapter);
Toast.makeText(
parentOptions.parentListener.owner.context,
parentOptions.parentListener.owner.context
.getString(R.string.schemat_visas_nu_for)
+ " "
+ ((TextView) itemView
.findViewById(android.R.id.text1))
.getText().toString(), Toast.LENGTH_SHORT)
.show();
// syncChanges marks that settings changed; StartSyncClickListener and RestartMainClickListener set
// it back to false.
parentOptions.parentListener.owner.prefs.edit()
.putBoolean("syncChanges", true).commit();
} else {
Toast.makeText(parentOptions.parentListener.owner.context,
R.string.felaktig_lank, Toast.LENGTH_SHORT).show();
}
} else {
Toast.makeText(parentOptions.parentListener.owner.context,
R.string.du_matade_nog_inte_in_lanken, Toast.LENGTH_SHORT)
.show();
}

}

}
