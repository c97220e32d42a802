package com.minobex.mitt.schema;

/**
 * This is a helping class to collect and save the devices pixel density.
 */
class DprLoader implements Runnable {

	final SchemaMainActivity activity;
	
	/**
	 * Creates a new object of the class.
	 * @param mainActivity the SchemaMainActivity class.
	 */
	DprLoader(SchemaMainActivity mainActivity){
		this.activity = mainActivity;
	}
	
	@Override
	public void run() {
		
		// The bridge must be registered before the page loads. The name "MyAndroidInterface" must
		// match the object the script calls.
		activity.webView.addJavascriptInterface(new JavascriptBridge(activity, activity), "MyAndroidInterface");

		String text = "<html><head>"
				 + "<script>"
				 + "var dpr = window.devicePixelRatio;"
				 + "MyAndroidInterface.setIds(dpr.toString());"
				 + "</script>"
				 + "</head><body></body></html>";
		// The script runs as soon as the page loads and passes devicePixelRatio to setIds as a
		// string.
		activity.webView.loadDataWithBaseURL("", text, "text/html", "UTF-8", "");
		
	}

}
