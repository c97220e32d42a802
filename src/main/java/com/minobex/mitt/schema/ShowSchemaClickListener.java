/*
 * Shows a toast made of the schemat_visas_nu_for string and the school name, then sets
 * syncChanges. The stored school id is not changed here.
 */
package com.minobex.mitt.schema;

import android.content.DialogInterface;
import android.widget.Toast;

class ShowSchemaClickListener implements DialogInterface.OnClickListener{

private final String schoolName;
final SchoolsDP owner;

ShowSchemaClickListener(SchoolsDP ownerInstance, String name){
owner = ownerInstance;
schoolName = name;
}

@Override
public void onClick(DialogInterface dialog, int which) {
Toast.makeText(owner.context, owner.context.getString(R.string.schemat_visas_nu_for) + " " + schoolName, Toast.LENGTH_SHORT).show();
owner.prefs.edit().putBoolean("syncChanges", true).commit();
}

}
