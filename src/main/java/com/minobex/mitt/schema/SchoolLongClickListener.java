/*
 * On a long press in the school list, stores the pressed row in the owner and opens a dialog
 * titled with the school's name. The dialog offers rename, change link and delete, and
 * SchoolOptionsClickListener receives the choice together with the row view.
 */
package com.minobex.mitt.schema;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class SchoolLongClickListener implements AdapterView.OnItemLongClickListener{

final SchoolsDP owner;

SchoolLongClickListener(SchoolsDP ownerInstance){
owner = ownerInstance;
}

@Override
public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
long id) {
owner.selectedView = v;
// The order of these three items fixes the which values 0, 1 and 2 that SchoolOptionsClickListener
// handles.
String[] array = new String[]{owner.context.getResources().getString(R.string.change_the_name), owner.context.getResources().getString(R.string.change_the_link), owner.context.getResources().getString(R.string.delete)};
final AlertDialog.Builder builder = new AlertDialog.Builder(owner.context).setItems(array, new SchoolOptionsClickListener(SchoolLongClickListener.this, v));
builder.setTitle(((TextView)v.findViewById(android.R.id.text1)).getText().toString());
AlertDialog dialog = builder.create();
dialog.show();
// Returning true consumes the long press, so its release selects no school.
return true;
}

}
