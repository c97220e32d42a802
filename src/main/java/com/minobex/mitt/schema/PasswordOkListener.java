/*
 * OK-button handler for PasswordDialog. It checks the entered text against the stored password,
 * opens settings on a match, shows an error toast otherwise, and then hides the soft keyboard.
 */
package com.minobex.mitt.schema;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

class PasswordOkListener implements DialogInterface.OnClickListener {
		final PasswordDialog owner;
		private final InputMethodManager inputManager;
		private final View view;

		PasswordOkListener(PasswordDialog owner, InputMethodManager im, View v) {
			this.owner = owner;
			this.inputManager = im;
			this.view = v;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The field is read at click time, so whatever was typed last is checked.
			if (owner.checkPassword(owner.passField.getText().toString())) {

				owner.openSettings();
			} else {
				Toast.makeText(owner.context, R.string.felaktigt_losenord,
						Toast.LENGTH_SHORT).show();
			}
			// Runs on both outcomes. On a match, openSettings has already finished the host
			// activity by this point.
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			

		}
	}
