/*
 * Password-change preference dialog. The constructor sends an analytics hit and picks the dialog
 * layout by release. onBindDialogView attaches two text watchers and a show-password toggle.
 * onDialogClosed writes the new password to the shared file only when OK was pressed and
 * passChanged is true.
 */
package com.minobex.mitt.schema;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.Tracker;

public class PassDP extends DialogPreference
{
	Context context;
	EditText newPassEdit;
	EditText confirmPassEdit;
	ToggleButton showPassToggle;
	SharedPreferences prefs;

	boolean passChanged = false;//Whether or not the user really changed the password//

	/**
	 * Kept as fields so that onDialogClosed removes the same instances that onBindDialogView
	 * added.
	 */
	private TextWatcher newPassWatcher = new PasswordMatchWatcher(this);
	private TextWatcher confirmPassWatcher = new ConfirmMatchWatcher(this);

	public PassDP(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.context = context;
		MittSchemaApplication application = (MittSchemaApplication) context.getApplicationContext();
		Tracker tracker = application.getTracker(TrackerType.APP_TRACKER);
		tracker.a("Password Dialog");
		tracker.send((new com.google.android.gms.a.c()).a());

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			setDialogLayoutResource(R.layout.dialog_pass_change);
		}
		else
		{
			setDialogLayoutResource(R.layout.dialog_pass_change_pre11);
		}
		prefs = context.getSharedPreferences("SharedPrefsFile", Context.MODE_PRIVATE);
	}


	@Override
	public void onBindDialogView(View view)
	{
		newPassEdit = (EditText) view.findViewById(R.id.etNewPass);
		confirmPassEdit = (EditText) view.findViewById(R.id.etConfPass);
		showPassToggle = (ToggleButton) view.findViewById(R.id.tbShowPass);

		// The toggle always starts showing its off text, whatever state it was in before.
		showPassToggle.setText(R.string.prefs_screen_pass_change_toggle_off_text);

		// These watchers are added on each bind and removed when the dialog closes, except when it
		// is shown again.
		newPassEdit.addTextChangedListener(newPassWatcher);
		confirmPassEdit.addTextChangedListener(confirmPassWatcher);

		showPassToggle.setOnCheckedChangeListener(new ShowPassListener(this));

		super.onBindDialogView(view);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);

		// OK has three outcomes: the password is saved with toast1, there is no preferences object
		// (toast3), or nothing changed (toast2) and the dialog is shown again. Cancel writes
		// nothing.
		if (positiveResult)
		{
			if (passChanged)
			{
				if (prefs != null)
				{
					prefs.edit().putString("password", newPassEdit.getText().toString()).commit();
					Toast.makeText(context, R.string.prefs_screen_pass_change_toast1, Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(context, R.string.prefs_screen_pass_change_toast3, Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(context, R.string.prefs_screen_pass_change_toast2, Toast.LENGTH_SHORT).show();
				// Asks again. The new dialog keeps the watchers its bind added.
				showDialog(null);
				return;
			}
		}

		// Runs on both OK and cancel, unless the dialog was shown again.
		newPassEdit.removeTextChangedListener(newPassWatcher);
		confirmPassEdit.removeTextChangedListener(confirmPassWatcher);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
		super.onPrepareDialogBuilder(builder);
	}
}
