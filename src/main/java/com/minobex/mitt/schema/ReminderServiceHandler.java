/*
 * Stops the ReminderService as soon as a message reaches its looper. stopSelf is called with the
 * message's arg1 start id, then stopService, which stops it whatever its start ids.
 */
package com.minobex.mitt.schema;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ReminderServiceHandler extends Handler {
		final ReminderService service;
		public ReminderServiceHandler(ReminderService svc,Looper looper) {
			super(looper);
			service=svc;
		}
		
		@Override
		public void handleMessage(Message msg) {
			service.stopSelf(msg.arg1);
			service.stopService(new Intent(service,ReminderService.class));
		}   
	}
