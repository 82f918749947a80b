/*
 * Hosts the chat and call screens in a ViewPager and decides which to show from settings fetched
 * for the bundle id. After the activity is created, a background thread posts the bundle id to the
 * getSettings endpoint. It builds ChatFragment and/or CallFragment from the returned flags, then
 * hands setupPage to the UI thread. setupPage installs the adapter and adds action bar tabs only
 * when both screens exist. Tabs and pages share positions 0 (chat) and 1 (call), and the tab and
 * page listeners keep them in step.
 */
package com.melvovio.tcanalytics.actions.fragment;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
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
import org.json.JSONObject;

public class ActionMessengerFragment extends Fragment implements ActionBar.TabListener, ViewPager.OnPageChangeListener {

	private String bundleid;
	private String deviceid;
	private ViewPager viewpager;
	private ChatFragment chatFragment;
	private CallFragment callFragment;

	@NonNull
	public static ActionMessengerFragment newInstance(String deviceid, String bundleid) {
		ActionMessengerFragment fr = new ActionMessengerFragment();
		Bundle args = new Bundle();
		args.putString("deviceid", deviceid);
		args.putString("bundleid", bundleid);
		fr.setArguments(args);
		return fr;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ids come from the arguments, which a recreated instance gets back.
		deviceid = getArguments().getString("deviceid");
		bundleid = getArguments().getString("bundleid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The pager is created once and kept across view recreation. On later calls it is first
		// detached from its old parent, since a view that still has a parent cannot be added to a
		// new one.
		if (viewpager == null) {
			viewpager = new ViewPager(getActivity());
			viewpager.setId(R.id.viewpager);
			viewpager.setOnPageChangeListener(this);
		} else {
			((ViewGroup) viewpager.getParent()).removeView(viewpager);
		}
		return viewpager;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Network access runs off the UI thread, and the fragment fields it fills are read only
		// after setupPage has been posted.
		new SettingsThread().start();
	}

	private class SettingsThread extends Thread {
		@Override
		public void run() {
			try {
				HttpPost post = new HttpPost(getContext().getString(R.string.api_url) + "0.1/messagingservice/getSettings");

				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("bundle", bundleid));

				post.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));

				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(post);

				// If the status is not 200 or parsing fails, nothing is posted, so the pager never
				// gets an adapter.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resp = EntityUtils.toString(response.getEntity());
					JSONObject json = new JSONObject(resp);
					JSONObject settings = json.getJSONObject("settings");
					// optString yields an empty string for a missing key, so an absent flag counts
					// as off. For example, {"chat":"1","callButton":"0","callBackButton":"1"}
					// builds both fragments.
					if (settings.optString("chat").equals("1")) {
						chatFragment = ChatFragment.newInstance(deviceid, bundleid);
					}
					if (settings.optString("callButton").equals("1") || settings.optString("callBackButton").equals("1")) {
						callFragment = CallFragment.newInstance(deviceid, bundleid, settings);
					}
					if (getActivity() == null) return;
					getActivity().runOnUiThread(setupPage);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}
	}

	@NonNull
	Runnable setupPage = new Runnable() {
		@Override
		public void run() {
			// The fragment may have been detached after this was posted.
			if (getActivity() == null) return;

			// Tabs only make sense with two pages. With a single page the pager shows it alone and
			// no tabs are added.
			if (callFragment != null && chatFragment != null) {
				ActionBar ab = getActivity().getActionBar();
				ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

				ab.addTab(ab.newTab().setText("Chat").setTabListener(ActionMessengerFragment.this));
				ab.addTab(ab.newTab().setText("Call").setTabListener(ActionMessengerFragment.this));
			}

			viewpager.setAdapter(new FragmentAdapter(getChildFragmentManager()));
		}
	};

	@Override
	public void onTabSelected(@NonNull ActionBar.Tab tab, FragmentTransaction ft) {
		viewpager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Mirrors a swipe into the tab bar. The guard matches setupPage, so the tabs are touched
		// only when they were added.
		if (callFragment != null && chatFragment != null)
			getActivity().getActionBar().setSelectedNavigationItem(position);
	}

	private class FragmentAdapter extends FragmentStatePagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// With two pages, position 0 is chat and 1 is call, matching the tab order. With one
			// page, position 0 returns whichever fragment exists; for example, chat off and a call
			// flag on gives callFragment.
			if (getCount() > 1)
				return position == 0 ? chatFragment : callFragment;
			else
				return chatFragment == null ? callFragment : chatFragment;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (chatFragment != null) count++;
			if (callFragment != null) count++;
			return count;
		}
	}
}
