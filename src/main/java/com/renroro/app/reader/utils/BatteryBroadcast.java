/*
 * Turns each battery-change broadcast into a charge fraction between 0 and 1 and stores it in the
 * shared SystemState singleton for other code to read.
 */
package com.renroro.app.reader.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * 接收电量变化（ACTION_BATTERY_CHANGED），把电量比例（0-1）记到 SystemState。
 */
public class BatteryBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// A scale of zero or less is skipped, so there is no division by zero; for example,
			// level 45 with scale 100 stores 0.45.
			if (scale > 0) {
				SystemState.getInstance().setCurrentPower(level / (float) scale);
			}
		}
	}
}
