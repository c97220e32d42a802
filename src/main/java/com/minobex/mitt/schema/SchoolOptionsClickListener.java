/*
 * Acts on the choice made in the long-press menu. Items 0 and 1 open a text dialog built from the
 * same layout and pass its input and the row view to RenameSchoolClickListener or
 * ChangeSchoolLinkClickListener. Item 2 deletes the school at once and refreshes the list. Any
 * other value does nothing.
 */
package com.minobex.mitt.schema;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

class SchoolOptionsClickListener implements DialogInterface.OnClickListener{

/**
 * Long-pressed row, passed on so later steps can read its displayed name.
 */
private final View itemView;
/**
 * Long-click listener that opened this menu; through its owner the database, preferences, arrays
 * and list are reached, here and by the follow-up listeners.
 */
final SchoolLongClickListener parentListener;

SchoolOptionsClickListener(SchoolLongClickListener ownerInstance, View v){
parentListener = ownerInstance;
itemView = v;
}

@Override
public void onClick(DialogInterface dia, int which) {
switch(which){
case 0:
AlertDialog.Builder builder = new AlertDialog.Builder(parentListener.owner.context);
LayoutInflater layinf = (LayoutInflater)parentListener.owner.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
View view = layinf.inflate(R.layout.dialog_pass, null);
// The etPass field of dialog_pass is reused as a plain text input for the new name.
final EditText edit = (EditText) view.findViewById(R.id.etPass);
builder.setNegativeButton(R.string.avbryt, null);
builder.setTitle(R.string.nya_namnet);
builder.setView(view);
builder.setPositiveButton(R.string.endra, new RenameSchoolClickListener(this, edit, itemView));
AlertDialog dialog = builder.create();
dialog.show();
// The menu is closed only after the follow-up dialog is shown.
dia.dismiss();
break;
case 1:
AlertDialog.Builder builder2 = new AlertDialog.Builder(parentListener.owner.context);
LayoutInflater layinf2 = (LayoutInflater)parentListener.owner.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
View view2 = layinf2.inflate(R.layout.dialog_pass, null);
final EditText edit2 = (EditText) view2.findViewById(R.id.etPass);
builder2.setNegativeButton(R.string.avbryt, null);
builder2.setTitle(R.string.nya_lanken);
builder2.setView(view2);
// The message joins two string resources on separate lines above the input.
builder2.setMessage(parentListener.owner.context.getString(R.string.klistra_in_lanken) + "\n" + parentListener.owner.context.getString(R.string.obs_lanken_borde));
builder2.setPositiveButton(R.string.endra, new ChangeSchoolLinkClickListener(this, edit2, itemView));
AlertDialog dialog2 = builder2.create();
dialog2.show();
dia.dismiss();
break;
case 2:
// Deletion is keyed on the displayed name and happens without a confirmation step.
parentListener.owner.database.deleteSchool(((TextView) itemView.findViewById(android.R.id.text1)).getText().toString());
Toast.makeText(parentListener.owner.context, R.string.borttagen, Toast.LENGTH_SHORT).show();
dia.dismiss();
parentListener.owner.schoolNames = parentListener.owner.database.getSchoolNames();
parentListener.owner.schoolNameArray = new String[parentListener.owner.schoolNames.size()];
for (int i = 0; i < parentListener.owner.schoolNames.size(); i++) {
parentListener.owner.schoolNameArray[i] = parentListener.owner.schoolNames.get(i);
}
parentListener.owner.schoolIds = parentListener.owner.database.getSchoolIds();
parentListener.owner.schoolIdArray = new String[parentListener.owner.schoolIds.size()];
for (int i = 0; i < parentListener.owner.schoolIds.size(); i++) {
parentListener.owner.schoolIdArray[i] = parentListener.owner.schoolIds.get(i);
}
parentListener.owner.adapter = new ArrayAdapter<String>(parentListener.owner.context, android.R.layout.simple_list_item_1, parentListener.owner.schoolNameArray);
parentListener.owner.listView.setAdapter(parentListener.owner.adapter);
// The current school id is cleared whichever school was deleted, so a school must be chosen again,
// as the toast says.
parentListener.owner.prefs.edit().putString("schid", "").commit();
Toast.makeText(parentListener.owner.context, R.string.nu_maste_du_valja_din_skola_igen, Toast.LENGTH_LONG).show();
break;
}
}

}
