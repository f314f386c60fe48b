/*
 * When its broadcast arrives, restarts every alarm whose id SimpleAlarmManager has saved and shows
 * a short toast for each one. The ids are stored as strings and must parse as integers.
 */
package com.elvorix.mesjidku.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.Set;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Set<String> alarmIds = SimpleAlarmManager.getAllRegistrationIds(context);
		if (alarmIds == null) return; // nothing was ever registered
		for(String id : alarmIds){

			int alarmId = Integer.parseInt(id);
			SimpleAlarmManager.initWithId(context, alarmId).start();

            Toast.makeText(context, "On Boot", Toast.LENGTH_SHORT).show();
		}
	}
}
