/*
 * Consumes every long press on its view by returning true, which marks the event as handled.
 */
package com.minobex.mitt.schema;

import android.view.View;

class DrawLongClickListener implements View.OnLongClickListener {
	final Draw draw;

	DrawLongClickListener(Draw draw) {
		this.draw = draw;
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}
}
