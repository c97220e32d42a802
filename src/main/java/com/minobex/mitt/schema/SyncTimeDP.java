/*
 * A dialog preference that edits two values in SharedPrefsFile: the integer "period" (default 6)
 * and the boolean "down" (default true). onBindDialogView fills the dialog from the store and
 * keeps copies of both values. onDialogClosed then writes the edited values on OK or the copies on
 * cancel. On OK it starts ReminderService, but only once "firstSettingsBack" is stored false.
 */
package com.minobex.mitt.schema;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class SyncTimeDP extends DialogPreference
{
    CheckBox downCheckBox;
    EditText periodEdit;
    TextView timeMsgView;
    SharedPreferences prefs;
    Context context;
    String periodText;

    boolean savedDown;
    int savedPeriod;

    public SyncTimeDP(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        // Picks the dialog layout by API level; both layouts must contain cbTime, etTime and
        // tvTimeMsg, or onBindDialogView fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            setDialogLayoutResource(R.layout.dialog_sync_time);
        } else
        {
            setDialogLayoutResource(R.layout.dialog_sync_time_pre11);
        }
            prefs = this.context.getSharedPreferences("SharedPrefsFile", Context.MODE_PRIVATE);
    }

    @Override
    public void onBindDialogView(View view)
    {
        downCheckBox = (CheckBox) view.findViewById(R.id.cbTime);
        periodEdit = (EditText) view.findViewById(R.id.etTime);
        periodEdit.setText(String.valueOf(prefs.getInt("period", 6)));
        timeMsgView = (TextView) view.findViewById(R.id.tvTimeMsg);

        //save old prefs
        savedPeriod = prefs.getInt("period", 6);
        downCheckBox.setChecked(prefs.getBoolean("down", true));
        savedDown = downCheckBox.isChecked();

        // The message is hidden while "firstSettingsBack" is true or missing, the same condition
        // under which OK does not start ReminderService.
        if (prefs.getBoolean("firstSettingsBack", true))
        {
            timeMsgView.setVisibility(View.GONE);
        } else
        {
            timeMsgView.setVisibility(View.VISIBLE);
        }

        super.onBindDialogView(view);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult)
    {
        super.onDialogClosed(positiveResult);

        if (positiveResult)
        {
            periodText = periodEdit.getText().toString();
            // An empty field is stored as 6, the same default used when reading; for example ""
            // saves 6 and "12" saves 12.
            if (periodText.equals(""))
            {
                periodText = "6";
            }
            prefs.edit().putInt("period", Integer.parseInt(periodText)).commit();
            prefs.edit().putBoolean("down", downCheckBox.isChecked()).commit();

            if (!prefs.getBoolean("firstSettingsBack", true))
            {
                context.startService(new Intent(context, ReminderService.class));
            }
        } else
        {
            // Nothing is written while the dialog is open, so cancel stores back the values read
            // when it was bound.
            prefs.edit().putInt("period", savedPeriod).commit();
            prefs.edit().putBoolean("down", savedDown).commit();
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
        super.onPrepareDialogBuilder(builder);
    }
}
