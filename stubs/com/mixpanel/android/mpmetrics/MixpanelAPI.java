// Stand-in for the Mixpanel analytics SDK, an online service that no package registry here
// serves: the calls MixpanelHandler makes, with the state kept in memory.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class MixpanelAPI {

	private static final Map<String, MixpanelAPI> instances = new HashMap<>();

	private final JSONObject superProperties = new JSONObject();
	private final People people = new People();
	private String distinctId = UUID.randomUUID().toString();

	public static synchronized MixpanelAPI getInstance(Context context, String token) {
		MixpanelAPI api = instances.get(token);
		if (api == null) {
			api = new MixpanelAPI();
			instances.put(token, api);
		}
		return api;
	}

	/**
	 * Kept in this object only; the Mixpanel SDK also saves super properties in the app's shared
	 * preferences, where they outlast a restart.
	 */
	public synchronized void registerSuperProperties(JSONObject properties) {
		copy(properties, superProperties);
	}

	public synchronized JSONObject getSuperProperties() {
		return copy(superProperties, new JSONObject());
	}

	public synchronized void identify(String id) {
		distinctId = id;
	}

	public synchronized String getDistinctId() {
		return distinctId;
	}

	public People getPeople() {
		return people;
	}

	private static JSONObject copy(JSONObject from, JSONObject to) {
		try {
			for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
				String key = keys.next();
				to.put(key, from.get(key));
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return to;
	}

	public static class People {
		private final JSONObject properties = new JSONObject();
		private String distinctId;

		public synchronized void identify(String id) {
			distinctId = id;
		}

		public synchronized String getDistinctId() {
			return distinctId;
		}

		/**
		 * Only stored here; the SDK also sends each people update to Mixpanel's servers.
		 */
		public synchronized void set(String property, Object value) {
			try {
				properties.put(property, value);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}

		public synchronized void set(JSONObject values) {
			copy(values, properties);
		}

		public synchronized JSONObject getProperties() {
			return copy(properties, new JSONObject());
		}
	}
}
