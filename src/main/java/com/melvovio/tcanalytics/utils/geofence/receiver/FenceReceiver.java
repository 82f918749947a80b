package com.melvovio.tcanalytics.utils.geofence.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.annotation.NonNull;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.melvovio.tcanalytics.DB;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("unused")
@SuppressLint("MissingPermission")
public class FenceReceiver extends BroadcastReceiver {

	@SuppressWarnings("FieldCanBeLocal")
	private String URL;
	@Override
	public void onReceive(@NonNull Context context, @NonNull Intent intent) {
		URL = context.getString(R.string.api_url) + "1.0/analyticsservice/isInGeofence";
		if(!intent.hasExtra("PACKAGE") || !intent.getStringExtra("PACKAGE").equals(DB.getTapTargetBundleid(context))){
			return;
		}
		GeofencingEvent gfe = GeofencingEvent.fromIntent(intent);
		if(gfe != null && gfe.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
			List<Geofence> inGeofences = gfe.getTriggeringGeofences();
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// Use the network fix when there is no GPS fix or the network fix is more recent
			Location network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if(last == null || (network != null && last.getTime() < network.getTime())){
				last = network;
			}
			if(last != null) {
				for (final Geofence geofence : inGeofences) {
					ArrayList<NameValuePair> urlParameters = getParameters(context,last);
					urlParameters.add(new BasicNameValuePair("geofenceid", geofence.getRequestId()));
					final String paramString = URLEncodedUtils.format(urlParameters, "UTF-8");
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								HttpGet request = new HttpGet(URL + "?" + paramString);
								HttpClient client = new DefaultHttpClient();
								client.execute(request);
								client.getConnectionManager().shutdown();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		}
	}

	@NonNull
	private ArrayList<NameValuePair> getParameters(@NonNull Context context,Location last) {
		ArrayList<NameValuePair> urlParameters = new ArrayList<>();
		urlParameters.add(new BasicNameValuePair("deviceId", DB.getDeviceId(context)));
		urlParameters.add(new BasicNameValuePair("bundleId", DB.getTapTargetBundleid(context)));
		urlParameters.add(new BasicNameValuePair("os", "android"));
		urlParameters.add(new BasicNameValuePair("deviceType", Build.MODEL));
		urlParameters.add(new BasicNameValuePair("osversion", Build.VERSION.RELEASE));
		urlParameters.add(new BasicNameValuePair("lat", last.getLatitude()+""));
		urlParameters.add(new BasicNameValuePair("lon", last.getLongitude()+""));
		return urlParameters;
	}

}
