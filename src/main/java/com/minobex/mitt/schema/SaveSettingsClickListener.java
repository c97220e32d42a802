package com.minobex.mitt.schema;

import android.content.DialogInterface;

class SaveSettingsClickListener implements DialogInterface.OnClickListener{

final Settings owner;

SaveSettingsClickListener(Settings ownerInstance){
owner = ownerInstance;
}

@Override
public void onClick(DialogInterface dialog, int arg1) {
// The three buttons are saved as separate flags. The tracked label takes the first one checked, in
// the order no period, H, reset.
owner.appPrefs.edit().putBoolean("noPeriod", owner.noP.isChecked()).commit();
owner.appPrefs.edit().putBoolean("specialHPeriod", owner.highP.isChecked()).commit();
owner.appPrefs.edit().putBoolean("specialPeriodRes", owner.res.isChecked()).commit();
// With none checked, the label is "Special Schema:" with nothing after it.
String spec = "";
if(owner.noP.isChecked()){spec = " Special No Period";}
else if(owner.highP.isChecked()){spec = " Special H";}
else if(owner.res.isChecked()){spec = " Normal";}
owner.appPrefs.edit().putBoolean("syncChanges", true).commit();

MittSchemaApplication applicationStuff = (MittSchemaApplication) owner.getApplication();
com.google.android.gms.analytics.Tracker trackerStuff = applicationStuff.getTracker(TrackerType.APP_TRACKER);
	trackerStuff.a("Special Schema:" + spec);
	trackerStuff.send(new com.google.android.gms.a.c().a());
}

}
