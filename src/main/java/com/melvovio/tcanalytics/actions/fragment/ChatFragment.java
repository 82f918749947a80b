/*
 * Shows a ChatClientView for the device and bundle ids in its arguments, creating the view once
 * and connecting it after the host activity is created.
 */
package com.melvovio.tcanalytics.actions.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvovio.tcanalytics.utils.view.ChatClientView;

public class ChatFragment extends Fragment {

	private String bundleid;
	private String deviceid;
	private ChatClientView chatclient;

	@NonNull
	public static ChatFragment newInstance(String deviceid, String bundleid) {
		ChatFragment fr = new ChatFragment();
		Bundle args = new Bundle();
		args.putString("deviceid", deviceid);
		args.putString("bundleid", bundleid);
		fr.setArguments(args);
		return fr;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		deviceid = getArguments().getString("deviceid");
		bundleid = getArguments().getString("bundleid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view survives view recreation and is detached from its old parent before reuse.
		if (chatclient == null) {
			chatclient = new ChatClientView(getActivity());
		} else {
			((ViewGroup) chatclient.getParent()).removeView(chatclient);
		}
		return chatclient;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// This runs each time onActivityCreated is called, including when the view was reused, so
		// connect is called again on every such pass.
		chatclient.connect(deviceid, bundleid);
	}
}
