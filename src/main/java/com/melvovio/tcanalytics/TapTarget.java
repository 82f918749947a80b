/*
 * Opens the messenger screen by launching ActionActivity with a JSON payload string that names the
 * "messenger" action and carries the device id as its path. Both entry points build the same
 * intent and differ only in which component starts it.
 */
package com.melvovio.tcanalytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.melvovio.tcanalytics.actions.ActionActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class TapTarget {

	public static void openMessenger(Fragment fr) {
		// The fragment's host activity supplies the context for both the device id lookup and the
		// intent.
		fr.startActivity(getMessengerIntent(fr.getActivity()));
	}

	public static void openMessenger(Activity act) {
		act.startActivity(getMessengerIntent(act));
	}

	@NonNull
	private static Intent getMessengerIntent(Context context) {
		String deviceid = TCAnalytics.getDeviceId(context);

		JSONObject payload = new JSONObject();
		try {
			payload.put("action", "messenger");
			payload.put("path", deviceid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(context, ActionActivity.class);
		intent.putExtra("payload", payload.toString());
		return intent;
	}

}
