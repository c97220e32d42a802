/*
 * Accepts the switch's new value only when it differs from the stored one, and then writes a
 * KNorPN mode to app preferences. With firstSettingsBack false it also flags syncChanges. Every
 * call sets PTLS to "NO".
 */
package com.minobex.mitt.schema;

import android.preference.Preference;

class KnPnSwitchChangeListener implements Preference.OnPreferenceChangeListener{

final Settings settings;

KnPnSwitchChangeListener(Settings owner){
settings = owner;
}

@Override
public boolean onPreferenceChange(Preference pref, Object newValue) {
boolean accepted = true;
Boolean newVal = Boolean.valueOf(newValue.toString());
if(!newVal.equals(settings.defaultPrefs.getBoolean(settings.getResources().getString(R.string.prefs_switch_key), false))){
accepted = true;
if(!settings.appPrefs.getBoolean("firstSettingsBack", true)){
// This reads the value still stored, which is the old one, because a change listener runs before
// the new value is saved. So switching from on to off writes "PN".
if(settings.defaultPrefs.getBoolean(settings.getResources().getString(R.string.prefs_switch_key), false)){
settings.appPrefs.edit().putString("KNorPN", "PN").commit();
}
else{settings.appPrefs.edit().putString("KNorPN", "KN").commit();}
settings.appPrefs.edit().putBoolean("syncChanges", true).commit();
settings.appPrefs.edit().putString("PTLS", "NO").commit();
}
else{
if(settings.defaultPrefs.getBoolean(settings.getResources().getString(R.string.prefs_switch_key), false)){
settings.appPrefs.edit().putString("KNorPN", "PN").commit();
}
else{settings.appPrefs.edit().putString("KNorPN", "KN").commit();}
settings.appPrefs.edit().putString("PTLS", "NO").commit();
}
}
else{
accepted = false;
settings.appPrefs.edit().putString("PTLS", "NO").commit();
}
return accepted;
}

}
