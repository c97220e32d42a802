/*
 * Screen for choosing the pixel width and height of the downloaded schedule images. onCreate sets
 * the two seek bars from the stored customWidth and customHeight and shows a colored box of that
 * size in a WebView. It also hides a reserved layout when the ADS_COUNTER file holds -1. The
 * seek-bar listeners and the size dialog handle changes. The size on entry is remembered, so that
 * pressing Back after a change can flag a re-sync before returning to settings.
 */
package com.minobex.mitt.schema;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class Draw extends SherlockActivity
{
	WebView previewWebView;
	SharedPreferences prefs;
	int width, height;
	SeekBar widthSeekBar, heightSeekBar;
	TextView widthText, heightText;
	private int savedWidth, savedHeight;// The height and width when the user
										// entered this activity, used to check
										// for changes//

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		setContentView(R.layout.activity_draw);
		prefs = getSharedPreferences("SharedPrefsFile", Context.MODE_PRIVATE);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// fresh means no Back press has been handled yet in this visit. onKeyDown clears it on the
		// first Back after a size change.
		prefs.edit().putBoolean("fresh", true).commit();
		
		widthSeekBar = (SeekBar) findViewById(R.id.seekBarW);
		heightSeekBar = (SeekBar) findViewById(R.id.seekBarH);
		widthText = (TextView) findViewById(R.id.tvWidthh);
		heightText = (TextView) findViewById(R.id.tvHeightt);

		// Width scale: below 751 px one seek-bar step is 10 px, otherwise 15 px. Integer division
		// happens before Math.round, so 160 gives 16 and 1140 gives 76.
		if (prefs.getInt("customWidth", 160) < 751)
		{
			widthSeekBar.setProgress(Math.round(prefs.getInt("customWidth", 160) / 10));
		}
		else
		{
			widthSeekBar.setProgress(Math.round(prefs.getInt("customWidth", 1140) / 15));
		}

		// Height scale: 13 px steps below 976 and 18 px steps above. 234 gives 18 and 1368 gives
		// 76.
		if (prefs.getInt("customHeight", 234) < 976)
		{
			heightSeekBar.setProgress(Math.round(prefs.getInt("customHeight", 234) / 13));
		}
		else
		{
			heightSeekBar.setProgress(Math.round(prefs.getInt("customHeight", 1368) / 18));
		}

		previewWebView = (WebView) findViewById(R.id.wv);
		previewWebView.setWebViewClient(new ErrorWebViewClient(Draw.this));
		previewWebView.setOnLongClickListener(new DrawLongClickListener(Draw.this));
		savedWidth = prefs.getInt("customWidth", 160);
		savedHeight = prefs.getInt("customHeight", 234);

		// Defaults to 160 x 234 when nothing is stored. The labels and the preview both show these
		// values.
		width = prefs.getInt("customWidth", 160);
		height = prefs.getInt("customHeight", 234);
		widthText.setText(String.valueOf(width) + "px");
		heightText.setText(String.valueOf(height) + "px");
		// The outer div has exactly the chosen size, with the label pinned to its bottom-right
		// corner. Zero margin and padding keep the box at the page corner.
		String preview = "<html><header></header><body style=\"margin:0;padding:0;\"><div style=\"width:" + String.valueOf(width) + "px; height:" + String.valueOf(height) + "px; background: #ccff33; font-size:250%; text-align:center;\"><div style=\"position:absolute; bottom:0; right:0; padding:10px;\">" + String.valueOf(width) + " X " + String.valueOf(height) + "</div></div></body></html>";
		previewWebView.loadDataWithBaseURL(null, preview, "text/html", "utf-8", null);
		
		try
		{
			String counterText = "";
			// Reads the whole file with its lines joined and nothing between them, then parses the
			// result as one int. A missing file only prints a trace. Empty or non-numeric content
			// makes parseInt throw NumberFormatException, which neither catch covers.
			FileInputStream fis = openFileInput("ADS_COUNTER");
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader bufferedReader = new BufferedReader(isr);
			String inputString = bufferedReader.readLine();
			while (inputString != null)
			{
				counterText += inputString;
				inputString = bufferedReader.readLine();
			}
			int ads_counter = Integer.parseInt(counterText);

			if (ads_counter == -1)
			{
				findViewById(R.id.reservedLinLay).setVisibility(View.GONE);
			}
			bufferedReader.close();
			isr.close();
			fis.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		widthSeekBar.setOnSeekBarChangeListener(new WidthSeekListener(this));
		heightSeekBar.setOnSeekBarChangeListener(new HeightSeekListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_draw, menu);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Handles Back as follows. If the size changed and fresh is still true, fresh is cleared;
		// outside first-time setup (firstSettingsBack false) it also sets syncChanges and opens
		// settings, and during first-time setup nothing more happens. In every other case Back
		// opens settings and finishes.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if((savedWidth!=width || savedHeight!=height) && prefs.getBoolean("fresh", true))
			{
				prefs.edit().putBoolean("fresh", false).commit();
				
				if(!prefs.getBoolean("firstSettingsBack", true))
				{
					prefs.edit().putBoolean("syncChanges", true).commit();
					Intent goToSetIntent = new Intent("com.minobex.mitt.schema.settings");
					startActivity(goToSetIntent);
					finish();
				}
			}
			else
			{
				Intent goToSetIntent = new Intent("com.minobex.mitt.schema.settings");

				startActivity(goToSetIntent);
				finish();
			}
		}
		// super still runs for every key, Back included, after the branches above.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Up goes back to settings through the same action string as Back, without setting
				// syncChanges.
				Intent goToSetIntent = new Intent("com.minobex.mitt.schema.settings");
				startActivity(goToSetIntent);
				finish();
				return true;
			case R.id.menu_inputs:
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Draw.this);
				dialogBuilder.setTitle(getString(R.string.enter_the_size));
				View dialogInfLay;
				// Only the layout differs by release. SizeDialogClickListener receives the
				// inflated view.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				{
					LayoutInflater inflaterDialog = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					dialogInfLay = inflaterDialog.inflate(R.layout.dialog_size, null);
				}
				else
				{
					LayoutInflater inflaterDialog = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					dialogInfLay = inflaterDialog.inflate(R.layout.dialog_size_pre11, null);
				}
				dialogBuilder.setView(dialogInfLay);
				dialogBuilder.setPositiveButton(R.string.ok, new SizeDialogClickListener(Draw.this, dialogInfLay));
				dialogBuilder.setNegativeButton(R.string.avbryt, null);
				dialogBuilder.create().show();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onStop()
	{
		// Finishing on stop closes this screen whenever it leaves view, so coming back to it
		// always runs onCreate again.
		finish();
		super.onStop();
	}
}
