/*
 * Builds and shows a password prompt whose OK handler, PasswordOkListener, passes the typed text
 * to checkPassword. On a match it calls openSettings, which starts the Settings activity and
 * finishes the host. The stored password is read from "password" in the "SharedPrefsFile"
 * preferences. openSettings casts context to SchemaMainActivity, so the dialog must be created
 * with that activity.
 */
package com.minobex.mitt.schema;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class PasswordDialog {

		Intent intent;
		Context context;
		SharedPreferences prefs;
		/**
		 * Assigned in showPasswordDialog. The OK listener reads it, so the dialog must be shown
		 * before checkPassword can be reached through it.
		 */
		EditText passField;
		/**
		 * Holds the result of the most recent checkPassword call.
		 */
		boolean passwordValid=false;
		public PasswordDialog(Context context) {
			this.context = context;
			prefs=context.getSharedPreferences("SharedPrefsFile",Context.MODE_PRIVATE);
		}

		public void showPasswordDialog() {
			final InputMethodManager inputManager = (InputMethodManager) context
					
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					context);

			// Setup new dialog
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View v = inflater.inflate(R.layout.dialog_pass, null);
			passField = (EditText) v.findViewById(R.id.etPass);
			passField.setHint(R.string.losenord);
			// The password variation masks the typed characters.
			passField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			
			alertDialogBuilder.setNegativeButton(R.string.avbryt, null);
			alertDialogBuilder.setTitle(R.string.ange_losenord);
			alertDialogBuilder.setView(v);
			alertDialogBuilder.setPositiveButton(R.string.ok,
					new PasswordOkListener(this,inputManager,v));
			// This listener replaces the null one set above, so Cancel also hides the keyboard.
			alertDialogBuilder.setNegativeButton(R.string.avbryt,
			new PasswordCancelListener(this,inputManager,v));
			// show the keyboard so the user can start writing immediately
			inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_NOT_ALWAYS);

			AlertDialog alertDialog = alertDialogBuilder.create();
			// The keyboard is forced open before the dialog appears so typing can start at once.
			// Both button listeners hide it again.
			alertDialog.show();
		}

		protected boolean checkPassword(String password) {
			// An exact, case-sensitive comparison against the stored value.
			if (password.equals(prefs.getString("password", ""))) {
				passwordValid=true;
			}
			else {
				passwordValid=false;
			}
			return passwordValid;
		}
		public void openSettings() {
			// CLEAR_TOP is not set here. The calling activity is finished instead, so back does
			// not return to it.
			intent=new Intent(context,Settings.class);
			context.startActivity(intent);
			((SchemaMainActivity) context).finish();
		}
	}
