/*
 * Retry button handler for the WebView error page. Each click starts DownloadServiceTwo through
 * the owning ErrorWebViewClient2's context.
 */
package com.minobex.mitt.schema;

import android.content.Intent;
import android.view.View;

class RetryClickListener implements View.OnClickListener {
	final ErrorWebViewClient2 owner;

	RetryClickListener(ErrorWebViewClient2 owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.context.startService(new Intent(owner.context, DownloadServiceTwo.class));
	}
}
