/*
 * Clears syncChanges and opens the main activity with FLAG_ACTIVITY_CLEAR_TOP, which closes the
 * activities above it if it is already in the task.
 */
package com.minobex.mitt.schema;

import android.content.DialogInterface;
import android.content.Intent;

class RestartMainClickListener implements DialogInterface.OnClickListener{

final Settings owner;

RestartMainClickListener(Settings ownerInstance){
owner = ownerInstance;
}

@Override
public void onClick(DialogInterface dialog, int which) {
owner.appPrefs.edit().putBoolean("syncChanges", false).commit();
Intent intent = new Intent(owner, SchemaMainActivity.class);
intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
owner.startActivity(intent);
}

}
