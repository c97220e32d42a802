/*
 * Accepts the switch's new value only when it differs from the stored one, and then flags
 * syncChanges if firstSettingsBack is false. An unchanged value is refused without writing
 * anything.
 */
package com.minobex.mitt.schema;

import android.preference.Preference;

class SwitchChangeListener implements Preference.OnPreferenceChangeListener{

final Settings settings;

SwitchChangeListener(Settings owner){
settings = owner;
}

@Override
public boolean onPreferenceChange(Preference pref, Object newValue) {
boolean accepted = true;
Boolean newVal = Boolean.valueOf(newValue.toString());
if(!newVal.equals(settings.defaultPrefs.getBoolean(settings.getResources().getString(R.string.prefs_switch_key), false))){
accepted = true;
if(!settings.appPrefs.getBoolean("firstSettingsBack", true)){
settings.appPrefs.edit().putBoolean("syncChanges", true).commit();}
}
else{
accepted = false;
}
return accepted;
}

}
