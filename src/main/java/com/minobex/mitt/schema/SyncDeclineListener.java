/*
 * Clears the "syncChanges" flag without starting any download when the user declines, using the
 * same synchronous commit as the confirm path.
 */
package com.minobex.mitt.schema;

import android.content.DialogInterface;

class SyncDeclineListener implements DialogInterface.OnClickListener {
    final SchemaMainActivity mainActivity;
    SyncDeclineListener(final SchemaMainActivity schemaMainActivity){
        this.mainActivity = schemaMainActivity;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        mainActivity.settingsPrefs.edit().putBoolean("syncChanges", false).commit();
    }
}
