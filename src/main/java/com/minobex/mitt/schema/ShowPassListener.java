/*
 * Toggles masking on PassDP's new-password and confirm-password fields together, driven by a
 * compound button's checked state.
 */
package com.minobex.mitt.schema;

import android.text.InputType;
import android.widget.CompoundButton;

class ShowPassListener implements CompoundButton.OnCheckedChangeListener{
	final PassDP pass;

	ShowPassListener(PassDP pass) {
		this.pass = pass;
	}

	@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only the tbShowPass toggle is acted on. Checked-state changes from any other button
			// are ignored.
			if (buttonView.getId()==R.id.tbShowPass)
			{
				if (isChecked) {
					// Plain text shows the password; the password variation masks it.
					pass.newPassEdit.setInputType(InputType.TYPE_CLASS_TEXT);
					pass.confirmPassEdit.setInputType(InputType.TYPE_CLASS_TEXT);

				} else {
					// The same class-and-variation pair PasswordDialog uses, so unchecking
					// restores masked input.
					pass.newPassEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					pass.confirmPassEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		}
	}
