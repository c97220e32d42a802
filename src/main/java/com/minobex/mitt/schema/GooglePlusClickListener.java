package com.minobex.mitt.schema;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * This is a listener-class which handles the Google+ community link.
 */
class GooglePlusClickListener implements View.OnClickListener{

	final SchemaMainActivity activity;
	
	/**
	 * Creates a new object of this class.
	 * @param mainActivity the activity that holds the onclicked-view.
	 */
	GooglePlusClickListener(SchemaMainActivity mainActivity){
		this.activity = mainActivity;
	}
	
	/**
	 * This opens the community page through any app that handles ACTION_VIEW. If none does,
	 * startActivity throws ActivityNotFoundException.
	 */
	@Override
	public void onClick(View v) {

		// Save the URI to communityPage.
		Uri communityPage = Uri.parse("https://plus.google.com/communities/100000000000000000000");
		
		// Create the intent with the saved URI.
		Intent viewCommunity = new Intent(Intent.ACTION_VIEW, communityPage);
		
		// Start the activity.
		activity.startActivity(viewCommunity);
		
	}

}
