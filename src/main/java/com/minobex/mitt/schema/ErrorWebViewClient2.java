/*
 * Replaces a WebView's content with an inflated error layout whenever a page load fails. It turns
 * zoom off and wires the layout's retry button to a RetryClickListener, which starts
 * DownloadServiceTwo. Because shouldOverrideUrlLoading returns false, links keep loading inside
 * the same WebView.
 */
package com.minobex.mitt.schema;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class ErrorWebViewClient2 extends WebViewClient {
	Context context;
	SharedPreferences prefs;
	public ErrorWebViewClient2(Context context) {
		this.context = context;
		this.prefs=context.getSharedPreferences("SharedPrefsFile",Context.MODE_PRIVATE);
	}
	@Override

	public void onReceivedError(WebView view,
			int errorCode,
			String description,
			String failingUrl) {
	WebSettings viewsettings=view.getSettings();
	// setDisplayZoomControls exists only from Honeycomb on, so the call is guarded.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		viewsettings.setDisplayZoomControls(false);
	}
	viewsettings.setSupportZoom(false);
	view.clearView();
	// MATCH_PARENT in both directions makes the error layout fill the WebView it is added to.
	ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
	LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View v = inflater.inflate(R.layout.webview_error_1,null);
	v.setLayoutParams(p);
	Button retry = (Button) v.findViewById(R.id.bS);
	retry.setOnClickListener(new RetryClickListener(this));    
	view.addView(v);
	// Empty HTML replaces the failed page, so the added error layout is what remains visible.
	view.loadData("","text/html","utf-8");
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    // Returning false lets the WebView load the URL itself instead of passing it to another app.
    return(false);
  }
}
