package com.melvovio.tcanalytics.actions;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.melvovio.tcanalytics.DB;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.actions.fragment.ActionMessengerFragment;

import org.json.JSONObject;

/**
 * Carries out the action in the "payload" extra (JSON with "action" and "path", see TapTarget).
 * "messenger" shows the messenger for the device id in "path"; anything else closes the screen.
 */
public class ActionActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JSONObject payload;
		try {
			payload = new JSONObject(getIntent().getStringExtra("payload"));
		} catch (Exception e) {
			finish();
			return;
		}
		if (!payload.optString("action").equals("messenger")) {
			finish();
			return;
		}
		setContentView(R.layout.activity_action);
		// The messenger keeps its ids in its arguments, so a restored instance stays.
		if (savedInstanceState != null) return;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.action_container, ActionMessengerFragment.newInstance(payload.optString("path"), DB.getTapTargetBundleid(this)))
				.commit();
	}
}
