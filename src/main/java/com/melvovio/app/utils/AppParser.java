/*
 * Turns the server's JSON responses for the app and for one event into local database rows and
 * preference values, and returns an Action telling the caller what to do next. parseGetApp and
 * parseGetEvent stream the top-level object and pass each member to a handler: table arrays to
 * parseTable, polls to votingPolls, and login and message members to checkLogin, checkSettings or
 * checkError. Rows are only collected while parsing. After the whole stream has been read, old
 * rows are deleted and the new ones inserted inside one transaction.
 */
package com.melvovio.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.JsonReader;
import android.util.JsonToken;

import com.melvovio.app.modules.activityFeed1.ActivityFeedController;
import com.melvovio.app.utils.Constants;
import com.melvovio.app.utils.PersonalProgramUtil;
import com.melvovio.app.utils.SharedPreferenceHelper;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.database.VersionHelper;
import com.melvovio.app.utils.usermodule.UserModule;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AppParser
{
	private Context context;

	/**
	 * Tables holding the user's own data, which both refresh paths skip when deleting old rows.
	 * The double-brace initializer creates an anonymous ArrayList subclass, which is why it
	 * declares a serialVersionUID.
	 */
	private ArrayList<String> userDataTables = new ArrayList<String>() {
		private static final long serialVersionUID = -5255909993118458933L;

		{
			this.add("personal");
			this.add("note");
			this.add("tag");
			this.add("favorites");
			this.add("push");
			this.add("messages");
			this.add("persprog");
			this.add("favoritesv2");
			this.add("checkins");
			this.add("userscore");
			this.add("posts");
			this.add("conversation");
			this.add("conversationparticipant");
			this.add("conversationmessage");
			this.add("Topics");
			this.add("ratings");
			this.add("reviews");
		}
	};
	/**
	 * Tables that parseGetApp empties before inserting fresh data; a table is cleared only if it
	 * is also a key of VersionHelper.tables.
	 */
	private ArrayList<String> getAppDataTables = new ArrayList<String>() {
		private static final long serialVersionUID = -5255909993118458935L;

		{

			this.add("app");
			this.add("appearance");
			this.add("eventappearance");
			this.add("eventlanguages");
			this.add("events");
			this.add("languages");
			this.add("venues");
		}
	};
	/**
	 * Tables parseGetEvent never deletes from, besides the user tables; several of them are also
	 * in getAppDataTables, so their rows are replaced only by parseGetApp.
	 */
	private ArrayList<String> notInGetEventTables = new ArrayList<String>() {
		private static final long serialVersionUID = -5255909993118458934L;

		{
			this.add("app");
			this.add("appearance");
			this.add("eventappearance");
			this.add("eventlanguages");
			this.add("languages");
			this.add("forms");
			this.add("formscreens");
			this.add("formfields");
			this.add("formfieldoptions");
			this.add("eventappearance");
			this.add("tags");
		}
	};

	public AppParser(Context context)
	{
		this.context = context;
	}

	/* Top level actions on the app */
	public enum Action
	{
		/**
		 * Continue is the default; LoginText and LoginPincode come from a 'NOT OK' message or the
		 * 'pincodes' setting, and NoAccess comes only from the event 'error' member.
		 */
		Continue, LoginText, LoginPincode, NoAccess
	}

	@NonNull
	public Action parseGetApp(@NonNull InputStream json) throws IOException
	{
		return parseGetApp(json, false);
	}

	/**
	 * If checklogin is false, the "checklogin" member is still parsed and stored, but it does not
	 * decide the returned action. A truncated or malformed response throws an IOException and
	 * writes none of the rows read before it.
	 */
	@NonNull
	public Action parseGetApp(@NonNull InputStream json, boolean checklogin) throws IOException
	{
		// Later members overwrite the action, so the last of timestamp, message or checklogin in
		// the stream wins; for example, a 'timestamp' after a 'NOT OK' message resets the action
		// to Continue.
		Action action = Action.Continue;
		ArrayList<NamedContentValues> cvs = new ArrayList<>();
		try
		{
			JsonReader reader = new JsonReader(new InputStreamReader(json, "UTF-8"));
			reader.setLenient(true);
			reader.beginObject();
			while (reader.hasNext())
			{
				String name = reader.nextName();
				if (name.equals("timestamp"))
				{
					action = Action.Continue;
					reader.skipValue();
				}
				else if (name.equals("message"))
				{
					action = checkSettings(reader);
				}
				else if (name.equals("checklogin"))
				{
					Action checkLoginAction = checkLogin(context, reader);
					if (checklogin) {
						action = checkLoginAction;
					}
				}
				else if (VersionHelper.tables.containsKey(name))
				{
					cvs.addAll(parseTable(name, reader, null));
				}
				else
				{
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
		}
		catch (Exception e)
		{
			// JsonReader reports a wrong token as IllegalStateException, so wrapping here makes
			// the declared IOException cover every parse failure.
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		}
		if (action == Action.LoginText || action == Action.LoginPincode)
		{
			clearUserData();
		}
		// A response with no table rows leaves the database untouched; otherwise the delete and
		// the insert are committed as one unit.
		if (cvs.size() > 0)
		{
			DB.openDataBase(context);
			DB.beginTransaction();
			deleteOldDataFromGetApp();
			insertBulkData(cvs);
			DB.setTransactionSuccessful();
			DB.endTransaction();
		}
		return action;
	}

	@NonNull
	public Action parseGetEvent(@NonNull InputStream json, @NonNull String eventid) throws IOException
	{
		return parseGetEvent(json, eventid, false);
	}

	/**
	 * Like parseGetApp, a truncated or malformed response throws an IOException and writes none of
	 * the rows read before it.
	 */
	@NonNull
	public Action parseGetEvent(@NonNull InputStream json, @NonNull String eventid, boolean deleteAllEventData) throws IOException
	{
		Action action = Action.Continue;
		ArrayList<NamedContentValues> cvs = new ArrayList<>();
		try
		{
			JsonReader reader = new JsonReader(new InputStreamReader(json, "UTF-8"));
			reader.setLenient(true);
			reader.beginObject();
			while (reader.hasNext())
			{
				String name = reader.nextName();
				if (name.equals("registrants")) {
					// The response calls this member 'registrants' but the table key is
					// 'registrant', so the name is changed before the table lookup.
					name = "registrant";
				}
				if (name.equals("timestamp"))
				{
					action = Action.Continue;
					reader.skipValue();
				}
				else if (name.equals("message"))
				{
					action = checkSettings(reader);
				} else if (name.equals("error")) {
					// Only this exact error text maps to NoAccess; any other error string gives
					// Continue.
					action = checkError(reader);
				}
				else if (name.equals("checklogin"))
				{
					// Unlike in parseGetApp, the login result always decides the action here, and
					// the event id sends the identity values to that event's preferences.
					action = checkLogin(context, reader, eventid);
                }
				else if(name.equals("votingpolls")) {
					votingPolls(reader, eventid, cvs);
                }
				else if (VersionHelper.tables.containsKey(name))
				{
					cvs.addAll(parseTable(name, reader, eventid));
				} else if("activityfeedchannels".equals(name)) {
					// Topic data is handled by the activity feed code straight from the reader,
					// outside the row list and the transaction below.
					new ActivityFeedController().parseTopicData(reader, eventid);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
		}
		catch (Exception e)
		{
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		}
		if (cvs.size() > 0)
		{
			DB.openDataBase(context);
			DB.beginTransaction();
			deleteOldDataFromGetEvent(eventid, deleteAllEventData);
			insertBulkData(cvs);
			DB.setTransactionSuccessful();
			DB.endTransaction();
			//reschedule our notifications again.
			new PersonalProgramUtil().reschedulePersonalProgrammeNotifications(context, eventid, false);
		}
		return action;
	}

    /**
     * Adds one votingpolls row per poll and one participants row per entry of its participants
     * array, and links each participant to its poll through votingpollid. votingId holds the last
     * poll id read, so a poll's 'id' must come before its 'participants'; otherwise the
     * participants get the previous poll's id, or null for the first poll.
     */
    private void votingPolls(JsonReader reader, @Nullable String eventid, @NonNull ArrayList<NamedContentValues> cvs) throws IOException {
        reader.beginArray();
        String votingId = null;
        List<String> columns = Arrays.asList(VersionHelper.tables.get("votingpolls"));
		while (reader.hasNext()) {
            reader.beginObject();
            NamedContentValues cv = new NamedContentValues("votingpolls");
            while (reader.hasNext()) {
                String name = reader.nextName();
                // JSON nulls are skipped, so the column is left out of the row instead of failing
                // nextString.
                if (columns.contains(name) || name.equals("id")) {
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                    } else {
                        String value = reader.nextString();
                        cv.put(name, value);
                        if (name.equals("id")) {
                            votingId = value;
                        }
                    }
				} else if (name.equals("participants")) {
                    reader.beginArray();
                    List<String> columnsParticipant = Arrays.asList(VersionHelper.tables.get("participants"));
                    while (reader.hasNext()) {
                        reader.beginObject();
                        NamedContentValues cvParticipant = new NamedContentValues("participants");
                        while (reader.hasNext()) {
                            String nameParticipant = reader.nextName();
                            if (columnsParticipant.contains(nameParticipant) || nameParticipant.equals("id")) {
                                if (reader.peek() == JsonToken.NULL) {
                                    reader.skipValue();
                                } else {
                                    String value = reader.nextString();
                                    if (nameParticipant.equals("id")) {
                                        // A participant's own id is stored in participantid, so
                                        // the row's id column is never set from the JSON.
                                        cvParticipant.put("participantid", value);
                                        cvParticipant.put("eventid", eventid);
                                    } else {
                                        cvParticipant.put(nameParticipant, value);
                                    }
                                }
                            } else {
                                reader.skipValue();
                            }
                        }
                        if (eventid != null) {
                            cvParticipant.put("eventid", eventid);
						}
                        cvParticipant.put("votingpollid", votingId);
                        cvs.add(cvParticipant);
                        reader.endObject();
					}
                    reader.endArray();
                } else {
                    reader.skipValue();
				}
			}
			if (eventid != null) {
				cv.put("eventid", eventid);
			}
			cvs.add(cv);
            reader.endObject();
		}
        reader.endArray();
	}

	@NonNull
	private Action checkSettings(JsonReader reader) throws IOException
	{
		Action action = Action.Continue;
		if (reader.nextString().contains("NOT OK"))
		{
			action = Action.LoginText;
			SharedPreferences pref = context.getSharedPreferences("TAPTARGET", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			String applicationType = "private";
			edit.putString("APPTYPE", applicationType);
			edit.commit();
		}
		while (reader.hasNext())
		{
			if (reader.nextName().equals("settings"))
			{
				JsonToken token = reader.peek();
				if (token == JsonToken.BEGIN_OBJECT)
				{
					reader.beginObject();
					while (reader.hasNext())
					{
						if (reader.nextName().equals("pincodes"))
						{

							// Example: 'pincodes':'1' gives LoginPincode, while '0' gives
							// LoginText even when the message was OK.
							if (reader.nextString().equals("1"))
							{
								action = Action.LoginPincode;
							}
							else
							{
								action = Action.LoginText;
							}

						}
						else
						{
							reader.skipValue();
						}
					}
					reader.endObject();
				}
				else
				{
					reader.skipValue();
				}
			}
			else
			{
				reader.skipValue();
			}
		}
		return action;
	}

	@NonNull
	private Action checkError(JsonReader reader) throws IOException {
		String data;
		Action action = Action.Continue;

		data = reader.nextString();
		if (data.equals("User has no access to this event")) {
			action = Action.NoAccess;
		}
		return action;
	}

	@NonNull
	public static Action checkLogin(@NonNull Context context, @NonNull JsonReader reader) throws IOException
	{
		return checkLogin(context, reader, "");
	}

	@NonNull
	public static Action checkLogin(@NonNull Context context, JsonReader reader, @NonNull String eventid) throws IOException
	{
		Action action = Action.Continue;

		String attendeeid = null
			   , leadformid = null
			   , userid = null
			   , permissions = null
			   , externaluserid = null
			   , role = null
			   , userregistrantid = null;
		// Defaults to true, so a missing or null stayloggedin keeps the user logged in; only the
		// string '0' turns it off.
		boolean stayloggedin = true;
		String name;
		String id = null, appid = null;
		reader.beginObject();
		while (reader.hasNext())
		{
			name = reader.nextName();
			if (name.equals("settings"))
			{
				reader.beginObject();
				while (reader.hasNext())
				{
					name = reader.nextName();
					// Null values are skipped so nextString does not throw, and the variable keeps
					// its previous value.
					if (reader.peek() == JsonToken.NULL)
					{
						reader.skipValue();
						continue;
					}
					if (name.equals("attendeeid"))
					{
						attendeeid = reader.nextString();
					}
					else if (name.equals("leadformid"))
					{
						leadformid = reader.nextString();
					}
					else if (name.equals("permissions"))
					{
						permissions = reader.nextString();
					}
					else if (name.equals("externaluserid"))
					{
						externaluserid = reader.nextString();
					}
					else if (name.equals("userid"))
					{
						userid = reader.nextString();
						if (userid != null && userid.equals("0"))
						{
							userid = null;
						}
					}
					else if (name.equals("role"))
					{
						role = reader.nextString();
					}
					else if (name.equals("userregistrantid"))
					{
						userregistrantid = reader.nextString();
					}
					else if (name.equals("stayloggedin"))
					{
						String s = reader.nextString();
						if (s != null && s.equals("0"))
						{
							stayloggedin = false;
						}
					}
					else if (name.equals("id"))
					{
						id = reader.nextString();
					}
					else if (name.equals("appid"))
					{
						appid = reader.nextString();
					}
					else
					{
						reader.skipValue();
					}
					// The row is rebuilt and replaced after every settings member, so the last
					// write holds all values read; three members mean three writes, each with the
					// fields seen so far.
					ContentValues settingsObject = new ContentValues();
					settingsObject.put("id", id);
					settingsObject.put("appid", appid);
					settingsObject.put(Constants.UsermoduleSettings.STAY_LOGGED_IN, stayloggedin ? "1" : "0");
					settingsObject.put(Constants.UsermoduleSettings.PERMISSIONS, permissions);
					settingsObject.put(Constants.UsermoduleSettings.USER_REGISTRANT_ID, userregistrantid);
					settingsObject.put(Constants.UsermoduleSettings.EXTERNAL_USER_ID, externaluserid);
					DB.replace("usermodulesettings", settingsObject);
				}
				reader.endObject();
			}
			else if (name.equals("message"))
			{
				if (reader.nextString().contains("NOT OK"))
				{
					action = Action.LoginText;
					// appid is set only if 'settings' came before 'message', so the fingerprint
					// credentials are cleared only in that order.
					if (!StringUtil.isNullOREmpty(appid) && !StringUtil.isNullOREmpty(eventid))
					{
						SharedPreferenceHelper.FingerprintLogin.clearCredentials(context, appid, eventid);
					}
				}
			}
			else
			{
				reader.skipValue();
			}
		}
		reader.endObject();

		// Set application wide prefs
		SharedPreferences pref = UserModule.getAppUserModulePreferences(context);
		if (pref != null)
		{
			SharedPreferences.Editor edit = pref.edit();

			// Identity values reach the app-wide store only from an app-level call that ended in
			// Continue; permissions are written in every case, even as null.
			if (action == Action.Continue && eventid.isEmpty())
			{
				edit.putString("userid", userid);
				edit.putString("attendeeid", attendeeid);
				edit.putString("leadformid", leadformid);
				edit.putString("externaluserid", externaluserid);
				edit.putString("role", role);
				edit.putString("userregistrantid", userregistrantid);
				edit.putBoolean("stayloggedin", stayloggedin);
			}
			edit.putString("permissions", permissions);

			edit.commit();
		}

		if (!eventid.isEmpty())
		{
			SharedPreferences sharedPreferences;
			if (!eventid.equals(""))
			{
				sharedPreferences = UserModule.getEventUserModulePreferences(context, eventid);
			}
			else
			{
				sharedPreferences = UserModule.getAppUserModulePreferences(context);
			}
			if (sharedPreferences != null)
			{
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// On a login failure the editor is committed with no changes, so the event's
				// earlier identity values remain.
				if (action == Action.Continue && editor != null)
				{
					editor.putString("userid", userid);
					editor.putString("attendeeid", attendeeid);
					editor.putString("leadformid", leadformid);
					editor.putString("externaluserid", externaluserid);
					editor.putString("role", role);
					editor.putString("userregistrantid", userregistrantid);
				}
				editor.commit();
			}
		}

		return action;
	}

	/**
	 * Blanks the app-wide login identity and turns off stayloggedin; role, externaluserid and
	 * permissions keep their values.
	 */
	private void clearUserData()
	{
		SharedPreferences pref = UserModule.getAppUserModulePreferences(context);
		if (pref != null)
		{
			SharedPreferences.Editor edit = pref.edit();
			edit.putBoolean("stayloggedin", false);
			edit.putString("userid", null);
			edit.putString("attendeeid", null);
			edit.putString("leadformid", null);
			edit.putString("userregistrantid", null);
			edit.commit();
		}
	}

	@NonNull
	private ArrayList<NamedContentValues> parseTable(String table, @NonNull JsonReader reader, @Nullable String eventid) throws IOException
	{
		ArrayList<NamedContentValues> cvs = new ArrayList<>();
		String name;

		List<String> columns = Arrays.asList(VersionHelper.tables.get(table));

		reader.beginArray();
		while (reader.hasNext())
		{
			reader.beginObject();
			NamedContentValues cv = new NamedContentValues(table);
			boolean imgadd = false;
			boolean hasFirstnameLastname = false;
			while (reader.hasNext())
			{

				name = reader.nextName();
				// These names are SQL keywords, so their columns carry a '_value' suffix; for
				// example, 'order':3 is stored as order_value '3'.
				if (name.equals("table") || name.equals("order") || name.equals("autoincrement"))
				{
					name += "_value";
				}
				// For speakers, lastname is stored in the name column and a later 'name' member is
				// dropped; if 'name' comes first it is stored and then overwritten by lastname.
				if (table.equals("speakers"))
				{
					if (name.equals("lastname"))
					{
						hasFirstnameLastname = true;
						name = "name";
					}
					else if (name.equals("name") && hasFirstnameLastname)
					{
						reader.skipValue();
						continue;
					}
				}
				// The role array is joined with commas: ['admin','staff'] becomes 'admin,staff',
				// and an empty array stores an empty string.
				if (name.equalsIgnoreCase("reg_roles")) {
					reader.beginArray();
					String role = "";
					while (reader.hasNext()) {
						String roleString = reader.nextString();
						if (StringUtil.isNullOREmpty(role)) {
							role = roleString;
						} else {
							role += "," + roleString;
						}
					}
					cv.put("reg_roles", role);
					reader.endArray();
				} else if (columns.contains(name) || name.equals("id") || name.equals("loggingpath") || name.equals("appid") || (eventid == null && name.equals("eventid")) || name.equals("venueid"))
				{
					if (reader.peek() == JsonToken.NULL)
					{
						reader.skipValue();
					}
					else
					{
						String value = reader.nextString();
						cv.put(name, value);
						if (name.equals("imageurl"))
						{
							imgadd = true;
						}
						if (name.equals("title"))
						{
							if (columns.contains("name"))
							{
								cv.put("name", value);
							}
						}
						// Image fields fill imageurl as a fallback until the row has had an
						// explicit imageurl.
						if (columns.contains("imageurl") && (name.equals("image") || name.equals("image_thumb1") || name.equals("imagethumb") || name.equals("thumblogo")))
						{
							if (!imgadd)
							{
								cv.put("imageurl", value);
							}
						}
					}
				}
				else
				{
					reader.skipValue();
				}
			}
			if (eventid != null)
			{
				cv.put("eventid", eventid);
			}
			cvs.add(cv);
			reader.endObject();
		}
		reader.endArray();
		return cvs;
	}

	private void deleteOldDataFromGetApp()
	{
		Iterator<String> iterator = VersionHelper.tables.keySet().iterator();
		while (iterator.hasNext())
		{
			String key = iterator.next();
			if (userDataTables.contains(key))
			{
				continue;
			}

			if (getAppDataTables.contains(key))
			{
				try
				{
					DB.remove(key, null, null);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private void deleteOldDataFromGetEvent(String eventid, boolean deleteAllEventData)
	{
		for (String key : VersionHelper.tables.keySet())
		{
			try
			{
				if (userDataTables.contains(key))
				{
					continue;
				}
				if (notInGetEventTables.contains(key))
				{
					continue;
				}
				if (key.equals("events"))
				{
					DB.remove(key, "id", eventid);
					if (deleteAllEventData)
					{
						// Reset the timestamp of all events
						ContentValues cv = new ContentValues();
						cv.put("timestamp", "0");
						DB.update("events", cv);
					}
				}
				else
				{
					if (key.equals("sessions"))
					{
						DB.remove(key, "meeting == '0' AND eventid", deleteAllEventData ? null : eventid);
                    } else {
						DB.remove(key, "eventid", deleteAllEventData ? null : eventid);
                    }

                    if (key.equals("votingpolls")) {
                        DB.remove("participants", "eventid", deleteAllEventData ? null : eventid);
                    }
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void insertBulkData(ArrayList<NamedContentValues> cvs)
	{
		for (NamedContentValues cv : cvs)
		{
			DB.insert(cv.table, cv.cv);
		}
	}


	/**
	 * Pairs a row's values with its target table, so rows for several tables can share one list
	 * until insertBulkData writes them.
	 */
	private static class NamedContentValues
	{
		public String table;
		@NonNull
		public ContentValues cv;

		public NamedContentValues(String table)
		{
			cv = new ContentValues();
			this.table = table;
		}

		public void put(String key, String value)
		{
			cv.put(key, value);
		}
	}
}
