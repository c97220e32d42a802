/*
 * Checks the main screen's state after a plain start with storage mounted. The view-mode toggle
 * shows in the action bar, the term that matches the month is chosen with one page, and week mode
 * fills the pager.
 */
package com.minobex.mitt.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Rule
	public final TestRule crashHandler = Host.keepsCrashHandler();

	@Test
	public void appStartsWithViewModeToggleAndPager() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SchemaMainActivity main = Robolectric.buildActivity(SchemaMainActivity.class).setup().get();

		RadioGroup modes = (RadioGroup) main.getSupportActionBar().getCustomView().findViewById(R.id.radio_group_nav);
		assertTrue(main.getSupportActionBar().getCustomView().isShown());
		// MONTH is zero-based, so 0 to 6 means January through July, which selects VT, and any
		// later month selects HT.
		boolean spring = Calendar.getInstance().get(Calendar.MONTH) < 7;
		assertEquals(spring ? R.id.radio_VT : R.id.radio_HT, modes.getCheckedRadioButtonId());
		// A term mode has a single page.
		assertEquals(1, main.pager.getAdapter().getCount());

		((RadioButton) modes.findViewById(R.id.radio_Vecka)).setChecked(true);
		// Week mode has 22 pages after week 30 and 26 pages up to it.
		int weekPages = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) > 30 ? 22 : 26;
		assertEquals(weekPages, main.pager.getAdapter().getCount());
	}
}
