/*
 * Runs on the DownloadServiceTwo looper. It polls the "asp" count in the service's preferences
 * until it equals downloadCount, updating progress notification 48 or showing toasts below
 * Honeycomb. pendingCount is then "asp" minus "aspFailed". On both outcomes it resets "asp" and
 * stores the current time as "lastUpdateTime". When pendingCount equals downloadCount, it posts
 * done notification 2 and stops the service. It opens SchemaMainActivity only if
 * "open_immediately" is set. Otherwise it shows error toasts, clears all notifications and stops
 * the service. It shares prefs, progressBuilder and notificationManager with the service.
 */
package com.minobex.mitt.schema;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

final class DownloadServiceTwoHandler extends Handler {
        final DownloadServiceTwo service;
        public DownloadServiceTwoHandler(DownloadServiceTwo svc,Looper looper) {
            super(looper);
            service=svc;
        }

        @Override
        public void handleMessage(Message msg) {
			// Wait until the stored progress reaches the expected download count
			while (service.prefs.getInt("asp",0)!=service.downloadCount) {
				
				// Read before the 500 ms sleep, so the bar trails the real count by up to one
				// poll. The sleeping loop holds this looper thread until "asp" reaches
				// downloadCount.
				int prog=service.prefs.getInt("asp",0);
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						Thread.sleep(500);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							service.progressBuilder.setProgress(service.downloadCount,prog,false);
							service.notificationManager.notify(48, service.progressBuilder.build());
						} else {
							Toast.makeText(service,prog
									+ " " + service.getString(R.string.av) + " "
									+ service.downloadCount + " "
									+ service.getString(R.string.har_laddats_ned), Toast.LENGTH_SHORT).show();
						}
					} else {
						// Older platforms get a toast every 2 seconds, built from prog,
						// R.string.av, downloadCount and R.string.har_laddats_ned. For example, 4
						// of 12 reads 4, the av text, 12 and the har_laddats_ned text.
						Thread.sleep(2000);
						Toast.makeText(service,prog
								+ " " + service.getString(R.string.av) + " "
								+ service.downloadCount + " "
								+ service.getString(R.string.har_laddats_ned), Toast.LENGTH_SHORT).show();
					}
				} catch (InterruptedException e) {
					// Interrupts are printed and ignored, so polling continues.
					e.printStackTrace();
				}
			}
			// Read again here, less the failed downloads. The success check below uses this value.
			service.pendingCount=service.prefs.getInt("asp",0)-service.prefs.getInt("aspFailed",0);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// The bar is set to full before deciding success, so a run with failures also
				// briefly shows a full bar.
				service.progressBuilder.setProgress(service.downloadCount,service.downloadCount,false);
				service.notificationManager.notify(48, service.progressBuilder.build());
			} else {
				Toast.makeText(service,service.downloadCount
					+ " " + service.getString(R.string.av) + " "
					+ service.downloadCount + " "
					+ service.getString(R.string.har_laddats_ned), Toast.LENGTH_SHORT).show();
			}
			//Start notification and activity           
			String tickerText = service.getString(R.string.nedladdningen_r_klar);
			long when = System.currentTimeMillis();
			// Built on every run but posted only on the success path.
			service.doneNotification = new Notification(R.drawable.notif_icon_done, tickerText,
				when);
			CharSequence contentTitle = service.getString(R.string.mitt_schema);
			CharSequence contentText = service.getString(R.string.de_nya_schemana_r_nu_redo);
			Intent notificationIntent = new Intent(service, SchemaMainActivity.class);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 and flags 0. Tapping opens SchemaMainActivity, with CLEAR_TOP reusing
			// an existing instance.
			PendingIntent contentIntent = PendingIntent.getActivity(service, 0,
				notificationIntent, 0);
			// The notification is removed when the user taps it.
			service.doneNotification.flags|=Notification.FLAG_AUTO_CANCEL;
			service.doneNotification.setLatestEventInfo(service, contentTitle, contentText,
				contentIntent);
			// Example: downloadCount 5, "asp" 5 and "aspFailed" 1 give pendingCount 4, so the
			// error path runs.
			if (service.pendingCount==service.downloadCount) {        
				service.prefs.edit().putInt("asp",0).commit();
				long timeNow = System.currentTimeMillis();
				// "lastUpdateTime" is written after any completed wait, whether or not downloads
				// failed.
				service.prefs.edit().putLong("lastUpdateTime",timeNow).commit();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					service.notificationManager.cancel(48);
				} else {
					// Below Honeycomb only toasts were used for progress, so all of this app's
					// notifications are cleared instead.
					service.notificationManager.cancelAll();
				}
				service.notificationManager.notify(2, service.doneNotification);
				// Defaults to false, so without the preference the user opens the schedule from
				// the notification.
				if (service.prefs.getBoolean("open_immediately",false)) {
					Intent intent = new Intent(service,SchemaMainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// NEW_TASK is required when starting an activity from a Service context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					service.startActivity(intent);
				}
				// stopSelf(arg1) stops only if arg1 is the latest start id. stopService stops the
				// service regardless.
				service.stopSelf(msg.arg1);
				service.stopService(new Intent(service,DownloadServiceTwo.class));
			}
			else {
				Toast.makeText(service, R.string.det_uppstod_ett_fel,
					Toast.LENGTH_SHORT).show();
				Toast.makeText(service,
					service.getString(R.string.du_kan_alltid_ladda_ner) + "\n"
					+ service.getString(R.string.de_nya_shemana_direkt_fran_appen),
					Toast.LENGTH_LONG).show();
				// Resetting "asp" keeps the next run's wait loop from exiting immediately when its
				// downloadCount is the same.
				service.prefs.edit().putInt("asp",0).commit();
					long timeNow = System.currentTimeMillis();
					service.prefs.edit().putLong("lastUpdateTime",timeNow).commit();
				service.notificationManager.cancelAll();
				service.stopSelf(msg.arg1);
				service.stopService(new Intent(service,DownloadServiceTwo.class));
			}
			service.stopSelf(msg.arg1);
			service.stopService(new Intent(service,DownloadServiceTwo.class));
		}   
    }
