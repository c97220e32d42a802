/*
 * Test screen whose three buttons start DownloadService, start ReminderService and stop
 * ReminderService by hand. The back key returns to SchemaMainActivity and finishes this activity.
 */
package com.minobex.mitt.schema;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;

public class Test extends SherlockActivity implements View.OnClickListener
{
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        Button button1 = (Button) findViewById(R.id.button1);
        Button button2 = (Button) findViewById(R.id.button2);
        Button button3 = (Button) findViewById(R.id.button3);

        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);

        prefs = getSharedPreferences("SharedPrefsFile", MODE_PRIVATE);
    }

    @Override
    public void onClick(View v)
    {
        // Buttons are told apart by view id; a click from any other view does nothing.
        if (v.getId() == R.id.button1)
        {
            startService(new Intent(Test.this, DownloadService.class));
        } else if (v.getId() == R.id.button2)
        {
            startService(new Intent(Test.this, ReminderService.class));
        } else if (v.getId() == R.id.button3)
        {
            stopService(new Intent(Test.this, ReminderService.class));
        }
    }

    SharedPreferences prefs;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back opens SchemaMainActivity with CLEAR_TOP and finishes this activity itself,
            // returning false without calling super.onKeyDown.
            Intent i = new Intent(Test.this, SchemaMainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            Test.this.finish();
            ret = false;
        } else
        {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }
}
