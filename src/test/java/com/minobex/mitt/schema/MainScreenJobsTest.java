/*
 * Checks what a user can do from the main screen, and each test starts the real activity under
 * Robolectric. The jobs covered are first run, the seeded school list, view modes and restored
 * pages, bug reports, help and about dialogs, rating, missing storage, screen size from the page,
 * and the settings password. The helpers set the storage state and the saved school and class
 * before setup. They then drive the action bar's radio group, the pager's WebViews and the latest
 * alert dialog, idling the main looper after each click so posted work finishes before the
 * assertions. The rule restores the crash handler that the activity installs.
 */
package com.minobex.mitt.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

	@Rule
	public final TestRule crashHandler = Host.keepsCrashHandler();
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Mode 0 is private. This store and settings are the two places the school, the class and the
	 * flags are kept.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("SharedPrefsFile", 0);
	private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);

	// ---- the jobs, each from the app's start ----

	@Test
	public void firstRunOpensSettingsAndRaisesFirstRunFlags() {
		SchemaMainActivity main = start(Environment.MEDIA_MOUNTED);
		// No school is saved, so the start must go to Settings.
		assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Nothing else may have been started after Settings.
		assertNull(shadowOf(main).getNextStartedActivity());
		// This one start raises all three first-run flags.
		assertTrue(prefs.getBoolean("firstDownload", false) && prefs.getBoolean("firstSettings3", false) && prefs.getBoolean("firstSettingsBack", false));
	}

	@Test
	public void schoolListIsSeededThenRefreshedWithTheNewSchoolsToast() {
		// The seeded list has as many schools as the Schools array resource has entries.
		int schools = app.getResources().getStringArray(R.array.Schools).length;
		start(Environment.MEDIA_MOUNTED);
		// After the first start the database holds every array entry, and lastnum records that
		// count.
		assertEquals(schools, new SchoolDatabase(app).getSchoolNames().size());
		assertEquals(schools, prefs.getInt("lastnum", 0));

		// Lowering lastnum by one makes the next start see one school it has not counted yet.
		prefs.edit().putInt("lastnum", schools - 1).commit();
		start(Environment.MEDIA_MOUNTED);
		// That start shows the new-school toast, yet the count stays at the array length, so
		// seeding again adds no duplicates.
		assertEquals(app.getString(R.string.en_ny_skola_har_lagts_till), ShadowToast.getTextOfLatestToast());
		assertEquals(schools, new SchoolDatabase(app).getSchoolNames().size());
		assertEquals(schools, prefs.getInt("lastnum", 0));

		SchoolDatabase db = new SchoolDatabase(app);
		// An upgrade from version 1 to 2 leaves the school table empty.
		db.onUpgrade(db.getWritableDatabase(), 1, 2);
		assertEquals(0, db.getSchoolNames().size());
	}

	@Test
	public void viewModesShowDownloadedFilesOpenTheCurrentWeekAndAreRestored() {
		SchemaMainActivity main = startSetUp();
		// The URL prefix shared by the files the pages load from the downloads folder.
		String file = "file://" + Environment.getExternalStorageDirectory() + "/.Mitt Schema/Downloads/Mitt_Schema_";
		check(main, R.id.radio_VT);
		// Each term mode shows a single page that loads that term's image.
		assertEquals(List.of(file + "Vt.png"), pages(main));
		check(main, R.id.radio_HT);
		assertEquals(List.of(file + "Ht.png"), pages(main));

		check(main, R.id.radio_Vecka);
		int week = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
		// a week past the pager's last page (25 in spring, 52 in autumn) opens on that page
		String title = String.valueOf(Math.min(week, week > 30 ? 52 : 25));
		// For example, in week 40 the title is 40, in week 28 it is 25, and in week 53 it is 52.
		assertEquals(title, main.pager.getAdapter().getPageTitle(main.pager.getCurrentItem()));
		// The opened page's WebView has loaded that week's file.
		assertTrue(pages(main).contains(file + title + ".png"));

		// A second start with no saved state keeps week mode and the same page, so the choice is
		// held in storage that outlives the activity.
		SchemaMainActivity next = startSetUp();
		assertEquals(R.id.radio_Vecka, modes(next).getCheckedRadioButtonId());
		assertEquals(title, next.pager.getAdapter().getPageTitle(next.pager.getCurrentItem()));
	}

	@Test
	public void pagesComeBackWhenTheSystemRecreatesTheScreen() {
		// The controller is only built here. onCreate runs at setup, after the school, class and
		// storage are in place.
		ActivityController<SchemaMainActivity> before = Robolectric.buildActivity(SchemaMainActivity.class);
		saveSchoolAndClass();
		Host.mountStorage();
		check(before.setup().get(), R.id.radio_VT);
		Bundle state = new Bundle();
		// The bundle holds what the system would keep across a recreate.
		before.saveInstanceState(state);

		// Rebuilt from that bundle, the screen must load the VT file again.
		SchemaMainActivity after = Robolectric.buildActivity(SchemaMainActivity.class).setup(state).get();
		assertEquals(List.of("file://" + Environment.getExternalStorageDirectory() + "/.Mitt Schema/Downloads/Mitt_Schema_Vt.png"), pages(after));
	}

	@Test
	public void bugReportFromMenuAndHelpMailsDeviceFactsSchoolClassAndText() {
		SchemaMainActivity main = startSetUp();
		// The menu item opens a dialog with a text field, and answer types into it and presses OK.
		shadowOf(main).clickMenuItem(R.id.menu_repot);
		String text = answer(main, R.id.etReportBug, "Appen kraschar").getStringExtra(Intent.EXTRA_TEXT);
		// The mail body carries the version code and name, the school id and name, the class, the
		// switch setting (unset, so false) and the model. The typed text follows after a blank
		// line.
		assertTrue(text, text.contains("\nVersion Code: 1/1.0\nschool:  10001\nname:  Exempelskolan\nclass:  7A\nswitch:  false\n")
				&& text.contains("\nmodel:  robolectric\n") && text.endsWith("\n\nAppen kraschar"));

		shadowOf(main).clickMenuItem(R.id.menu_help);
		// The negative button of the help dialog leads to the same report dialog.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(answer(main, R.id.etReportBug, "Igen").getStringExtra(Intent.EXTRA_TEXT).contains("name:  Exempelskolan\nclass:  7A\n"));

		shadowOf(main).clickMenuItem(R.id.menu_repot);
		// Empty text starts nothing and only shows a toast.
		assertNull(answer(main, R.id.etReportBug, ""));
		assertEquals(app.getString(R.string.du_har_inte_skrivit_nagonting), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpLinksAndAboutWithItsNewsDialog() {
		SchemaMainActivity main = startSetUp();
		shadowOf(main).clickMenuItem(R.id.menu_help);
		// Each link button in the help dialog starts a view intent for its page.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bCommunityLink).performClick();
		assertEquals("https://plus.google.com/communities/100000000000000000000", shadowOf(main).getNextStartedActivity().getDataString());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bFBPageLink).performClick();
		assertEquals("https://www.facebook.com/ScheduleAppPage", shadowOf(main).getNextStartedActivity().getDataString());

		shadowOf(main).clickMenuItem(R.id.menu_about);
		assertEquals(app.getString(R.string.mitt_schema), title());
		// OK on the about dialog opens the news dialog.
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.nyhet_), title());
	}

	@Test
	public void newVersionShowsAboutOnceLeadingToNewAppAndCommunity() {
		// Without any menu action, this start shows the about dialog by itself, followed by the
		// new-app and news dialogs.
		startSetUp();
		assertEquals(app.getString(R.string.mitt_schema), title());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.helt_ny_app), title());
		// The first paragraph shows the HTML string resource as styled text, so both sides are
		// compared as plain strings.
		TextView first = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvAboutP1);
		assertEquals(Html.fromHtml(app.getString(R.string.nyhheter4)).toString(), first.getText().toString());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.nyhet_), title());

		// reset clears the latest dialog, so a null afterwards shows that the second start opened
		// none.
		ShadowAlertDialog.reset();
		startSetUp();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void rateOpensTheStoreAppWhenInstalledElseTheWeb() {
		SchemaMainActivity main = startSetUp();
		shadowOf(main).clickMenuItem(R.id.menu_feedback);
		// With no store app installed, rating opens the web page.
		assertEquals("http://play.google.com/store/apps/details?id=com.example.mitt.schema", shadowOf(main).getNextStartedActivity().getDataString());

		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		// Installing a package under the store's name switches both menu items to the market
		// scheme.
		shadowOf(app.getPackageManager()).installPackage(store);
		shadowOf(main).clickMenuItem(R.id.menu_feedback);
		assertEquals("market://details?id=com.example.mitt.schema", shadowOf(main).getNextStartedActivity().getDataString());
		shadowOf(main).clickMenuItem(R.id.menu_allas_scheman);
		assertEquals("market://details?id=com.example.allas.scheman", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void missingStorageOpensTheSdScreenUntilMountedAgain() {
		saveSchoolAndClass();
		SchemaMainActivity main = start(Environment.MEDIA_REMOVED);
		// The SD screen is built from the intent the main screen started.
		ActivityController<SD> sd = Robolectric.buildActivity(SD.class, shadowOf(main).getNextStartedActivity()).setup();
		assertEquals(app.getString(R.string.sd_kortet_r_inte_tillgangligt) + "\n" + app.getString(R.string.kan_varken_ladda),
				((TextView) sd.get().findViewById(R.id.tvSD)).getText().toString());
		Host.mountStorage();
		// After the card is mounted, a restart of the SD screen finishes it.
		sd.stop().restart();
		assertTrue(sd.get().isFinishing());
	}

	/**
	 * The screen is 360 by 640 dp at xxhdpi, a pixel ratio of 3.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void screenSizeFromThePagesPixelRatio() {
		SchemaMainActivity main = start(Environment.MEDIA_MOUNTED);
		// The page loaded into the main WebView reports its devicePixelRatio through the
		// JavaScript bridge. The next line calls the bridge as the page would, with ratio 3.
		assertTrue(shadowOf(main.webView).getLastLoadDataWithBaseURL().data.contains("MyAndroidInterface.setIds(dpr.toString());"));
		((JavascriptBridge) shadowOf(main.webView).getJavascriptInterface("MyAndroidInterface")).setIds("3");
		// The stored width is 360, the screen width in dp (1080 px divided by 3), and the height
		// is expected at 512.
		assertEquals(360, prefs.getInt("customWidth", 0));
		assertEquals(512, prefs.getInt("customHeight", 0));
	}

	@Test
	public void settingsAsksForTheStoredPassword() {
		SchemaMainActivity main = startSetUp();
		// The password is set after start, so only the menu path sees it.
		prefs.edit().putString("password", "1234").commit();
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		// A wrong password starts nothing, shows a toast and keeps the screen open.
		assertNull(answer(main, R.id.etPass, "0000"));
		assertEquals(app.getString(R.string.felaktigt_losenord), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		// The right password opens Settings and finishes the main screen.
		assertEquals(Settings.class.getName(), answer(main, R.id.etPass, "1234").getComponent().getClassName());
		assertTrue(main.isFinishing());

		prefs.edit().remove("password").commit();
		// With no password stored, Settings opens straight away along with a toast recommending
		// one.
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(app.getString(R.string.det_r_bra_att_ha_ett_losenord), ShadowToast.getTextOfLatestToast());
	}

	// ---- faults in the rules the jobs rest on ----

	@Test
	public void setupFollowsTheSwitchAndReadOnlyStorageHasItsOwnMessage() {
		saveSchoolAndClass();
		// The switch is on, so Settings is opened even though a school and class are saved.
		settings.edit().putBoolean(app.getString(R.string.prefs_switch_key), true).commit();
		SchemaMainActivity main = start(Environment.MEDIA_MOUNTED_READ_ONLY);
		Intent sd = shadowOf(main).getNextStartedActivity();
		// With read-only storage, the SD screen gets its message through the SDdes extra, and
		// Settings is started after it.
		assertEquals(app.getString(R.string.kan_inte_spara_nya_scheman), sd.getStringExtra("SDdes"));
		assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sdScreenAfterAMountedStartStaysForOneRestartWithoutStorage() {
		// A first start with the card mounted.
		startSetUp();
		SchemaMainActivity main = start(Environment.MEDIA_REMOVED);
		ActivityController<SD> sd = Robolectric.buildActivity(SD.class, shadowOf(main).getNextStartedActivity()).setup();
		// The first restart without storage keeps the SD screen, and the second one finishes it.
		sd.stop().restart();
		assertFalse(sd.get().isFinishing());
		sd.stop().restart();
		assertTrue(sd.get().isFinishing());
	}

	// ---- the host's part ----

	private void saveSchoolAndClass() {
		// Same keys as Host.saveSchoolClassAndSize, but without an image size.
		prefs.edit().putString("schid", "10001").commit();
		settings.edit().putString(app.getString(R.string.prefs_klass_key), "7A").commit();
	}

	private SchemaMainActivity startSetUp() {
		saveSchoolAndClass();
		return start(Environment.MEDIA_MOUNTED);
	}

	private static SchemaMainActivity start(String storage) {
		// The state is set before setup, because the start already acts on it.
		ShadowEnvironment.setExternalStorageState(storage);
		// setup runs create, start, postCreate, resume and visible, so menus and dialogs are live
		// on return.
		return Robolectric.buildActivity(SchemaMainActivity.class).setup().get();
	}

	private static RadioGroup modes(SchemaMainActivity main) {
		// The mode toggle sits in the action bar's custom view, not in the content layout.
		return (RadioGroup) main.getSupportActionBar().getCustomView().findViewById(R.id.radio_group_nav);
	}

	private static void check(SchemaMainActivity main, int mode) {
		((RadioButton) modes(main).findViewById(mode)).setChecked(true);
		// Checking fires the group's listener, and idling lets any work it posted finish before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The addresses the pager's page WebViews loaded (each page's view is wrapped in a frame). */
	private static List<String> pages(SchemaMainActivity main) {
		List<String> urls = new ArrayList<>();
		for (int i = 0; i < main.pager.getChildCount(); i++) {
			// Each pager child is a frame around a fragment's view. Only pages the pager has
			// created appear, and pages that aren't WebViews are skipped.
			View page = ((ViewGroup) main.pager.getChildAt(i)).getChildAt(0);
			if (page instanceof WebView) {
				urls.add(shadowOf((WebView) page).getLastLoadedUrl());
			}
		}
		return urls;
	}

	private static String title() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idles so that whatever the click posted, such as the next dialog, exists before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into the latest dialog's field, presses its positive button; the activity it started, if any. */
	private static Intent answer(SchemaMainActivity main, int field, String typed) {
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(field)).setText(typed);
		click(AlertDialog.BUTTON_POSITIVE);
		// Null when the answer started nothing.
		return shadowOf(main).getNextStartedActivity();
	}
}
