/*
 * A dialog preference choosing what to synchronise. It holds the flags "HT_sync_state",
 * "VT_sync_state", "Vecka_sync_state" and "delete_unsynced" and the texts "Vecka_sync_INNAN" and
 * "Vecka_sync_EFTER" in SharedPrefsFile. onBindDialogView loads them, keeps copies of the four
 * flags and attaches listeners, among them this class, whose onCheckedChanged writes three flags
 * while the dialog is still open. onDialogClosed commits everything on OK or puts the copies back
 * on cancel. After OK, once "firstSettingsBack" is stored false, it asks whether to start a
 * download.
 */
package com.minobex.mitt.schema;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

public class SyncingDP extends DialogPreference implements CompoundButton.OnCheckedChangeListener
{
    private CheckBox htCheckBox;
    private CheckBox vtCheckBox;
    private CheckBox weekCheckBox;
    private CheckBox deleteCheckBox;
    TextView weekLabel, weekBeforeLabel, weekAfterLabel;
    EditText weekBeforeEdit, weekAfterEdit;
    SharedPreferences prefs;
    Context context;

    /**
     * Flag values as loaded in onBindDialogView; cancel needs them because onCheckedChanged may
     * already have changed the store.
     */
    boolean savedWeekSync;
    boolean savedHtSync;
    boolean savedVtSync;
    boolean savedDelete;

    public SyncingDP(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // Both layouts must contain every id looked up in onBindDialogView, or the calls on
            // those views fail.
            setDialogLayoutResource(R.layout.dialog_uppdate_choose_schema);
        } else
        {
            setDialogLayoutResource(R.layout.dialog_uppdate_choose_schema_pre11);
        }
        prefs = this.context.getSharedPreferences("SharedPrefsFile", Context.MODE_PRIVATE);
    }

    @Override
    public void onBindDialogView(View view)
    {
        deleteCheckBox = (CheckBox) view.findViewById(R.id.cbSyncDel);
        htCheckBox = (CheckBox) view.findViewById(R.id.cbSyncHT);
        vtCheckBox = (CheckBox) view.findViewById(R.id.cbSyncVT);
        weekCheckBox = (CheckBox) view.findViewById(R.id.cbSyncVeckor);
        weekLabel = (TextView) view.findViewById(R.id.tvSyncVecka);
        weekBeforeLabel = (TextView) view.findViewById(R.id.tvSyncVeckaInnan);
        weekAfterLabel = (TextView) view.findViewById(R.id.tvSyncVeckaEfter);
        weekBeforeEdit = (EditText) view.findViewById(R.id.etSyncVeckaInnan);
        weekAfterEdit = (EditText) view.findViewById(R.id.etSyncVeckaEfter);

        // Defaults: delete off, the three schedule boxes on.
        deleteCheckBox.setChecked(prefs.getBoolean("delete_unsynced", false));
        htCheckBox.setChecked(prefs.getBoolean("HT_sync_state", true));
        vtCheckBox.setChecked(prefs.getBoolean("VT_sync_state", true));
        weekCheckBox.setChecked(prefs.getBoolean("Vecka_sync_state", true));

        //save old values
        savedWeekSync = weekCheckBox.isChecked();
        savedHtSync = htCheckBox.isChecked();
        savedVtSync = vtCheckBox.isChecked();
        savedDelete = deleteCheckBox.isChecked();

        // Week texts default to empty when never stored.
        weekBeforeEdit.setText(prefs.getString("Vecka_sync_INNAN", ""));
        weekAfterEdit.setText(prefs.getString("Vecka_sync_EFTER", ""));

        // Writes the shown week state back, so a missing key is stored as true. The week labels
        // and fields are visible only while the week box is checked.
        if (weekCheckBox.isChecked())
        {
            prefs.edit().putBoolean("Vecka_sync_state", true).commit();

            weekLabel.setVisibility(View.VISIBLE);
            weekBeforeLabel.setVisibility(View.VISIBLE);
            weekAfterLabel.setVisibility(View.VISIBLE);
            weekAfterEdit.setVisibility(View.VISIBLE);
            weekBeforeEdit.setVisibility(View.VISIBLE);
        } else
        {
            prefs.edit().putBoolean("Vecka_sync_state", false).commit();

            weekLabel.setVisibility(View.GONE);
            weekBeforeLabel.setVisibility(View.GONE);
            weekAfterLabel.setVisibility(View.GONE);
            weekAfterEdit.setVisibility(View.GONE);
            weekBeforeEdit.setVisibility(View.GONE);
        }

        // The week box gets its own SyncToggleListener; the other three boxes share this class's
        // onCheckedChanged.
        weekCheckBox.setOnCheckedChangeListener(new SyncToggleListener(this));
        htCheckBox.setOnCheckedChangeListener(this);
        vtCheckBox.setOnCheckedChangeListener(this);
        deleteCheckBox.setOnCheckedChangeListener(this);

        super.onBindDialogView(view);
    }

    /**
     * Whichever box changed, the HT, VT and delete flags are all rewritten from the current boxes;
     * the week flag is not written here.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
    prefs.edit().putBoolean("HT_sync_state", htCheckBox.isChecked()).commit();
    prefs.edit().putBoolean("VT_sync_state", vtCheckBox.isChecked()).commit();
    prefs.edit().putBoolean("delete_unsynced", deleteCheckBox.isChecked()).commit();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult)
    {
        super.onDialogClosed(positiveResult);

        if (positiveResult)
        {
            // Empty texts are skipped, so clearing a field keeps the stored value; for example, a
            // stored "2" with an emptied field stays "2".
            if (weekBeforeEdit.getText().toString().length() != 0)
            {
                prefs.edit().putString("Vecka_sync_INNAN", weekBeforeEdit.getText().toString()).commit();
            }
            if (weekAfterEdit.getText().toString().length() != 0)
            {
                prefs.edit().putString("Vecka_sync_EFTER", weekAfterEdit.getText().toString()).commit();
            }

            prefs.edit().putBoolean("HT_sync_state", htCheckBox.isChecked()).commit();
            prefs.edit().putBoolean("VT_sync_state", vtCheckBox.isChecked()).commit();
            prefs.edit().putBoolean("Vecka_sync_state", weekCheckBox.isChecked()).commit();
            prefs.edit().putBoolean("delete_unsynced", deleteCheckBox.isChecked()).commit();

            // While "firstSettingsBack" is true or missing, OK saves without asking about a
            // download.
            if (!prefs.getBoolean("firstSettingsBack", true))
            {
                AlertDialog.Builder adb2 = new AlertDialog.Builder(context);
                adb2.setTitle(R.string.det_har_skett_andringar);
                adb2.setMessage(R.string.tryck_pa_synkronisera);
                adb2.setPositiveButton(R.string.synkronisera, new StartDownloadClickListener(this));
                // A null listener makes this button only close the question.
                adb2.setNegativeButton(R.string.ignorera, null);
                adb2.create().show();
            }

        } else
        {
            // Week texts need no restore, since they are written only on OK.
            prefs.edit().putBoolean("HT_sync_state", savedHtSync).commit();
            prefs.edit().putBoolean("VT_sync_state", savedVtSync).commit();
            prefs.edit().putBoolean("Vecka_sync_state", savedWeekSync).commit();
            prefs.edit().putBoolean("delete_unsynced", savedDelete).commit();
        }
    }
}
