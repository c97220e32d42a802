package com.minobex.mitt.schema;

import android.widget.CompoundButton;

/**
 * Toggles both password fields between visible and masked text.
 */
class ShowPassListener implements CompoundButton.OnCheckedChangeListener{
	final PassDP pass;

	ShowPassListener(PassDP pass) {
		this.pass = pass;
	}

	@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView.getId()==R.id.tbShowPass)
			{
				if (isChecked) {
					// InputType 1 is plain text. 129 is text with the password variation, which
					// masks it.
					pass.newPassEdit.setInputType(1);
					pass.confirmPassEdit.setInputType(1);

				} else {
					pass.newPassEdit.setInputType(129);
					pass.confirmPassEdit.setInputType(129);
				}
			}
		}
	}
