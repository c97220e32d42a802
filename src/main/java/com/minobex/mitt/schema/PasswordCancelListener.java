/*
 * Cancel-button handler for the password dialog. It hides the soft keyboard using the window token
 * of the dialog's content view and does nothing more.
 */
package com.minobex.mitt.schema;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class PasswordCancelListener implements DialogInterface.OnClickListener {
		final PasswordDialog owner;
		private final InputMethodManager inputManager;
		/**
		 * The dialog's inflated content view. Its window token identifies which window's keyboard
		 * to hide.
		 */
		private final View view;

		PasswordCancelListener(PasswordDialog owner, InputMethodManager im, View v) {
			this.owner = owner;
			this.inputManager = im;
			this.view = v;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			

		}
	}
