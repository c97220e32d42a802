/*
 * Shows that external storage is unavailable, followed by the "SDdes" extra text, and closes
 * itself on restart once storage is mounted or on a repeated unmounted restart, tracked through a
 * shared "SDPrefs" value that onDestroy resets to zero.
 */
package com.minobex.mitt.schema;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

public class SD extends Activity {

	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sd);

		prefs = getSharedPreferences("SharedPrefsFile", MODE_PRIVATE);
		Bundle b = getIntent().getExtras();
		String SDdes = b.getString("SDdes");
		TextView tvSD = (TextView) findViewById(R.id.tvSD);
		tvSD.setText(getString(R.string.sd_kortet_r_inte_tillgangligt) + "\n"
				+ SDdes);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		prefs.edit().putInt("SDPrefs", 0).commit();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			finish();
		}
		else{
			// With the stored value at 0, r is 1 and the screen stays open; the value is then set
			// to 1, so the next unmounted restart gives r of 2 and finishes.
			int r = prefs.getInt("SDPrefs", 0) + 1;
			
			if (r > 1) {
				finish();
			}

		}
		prefs.edit().putInt("SDPrefs", 1).commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

}
