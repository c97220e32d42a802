/*
 * Shows the app's preference screen and checks the entered data when the user leaves by the back
 * key or the action-bar up button. The check needs a stored school, and a person number or class
 * name depending on the switch. When it passes, it starts the first download or returns to
 * SchemaMainActivity. Two stores are used: the default SharedPreferences behind the preference
 * XML, and the private "SharedPrefsFile" holding flags such as "syncChanges", "firstDownload",
 * "firstSettingsBack", "PTLS" and "KNorPN", which SyncTimeDP and SyncingDP open under the same
 * name. onCreate must run before anything else here, since it loads the preference hierarchy,
 * attaches the change listeners and sets appPrefs, which onStart and the menu read. The options
 * menu also opens a dialog choosing a special period, whose three flags go to SharedPrefsFile.
 */
package com.minobex.mitt.schema;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class Settings
extends SherlockPreferenceActivity
{
    /**
     * Preference objects looked up in onCreate; only one of switchPref and checkBoxPref is
     * assigned, chosen by API level, and the other stays null.
     */
    EditTextPreference personNumberPref;
    EditTextPreference classPref;
    SwitchPreference switchPref;
    CheckBoxPreference checkBoxPref;
    /**
     * appPrefs is the private SharedPrefsFile store and defaultPrefs the store behind the
     * preference XML; both are set in onCreate and set again before each leave check.
     */
    SharedPreferences appPrefs;
    SharedPreferences defaultPrefs;
    /**
     * Copies of the entered values, assigned only at the start of the back-key and up-button
     * checks and read within them.
     */
    String personNumber;
    String className;
    String schoolId;
    /**
     * Views of the special-period dialog, replaced each time that dialog is built from the menu;
     * the OK listener reads periodGroup from here.
     */
    RadioGroup periodGroup;
    RadioButton noPeriodButton;
    RadioButton hPeriodButton;
    RadioButton resetButton;

    /**
     * Asks whether to synchronise after the settings changed. Both buttons clear "syncChanges": the
     * positive one starts DownloadService and leaves this screen open, the negative one returns to
     * the main screen without downloading.
     */
    public void showSyncDialog() {
        AlertDialog.Builder adb2 = new AlertDialog.Builder(this);
        adb2.setTitle(R.string.det_har_skett_andringar);
        adb2.setMessage(R.string.tryck_pa_synkronisera);
        adb2.setPositiveButton(R.string.synkronisera, new StartSyncClickListener(this));
        adb2.setNegativeButton(R.string.ignorera, new RestartMainClickListener(this));
        // AlertDialog is cancellable by default, so dismissing it with back runs neither listener
        // and leaves "syncChanges" as it was.
        adb2.create().show();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Compares the whole toString text of the launching intent with one fixed text; on a match
        // the enter animation is 0 (none) and only the zoom exit runs, otherwise both zoom
        // animations apply.
        if (getIntent().toString().equals("Intent { act=com.minobex.mitt.schema.settings cmp=com.minobex.mitt.schema/.Settings }"))
        {
            overridePendingTransition(0, R.anim.zoom_exit_prefs);
        } else
        {
            overridePendingTransition(R.anim.zoom_enter_prefs, R.anim.zoom_exit_prefs);
        }
        // Must come before the findPreference calls below, which find nothing until the hierarchy
        // is loaded from the XML.
        addPreferencesFromResource(R.xml.installningar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //page tracking
        com.google.android.gms.analytics.Tracker t = ((MittSchemaApplication) getApplication()).getTracker(TrackerType.APP_TRACKER);
        t.a("Settings");
        t.send(new com.google.android.gms.a.c().a());

        // Same file name and mode as SyncTimeDP and SyncingDP, so all three read and write the
        // same flags.
        appPrefs = getSharedPreferences("SharedPrefsFile",MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Stores false explicitly when the flag is false or missing, so later reads that default
        // to true, as in the leave checks, see false instead.
        if (!appPrefs.getBoolean("syncChanges", false))
        {
            appPrefs.edit().putBoolean("syncChanges", false).commit();
        }

        //standard prefs
        personNumberPref = (EditTextPreference) findPreference(getResources().getString(R.string.prefs_pers_key));
        classPref = (EditTextPreference) findPreference(getResources().getString(R.string.prefs_klass_key));
        // SwitchPreference exists only from Honeycomb (API 11) on; older devices look up the same
        // key as a CheckBoxPreference, so the XML must declare the matching type or the cast
        // throws ClassCastException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            switchPref = (SwitchPreference) findPreference(getResources().getString(R.string.prefs_switch_key));
        } else
        {
            checkBoxPref = (CheckBoxPreference) findPreference(getResources().getString(R.string.prefs_switch_key));
        }

        //listeners for the personal data preferences
        personNumberPref.setOnPreferenceChangeListener(new PersonPreferenceChangeListener(this));
        classPref.setOnPreferenceChangeListener(new ClassPreferenceChangeListener(this));
        // The listener class is chosen by API level in the same way as the lookup above, so each
        // listener is set on the preference that was actually found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            switchPref.setOnPreferenceChangeListener(new KnPnSwitchChangeListener(this));
        } else
        {
            checkBoxPref.setOnPreferenceChangeListener(new SwitchChangeListener(this));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.activity_settings, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Only the back key is handled here; every other key goes to super.onKeyDown and its
        // result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Re-reads both stores so that values edited on this screen, which the preference
            // framework saves to defaultPrefs, are seen by the check.
            appPrefs = getSharedPreferences("SharedPrefsFile",MODE_PRIVATE);
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            personNumber = defaultPrefs.getString(getResources().getString(R.string.prefs_pers_key), "");
            className = defaultPrefs.getString(getResources().getString(R.string.prefs_klass_key), "");
            schoolId = appPrefs.getString("schid", "");
            // The switch or checkbox value becomes "KNorPN": checked stores "PN", which needs a
            // person number, and unchecked stores "KN", which needs a class name.
            if (defaultPrefs.getBoolean(getResources().getString(R.string.prefs_switch_key), false))
            {
                appPrefs.edit().putString("KNorPN", "PN").commit();
            } else
            {
                appPrefs.edit().putString("KNorPN", "KN").commit();
            }
            // Without a school id only a toast appears; apart from "KNorPN" nothing is written and
            // nothing is started.
            if (schoolId.equals(""))
            {
                Toast.makeText(Settings.this, getString(R.string.du_har_inte_valt_skola), Toast.LENGTH_LONG).show();
            } else
            {
                // A missing "PTLS" counts as "NO". While it is "NO", the value matching "KNorPN"
                // must be non-empty, and once it is, "PTLS" becomes "YES", so later presses take
                // the else branch further down.
                if (appPrefs.getString("PTLS", "NO").equals("NO"))
                {
                    if (appPrefs.getString("KNorPN", "KN").equals("PN"))
                    {
                        if (personNumber.equals(""))
                        {
                            // The empty value leaves "PTLS" at "NO", so the next press checks
                            // again.
                            Toast.makeText(Settings.this, getString(R.string.ange_ditt_personnummer), Toast.LENGTH_LONG).show();
                            appPrefs.edit().putString("PTLS", "NO").commit();
                        } else
                        {
                            appPrefs.edit().putString("PTLS", "YES").commit();
                            // "firstDownload" defaults to true, so the first passing check starts
                            // DownloadServiceTwo and then stores false, which stops later presses
                            // from starting it again.
                            if (appPrefs.getBoolean("firstDownload", true))
                            {
                                startService(new Intent(Settings.this, DownloadServiceTwo.class));
                                appPrefs.edit().putBoolean("firstDownload", false).commit();
                            }
                            // After the block above "firstDownload" is stored false in either
                            // case, so the outcome rests on "syncChanges" (missing counts as true)
                            // and "firstSettingsBack" (missing counts as false). Example:
                            // syncChanges true and firstSettingsBack true match neither branch, so
                            // this press only starts the download.
                            if (appPrefs.getBoolean("syncChanges", true) && !appPrefs.getBoolean("firstDownload", false) && !appPrefs.getBoolean("firstSettingsBack", false))
                            {
                                showSyncDialog();
                            } else if (!appPrefs.getBoolean("syncChanges", false) && !appPrefs.getBoolean("firstDownload", false))
                            {
                                // With CLEAR_TOP, if SchemaMainActivity is already in the task,
                                // the activities above it are closed and it is brought forward.
                                Intent startAgainIntent = new Intent(Settings.this, SchemaMainActivity.class);
                                startAgainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(startAgainIntent);
                            }
                        }
                    } else if (appPrefs.getString("KNorPN", "KN").equals("KN")) {
                        // Same sequence as the person-number branch, but requires a class name
                        // instead.
                        if (className.equals("")) {
                            Toast.makeText(Settings.this, getString(R.string.ange_din_klass), Toast.LENGTH_LONG).show();
                            appPrefs.edit().putString("PTLS", "NO").commit();
                        } else {
                            appPrefs.edit().putString("PTLS", "YES").commit();
                            if (appPrefs.getBoolean("firstDownload", true)) {
                                startService(new Intent(Settings.this, DownloadServiceTwo.class));
                                appPrefs.edit().putBoolean("firstDownload", false).commit();
                            }
                            // As in the person-number branch, "firstDownload" is false here, so
                            // only "syncChanges" and "firstSettingsBack" decide between the dialog
                            // and returning to the main screen.
                            if (appPrefs.getBoolean("syncChanges", true) && !appPrefs.getBoolean("firstDownload", false) && !appPrefs.getBoolean("firstSettingsBack", false))
                            {
                                showSyncDialog();
                            } else if (!appPrefs.getBoolean("syncChanges", false)) {
                                if (!appPrefs.getBoolean("firstDownload", false)) {
                                    Intent startAgainIntent = new Intent(Settings.this, SchemaMainActivity.class);
                                    startAgainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(startAgainIntent);
                                }
                            }
                        }
                    }
                } else
                {
                    // "PTLS" is already "YES", so no value check is needed. Clearing
                    // "firstSettingsBack" first makes the dialog test below depend only on
                    // "syncChanges" (missing counts as true).
                    appPrefs.edit().putBoolean("firstSettingsBack", false).commit();
                    if (appPrefs.getBoolean("firstDownload", true))
                    {
                        startService(new Intent(Settings.this, DownloadServiceTwo.class));
                        appPrefs.edit().putBoolean("firstDownload", false).commit();
                    }

                    if (appPrefs.getBoolean("syncChanges", true) && !appPrefs.getBoolean("firstDownload", false) && !appPrefs.getBoolean("firstSettingsBack", false)) {
                        showSyncDialog();
                    } else if (!appPrefs.getBoolean("syncChanges", false)) {
                        if (!appPrefs.getBoolean("firstDownload", false)) {
                            Intent startAgainIntent = new Intent(Settings.this, SchemaMainActivity.class);
                            startAgainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(startAgainIntent);
                        }
                    }
                }
            }
            // The back key reports false and never calls super.onKeyDown.
            ret = false;
        } else
        {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean ret;

        // The up button repeats the back-key checks; the special-period item opens its dialog;
        // other items go to super.
        switch (item.getItemId())
        {
            case R.id.menu_emergency:
                AlertDialog.Builder adb = new AlertDialog.Builder(Settings.this);
                adb.setTitle(R.string.specialschema);
                View dl;
                // Both layouts must contain the ids looked up below, or the calls on periodGroup
                // fail with a NullPointerException.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    dl = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_emergency, null);
                } else
                {
                    dl = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_emergency_pre11, null);
                }

                periodGroup = (RadioGroup) dl.findViewById(R.id.radGr);
                noPeriodButton = (RadioButton) dl.findViewById(R.id.rbNoPeriod);
                hPeriodButton = (RadioButton) dl.findViewById(R.id.rbHP);
                resetButton = (RadioButton) dl.findViewById(R.id.rbReset);

                // Preselection order is "noPeriod", then "specialHPeriod", then "specialPeriodRes"
                // (missing counts as true). If all three are stored false, the group is cleared
                // and the reset button is checked anyway, so a button is always selected when the
                // dialog opens.
                if (appPrefs.getBoolean("noPeriod", false))
                {
                    periodGroup.check(R.id.rbNoPeriod);
                }
                else if (appPrefs.getBoolean("specialHPeriod", false))
                {
                    periodGroup.check(R.id.rbHP);
                } else if (appPrefs.getBoolean("specialPeriodRes", true))
                {
                    periodGroup.check(R.id.rbReset);
                } else
                {
                    periodGroup.clearCheck();
                    periodGroup.check(R.id.rbReset);
                }
                adb.setView(dl);
                adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        boolean noPeriodSet = false;
                        boolean hPeriodSet = false;
                        boolean reset;
                        // The choice is found by comparing the checked button's text with string
                        // resources, so the layout texts must equal those strings. Each flag is
                        // true only for its own text, so at most one of the three ends up true.
                        RadioButton rb = (RadioButton) periodGroup.findViewById(periodGroup.getCheckedRadioButtonId());
                        if (rb.getText().equals(getResources().getString(R.string.ingen_period)))
                        {
                            noPeriodSet = true;
                        }
                        if (rb.getText().equals(getString(R.string.hppln)))
                        {
                            hPeriodSet = true;
                        }
                        if (rb.getText().equals(getString(R.string.aterstall)))
                        {
                            reset = true;
                        } else
                        {
                            reset = false;
                        }

                        // All three flags are written on every OK, which clears the ones not
                        // chosen.
                        appPrefs.edit().putBoolean("noPeriod", noPeriodSet).commit();
                        appPrefs.edit().putBoolean("specialHPeriod", hPeriodSet).commit();
                        appPrefs.edit().putBoolean("specialPeriodRes", reset).commit();

                        // Same test as in the leave checks: "syncChanges" true or missing, and
                        // both "firstDownload" and "firstSettingsBack" false or missing.
                        if (appPrefs.getBoolean("syncChanges", true) && !appPrefs.getBoolean("firstDownload", false) && !appPrefs.getBoolean("firstSettingsBack", false))
                        {
                            showSyncDialog();
                        } else if (!appPrefs.getBoolean("syncChanges", false))
                        {
                            // Runs only after the first download has happened; a missing flag means
                            // it has not. Writing false again leaves "firstDownload" unchanged.
                            if (!appPrefs.getBoolean("firstDownload", true))
                            {
                                startService(new Intent(Settings.this, DownloadServiceTwo.class));
                                appPrefs.edit().putBoolean("firstDownload", false).commit();
                            }

                            // Reached whenever "syncChanges" is stored false, whether or not the
                            // service above was started.
                            Intent startAgainIntent = new Intent(Settings.this, SchemaMainActivity.class);
                            startAgainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(startAgainIntent);
                        }
                    }
                });
                // A null listener makes cancel just close the dialog, with no flags written.
                adb.setNegativeButton(R.string.avbryt, null);
                adb.create().show();

                //page tracking
                com.google.android.gms.analytics.Tracker t = ((MittSchemaApplication) getApplication()).getTracker(TrackerType.APP_TRACKER);
                t.a("Special Schema");
                t.send(new com.google.android.gms.a.c().a());

                ret = super.onOptionsItemSelected(item);
                break;
            case android.R.id.home:
                // Same checks and flag writes as the back key in onKeyDown, but this branch
                // reports the item as handled by returning true.
                appPrefs = getSharedPreferences("SharedPrefsFile",MODE_PRIVATE);
                defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                personNumber = defaultPrefs.getString(getResources().getString(R.string.prefs_pers_key), "");
                className = defaultPrefs.getString(getResources().getString(R.string.prefs_klass_key), "");
                schoolId = appPrefs.getString("schid", "");
                if (defaultPrefs.getBoolean(getResources().getString(R.string.prefs_switch_key), false))
                {
                    appPrefs.edit().putString("KNorPN", "PN").commit();
                } else
                {
                    appPrefs.edit().putString("KNorPN", "KN").commit();
                }
                if (schoolId.equals(""))
                {
                    Toast.makeText(Settings.this, getString(R.string.du_har_inte_valt_skola), Toast.LENGTH_LONG).show();
                } else
                {
                    // A missing "PTLS" counts as "NO", so the value matching "KNorPN" is checked
                    // until "PTLS" is set to "YES".
                    if (appPrefs.getString("PTLS", "NO").equals("NO"))
                    {
                        if (appPrefs.getString("KNorPN", "KN").equals("PN"))
                        {
                            if (personNumber.equals(""))
                            {
                                Toast.makeText(Settings.this, getString(R.string.ange_ditt_personnummer), Toast.LENGTH_LONG).show();
                                appPrefs.edit().putString("PTLS", "NO").commit();
                            } else
                            {
                                appPrefs.edit().putString("PTLS", "YES").commit();
                                if (appPrefs.getBoolean("firstDownload", true))
                                {
                                    startService(new Intent(Settings.this, DownloadServiceTwo.class));
                                    appPrefs.edit().putBoolean("firstDownload", false).commit();
                                }
                                if (appPrefs.getBoolean("syncChanges", true) && !appPrefs.getBoolean("firstDownload", false) && !appPrefs.getBoolean("firstSettingsBack", false)) {
                                    showSyncDialog();
                                } else if (!appPrefs.getBoolean("syncChanges", false)) {
                                    if (!appPrefs.getBoolean("firstDownload", false)) {
                                        Intent startAgainIntent = new Intent(Settings.this, SchemaMainActivity.class);
                                        startAgainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(startAgainIntent);
                                    }
                                }
                            }
                        } else if (appPrefs.getString("KNorPN", "KN").equals("KN"))
                        {
                            if (className.equals(""))
                            {
                                Toast.makeText(Settings.this, getString(R.string.ange_din_klass), Toast.LENGTH_LONG).show();
                                appPrefs.edit().putString("PTLS", "NO").commit();
                            } else
                            {
                                appPrefs.edit().putString("PTLS", "YES").commit();
                                if (appPrefs.getBoolean("firstDownload", true))
                                {
                                    startService(new Intent(Settings.this, DownloadServiceTwo.class));
                                    appPrefs.edit().putBoolean("firstDownload", false).commit();
                                }
                                if (appPrefs.getBoolean("syncChanges", true) && !appPrefs.getBoolean("firstDownload", false) && !appPrefs.getBoolean("firstSettingsBack", false))
                                {
                                    showSyncDialog();
                                } else if (!appPrefs.getBoolean("syncChanges", false))
                                {
                                    if (!appPrefs.getBoolean("firstDownload", false))
                                    {
                                        Intent startAgainIntent = new Intent(Settings.this, SchemaMainActivity.class);
                                        startAgainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(startAgainIntent);
                                    }
                                }
                            }
                        }
                    } else {
                        // Clearing "firstSettingsBack" here, as in onKeyDown, lets "syncChanges"
                        // alone choose between the sync dialog and the main screen.
                        appPrefs.edit().putBoolean("firstSettingsBack", false).commit();
                        if (appPrefs.getBoolean("firstDownload", true))
                        {
                            startService(new Intent(Settings.this, DownloadServiceTwo.class));
                            appPrefs.edit().putBoolean("firstDownload", false).commit();
                        }

                        if (appPrefs.getBoolean("syncChanges", true) && !appPrefs.getBoolean("firstDownload", false) && !appPrefs.getBoolean("firstSettingsBack", false))
                        {
                            showSyncDialog();
                        } else if (!appPrefs.getBoolean("syncChanges", false))
                        {
                            if (!appPrefs.getBoolean("firstDownload", false))
                            {
                                Intent startAgainIntent = new Intent(Settings.this, SchemaMainActivity.class);
                                startAgainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(startAgainIntent);
                            }
                        }
                    }
                }
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // appPrefs is set in onCreate, which always runs before onStart. The OK button
        // (FirstTimeDismissListener) stores "firstTime" as false, so the notice shows until then.
        if (appPrefs.getBoolean("firstTime", true))
        {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(R.string.mitt_schema);
            adb.setMessage(getResources().getString(R.string.tack_for_att_du_har_valt) + "\n" + getResources().getString(R.string.personliga_uppgifterna_du_anger));
            adb.setPositiveButton(R.string.ok, new FirstTimeDismissListener(this));
            adb.setCancelable(false);
            adb.create().show();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Finishing on every stop means that leaving for another activity or the background ends
        // this screen, and coming back creates it anew through onCreate.
        finish();
    }
}
