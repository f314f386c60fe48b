/*
 * Restarts every alarm whose id SimpleAlarmManager has saved and shows a toast for each one, the
 * same work as BootReceiver. Each stored id must parse as an integer.
 */
package com.elvorix.mesjidku.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.Set;

public class OnTimeChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Set<String> alarmIds = SimpleAlarmManager.getAllRegistrationIds(context);
		if (alarmIds == null) return; // nothing was ever registered
		for(String id : alarmIds){
			int alarmId = Integer.parseInt(id);
			SimpleAlarmManager.initWithId(context, alarmId).start();

            Toast.makeText(context, "On Time Change", Toast.LENGTH_SHORT).show();
		}
	}
}
