package com.minobex.mitt.schema;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

class CrashHandler implements Thread.UncaughtExceptionHandler {
    final SchemaMainActivity mainActivity;
    CrashHandler(final SchemaMainActivity mainActivity){
        super();
        this.mainActivity=mainActivity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {

        throwable.printStackTrace();
        // Schedule a restart of the activity shortly after the crash, then exit
        PendingIntent pendingIntent = PendingIntent.getActivity(mainActivity, 0, new Intent(mainActivity.getIntent()), 0);
        // Committed synchronously so "noAnim" is saved before the process exits.
        mainActivity.settingsPrefs.edit().putBoolean("noAnim", true).commit();
        ((AlarmManager) mainActivity.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + 300, pendingIntent);

        // RTC uses wall-clock time, matching currentTimeMillis. About 300 ms after this exit, the
        // copied intent relaunches the activity.
        System.exit(2);
    }
}
