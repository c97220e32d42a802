/*
 * Replaces a page that failed to load in a WebView with an inflated error layout, and keeps link
 * navigation inside the WebView.
 */
package com.minobex.mitt.schema;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ErrorWebViewClient extends WebViewClient{
  Context context;
  SharedPreferences prefs;
     
    public ErrorWebViewClient(Context context) {
        super();
        this.context = context;
       prefs = context.getSharedPreferences("SharedPrefsFile", Context.MODE_PRIVATE);
    }
    
    @SuppressLint("NewApi")
	@Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    	WebSettings webSettings = view.getSettings();
 
    	// setDisplayZoomControls exists only from API 11, hence the version check and the NewApi
    	// suppression.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    		webSettings.setDisplayZoomControls(false);
 
    	webSettings.setSupportZoom(false);
        // The old content is cleared, the error view is added so it fills the WebView, and then an
        // empty HTML document is loaded in place of the failed one.
        view.clearView();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View errorView = layoutInflater.inflate(R.layout.webview_error_2, null);
        errorView.setLayoutParams(params);
        view.addView(errorView);
        view.loadData("", "text/html", "utf-8");
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
           // Returning false lets the WebView load every URL itself instead of handing it to
           // another app.
           return false;
   }
}
