/*
 * Clears the pending "syncChanges" flag in the activity's settings and then starts DownloadService
 * when the user confirms the sync dialog.
 */
package com.minobex.mitt.schema;

import android.content.DialogInterface;
import android.content.Intent;

class SyncConfirmListener implements DialogInterface.OnClickListener {
    final SchemaMainActivity mainActivity;
    SyncConfirmListener(final SchemaMainActivity schemaMainActivity) {
        this.mainActivity = schemaMainActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        // commit writes synchronously, so the "syncChanges" flag is cleared before
        // DownloadService starts.
        mainActivity.settingsPrefs.edit().putBoolean("syncChanges", false).commit();
        // Each confirm sends a new start request, even if the service is already running.
        mainActivity.startService(new Intent(mainActivity, DownloadService.class));
    }
}
