/*
 * Starts DownloadService from the settings screen, then clears syncChanges because the pending
 * changes have been handed to the service.
 */
package com.minobex.mitt.schema;

import android.content.DialogInterface;
import android.content.Intent;

class StartSyncClickListener implements DialogInterface.OnClickListener{

final Settings owner;

StartSyncClickListener(Settings ownerInstance){
owner = ownerInstance;
}

@Override
public void onClick(DialogInterface dialog, int which) {
owner.startService(new Intent(owner, DownloadService.class));
owner.appPrefs.edit().putBoolean("syncChanges", false).commit();
}

}
