/*
 * Exercises the school chooser that Settings opens from its fourth row, on the schools the main
 * screen stores at first run. chooser() builds the main activity and the Settings it starts only
 * once per test and keeps Settings in a field, so later calls reopen the chooser on the same
 * activity and see earlier changes. After every click the main looper is idled, because dialogs
 * and toasts appear through posted work, and the helpers always read the newest dialog. Results
 * are checked three ways: the list adapter, the stored order in SchoolDatabase and the selected id
 * under schid in the app's preferences.
 */
package com.minobex.mitt.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SchoolChooserTest {

	@Rule
	public final TestRule crashHandler = Host.keepsCrashHandler();
	/**
	 * The tests read the chosen school's id under schid from this file, so its name has to be the
	 * one the app writes to; mode 0 is private.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SharedPrefsFile", 0);
	/**
	 * Ids and names come back in the same order as the list rows, so row i's school is the i-th
	 * entry.
	 */
	private final SchoolDatabase db = new SchoolDatabase(RuntimeEnvironment.getApplication());
	/**
	 * Null until the first chooser() call; once set, later calls skip the first-run setup and only
	 * reopen the list.
	 */
	private Settings settings;

	/** The first run: the main screen seeds the schools and opens Settings; the user opens the school list. */
	private AlertDialog chooser() {
		Host.mountStorage();
		if (settings == null) {
			SchemaMainActivity main = Robolectric.buildActivity(SchemaMainActivity.class).setup().get();
			settings = Robolectric.buildActivity(Settings.class, shadowOf(main).getNextStartedActivity()).setup().get();
			// Settings opens with a dialog on first start; pressing its positive button first
			// makes the chooser the newest dialog afterwards.
			press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		}
		shadowOf(settings.getListView()).performItemClick(3);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads adapter items, not child views, so rows that are not laid out still count and a search
	 * filter shows in the result.
	 */
	private static List<Object> shown(ListView list) {
		List<Object> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(list.getAdapter().getItem(i));
		}
		return names;
	}

	/** Long-presses row, picks option (0 rename, 1 change link, 2 delete) and types text into its dialog. */
	private static void option(ListView list, int row, int option, String text) {
		// Calls the listener directly with row as both position and id; true means it took the
		// long press and showed the options dialog.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(option);
		shadowOf(Looper.getMainLooper()).idle();
		if (text != null) {
			// Delete passes null because choosing it acts at once with no text dialog; rename and
			// change-link both type into etPass.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.etPass)).setText(text);
			press(dialog, AlertDialog.BUTTON_POSITIVE);
		}
	}

	@Test
	public void searchThenTapSelectsSchool() {
		AlertDialog dialog = chooser();
		ListView list = (ListView) dialog.findViewById(R.id.listView1);
		((EditText) dialog.findViewById(R.id.etSchoolSearch)).setText("sk");
		shadowOf(Looper.getMainLooper()).idle();
		// Exempelskolan and Testskolan also contain sk, yet only Solbacka skola, whose second word
		// starts with it, is expected to stay.
		assertEquals(Arrays.asList("Solbacka skola"), shown(list));

		// Position 0 of the filtered list has to map to that school's id, 10003, not to the first
		// school overall.
		shadowOf(list).performItemClick(0);
		assertEquals("10003", prefs.getString("schid", ""));
		assertEquals("Schemat visas nu för Solbacka skola", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressRenamesRelinksAndDeletes() {
		ListView list = (ListView) chooser().findViewById(R.id.listView1);
		// Row 0 is id 10002 before the rename; as Zeta it sorts last, so it becomes row 3 in the
		// list and fourth in stored order.
		option(list, 0, 0, "Zeta");
		assertEquals(Arrays.asList("Exempelskolan", "Solbacka skola", "Testskolan", "Zeta"), shown(list));
		assertEquals(Arrays.asList("10001", "10003", "10004", "10002"), db.getSchoolIds());

		// The new id is read from the link's schoolid parameter, so row 1, Solbacka skola, goes
		// from 10003 to 20003 and keeps its name.
		option(list, 1, 1, "https://example.org/?schoolid=20003&code=ab");
		assertEquals(Arrays.asList("10001", "20003", "10004", "10002"), db.getSchoolIds());
		shadowOf(list).performItemClick(1);
		assertEquals("20003", prefs.getString("schid", ""));

		option(list, 0, 2, null);
		assertEquals(Arrays.asList("Solbacka skola", "Testskolan", "Zeta"), shown(list));
		assertEquals(Arrays.asList("Solbacka skola", "Testskolan", "Zeta"), db.getSchoolNames());
		// The default x shows the key is kept as an empty string after the delete, though the
		// selected school was row 1, not the deleted row 0.
		assertEquals("", prefs.getString("schid", "x"));
	}

	@Test
	public void addByLinkSelectsSchoolAndOffersEmail() {
		press(chooser(), AlertDialog.BUTTON_POSITIVE);
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) add.findViewById(R.id.etNewSchoolLink)).setText("https://example.org/?id=1&code=ab");
		// This link has no schoolid parameter and no name was typed, so the test expects a refusal
		// toast and still four schools.
		press(add, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Felaktig länk", ShadowToast.getTextOfLatestToast());
		assertEquals(4, db.getSchoolIds().size());

		// From here startActivity throws when no activity matches the Intent, so the mail offer
		// fails until a mail app is installed.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		String[] names = {"Nyskolan", "Ekskolan", "Lindskolan"};
		for (int i = 0; i < 3; i++) {
			if (i == 2) {
				installMailApp();
			}
			AlertDialog dialog = chooser();
			press(dialog, AlertDialog.BUTTON_POSITIVE);
			add = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) add.findViewById(R.id.etNewSchoolName)).setText(names[i]);
			((EditText) add.findViewById(R.id.etNewSchoolLink)).setText("https://example.org/?schoolid=3000" + i + "&code=ab");
			press(add, AlertDialog.BUTTON_POSITIVE);
			assertEquals("3000" + i, prefs.getString("schid", ""));
			assertTrue(shown((ListView) dialog.findViewById(R.id.listView1)).contains(names[i]));
			// The newest dialog offers to mail the school: pass 0 accepts with no mail app and
			// gets the error toast, pass 1 declines and keeps the selection toast, pass 2 accepts
			// with the app installed and gets the thanks toast.
			press(ShadowAlertDialog.getLatestAlertDialog(), i == 1 ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE);
			assertEquals(new String[] {"Det uppstod ett fel", "Schemat visas nu för Ekskolan", "Tack! Du hjälper till att förbättra appen"}[i], ShadowToast.getTextOfLatestToast());
		}
		// Only pass 2 could start the send Intent; its text is name, newline, id, here Lindskolan
		// and 30002.
		Intent email = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("Lindskolan\n30002", email.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** A mail app that takes plain text, as such apps declare it. */
	private static void installMailApp() {
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		// An implicit startActivity only matches filters that list CATEGORY_DEFAULT, so without it
		// the send Intent would still find no activity.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			filter.addDataType("text/plain");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			// A valid literal type never throws; the wrap keeps checked exceptions out of the
			// method's signature.
			throw new AssertionError(e);
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, filter);
	}
}
