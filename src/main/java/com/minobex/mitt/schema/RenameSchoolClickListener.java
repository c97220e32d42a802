/*
 * Renames the long-pressed school. With non-empty input it updates the database in mode 1, passing
 * the new name and the name shown in the row. It then refills the owner's name and id arrays and
 * replaces the list adapter, so the new name appears. Empty input only shows a failure toast.
 */
package com.minobex.mitt.schema;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

class RenameSchoolClickListener implements DialogInterface.OnClickListener{

/**
 * Text box of the rename dialog, read when the button is pressed.
 */
private final EditText nameInput;
/**
 * Long-pressed list row; its text1 label still holds the old name, which serves as the key for the
 * update.
 */
private final View itemView;
final SchoolOptionsClickListener parentOptions;

RenameSchoolClickListener(SchoolOptionsClickListener options, EditText text, View view){
parentOptions = options;
nameInput = text;
itemView = view;
}

@Override
public void onClick(DialogInterface dialog, int which) {
if(!nameInput.getText().toString().equals("") && !nameInput.getText().toString().equals(null))
{
// The row's TextView is read before the list is rebuilt, so it still shows the old name that
// identifies the record.
parentOptions.parentListener.owner.database.updateSchool(nameInput.getText().toString(), ((TextView) itemView.findViewById(android.R.id.text1)).getText().toString(), 1);
Toast.makeText(parentOptions.parentListener.owner.context, R.string.namnet_har_uppdaterats, Toast.LENGTH_SHORT).show();
// The arrays are refilled from the database, so the link dialog's name-to-id lookup sees the
// renamed school.
parentOptions.parentListener.owner.schoolNames = parentOptions.parentListener.owner.database.getSchoolNames();
parentOptions.parentListener.owner.schoolNameArray = new String[parentOptions.parentListener.owner.schoolNames.size()];
for (int i = 0; i < parentOptions.parentListener.owner.schoolNames.size(); i++) {
parentOptions.parentListener.owner.schoolNameArray[i] = parentOptions.parentListener.owner.schoolNames.get(i);
}
parentOptions.parentListener.owner.schoolIds = parentOptions.parentListener.owner.database.getSchoolIds();
parentOptions.parentListener.owner.schoolIdArray = new String[parentOptions.parentListener.owner.schoolIds.size()];
for (int i = 0; i < parentOptions.parentListener.owner.schoolIds.size(); i++) {
parentOptions.parentListener.owner.schoolIdArray[i] = parentOptions.parentListener.owner.schoolIds.get(i);
}
parentOptions.parentListener.owner.adapter = new ArrayAdapter<String>(parentOptions.parentListener.owner.context, android.R.layout.simple_list_item_1, parentOptions.parentListener.owner.schoolNameArray);
parentOptions.parentListener.owner.listView.setAdapter(parentOptions.parentListener.owner.adapter);
}
else{Toast.makeText(parentOptions.parentListener.owner.context, R.string.namnet_kunde_inte_uppdateras, Toast.LENGTH_SHORT).show();}
}

}
