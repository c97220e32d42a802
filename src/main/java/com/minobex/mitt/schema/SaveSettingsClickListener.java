/*
 * Stores the three special-period radio buttons as booleans in app preferences and flags
 * syncChanges. It then sends an analytics event that names the chosen mode.
 */
package com.minobex.mitt.schema;

import android.content.DialogInterface;

class SaveSettingsClickListener implements DialogInterface.OnClickListener{

final Settings owner;

SaveSettingsClickListener(Settings ownerInstance){
owner = ownerInstance;
}

@Override
public void onClick(DialogInterface dialog, int which) {
owner.appPrefs.edit().putBoolean("noPeriod", owner.noPeriodButton.isChecked()).commit();
owner.appPrefs.edit().putBoolean("specialHPeriod", owner.hPeriodButton.isChecked()).commit();
owner.appPrefs.edit().putBoolean("specialPeriodRes", owner.resetButton.isChecked()).commit();
// spec stays empty when none is checked; otherwise the first checked button in this order names
// the event. For example, only hPeriodButton checked gives "Special Schema: Special H".
String spec = "";
if(owner.noPeriodButton.isChecked()){spec = " Special No Period";}
else if(owner.hPeriodButton.isChecked()){spec = " Special H";}
else if(owner.resetButton.isChecked()){spec = " Normal";}
owner.appPrefs.edit().putBoolean("syncChanges", true).commit();

MittSchemaApplication application = (MittSchemaApplication) owner.getApplication();
com.google.android.gms.analytics.Tracker tracker = application.getTracker(TrackerType.APP_TRACKER);
	tracker.a("Special Schema:" + spec);
	tracker.send(new com.google.android.gms.a.c().a());
}

}
