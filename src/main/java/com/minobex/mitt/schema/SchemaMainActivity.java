/*
 * Runs the main schedule screen. onCreate shows ads, checks whether a school and a class or person
 * number are stored, imports the school list from resources into SchoolDatabase, and restores the
 * saved half-year or week view into a ViewPager backed by SchemaPagerAdapter. onStart runs after
 * onCreate and again on every return to the screen: it rechecks storage and setup, records version
 * changes and pushes the stored school id into the adapter. Shared state lives in three preference
 * stores: "SharedPrefsFile", "SchemaViewState" and the default preferences. The action-bar menu
 * starts a sync, opens Settings or the date view, shows the bug, help and about dialogs, and opens
 * store pages.
 */
package com.minobex.mitt.schema;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.io.File;
import java.util.Calendar;
import java.util.Random;

public class SchemaMainActivity extends SherlockFragmentActivity {
	
	/**
	 * Created only when no custom height is stored yet; otherwise it stays null.
	 */
	WebView webView;
	
	/** The view to show the ad. */
	private AdView adView;
	private AdRequest adRequest;
	
	/**
	 * Read from "customHeight" and "customWidth" in onCreate, falling back to 600 and 300, and
	 * passed to SchemaByDate as extras.
	 */
	int screenHeight = 0;
	int screenWidth = 0;
	
	/**
	 * Copy of the default-preference switch: true selects person-number mode, the same value
	 * needsSchoolSetup turns into "PN".
	 */
	boolean schemaFor = false;
	
	SharedPreferences defaultPrefs;
	
	String klassName = "";
	String personNumber = "";
	
	/**
	 * Copied from "schid" in onCreate only. onStart gives the adapter a freshly read id but leaves
	 * this field as it was.
	 */
	String schoolId = "";
	
	/**
	 * Stays null unless the one-in-three draw in onCreate chose to load an interstitial.
	 */
	InterstitialAd interstitialAd;
	
	SchoolDatabase schoolDb;
	
	/**
	 * Set while restoring the view: "HT" or "VT" for the half-year views and empty for the week
	 * view.
	 */
	private String schemaType = "";
	
	/**
	 * Holds "SchemaViewStateHT", "SchemaViewStateVT" or "SchemaViewStateVecka", or is empty before
	 * any view has been saved.
	 */
	String viewState;
	SharedPreferences viewStatePrefs;
	
	/**
	 * Built in onCreate before the view state is restored; the restore code and onStart both
	 * change it and call notifyDataSetChanged.
	 */
	SchemaPagerAdapter pagerAdapter;
	
	ViewPager pager;
	
	/**
	 * The "SharedPrefsFile" store, which holds the setup, version and first-run flags used
	 * throughout this class.
	 */
	SharedPreferences settingsPrefs;
	
	/** Set when onCreate has opened Settings, so that the onStart just after it opens no second one. */
	private boolean settingsOpened;
	
	/**
	 * Only fully mounted storage keeps the user on this screen. Read-only and any other state open
	 * SD, each passing its own message resource under "SDdes".
	 */
	private void checkStorageAndLaunchSd(Context context){
		
		Intent sdErrorIntent = new Intent(context, SD.class);
		
		//check mounted or availible storage
		if((android.os.Environment.getExternalStorageState()).equals(android.os.Environment.MEDIA_MOUNTED)){
			// A mounted card resets SD's restart counter SDPrefs, an int as SD reads it.
			settingsPrefs.edit().putInt("SDPrefs", 0).commit();
		}
		else if ((android.os.Environment.getExternalStorageState()).equals(android.os.Environment.MEDIA_MOUNTED_READ_ONLY)){
			sdErrorIntent.putExtra("SDdes", context.getString(R.string.kan_inte_spara_nya_scheman));
			context.startActivity(sdErrorIntent);
		}else{
			sdErrorIntent.putExtra("SDdes", context.getString(R.string.kan_varken_ladda));
			context.startActivity(sdErrorIntent);
		}
	}

	/** Returns true if package installed, otherwise false. */
	public boolean isPackageInstalled(String packagename) {
		// The returned info is ignored. Only whether the lookup throws NameNotFoundException
		// decides the result.
		PackageManager pm = getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
	
	/**
	 * Returns true until a school id and the identifier for the chosen mode are stored. Each call
	 * rewrites "KNorPN" from the switch, and success is cached as "PTLS" = "YES". Example: schid
	 * "12", switch off and class empty give PTLS "NO" and true; once a class is filled in, the
	 * next call gives "YES" and false.
	 */
	public boolean needsSchoolSetup(){
		
		boolean needsSchoolSetup = true;
		
		SharedPreferences sharedPrefs = getSharedPreferences("SharedPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		// Both identifiers are read, but only the one matching the mode is checked below.
		String pers = prefs.getString(getResources().getString(R.string.prefs_pers_key), "");
		String klass = prefs.getString(getResources().getString(R.string.prefs_klass_key), "");
		
		// An empty school id leaves PTLS untouched and the method returns true.
		String schoolId = sharedPrefs.getString("schid", "");
		
		if (prefs.getBoolean(getResources().getString(R.string.prefs_switch_key), false)){
			sharedPrefs.edit().putString("KNorPN", "PN").commit();
		}else{
			sharedPrefs.edit().putString("KNorPN", "KN").commit();
		}
		if (!schoolId.equals("")) {
			// Any PTLS value other than "NO" counts as done. That holds even if the class or
			// person number is cleared later.
			if (sharedPrefs.getString("PTLS", "NO").equals("NO")) {
				if (sharedPrefs.getString("KNorPN", "KN").equals("PN")) {
					if (pers.equals("")) {
						sharedPrefs.edit().putString("PTLS", "NO").commit();
					} else {
						sharedPrefs.edit().putString("PTLS", "YES").commit();
						needsSchoolSetup = false;
					}
				}else if(sharedPrefs.getString("KNorPN", "KN").equals("KN")){
					if(klass.equals("")){
						sharedPrefs.edit().putString("PTLS", "NO").commit();
					}else{
						sharedPrefs.edit().putString("PTLS", "YES").commit();
						needsSchoolSetup = false;
					}
				}
			} else {
				// Clearing this flag is what lets onStart show the new-version dialog once setup
				// is complete.
				sharedPrefs.edit().putBoolean("firstSettingsBack", false).commit();
				needsSchoolSetup = false;
			}

		}
		
		return needsSchoolSetup;
		
	}
	
	
	@SuppressLint("SetJavaScriptEnabled") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		settingsPrefs = this.getSharedPreferences("SharedPrefsFile", Context.MODE_PRIVATE);
		// When "noAnim" is true, or missing, this launch skips the enter animation and the flag is
		// cleared. Later launches use the zoom-in animation.
		if(settingsPrefs.getBoolean("noAnim", true)){
			this.overridePendingTransition(0, R.anim.zoom_exit_main);
			settingsPrefs.edit().putBoolean("noAnim", false).commit();
		}else{
			this.overridePendingTransition(R.anim.zoom_enter_main, R.anim.zoom_exit_main);
		}
		
		setContentView(R.layout.activity_schema_main);
		
		adView = (AdView)this.findViewById(R.id.adv);
		
		//extras bundle with color codes
		Bundle extras = new Bundle();
		
		// Colours are six-digit hex strings without a leading '#', handed to AdMob as network
		// extras.
		extras.putString("color_bg", "EFEFEF");
		extras.putString("color_bg_top", "FFFFFF");
		extras.putString("color_border", "FFFFFF");
		extras.putString("color_link", "000080"); //   text vanligtvis
		extras.putString("color_text", "000080");	//   text vid touch
		extras.putString("color_url", "008000");
		
		AdMobExtras admobExtras = new AdMobExtras(extras);
		
		//build the ad request
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		
		// Requests from the emulator are marked as test requests.
		adRequest = adRequestBuilder.addNetworkExtras(admobExtras).addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);
		
		//show interstitial ad about one time in three
		Random rn = new Random();
		// nextInt(3) returns 0, 1 or 2, so only a draw of 2, one time in three, creates and loads
		// an interstitial.
		if(rn.nextInt(3) == 2){
			// Create the interstitial.
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			
			// Create ad request.
			AdRequest adRequestInter = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
			
			// Begin loading your interstitial.
			interstitialAd.loadAd(adRequestInter);
			
			interstitialAd.setAdListener(new AdLoadedListener(SchemaMainActivity.this));
		}

		/*
		 * Get the shared settings for view mode or create new if not exist
		 * Also get the user set by preferences for person and class name
		 */
		viewStatePrefs = this.getSharedPreferences("SchemaViewState", Context.MODE_PRIVATE);
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		//set  error handler
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		
		// Copies of the user identity, read once per onCreate and later sent to SchemaByDate from
		// the menu.
		personNumber = defaultPrefs.getString(getResources().getString(R.string.prefs_pers_key), "");
		klassName = defaultPrefs.getString(getResources().getString(R.string.prefs_klass_key), "");
		schoolId = settingsPrefs.getString("schid", "");
		schemaFor = defaultPrefs.getBoolean(getResources().getString(R.string.prefs_switch_key), false);

		//NEEDED SETTINGS NOT FILLED.  GO TO SETTINGS
		if(needsSchoolSetup()){
			
			// The write only re-stores true when the flag is already true or missing, so a stored
			// false is left alone.
			if(settingsPrefs.getBoolean("firstTime", true)){
				settingsPrefs.edit().putBoolean("firstTime", true).commit();
			}
			
			startActivity(new Intent(this, Settings.class));
			settingsOpened = true;
			
		}
		
		
		String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		String DIR_PATH = storageRoot + File.separator + ".Mitt Schema" + File.separator + "Downloads";
		new File(DIR_PATH).mkdirs(); //make directories if not exist otherwise returns false
		
		
		// The adapter must exist before the view-state branches below, because they set its page
		// type.
		pagerAdapter = new SchemaPagerAdapter(SchemaMainActivity.this, getSupportFragmentManager());
		
		Display display = getWindowManager().getDefaultDisplay();
		
		//LOAD HEIGHT FOR SCHEMA HERE
		if (settingsPrefs.getInt("customHeight", -1) == -1) {
			// Create a new WebView
			webView = new WebView(this);
			// Enable JavaScript
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			// run() executes the loader on the current thread
			DprLoader dprLoader = new DprLoader(this);
			new Thread(dprLoader).run();
		}
		
		// If nothing has been stored under these keys, height and width fall back to 600 and 300.
		screenHeight = settingsPrefs.getInt("customHeight", 600);
		screenWidth = settingsPrefs.getInt("customWidth", 300);
		
		LayoutInflater layoutInflater = LayoutInflater.from(SchemaMainActivity.this);
		View customNav = layoutInflater.inflate(R.layout.ab_radio_group, null);
		
		
		// The minimum width is the display width minus a quarter of it, using integer division.
		// For example 480 px gives 480 - 120 = 360, and 482 px gives 482 - 120 = 362.
		customNav.setMinimumWidth(display.getWidth()-Math.round((display.getWidth()/4)));

		// Create radio group and set initial value based on xml preference
	    RadioGroup radioGrp = (RadioGroup) customNav.findViewById(R.id.radio_group_nav);
	    
	    // An empty value means no view has been saved yet, and the code below treats that as the
	    // first run.
	    viewState = viewStatePrefs.getString("SchemaViewState", "");
	    
	    PagerTitleStrip pagerTitleStrip = (PagerTitleStrip) findViewById(R.id.pager_title_strip);	
	    
	    if(!viewState.equals("")){
	    	// Compares the size of the resource school array with "lastnum", the count saved at
	    	// the last import. Any difference, up or down, rebuilds the table.
	    	if(getResources().getStringArray(R.array.Schools).length != settingsPrefs.getInt("lastnum", 0)){
	    		int schoolsDif = getResources().getStringArray(R.array.Schools).length - settingsPrefs.getInt("lastnum", 0);
	    		// A difference of exactly one gets its own message. Any other value, including a
	    		// negative one, is shown in front of the plural text; for example 3 shows "3"
	    		// followed by that string.
	    		if(schoolsDif == 1){
	    			Toast.makeText(this, R.string.en_ny_skola_har_lagts_till, Toast.LENGTH_SHORT).show();
	    		}else{
	    			Toast.makeText(this, schoolsDif+getString(R.string.nya_skolor_har_lagts_till), Toast.LENGTH_LONG).show();
	    		}
	    		//UPDATE THE NEW SCHOOLS FROM XML TO DB
	    		schoolDb = new SchoolDatabase(this);
				// The table is deleted, then reinserted, then the new count is stored, so the next
				// start finds equal counts and skips this block.
				schoolDb.deleteSchools(getResources().getStringArray(R.array.Schools));
				schoolDb.insertSchools(getResources().getStringArray(R.array.Schools), getResources().getStringArray(R.array.SchoolIDs));
				settingsPrefs.edit().putInt("lastnum", getResources().getStringArray(R.array.Schools).length).commit();
				schoolDb.close();
	    	}
	    }
	    
	    // First run: all schools are inserted without a delete. With lastnum still 0, the toast
	    // shows the whole count, for example "150" for 150 schools.
	    if(viewState.equals("")){
	    	//first insert new array to db
	    	int schoolsDif = getResources().getStringArray(R.array.Schools).length - settingsPrefs.getInt("lastnum", 0);
    		if(schoolsDif == 1){
    			Toast.makeText(this, R.string.en_ny_skola_har_lagts_till, Toast.LENGTH_SHORT).show();
    		}else{
    			Toast.makeText(this, schoolsDif+getString(R.string.nya_skolor_har_lagts_till), Toast.LENGTH_LONG).show();
    		}
	    	schoolDb = new SchoolDatabase(this);
	    	schoolDb.insertSchools(getResources().getStringArray(R.array.Schools), getResources().getStringArray(R.array.SchoolIDs));
	    	settingsPrefs.edit().putInt("lastnum", getResources().getStringArray(R.array.Schools).length).commit();
	    	schoolDb.close();
	    	// Calendar.MONTH is zero-based, so 0 to 6 (January to July) choose VT with page type
	    	// 1, and August to December choose HT with page type 0. Saving the choice sends later
	    	// starts to the else branch.
	    	if (Calendar.getInstance().get(Calendar.MONTH) < 7) {
				//VT
				this.schemaType = this.getString(R.string.vt);
				viewStatePrefs.edit().putString("SchemaViewState", "SchemaViewStateVT").commit();
				((RadioButton) radioGrp.findViewById(R.id.radio_VT)).setChecked(true);
				// Page types used in this class: 0 for HT, 1 for VT, 2 for the week view.
				pagerAdapter.setPageType(1);
				pagerAdapter.notifyDataSetChanged();
				// Setting the strip's spacing to its current value makes it request a new layout,
				// so the titles follow the new page type.
				pagerTitleStrip.setTextSpacing(pagerTitleStrip.getTextSpacing());
			} else {
				//HT
				this.schemaType = "HT";
				viewStatePrefs.edit().putString("SchemaViewState", "SchemaViewStateHT").commit();
				((RadioButton) radioGrp.findViewById(R.id.radio_HT)).setChecked(true);
				pagerAdapter.setPageType(0);
				pagerAdapter.notifyDataSetChanged();
				pagerTitleStrip.setTextSpacing(pagerTitleStrip.getTextSpacing());
			}
		}else{
			// A saved value that matches none of these three branches leaves the radio group and
			// the page type at their defaults.
			if (viewState.equals("SchemaViewStateHT")){
				this.schemaType = "HT";
				((RadioButton) radioGrp.findViewById(R.id.radio_HT)).setChecked(true);
				pagerAdapter.setPageType(0);
				pagerAdapter.notifyDataSetChanged();
				pagerTitleStrip.setTextSpacing(pagerTitleStrip.getTextSpacing());
			} else if (viewState.equals("SchemaViewStateVT")) {
				this.schemaType = "VT";
				((RadioButton) radioGrp.findViewById(R.id.radio_VT)).setChecked(true);
				pagerAdapter.setPageType(1);
				pagerAdapter.notifyDataSetChanged();
				pagerTitleStrip.setTextSpacing(pagerTitleStrip.getTextSpacing());
			} else if (viewState.equals("SchemaViewStateVecka")) {
				this.schemaType = "";
				((RadioButton) radioGrp.findViewById(R.id.radio_Vecka)).setChecked(true);
				pagerAdapter.setPageType(2);
				pagerAdapter.notifyDataSetChanged();
				pagerTitleStrip.setTextSpacing(pagerTitleStrip.getTextSpacing());
			}
		}
	    
	    // The listener is attached after the saved button has been checked, so the restore above
	    // does not trigger it.
	    radioGrp.setOnCheckedChangeListener(new ViewModeListener(SchemaMainActivity.this));
	    
        //get actionbar
	    final ActionBar actionBar = getSupportActionBar();
	    //hide action bar title
	    actionBar.setDisplayShowTitleEnabled(false);
	    
	    //PUT CUSTOM VIEW HERE
	    actionBar.setCustomView(customNav);
	    //show action bar
	    actionBar.setDisplayShowCustomEnabled(true);
	    
		
		// The adapter is attached only after its page type has been set.
		this.pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		
		Calendar calendar = Calendar.getInstance();
		int weekNum = calendar.get(Calendar.WEEK_OF_YEAR);
		
		// In week view, weeks after 30 map to page weekNum - 31, so week 35 opens page 4. Weeks up
		// to 30 open page weekNum, so week 10 opens page 10. The other views keep the pager's
		// first page.
		if(viewState.equals("SchemaViewStateVecka")){
			if(weekNum > 30){
				pager.setCurrentItem(weekNum-31, false);
			}else{
				pager.setCurrentItem(weekNum, false);
			}
		}
		
		// CREATE THE FRAME TRACKER
		MittSchemaApplication application = (MittSchemaApplication) getApplication();
    	// Records a screen view on the application's app tracker.
    	com.google.android.gms.analytics.Tracker tracker = application.getTracker(
    			TrackerType.APP_TRACKER);
    	tracker.a("MainActivity");
    	tracker.send(new com.google.android.gms.a.c().a());

		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_schema_main, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    if (adView != null) {
	      adView.destroy();
	    }
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent msg) {

	    // The activity finishes itself and reports the key as not handled.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        SchemaMainActivity.this.finish();
	        return false;
	    }

	    return super.onKeyDown(keyCode, msg);	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.menu_sync:
			// commit() writes synchronously, so the flag is stored before the download service is
			// started.
			settingsPrefs.edit().putBoolean("open_immediately", true).commit();
			Intent downloadIntent = new Intent(this, DownloadServiceTwo.class);
			this.startService(downloadIntent);
			break;
		case R.id.menu_settings:
		    // If a password is stored, Settings is reached through PasswordDialog. With no
		    // password, Settings opens directly, this activity finishes, and a toast is shown.
		    String set = settingsPrefs.getString("password", "");
		    if(!set.equals("")){
		    	PasswordDialog pwd = new PasswordDialog(SchemaMainActivity.this);
		    	pwd.showPasswordDialog();
		    }
		    else{
		    	Intent oneIntent = new Intent(this, Settings.class);
				this.startActivity(oneIntent);
		    	overridePendingTransition(R.anim.zoom_enter_main, R.anim.zoom_exit_main);
				// Because this instance is finished, backing out of Settings does not return to
				// it.
				finish();
				Toast.makeText(this, R.string.det_r_bra_att_ha_ett_losenord, Toast.LENGTH_SHORT).show();
		    }
			break;
		case R.id.menu_repot:
			// MOJLIGHET ATT SKICKA BUGGRAPPORT
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle(R.string.rapporta_en_bugg);
			alert.setIcon(R.drawable.icon_bug);
			
			// INFLATE LAYOUT
			View dialogview;
			// Honeycomb and later inflate the regular layout and older releases the _pre11
			// variant. The help and about dialogs and onStart use the same split.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				dialogview = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_report, null);
			} else {
				dialogview = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_report_pre11, null);
			}
			alert.setView(dialogview);

			// DIALOG LISTENER
			alert.setButton(AlertDialog.BUTTON_POSITIVE, this.getString(R.string.skicka_rapport),
					new BugReportSendListener(this, dialogview));
			// A null listener means Cancel only dismisses the dialog.
			alert.setButton(AlertDialog.BUTTON_NEGATIVE, this.getString(R.string.avbryt), (DialogInterface.OnClickListener) null);
			alert.show();
			break;
		case R.id.menu_partic:
			// SchemaByDate receives the identity read in onCreate, including that onCreate-time
			// school id.
			Intent intent = new Intent(this, SchemaByDate.class);
			Bundle extra = new Bundle();
			extra.putInt("screen_height", screenHeight);
			extra.putInt("screen_width", screenWidth);
			extra.putString("klass_name", klassName);
			extra.putString("personnr", personNumber);
			extra.putBoolean("schema_for", schemaFor);
			extra.putString("school_id", schoolId);
			intent.putExtras(extra);
			this.startActivity(intent);
		    break;
		case R.id.menu_help:
			AlertDialog helpAlert = new AlertDialog.Builder(this).create();
			helpAlert.setTitle(R.string.menu_help);
			helpAlert.setIcon(R.drawable.ic_help);
			
			// INFLATE LAYOUT
			View helpView;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				helpView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_help, null);
			} else {
				helpView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_help_pre11, null);
			}
			helpView.findViewById(R.id.bCommunityLink).setOnClickListener(new GooglePlusClickListener(this));
			helpView.findViewById(R.id.bFBPageLink).setOnClickListener(new FacebookClickListener(this));
			helpAlert.setView(helpView);

			// DIALOG LISTENER
			helpAlert.setButton(AlertDialog.BUTTON_POSITIVE, this.getString(R.string.ok), (DialogInterface.OnClickListener) null);
			// The negative button carries BugReportDialogListener instead of a cancel action; OK
			// only closes the dialog.
			helpAlert.setButton(AlertDialog.BUTTON_NEGATIVE, this.getString(R.string.rapporta_en_bugg), new BugReportDialogListener(this));
			helpAlert.show();
			
			MittSchemaApplication application = (MittSchemaApplication) getApplication();
	    	com.google.android.gms.analytics.Tracker tracker = application.getTracker(
	    			TrackerType.APP_TRACKER);
	    	tracker.a("Help Dialog");
	    	tracker.send(new com.google.android.gms.a.c().a());
			
			break;
		case R.id.menu_about: {
			AlertDialog aboutAlert = new AlertDialog.Builder(this).create();
			aboutAlert.setTitle(R.string.mitt_schema);
			aboutAlert.setIcon(R.drawable.ic_launcher);

			// INFLATE LAYOUT
			View dialogview1;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				dialogview1 = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_about, null);
			} else {
				dialogview1 = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_about_pre11, null);
			}

			aboutAlert.setView(dialogview1);

			// DIALOG LISTENER
			aboutAlert.setButton(AlertDialog.BUTTON_POSITIVE, this.getString(R.string.ok), new NewsDialogListener(this));
			aboutAlert.setButton(AlertDialog.BUTTON_NEGATIVE, "", (DialogInterface.OnClickListener) null);
			aboutAlert.show();
			
			MittSchemaApplication app = (MittSchemaApplication) getApplication();
	    	com.google.android.gms.analytics.Tracker track = app.getTracker(
	    			TrackerType.APP_TRACKER);
	    	track.a("About Dialog");
	    	track.send(new com.google.android.gms.a.c().a());
		    break;
		}
		case R.id.menu_feedback:
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			// The market: scheme is used only when the store package is installed. Otherwise the
			// http address of the same page is viewed.
			if(isPackageInstalled("com.android.vending")){
				marketIntent.setData(Uri.parse("market://details?id=com.example.mitt.schema"));
			}else{
				marketIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id=com.example.mitt.schema"));
			}
			startActivity(marketIntent);
			break;
		case R.id.menu_allas_scheman: {
			MittSchemaApplication app = (MittSchemaApplication) getApplication();
	    	com.google.android.gms.analytics.Tracker track = app.getTracker(
	    			TrackerType.APP_TRACKER);
	    	track.a("Allas Scheman");
	    	track.send(new com.google.android.gms.a.c().a());
			Intent marketIntent2 = new Intent(Intent.ACTION_VIEW);
			if(isPackageInstalled("com.android.vending")){
				marketIntent2.setData(Uri.parse("market://details?id=com.example.allas.scheman"));
			}else{
				marketIntent2.setData(Uri.parse("http://play.google.com/store/apps/details?id=com.example.allas.scheman"));
			}
			startActivity(marketIntent2);
			break;
		}
		}
		// Every item, handled or not, ends here, and the superclass's return value is what the
		// menu receives.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Ask the user to sync if changes have been flagged
		if (settingsPrefs.getBoolean("syncChanges", false)) {
			// "syncChanges" is the flag Settings and the school list raise. The dialog appears on
			// every resume while the flag stays true.
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle(R.string.det_har_skett_andringar);
			alert.setMessage(getString(R.string.tryck_pa_synkronisera));
			alert.setButton(AlertDialog.BUTTON_POSITIVE, this.getString(R.string.synkronisera), new SyncConfirmListener(this));
			alert.setButton(AlertDialog.BUTTON_NEGATIVE, this.getString(R.string.ignorera), new SyncDeclineListener(this));
			alert.show();
		}
	}

	@Override
	protected void onStart() {
		// Runs after onCreate and on every return to the screen, so storage and setup are checked
		// again each time.
		super.onStart();
		
		//check if there is any sd card availible
		checkStorageAndLaunchSd(this);
		
		// While setup is missing, these flags are raised, and firstSettingsBack = true holds back
		// the new-version dialog below.
		if(needsSchoolSetup()){

			if (settingsPrefs.getBoolean("firstTime", true)) {
				settingsPrefs.edit().putBoolean("firstTime", true).commit();
			}

			settingsPrefs.edit().putBoolean("firstDownload", true).commit();
			settingsPrefs.edit().putBoolean("firstSettings3", true).commit();
			
			settingsPrefs.edit().putBoolean("firstSettingsBack", true).commit();
			if (!settingsOpened) {
				startActivity(new Intent(this, Settings.class));
			}
		}
		// Cleared on every start, so only the first onStart after an onCreate that opened Settings
		// skips the launch.
		settingsOpened = false;
		
		//check new version
		PackageInfo pinfo = null;
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int versionNumber = pinfo.versionCode;
		// The current versionCode is stored under "ver" and compared with the string "vercode". A
		// mismatch, including a missing "vercode" that reads as "0", sets newVer and stores the
		// new code. Example: "11" against 12 sets newVer and stores "12".
		settingsPrefs.edit().putInt("ver", versionNumber).commit();
		
		if(settingsPrefs.getInt("ver", 0) != Integer.parseInt(settingsPrefs.getString("vercode", "0"))){
			settingsPrefs.edit().putBoolean("newVer", true).commit();
			settingsPrefs.edit().putString("vercode", String.valueOf(versionNumber)).commit();
		}
		
		// newVer defaults to true, so a missing flag also shows the dialog. It is cleared before
		// the dialog is shown, so the dialog appears once per version change.
		if (!settingsPrefs.getBoolean("firstSettingsBack", false)
				&& settingsPrefs.getBoolean("newVer", true)) {
			settingsPrefs.edit().putBoolean("newVer", false).commit();
			AlertDialog aboutAlert = new AlertDialog.Builder(this).create();
			aboutAlert.setTitle(R.string.mitt_schema);
			aboutAlert.setIcon(R.drawable.ic_launcher);

			// INFLATE LAYOUT
			View dialogview1;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				dialogview1 = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_about, null);
			} else {
				dialogview1 = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_about_pre11, null);
			}

			aboutAlert.setView(dialogview1);

			// DIALOG LISTENER
			aboutAlert.setButton(AlertDialog.BUTTON_POSITIVE, this.getString(R.string.ok), new NewAppDialogListener(this));
			aboutAlert.setButton(AlertDialog.BUTTON_NEGATIVE, "", (DialogInterface.OnClickListener) null);
			aboutAlert.show();
		}
		
		//if changed school id - change the id on the pager adapter
		pagerAdapter.schoolId  = settingsPrefs.getString("schid", "");
		pagerAdapter.notifyDataSetChanged();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
