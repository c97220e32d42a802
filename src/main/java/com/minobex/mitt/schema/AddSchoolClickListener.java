/*
 * Handles the confirm button of the add-school dialog: it cuts the school id out of the pasted
 * link and stores it as the current school. It then inserts the name and id into the owner's
 * database and rebuilds the owner's name and id arrays and list adapter, so the list shows the new
 * row.
 */
package com.minobex.mitt.schema;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.Toast;

class AddSchoolClickListener implements DialogInterface.OnClickListener {

final SchoolsDP owner;

AddSchoolClickListener(SchoolsDP ownerInstance) {
owner = ownerInstance;
}

@Override
public void onClick(DialogInterface dia, int which) {
String newLink = owner.newSchoolLink.getText().toString();
String addName = owner.newSchoolName.getText().toString();
// The link needs "schoolid=" with a later "&code="; for "...schoolid=123&code=x" the id is "123",
// the text between the two markers, since "schoolid=" is 9 characters long.
if (newLink.length() >= 14 && newLink.indexOf("schoolid=") != -1
&& newLink.indexOf("&code=", newLink.indexOf("schoolid=")) != -1) {
String schoolId = newLink.substring(newLink.indexOf("schoolid=") + 9);
schoolId = schoolId.substring(0, schoolId.indexOf("&code="));
owner.prefs.edit().putString("schid", schoolId).commit();
Toast.makeText(owner.context, R.string.schemat_hittades,
Toast.LENGTH_SHORT).show();
owner.database.insertSchool(addName, schoolId);
Toast.makeText(
owner.context,
addName
+ owner.context.getString(R.string._har_lagts_till),
Toast.LENGTH_LONG).show();
owner.showEmailDialog(addName, schoolId);
owner.schoolNames = owner.database.getSchoolNames();
// Both arrays are refilled from the database, and ChangeSchoolLinkClickListener looks up an id at
// the index of a name in them.
owner.schoolNameArray = new String[owner.schoolNames.size()];
for (int i = 0; i < owner.schoolNames.size(); i++) {
owner.schoolNameArray[i] = owner.schoolNames
.get(i);
}
owner.schoolIds = owner.database.getSchoolIds();
owner.schoolIdArray = new String[owner.schoolIds.size()];
for (int i = 0; i < owner.schoolIds.size(); i++) {
owner.schoolIdArray[i] = owner.schoolIds
.get(i);
}
owner.adapter = new ArrayAdapter<String>(
owner.context,
android.R.layout.simple_list_item_1, owner.schoolNameArray);
owner.listView.setAdapter(owner.adapter);
} else {
Toast.makeText(owner.context, R.string.felaktig_lank,
Toast.LENGTH_SHORT).show();
}
}

}
