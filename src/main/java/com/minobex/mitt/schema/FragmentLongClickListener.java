package com.minobex.mitt.schema;

import android.view.View;

/**
 * This is a listener class which handles the ViewPager to consume the longClick on the touchscreen.
 */
class FragmentLongClickListener implements View.OnLongClickListener{

	final SchemaFragment fragment;
	
	FragmentLongClickListener(SchemaFragment f){
		this.fragment = f;
	}
	
	/**
	 * Returning true marks the long press as handled, so the WebView's own long-press behaviour
	 * does not run.
	 */
	@Override
	public boolean onLongClick(View v) {

		// Disable longClick;
		return true;
	}

}
