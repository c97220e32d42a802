/*
 * Reacts to a date picked in a date picker by storing it on the SchemaByDate activity. It then
 * derives the week number, weekday and weekday bitmask, and loads a schedule image for that day
 * into the activity's WebView. Saturday, Sunday and a failed connection check each show a toast,
 * then load the same URL. Only the normal weekday path may also show an interstitial ad that has
 * already loaded. The "noPeriod" preference blanks the week parameter in every branch.
 */
package com.minobex.mitt.schema;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.Toast;

import java.util.Calendar;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final SchemaByDate schemaByDate;

    DateSetListener(final SchemaByDate schemaByDate) {
        this.schemaByDate = schemaByDate;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // The picker's month is zero-based, as Calendar.set expects, so it is stored and passed on
        // without adjustment.
        schemaByDate.year = year;
        schemaByDate.month = month;
        schemaByDate.dayOfMonth = dayOfMonth;
        // WEEK_OF_YEAR follows the default locale's first-day-of-week and minimal-days rules, so
        // one date can give different week numbers on different devices.
        Calendar cal = Calendar.getInstance();
        // Only the date fields are set; the time of day stays current, which does not change the
        // week or weekday read next.
        cal.set(schemaByDate.year, schemaByDate.month, schemaByDate.dayOfMonth);
        schemaByDate.week = String.valueOf(cal.get(Calendar.WEEK_OF_YEAR));
        // DAY_OF_WEEK is always SUNDAY through SATURDAY, so the switch below always assigns
        // dayFlag even without a default case.
        schemaByDate.dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        // Map the calendar weekday to the schedule generator's day bitmask
        switch (schemaByDate.dayOfWeek) {
            // Monday becomes bit 1 and Sunday bit 64, so Wednesday gives 4.
            case Calendar.MONDAY:
                schemaByDate.dayFlag = 1;
                break;
            case Calendar.TUESDAY:
                schemaByDate.dayFlag = 2;
                break;
            case Calendar.WEDNESDAY:
                schemaByDate.dayFlag = 4;
                break;
            case Calendar.THURSDAY:
                schemaByDate.dayFlag = 8;
                break;
            case Calendar.FRIDAY:
                schemaByDate.dayFlag = 16;
                break;
            case Calendar.SATURDAY:
                schemaByDate.dayFlag = 32;
                break;
            case Calendar.SUNDAY:
                schemaByDate.dayFlag = 64;
                break;
        }
        // Because || short-circuits, checkInternetConnection runs only on weekdays; on a weekend
        // the check is skipped.
        if (schemaByDate.dayOfWeek == Calendar.SATURDAY || schemaByDate.dayOfWeek == Calendar.SUNDAY || !schemaByDate.checkInternetConnection(schemaByDate)) {
            if (schemaByDate.dayOfWeek == Calendar.SATURDAY) {
                Toast.makeText(schemaByDate, R.string.ingen_skola_lordag, Toast.LENGTH_LONG).show();
                if (schemaByDate.prefs.getBoolean("noPeriod", false)) {
                    // Blanking the week sends an empty week parameter in the URL below.
                    schemaByDate.week = "";
                }
                // The URL combines schoolId, scheduleKey, week, dayFlag and the screen size, which
                // fills both the width/height and the maxwidth/maxheight pairs.
                schemaByDate.webView.loadUrl("http://www.novasoftware.se/ImgGen/schedulegenerator.aspx?format=png&schoolid=" + schemaByDate.schoolId + "/sv-se&type=1&id=" + schemaByDate.scheduleKey + "&period=&week=" + schemaByDate.week + "&mode=0&printer=0&colors=32&head=0&clock=0&foot=0&day=" + String.valueOf(schemaByDate.dayFlag) + "&width=" + String.valueOf(schemaByDate.screenWidth) + "&height=" + String.valueOf(schemaByDate.screenHeight) + "&maxwidth=" + String.valueOf(schemaByDate.screenWidth) + "&maxheight=" + String.valueOf(schemaByDate.screenHeight));
            } else if (schemaByDate.dayOfWeek == Calendar.SUNDAY) {
                Toast.makeText(schemaByDate, R.string.ingen_skola_sondag, Toast.LENGTH_LONG).show();
                if (schemaByDate.prefs.getBoolean("noPeriod", false)) {
                    schemaByDate.week = "";
                }
                schemaByDate.webView.loadUrl("http://www.novasoftware.se/ImgGen/schedulegenerator.aspx?format=png&schoolid=" + schemaByDate.schoolId + "/sv-se&type=1&id=" + schemaByDate.scheduleKey + "&period=&week=" + schemaByDate.week + "&mode=0&printer=0&colors=32&head=0&clock=0&foot=0&day=" + String.valueOf(schemaByDate.dayFlag) + "&width=" + String.valueOf(schemaByDate.screenWidth) + "&height=" + String.valueOf(schemaByDate.screenHeight) + "&maxwidth=" + String.valueOf(schemaByDate.screenWidth) + "&maxheight=" + String.valueOf(schemaByDate.screenHeight));
            } else {
                // Reached only on a weekday when the connection check fails; the page load is
                // still attempted after the toast.
                Toast.makeText(schemaByDate, R.string.ingen_natuppkoppling, Toast.LENGTH_LONG).show();
                if (schemaByDate.prefs.getBoolean("noPeriod", false)) {
                    schemaByDate.week = "";
                }
                schemaByDate.webView.loadUrl("http://www.novasoftware.se/ImgGen/schedulegenerator.aspx?format=png&schoolid=" + schemaByDate.schoolId + "/sv-se&type=1&id=" + schemaByDate.scheduleKey + "&period=&week=" + schemaByDate.week + "&mode=0&printer=0&colors=32&head=0&clock=0&foot=0&day=" + String.valueOf(schemaByDate.dayFlag) + "&width=" + String.valueOf(schemaByDate.screenWidth) + "&height=" + String.valueOf(schemaByDate.screenHeight) + "&maxwidth=" + String.valueOf(schemaByDate.screenWidth) + "&maxheight=" + String.valueOf(schemaByDate.screenHeight));
            }
        } else {
            if (schemaByDate.prefs.getBoolean("noPeriod", false)) {
                schemaByDate.week = "";
            }
            schemaByDate.webView.loadUrl("http://www.novasoftware.se/ImgGen/schedulegenerator.aspx?format=png&schoolid=" + schemaByDate.schoolId + "/sv-se&type=1&id=" + schemaByDate.scheduleKey + "&period=&week=" + schemaByDate.week + "&mode=0&printer=0&colors=32&head=0&clock=0&foot=0&day=" + String.valueOf(schemaByDate.dayFlag) + "&width=" + String.valueOf(schemaByDate.screenWidth) + "&height=" + String.valueOf(schemaByDate.screenHeight) + "&maxwidth=" + String.valueOf(schemaByDate.screenWidth) + "&maxheight=" + String.valueOf(schemaByDate.screenHeight));
           // The ad is shown only if it has already loaded; nothing here requests a load.
           if (schemaByDate.interstitialAd.isLoaded()) {
                schemaByDate.interstitialAd.show();
            }
        }
    }
}
