/*
 * Prepares a zoomable WebView and a date picker dialog for viewing a schedule keyed by either a
 * person number or a class name taken from the launching intent. onCreate reads those extras,
 * loads a banner and an interstitial ad, sends an analytics hit and builds the dialog. The menu
 * item shows the dialog, and the picked date goes to DateSetListener. checkInternetConnection
 * reports connectivity and posts a notification when there is none.
 */
package com.minobex.mitt.schema;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.DatePicker;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.Calendar;
import java.util.Date;

@SuppressLint("ValidFragment")
public class SchemaByDate extends SherlockActivity {

	SharedPreferences prefs;
	DatePicker datePicker;
	InterstitialAd interstitialAd;
	DatePickerDialog.OnDateSetListener dateSetListener = new DateSetListener(
			this);

	WebView webView;

	private AdRequest adRequest;
	DatePickerDialog dialogDate;

	int screenWidth;
	int screenHeight;

	String schoolId;
	String className;
	String personNumber;
	String scheduleKey;

	boolean showPersonSchema;

	int year, month, dayOfMonth, dayOfWeek, dayFlag;
	String week;

	AdView adView;

	/**
	 * Returns true as soon as any reported network is connected; otherwise posts a notification
	 * built from the no-connection icon and text resources and returns false, so a caller can skip
	 * loading.
	 */
	final boolean checkInternetConnection(Context context) {
		boolean haveConnection = false;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.isConnected()) {
				haveConnection = true;
				break;
			}
		}
		if (haveConnection) {
			return true;
		} else {

			NotificationManager notificationManager;
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			int icon = R.drawable.notif_icon_noconn;
			CharSequence tickerText = context
					.getString(R.string.kunde_inte_na_internet);
			long when = System.currentTimeMillis();

			Notification notification = new Notification(icon, tickerText, when);

			CharSequence contentTitle = context
					.getString(R.string.mitt_schema);
			CharSequence contentText = context
					.getString(R.string.hamtningen_av_schemat_avbrots);
			// A null content intent means tapping the notification opens nothing.
			PendingIntent contentIntent = null;

			notification.setLatestEventInfo(context, contentTitle, contentText,
					contentIntent);

			// Using the fixed id 53 makes each later failure replace the earlier notification
			// instead of adding another one.
			notificationManager.notify(53, notification);

		}
		return false;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_schema);

		adView = (AdView) findViewById(R.id.adv2);

		// These colour values go to AdMob as network extras to style the banner; emulators are
		// registered as test devices so they receive test ads.
		Bundle bundle = new Bundle();
		bundle.putString("color_bg", "EFEFEF");
		bundle.putString("color_bg_top", "FFFFFF");
		bundle.putString("color_border", "FFFFFF");
		bundle.putString("color_link", "000080");
		bundle.putString("color_text", "000080");
		bundle.putString("color_url", "008000");

		AdMobExtras extras = new AdMobExtras(bundle);

		adRequest = new AdRequest.Builder().addNetworkExtras(extras)
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		AdRequest iadRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

		interstitialAd.loadAd(iadRequest);

		// Obtain the shared Tracker instance.
		MittSchemaApplication application = (MittSchemaApplication) getApplication();
		com.google.android.gms.analytics.Tracker mTracker = application
				.getTracker(TrackerType.APP_TRACKER);

		mTracker.a("SchemaByDate");
		mTracker.send(new com.google.android.gms.a.c().a());

		prefs = getSharedPreferences("SharedPrefsFile", Context.MODE_PRIVATE);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle b = getIntent().getExtras();

		className = b.getString("klass_name");
		personNumber = b.getString("personnr");
		screenHeight = b.getInt("screen_height");
		screenWidth = b.getInt("screen_width");
		showPersonSchema = b.getBoolean("schema_for");
		schoolId = b.getString("school_id");

		// Example: with "schema_for" true the key is the "personnr" value; with it false or
		// absent, getBoolean gives false and the class name is used.
		if (showPersonSchema) {
			scheduleKey = personNumber;
		} else {
			scheduleKey = className;
		}

		webView = (WebView) findViewById(R.id.webView1);
		// ErrorWebViewClient receives the page callbacks and is given this activity to work with.
		webView.setWebViewClient(new ErrorWebViewClient(this));

		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);

		Calendar calendar = Calendar.getInstance();

		// The dialog opens on the current date, and a chosen date goes to dateSetListener, which
		// was built with this activity. It is only shown from the menu, so it exists before any
		// menu item can be selected.
		dialogDate = new DatePickerDialog(SchemaByDate.this, dateSetListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		// getDatePicker and the min and max limits need Honeycomb or later; on older devices the
		// dialog is shown with no range limit.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			datePicker = dialogDate.getDatePicker();
			// Date.parse reads these strings in the device's local time zone and returns
			// milliseconds, the unit that setMinDate and setMaxDate expect.
			long mindate = Date.parse("10 Aug 2014");
			long maxdate = Date.parse("30 Jun 2015");

			datePicker.setMinDate(mindate);
			datePicker.setMaxDate(maxdate);

		}

		dialogDate.setTitle(getString(R.string.valj_datum));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_date_schema, menu);

		return true;
	}

	@Override
	protected void onDestroy() {

		/** Called before the activity is destroyed */

		if (adView != null) {
			// Destroying the banner before super releases its resources while the activity is
			// ending.
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		switch (item.getItemId()) {

		// Respond to the action bar's Up/Home button
		case android.R.id.home:

			// FLAG_ACTIVITY_CLEAR_TOP brings an existing main activity forward and closes the
			// activities above it, this one included, instead of stacking a new copy.
			Intent intent = new Intent(this, SchemaMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			result = true;
			break;

		case R.id.menu_show:
			dialogDate.show();
			result = true;
			break;

		default:
			// Items not handled here go to the superclass so its default handling still applies.
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
