/*
 * Starts DownloadService from the owner's context when the dialog button is pressed. Unlike
 * StartSyncClickListener, it leaves syncChanges unchanged.
 */
package com.minobex.mitt.schema;

import android.content.DialogInterface;
import android.content.Intent;

class StartDownloadClickListener implements DialogInterface.OnClickListener{

final SyncingDP owner;

StartDownloadClickListener(SyncingDP ownerInstance){
owner = ownerInstance;
}

@Override
public void onClick(DialogInterface dialog, int which) {
owner.context.startService(new Intent(owner.context,
DownloadService.class));
}

}
