/*
 * Accepts a new person value only when it differs from the stored one. On a real change with
 * firstSettingsBack false, it also flags syncChanges. Every call sets PTLS to "NO", whether the
 * value is accepted or refused.
 */
package com.minobex.mitt.schema;

import android.preference.Preference;

class PersonPreferenceChangeListener implements Preference.OnPreferenceChangeListener{

final Settings settings;

PersonPreferenceChangeListener(Settings owner){
settings = owner;
}

@Override
public boolean onPreferenceChange(Preference pref, Object newValue) {
boolean accepted = true;
String newVal = newValue.toString();
if(!newVal.equals(settings.defaultPrefs.getString(settings.getResources().getString(R.string.prefs_pers_key), ""))){
accepted = true;
if(!settings.appPrefs.getBoolean("firstSettingsBack", true)){
settings.appPrefs.edit().putBoolean("syncChanges", true).commit();
settings.appPrefs.edit().putString("PTLS", "NO").commit();
}
else{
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
