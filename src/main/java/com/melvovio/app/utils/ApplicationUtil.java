/*
 * Wraps LocalBroadcastManager so components can send and receive in-process broadcasts by action
 * name. Each method does nothing when the context is null. A receiver registered here must be
 * unregistered with the same instance.
 */
package com.melvovio.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

public class ApplicationUtil {

	public static void  sendLocalBroadCast(@Nullable Context context, @NonNull String action, @Nullable Bundle extras) {
		if (context != null) {
			Intent broadcast = new Intent(action);
			if (extras != null) {
				broadcast.putExtras(extras);
			}
			// Added after the caller's extras, so it replaces any 'package' value they carried.
			broadcast.putExtra("package", context.getPackageName());
			LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
		}
	}

	public static void registerLocalBroadCastReceiver(@Nullable Context context, @NonNull String action, @NonNull BroadcastReceiver broadcastReceiver) {
		if (context != null) {
			IntentFilter intentFilter = new IntentFilter(action);
			LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
		}
	}

	public static void unregisterLocalBroadCastReceiver(@Nullable Context context, @NonNull BroadcastReceiver broadcastReceiver) {
		if (context != null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
		}
	}
}
