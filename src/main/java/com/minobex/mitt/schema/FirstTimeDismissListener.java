/*
 * Sets firstTime to false in the settings screen's app preferences when the dialog button is
 * pressed, marking the first run as done for any code that checks it.
 */
package com.minobex.mitt.schema;

import android.content.DialogInterface;

class FirstTimeDismissListener implements DialogInterface.OnClickListener{

final Settings settings;

FirstTimeDismissListener(Settings owner){
settings = owner;
}

@Override
public void onClick(DialogInterface dialog, int which) {
settings.appPrefs.edit().putBoolean("firstTime", false).commit();
}

}
