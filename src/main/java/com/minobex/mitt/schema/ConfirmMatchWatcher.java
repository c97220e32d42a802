/*
 * Compares the text being edited with the shared PassDP's new-password field and records in
 * passChanged whether they match. On each change it also tints the confirm-password field's
 * background, using one color filter for a mismatch and another for a match.
 */
package com.minobex.mitt.schema;

import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;

class ConfirmMatchWatcher implements TextWatcher{
	final PassDP pass;

	ConfirmMatchWatcher(PassDP pass) {
		this.pass = pass;
	}

	@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String val=pass.newPassEdit.getText().toString();
			// While the new-password field is empty, nothing happens: passChanged keeps its
			// previous value and the tint is left as it was.
			if (val.length()>0) {
				if (!val.equals(s.toString())) {
					pass.passChanged=false;
					pass.confirmPassEdit.getBackground().setColorFilter(0xffcd0000,PorterDuff.Mode.SRC_IN);	
				} else {
					pass.passChanged=true;
					pass.confirmPassEdit.getBackground().setColorFilter(0xff4cbb17,PorterDuff.Mode.SRC_IN);
				}
			}
		}
	}
