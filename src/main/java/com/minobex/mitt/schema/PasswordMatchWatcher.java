/*
 * Compares the text being edited with the shared PassDP's confirm-password field and stores the
 * result in passChanged. On each change it tints the confirm field's background, not the field
 * being typed in, with one color filter for a mismatch and another for a match.
 */
package com.minobex.mitt.schema;

import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;

class PasswordMatchWatcher implements TextWatcher{
	final PassDP pass;

	PasswordMatchWatcher(PassDP pass) {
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
		String val=pass.confirmPassEdit.getText().toString();
		// Nothing happens until the confirm field has text, so passChanged keeps its previous
		// value.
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
