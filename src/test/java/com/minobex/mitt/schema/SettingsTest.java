/*
 * Drives the Settings screen under Robolectric from two starts: firstRun(), where the main screen
 * has nothing saved and opens Settings itself, and fromMenu(), which seeds school 10001, class 7A
 * and setup flags and opens Settings from the main menu. Tests click Settings rows by position (0
 * personal number, 1 class, 2 the switch, 3 school, 4 sync time, 5 what to sync, 6 password, 7 the
 * Draw screen), fill the dialog that appears and press its buttons, idling the main looper after
 * each click. Outcomes are read from the app's preference file, the default preferences, toasts,
 * and the services and activities the application recorded as started.
 */
package com.minobex.mitt.schema;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Rule
	public final TestRule crashHandler = Host.keepsCrashHandler();
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The app's own file: school id, PTLS, sync flags, sizes and password are all checked here.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("SharedPrefsFile", 0);
	/**
	 * Class (prefs_klass_key) and the switch (prefs_switch_key) live in the default preferences
	 * instead.
	 */
	private final SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Records every started service and activity; tests read them oldest first, so stale entries
	 * have to be cleared before an assert.
	 */
	private final ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());

	/** The first run: the main screen finds nothing set up and opens Settings. */
	private Settings firstRun() {
		Host.mountStorage();
		SchemaMainActivity main = Robolectric.buildActivity(SchemaMainActivity.class).setup().get();
		return Robolectric.buildActivity(Settings.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** A user who has set up school 10001 and class 7A opens Settings from the main menu. */
	private Settings fromMenu() {
		Host.mountStorage();
		// commit() writes at once, so the values are in place before the main activity is built
		// and reads them.
		prefs.edit().putString("schid", "10001").putString("PTLS", "YES").putBoolean("firstDownload", false).putBoolean("firstTime", false).commit();
		defaults.edit().putString(app.getString(R.string.prefs_klass_key), "7A").commit();
		SchemaMainActivity main = Robolectric.buildActivity(SchemaMainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Drops what the main activity started while being built, so only starts caused by the
		// test itself remain.
		system.clearNextStartedActivities();
		system.clearStartedServices();
		return settings;
	}

	/**
	 * Rows that open no dialog, such as 2 and 7, still return the newest dialog, which is then
	 * stale and ignored.
	 */
	private static AlertDialog open(Settings settings, int position) {
		shadowOf(settings.getListView()).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(AlertDialog dialog, int field, String text) {
		((EditText) dialog.findViewById(field)).setText(text);
	}

	private static void back(Activity activity) {
		// Calls the key handler directly, so the test covers the activity's own back handling as
		// the hardware key would reach it.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static String name(Intent intent) {
		// Short names are relative to the app's package, e.g. .DownloadService; a null Intent
		// gives null so that nothing started can be asserted.
		return intent == null ? null : intent.getComponent().getShortClassName();
	}

	@Test
	public void firstRunSetsUpSchoolAndClassThenDownloads() {
		Settings settings = firstRun();
		press(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
		// Picks the second school in the chooser; the class is set next, since both are needed
		// before leaving.
		shadowOf((ListView) open(settings, 3).findViewById(R.id.listView1)).performItemClick(1);
		AlertDialog klass = open(settings, 1);
		type(klass, android.R.id.edit, "7A");
		press(klass, BUTTON_POSITIVE);
		// Forgets activities started while setting up, so the next one read is the one started by
		// leaving.
		system.clearNextStartedActivities();

		back(settings);
		assertEquals("YES", prefs.getString("PTLS", ""));
		assertEquals(".DownloadServiceTwo", name(system.getNextStartedService()));
		assertEquals(".SchemaMainActivity", name(system.getNextStartedActivity()));
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		// A second Settings, built without the first run's Intent, must show no dialog: the newest
		// dialog stays the same object.
		Robolectric.buildActivity(Settings.class).setup();
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void changedClassAsksToSyncOnExit() {
		Settings settings = fromMenu();
		for (int button : new int[] {BUTTON_POSITIVE, BUTTON_NEGATIVE}) {
			AlertDialog klass = open(settings, 1);
			// BUTTON_POSITIVE is -1 and BUTTON_NEGATIVE -2, so the class becomes 7B-1 and then
			// 7B-2, a real change in both rounds.
			type(klass, android.R.id.edit, "7B" + button);
			press(klass, BUTTON_POSITIVE);
			if (button == BUTTON_POSITIVE) {
				// Round one leaves by the back key, round two by the home item; both have to ask
				// the same question.
				back(settings);
			} else {
				shadowOf(settings).clickMenuItem(android.R.id.home);
			}
			AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.tryck_pa_synkronisera), shadowOf(question).getMessage());
			press(question, button);
			assertEquals(false, prefs.getBoolean("syncChanges", true));
		}
		// The first recorded service is the plain DownloadService, not DownloadServiceTwo that the
		// first-run exit starts.
		assertEquals(".DownloadService", name(system.getNextStartedService()));
		assertEquals(".SchemaMainActivity", name(system.getNextStartedActivity()));
	}

	@Test
	public void exitWithMissingFieldShowsItsToastOnly() {
		Settings settings = fromMenu();
		int[] toasts = {R.string.du_har_inte_valt_skola, R.string.ange_ditt_personnummer, R.string.ange_din_klass};
		// The class stays empty in every round, so the class toast appears whenever the school and
		// personal-number checks pass.
		defaults.edit().putString(app.getString(R.string.prefs_klass_key), "").commit();
		for (int i = 0; i < 6; i++) {
			// Rounds 0 and 3 have no school; the switch is on for i % 3 of 0 or 1, off for 2. E.g.
			// i = 1: school set, switch on, no personal number seeded, so the personal-number
			// toast; i = 2: switch off, so the class toast. Round 0 has the switch on too, so the
			// school check comes first.
			prefs.edit().putString("schid", i % 3 == 0 ? "" : "10001").putString("PTLS", "NO").commit();
			defaults.edit().putBoolean(app.getString(R.string.prefs_switch_key), i % 3 < 2).commit();
			if (i < 3) {
				// Rounds 0 to 2 leave by the back key, 3 to 5 by the home item, so both exits must
				// run the same checks.
				back(settings);
			} else {
				shadowOf(settings).clickMenuItem(android.R.id.home);
			}
			assertEquals(app.getString(toasts[i % 3]), ShadowToast.getTextOfLatestToast());
		}
		assertEquals("NO", prefs.getString("PTLS", ""));
		assertNull(system.getNextStartedService());
		assertNull(system.getNextStartedActivity());
	}

	@Test
	public void onlyRealFieldChangesFlagSync() {
		Settings settings = fromMenu();
		AlertDialog klass = open(settings, 1);
		// Saving the class it already has, 7A, must not flag a sync.
		type(klass, android.R.id.edit, "7A");
		press(klass, BUTTON_POSITIVE);
		assertEquals(false, prefs.getBoolean("syncChanges", true));
		AlertDialog pers = open(settings, 0);
		// fromMenu seeded no personal number, so this counts as a change and flags a sync.
		type(pers, android.R.id.edit, "0101011234");
		press(pers, BUTTON_POSITIVE);
		assertEquals(true, prefs.getBoolean("syncChanges", false));
		prefs.edit().putBoolean("syncChanges", false).putString("PTLS", "YES").commit();
		// Row 2 opens no dialog: the click itself turns the switch on, flags a sync and sets PTLS
		// back to NO.
		open(settings, 2);
		assertEquals(true, defaults.getBoolean(app.getString(R.string.prefs_switch_key), false));
		assertEquals(true, prefs.getBoolean("syncChanges", false));
		assertEquals("NO", prefs.getString("PTLS", ""));
	}

	@Test
	public void emergencyPeriodGoesIntoNextDownload() throws Exception {
		Host.startImageServer();
		Settings settings = fromMenu();
		// Two sync flags are turned off and a 320 by 240 size is seeded; both size values must
		// appear in the request the download makes.
		prefs.edit().putBoolean("VT_sync_state", false).putBoolean("Vecka_sync_state", false).putInt("customWidth", 320).putInt("customHeight", 240).commit();
		shadowOf(settings).clickMenuItem(R.id.menu_emergency);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		((RadioGroup) choice.findViewById(R.id.radGr)).check(R.id.rbHP);
		press(choice, BUTTON_POSITIVE);
		// Robolectric only records a started service, so Host.runService runs it with the recorded
		// Intent.
		Host.runService(DownloadServiceTwo.class, system.getNextStartedService());

		File got = new File(Environment.getExternalStorageDirectory(), ".Mitt Schema/Downloads/Mitt_Schema_Ht.png");
		URL want = new URL("http://www.novasoftware.se/ImgGen/schedulegenerator.aspx?schoolid=10001/sv-se&id=7A&period=HP&week=&day=0&width=320&height=240");
		// The file must equal the response to a request for school 10001, class 7A, period HP and
		// the seeded size, fetched the same way here.
		assertArrayEquals(want.openStream().readAllBytes(), Files.readAllBytes(got.toPath()));
	}

	@Test
	public void emergencyChoicesSetOneFlagEach() {
		Settings settings = fromMenu();
		int[] buttons = {R.id.rbNoPeriod, R.id.rbHP, R.id.rbReset};
		for (int b = 0; b < 3; b++) {
			shadowOf(settings).clickMenuItem(R.id.menu_emergency);
			RadioGroup group = (RadioGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.radGr);
			// Each dialog opens on the previous choice: (b + 2) % 3 gives rbReset on the first
			// open, then rbNoPeriod, then rbHP.
			assertEquals(buttons[(b + 2) % 3], group.getCheckedRadioButtonId());
			group.check(buttons[b]);
			press(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
			assertEquals(b == 0, prefs.getBoolean("noPeriod", false));
			assertEquals(b == 1, prefs.getBoolean("specialHPeriod", false));
			assertEquals(b == 2, prefs.getBoolean("specialPeriodRes", false));
		}
	}

	@Test
	public void emergencyChoiceBeforeAnyExitStartsNoDownload() {
		// Built from a bare action Intent with nothing seeded, so setup has never finished and no
		// exit has happened.
		Settings settings = Robolectric.buildActivity(Settings.class, new Intent("com.minobex.mitt.schema.settings")).setup().get();
		press(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
		shadowOf(settings).clickMenuItem(R.id.menu_emergency);
		press(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
		assertNull(system.getNextStartedService());
		// The true default also passes when the key was never written.
		assertTrue(prefs.getBoolean("firstDownload", true));
	}

	@Test
	public void syncTimeSavesPeriodAndStartsReminder() {
		AlertDialog time = open(fromMenu(), 4);
		// An empty time falls back to period 6, as the assert below expects.
		type(time, R.id.etTime, "");
		((CheckBox) time.findViewById(R.id.cbTime)).setChecked(false);
		press(time, BUTTON_POSITIVE);
		assertEquals(6, prefs.getInt("period", 0));
		assertEquals(false, prefs.getBoolean("down", true));
		assertEquals(".ReminderService", name(system.getNextStartedService()));
	}

	@Test
	public void whatToSyncSavesChoicesAndOffersDownload() {
		AlertDialog sync = open(fromMenu(), 5);
		((CheckBox) sync.findViewById(R.id.cbSyncHT)).setChecked(false);
		((CheckBox) sync.findViewById(R.id.cbSyncDel)).setChecked(true);
		// Week counts are saved as strings, not ints.
		type(sync, R.id.etSyncVeckaInnan, "1");
		type(sync, R.id.etSyncVeckaEfter, "3");
		press(sync, BUTTON_POSITIVE);
		assertEquals(false, prefs.getBoolean("HT_sync_state", true));
		assertEquals(true, prefs.getBoolean("delete_unsynced", false));
		assertEquals("1", prefs.getString("Vecka_sync_INNAN", ""));
		assertEquals("3", prefs.getString("Vecka_sync_EFTER", ""));
		// Saving offers a download; accepting it starts the plain DownloadService.
		press(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
		assertEquals(".DownloadService", name(system.getNextStartedService()));
	}

	@Test
	public void cancelRestoresSyncToggles() {
		AlertDialog sync = open(fromMenu(), 5);
		((CheckBox) sync.findViewById(R.id.cbSyncVT)).setChecked(false);
		((CheckBox) sync.findViewById(R.id.cbSyncVeckor)).setChecked(false);
		press(sync, BUTTON_NEGATIVE);
		// fromMenu seeds neither key and the default here is false, so true means both stay stored
		// as true after the cancel though the boxes were unchecked.
		assertEquals(true, prefs.getBoolean("VT_sync_state", false));
		assertEquals(true, prefs.getBoolean("Vecka_sync_state", false));
	}

	@Test
	public void firstRunDialogsStartNothing() {
		Settings settings = firstRun();
		system.clearStartedServices();
		// In the first run, saving the time dialog starts no ReminderService.
		press(open(settings, 4), BUTTON_POSITIVE);
		AlertDialog sync = open(settings, 5);
		press(sync, BUTTON_POSITIVE);
		// Saving what to sync offers no download in the first run: the sync dialog is still the
		// newest.
		assertSame(sync, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(system.getNextStartedService());
	}

	@Test
	public void matchingPasswordsAreSavedAndShown() {
		AlertDialog pass = open(fromMenu(), 6);
		type(pass, R.id.etNewPass, "hemlis");
		type(pass, R.id.etConfPass, "hemlis");
		((ToggleButton) pass.findViewById(R.id.tbShowPass)).setChecked(true);
		// Showing the password switches both fields to input type 1, TYPE_CLASS_TEXT with no
		// password variation, so the text is visible.
		assertEquals(1, ((EditText) pass.findViewById(R.id.etNewPass)).getInputType());
		assertEquals(1, ((EditText) pass.findViewById(R.id.etConfPass)).getInputType());
		press(pass, BUTTON_POSITIVE);
		assertEquals("hemlis", prefs.getString("password", ""));
	}

	@Test
	public void differingPasswordsSaveNothing() {
		AlertDialog pass = open(fromMenu(), 6);
		type(pass, R.id.etConfPass, "hemlis");
		type(pass, R.id.etNewPass, "hemlig");
		press(pass, BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.prefs_screen_pass_change_toast2), ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs.getString("password", ""));
	}

	private Draw draw() {
		// Row 7 starts the Draw screen instead of a dialog; it is built from that recorded Intent.
		open(fromMenu(), 7);
		return Robolectric.buildActivity(Draw.class, system.getNextStartedActivity()).setup().get();
	}

	private static void drag(Draw draw, int bar, int progress) {
		SeekBar seek = (SeekBar) draw.findViewById(bar);
		// setProgress alone does not call onStopTrackingTouch, where the size is saved, so the
		// test calls the listener by hand.
		seek.setProgress(progress);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
	}

	@Test
	public void drawSetsImageSizeAndReturnsToSettings() {
		Draw draw = draw();
		drag(draw, R.id.seekBarW, 50);
		// Progress 50 gives width 500, ten per step, and the preview HTML loaded into the WebView
		// is expected to name that width.
		assertEquals(500, prefs.getInt("customWidth", 0));
		assertTrue(shadowOf((WebView) draw.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data.contains("500 X 234"));
		shadowOf(draw).clickMenuItem(R.id.menu_inputs);
		AlertDialog size = ShadowAlertDialog.getLatestAlertDialog();
		type(size, R.id.etWidth, "320");
		type(size, R.id.etHeight, "240");
		press(size, BUTTON_POSITIVE);
		assertEquals(240, prefs.getInt("customHeight", 0));
		prefs.edit().putBoolean("syncChanges", false).commit();

		back(draw);
		// Leaving Draw after a size change flags a sync again.
		assertEquals(true, prefs.getBoolean("syncChanges", false));
		Intent toSettings = system.getNextStartedActivity();
		// The Intent is resolved through the package manager, so an action-only Intent also passes
		// as long as it resolves to Settings.
		assertEquals(Settings.class.getName(), app.getPackageManager().resolveActivity(toSettings, 0).activityInfo.name);
	}

	@Test
	public void seekScaleStepsAt76AndEmptySizeIsRefused() {
		Draw draw = draw();
		drag(draw, R.id.seekBarW, 80);
		drag(draw, R.id.seekBarH, 80);
		// Progress 80 on both bars gives 1200 wide and 1440 high, not the 800 that ten per step
		// would give, matching the step at 76 in the test's name.
		assertEquals(1200, prefs.getInt("customWidth", 0));
		assertEquals(1440, prefs.getInt("customHeight", 0));
		shadowOf(draw).clickMenuItem(R.id.menu_inputs);
		AlertDialog size = ShadowAlertDialog.getLatestAlertDialog();
		type(size, R.id.etWidth, "320");
		// Only the width is typed; with the height empty the size is refused and the width keeps
		// 1200.
		press(size, BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.ange_ratt_storlek), ShadowToast.getTextOfLatestToast());
		assertEquals(1200, prefs.getInt("customWidth", 0));
	}
}
