/*
 * Runs on the DownloadService's looper after downloads have started. It polls the "asp" count in
 * the service's preferences until that count equals downloadCount. Meanwhile it updates progress
 * notification 48, or shows toasts below Honeycomb. It then sets pendingDownloads to "asp" minus
 * "aspFailed". If that equals downloadCount, it resets "asp", swaps the progress notification for
 * a done notification (id 2), opens SchemaMainActivity and stops the service. Otherwise it shows
 * error toasts, resets "asp", clears notifications and stops the service. It shares prefs,
 * notificationBuilder and notificationManager with the service.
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

final class DownloadServiceHandler extends Handler {
        final DownloadService service;
        public DownloadServiceHandler(DownloadService svc,Looper looper) {
            super(looper);
            service=svc;
        }

        @Override
        public void handleMessage(Message msg) {
			// Wait until the stored progress reaches the expected download count
			while (service.prefs.getInt("asp",0)!=service.downloadCount) {
			
				// prog is read before the sleep, so the notification shows a count up to 500 ms
				// old. Each pass sleeps, which blocks this looper thread for as long as the
				// downloads run.
				int prog=service.prefs.getInt("asp",0);
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						Thread.sleep(500);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							service.notificationBuilder.setProgress(service.downloadCount,prog,false);
							service.notificationManager.notify(48, service.notificationBuilder.build());
						} else {
							Toast.makeText(service,prog
									+ " " + service.getString(R.string.av) + " "
									+ service.downloadCount + " "
									+ service.getString(R.string.har_laddats_ned), Toast.LENGTH_SHORT).show();
						}
					} else {
						// Below Honeycomb there is no progress notification. Instead a toast
						// appears every 2 seconds, built as prog, R.string.av, downloadCount and
						// R.string.har_laddats_ned. For example, prog 3 of 10 shows 3, the av
						// text, 10 and the har_laddats_ned text.
						Thread.sleep(2000);
						Toast.makeText(service,prog
								+ " " + service.getString(R.string.av) + " "
								+ service.downloadCount + " "
								+ service.getString(R.string.har_laddats_ned), Toast.LENGTH_SHORT).show();
					}
				} catch (InterruptedException e) {
					// An interrupt is only printed, and the loop goes on polling.
					e.printStackTrace();
				}
			}
			// Re-read after the loop, less the failed downloads. The branch below compares this
			// value, not the one the loop saw.
			service.pendingDownloads=service.prefs.getInt("asp",0)-service.prefs.getInt("aspFailed",0);
			// The bar is drawn full (downloadCount of downloadCount) even when some downloads
			// failed. The outcome is decided only below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				service.notificationBuilder.setProgress(service.downloadCount,service.downloadCount,false);
				service.notificationManager.notify(48, service.notificationBuilder.build());
			} else {
				Toast.makeText(service,service.downloadCount
					+ " " + service.getString(R.string.av) + " "
					+ service.downloadCount + " "
					+ service.getString(R.string.har_laddats_ned), Toast.LENGTH_SHORT).show();
			}
			//Start notification and activity           
			String tickerText = service.getString(R.string.nedladdningen_r_klar);
			long when = System.currentTimeMillis();
			// The done notification is built on both paths but posted only when every download
			// succeeded.
			service.doneNotification = new Notification(R.drawable.notif_icon_done, tickerText,
				when);
			CharSequence contentTitle = service.getString(R.string.mitt_schema);
			CharSequence contentText = service.getString(R.string.de_nya_schemana_r_nu_redo);
			Intent notificationIntent = new Intent(service, SchemaMainActivity.class);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Tapping the notification opens SchemaMainActivity. CLEAR_TOP brings an existing
			// instance to the top instead of stacking a new one.
			PendingIntent contentIntent = PendingIntent.getActivity(service, 0,
				notificationIntent, 0);
			// FLAG_AUTO_CANCEL removes the notification once the user taps it.
			service.doneNotification.flags|=Notification.FLAG_AUTO_CANCEL;
			service.doneNotification.setLatestEventInfo(service, contentTitle, contentText,
				contentIntent);
			// Example: with downloadCount 10, "asp" 10 and "aspFailed" 0, pendingDownloads is 10
			// and the success path runs. With "aspFailed" 2 it is 8, and the error path runs.
			if (service.pendingDownloads==service.downloadCount) {        
			// If "asp" stayed at downloadCount, the next run's wait loop would exit at once
			// whenever its downloadCount is the same.
			service.prefs.edit().putInt("asp",0).commit();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				service.notificationManager.cancel(48);
				} else {
				// Below Honeycomb no progress notification was posted, so cancelAll clears this
				// app's notifications instead of id 48.
				service.notificationManager.cancelAll();
				}
				service.notificationManager.notify(2, service.doneNotification);
			Intent intent = new Intent(service,SchemaMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// NEW_TASK is required to start an activity from a Service context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(intent);
			// stopSelf(arg1) stops only if arg1 is the most recent start id, while stopService
			// stops the service whatever its start ids.
			service.stopSelf(msg.arg1);
			service.stopService(new Intent(service,DownloadService.class));
		}
			else {
			Toast.makeText(service, R.string.det_uppstod_ett_fel,
				Toast.LENGTH_SHORT).show();
			Toast.makeText(service,
				service.getString(R.string.du_kan_alltid_ladda_ner) + "\n"
				+ service.getString(R.string.de_nya_shemana_direkt_fran_appen),
				Toast.LENGTH_LONG).show();
			service.prefs.edit().putInt("asp",0).commit();
			service.notificationManager.cancelAll();
			service.stopSelf(msg.arg1);
			service.stopService(new Intent(service,DownloadService.class));
		}
			service.stopSelf(msg.arg1);
			service.stopService(new Intent(service,DownloadService.class));
		}   
    }
