/*
 * Shows call and callback buttons according to the settings JSON in its arguments, and sends the
 * matching request when one is tapped. A tap on call posts the bundle and device ids to startCall
 * and opens the dialer with the returned tel value. A tap on callback posts to addCallback without
 * reading the reply. Each request runs on its own thread, guarded by a volatile flag so a second
 * tap while one is pending starts nothing. Each thread ends by clearing its flag and calling
 * stopProgress.
 */
package com.melvovio.tcanalytics.actions.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CallFragment extends Fragment implements View.OnClickListener {
	private String bundleid;
	private String deviceid;
	private View v;
	private View callback;
	private View call;
	private volatile boolean loadingcall;
	private volatile boolean loadingcallback;
	private JSONObject settings;

	@NonNull
	public static CallFragment newInstance(String deviceid, String bundleid, JSONObject settings) {
		CallFragment fr = new CallFragment();
		Bundle args = new Bundle();
		args.putString("deviceid", deviceid);
		args.putString("bundleid", bundleid);
		// The settings travel as a JSON string because the argument Bundle cannot hold a
		// JSONObject; onCreate parses the string back.
		args.putString("settings", settings.toString());
		fr.setArguments(args);
		return fr;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		deviceid = getArguments().getString("deviceid");
		bundleid = getArguments().getString("bundleid");
		try {
			settings = new JSONObject(getArguments().getString("settings"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is reused across view recreation and is detached from its previous
		// parent before being returned.
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_call, container, false);
		} else {
			((ViewGroup) v.getParent()).removeView(v);
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		call = v.findViewById(R.id.call);
		callback = v.findViewById(R.id.callback);

		call.setOnClickListener(this);
		callback.setOnClickListener(this);

		// A button and its companion wait_call or wait_back view are made visible only when the
		// flag is exactly "1"; a missing key reads as an empty string.
		if (settings.optString("callButton").equals("1")) {
			call.setVisibility(View.VISIBLE);
			v.findViewById(R.id.wait_call).setVisibility(View.VISIBLE);
		}
		if (settings.optString("callBackButton").equals("1")) {
			callback.setVisibility(View.VISIBLE);
			v.findViewById(R.id.wait_back).setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		// stopProgress clears the progress indicator when the request thread ends, whether the
		// request succeeded or failed.
		getActivity().setProgressBarIndeterminate(true);

		if (v == call)
			call();
		else if (v == callback)
			callback();
	}

	private void call() {
		// The flag is checked and set on the UI thread and cleared by the worker when it finishes,
		// so taps during a pending request start no new thread.
		if (!loadingcall) {
			loadingcall = true;
			new GetCallThread().start();
		}
	}

	private void callback() {
		if (!loadingcallback) {
			loadingcallback = true;
			new CallbackThread().start();
		}
	}

	private class GetCallThread extends Thread {
		@Override
		public void run() {
			super.run();

			try {
				HttpPost post = new HttpPost(getContext().getString(R.string.api_url) + "0.1/messagingservice/startCall");

				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("bundle", bundleid));
				parameters.add(new BasicNameValuePair("deviceid", deviceid));

				post.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));

				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(post);

				// The body must be a JSON object whose tel string is a dial URI. ACTION_DIAL only
				// opens the dialer with that number, and the user still places the call. Any other
				// status or a parse error leaves the dialer closed.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resp = EntityUtils.toString(response.getEntity());
					JSONObject center = new JSONObject(resp);

					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(center.getString("tel")));
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// This is reached after both success and failure, so the button works again once the
			// attempt ends.
			loadingcall = false;
			stopProgress();
		}
	}

	private class CallbackThread extends Thread {
		@Override
		public void run() {
			super.run();

			try {
				HttpPost post = new HttpPost(getContext().getString(R.string.api_url) + "0.1/messagingservice/addCallback");

				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("tel", bundleid));
				parameters.add(new BasicNameValuePair("bundle", bundleid));
				parameters.add(new BasicNameValuePair("deviceid", deviceid));

				post.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));

				HttpClient client = new DefaultHttpClient();
				client.execute(post);
			} catch (Exception e) {
				e.printStackTrace();
			}

			loadingcallback = false;
			stopProgress();
		}
	}

	private void stopProgress() {
		// getActivity is read once and captured, since the fragment may detach before the posted
		// runnable runs; a detached fragment skips the update.
		final Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.setProgressBarIndeterminate(false);
				}
			});
		}
	}
}
