/*
 * Sends each change in the search text straight to the filter of the adapter held in schools. The
 * before and after callbacks do nothing.
 */
package com.minobex.mitt.schema;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the school search field and filters the school list by the typed text.
 */
class SearchTextWatcher implements TextWatcher{
	final SchoolsDP schools;

	SearchTextWatcher(SchoolsDP schools) {
		this.schools = schools;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Filters on every keystroke with the whole current text.
		schools.adapter.getFilter().filter(s);
	}
}
