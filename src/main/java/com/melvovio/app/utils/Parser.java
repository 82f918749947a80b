/*
 * Turns JSON objects from API responses into rows of local database tables. Every write ends in
 * parseAndStore, which keeps only the JSON keys listed as columns for the table in
 * VersionHelper.tables, plus id, eventid, appid and loggingpath. It then updates a matching row
 * and inserts when nothing was updated. The entity methods reshape the JSON first, by flattening
 * nested objects or clearing old child rows, and cascade into related tables. Exceptions are
 * printed and swallowed, so a bad object is skipped instead of failing the caller.
 */
package com.melvovio.app.utils;

import android.content.ContentValues;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.database.VersionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Parser {

    public static void attendeeJSONToDb(@NonNull JSONObject attendee) {

        try {
            parseAndStore("attendees", attendee);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the author's username, attendeeid, firstname, name and imageurl onto the post and
     * drops the nested object, so they can land in the posts row. getString throws when any of the
     * five keys is missing, and the catch then skips the whole post.
     */
    public static void activityPostJSONToDB(@NonNull JSONObject post) {
        try {
            if (post.has("author")) {
                JSONObject user = post.getJSONObject("author");
                post.put("username", user.getString("username"));
                post.put("attendeeid", user.getString("attendeeid"));
                post.put("firstname", user.getString("firstname"));
                post.put("name", user.getString("name"));
                post.put("imageurl", user.getString("imageurl"));
                post.remove("author");
            }

            parseAndStore("posts", post);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void leadJSONToDb(@NonNull JSONObject lead) {
        try {
            // Each lead is marked not deleted and synced. These go in before the JSON fields, so a
            // leads column of the same name in the JSON replaces them.
            ContentValues c = new ContentValues();
            c.put("deleted", "0");
            c.put("synced", "1");

            parseAndStore("leads", lead, c);

            // Scanner and registrant are stored after the lead row, so a failure here leaves the
            // lead already written. The registrant path also brings in its metavalues, mood and
            // interests.
            if (lead.has("scanner")) {
                JSONObject jScanner = lead.getJSONObject("scanner");
                parseAndStore("scanner", jScanner);
            }

            if (lead.has("registrant")) {
                JSONObject jRegistrant = lead.getJSONObject("registrant");
                registrantJSONToDb(jRegistrant);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void conversationJSONToDb(@NonNull JSONObject conversation, String userRegistrantId) {
        try {
            ContentValues cv = new ContentValues();
            Parser.parseAndStore("conversation", conversation, cv);

            if (conversation.has("participants")) {
                JSONArray participants = conversation.getJSONArray("participants");

                // Old participant rows are removed first, so afterwards the table holds just the
                // joined participants of this payload. Every participant is still stored as a
                // registrant, whether joined or not.
                DB.remove("conversationparticipant", "conversationid", conversation.getString("id"));

                for (int i = 0; i < participants.length(); i++) {
                    JSONObject participant = participants.getJSONObject(i);
                    Parser.registrantJSONToDb(participant);

                    if (participant.getString("status").equals("joined")) {
                        ContentValues values = new ContentValues();

                        values.put("eventid", conversation.getString("eventid"));
                        values.put("conversationid", conversation.getString("id"));
                        values.put("registrantid", participant.getString("id"));
                        values.put("status", participant.getString("status"));

                        DB.insert("conversationparticipant", values);
                    }
                }

                // Two participants and a null or empty name mark a one-on-one chat. Each
                // participant whose id differs from userRegistrantId is written to
                // one_on_one_registrant_id, so if neither matches, the later one is kept.
                if ((participants.length() == 2) && (conversation.isNull("name") || conversation.getString("name").equals(""))) {

                    for (int i = 0; i < participants.length(); i++) {
                        JSONObject participant = participants.getJSONObject(i);

                        Boolean isUser = participant.get("id").equals(userRegistrantId);

                        if (!isUser) {
                            ContentValues values = new ContentValues();

                            values.put("one_on_one_registrant_id", participant.getString("id"));

                            DB.update("conversation", values, "id = ?", new String[]{conversation.getString("id")});
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void registrantJSONToDb(@NonNull JSONObject registrant) {
        try {
            // Both tables use the registrant column list, because parseAndStore strips the tmp_
            // prefix for the lookup.
            Parser.parseAndStore("registrant", registrant);
            Parser.parseAndStore("tmp_registrant", registrant);

            final String registrantId = registrant.getString("id");

            // Metavalues are replaced wholesale for this registrant, so an empty array clears
            // them.
            if (registrant.has("metavalues")) {
                DB.remove("registrantmetavalue", "registrantid", registrantId);
                Parser.parseAndStore("registrantmetavalue", registrant.getJSONArray("metavalues"));
            }

            if (registrant.has("mood")) {
                // Mood is stored only when it is an object; a JSON null or a plain value is
                // ignored.
                Object moodJson = registrant.get("mood");
                if (moodJson instanceof JSONObject) {
                    parseAndStore("mood", registrant.getJSONObject("mood"));
                }
            }

            //save any interests membership
            if (registrant.has("interests")) {
                parseAndStore("interests", registrant.getJSONArray("interests"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void parseAndStore(String table, JSONArray jArray) {
        parseAndStore(table, jArray, null);
    }
    /**
     * The clause goes to DB.update as its where clause, and its arguments are the values of the
     * named JSON keys.
     */
    public static void parseAndStore(String table, JSONArray jArray, String updateClauseJsonParams, String[] updateClauseJsonParamsValues) {
        parseAndStore(table, jArray, null, updateClauseJsonParams, updateClauseJsonParamsValues);
    }


    /**
     * A null or empty array stores nothing. An element that fails is printed and the loop moves on
     * to the next one.
     */
    public static void parseAndStore(String table, JSONArray jArray, @Nullable ContentValues c, String updateClauseJsonParams, String [] updateClauseJsonParamsValues) {
        if (jArray != null && jArray.length() > 0) {
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    JSONObject jo = jArray.getJSONObject(i);
                    parseAndStore(table, jo, c, updateClauseJsonParams, updateClauseJsonParamsValues);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public static void parseAndStore(String table, JSONObject jObject,
                                     ContentValues hardCodedValues, String updateClauseJsonParams, String [] updateClauseJsonParamsValues) {
        try {
            ContentValues c = new ContentValues();

            if (hardCodedValues != null) {
                Set<Map.Entry<String, Object>> entries = hardCodedValues.valueSet();
                Iterator<Map.Entry<String, Object>> itr = entries.iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, Object> entry = itr.next();
                    String key = entry.getKey().toString();
                    // Hard-coded values are stored as their toString text.
                    String value = entry.getValue().toString();
                    c.put(key, value);
                }
            }

            String [] defaultFields = new String[] {"id", "eventid", "appid", "loggingpath"};
            // For example, with columns {name} and JSON {"id":"7","name":"Ann","x":1}, the row
            // gets id=7 and name=Ann, and x is dropped.
            List<String> dbFields = new ArrayList<>(Arrays.asList(VersionHelper.tables.get(table.replace("tmp_", ""))));
            dbFields.addAll(Arrays.asList(defaultFields));

            // Absent and JSON-null keys are left out, so they neither override a hard-coded value
            // nor go in as text.
            for (String field: dbFields) {
                if (jObject.has(field) && !jObject.isNull(field))
                    c.put(field, jObject.getString(field));
            }

            String [] whereClauseArg = null;
            int updated = 0;
            // Each named key is read from this object in order. With clause "registrantid = ? AND
            // eventid = ?" and keys {registrantid, eventid}, those two fields become the
            // arguments. A missing key throws, and the object is skipped.
            if (updateClauseJsonParamsValues != null && updateClauseJsonParamsValues.length > 0 ) {
                whereClauseArg = new String[updateClauseJsonParamsValues.length];
                int i = 0;
                for (String jsonParam: updateClauseJsonParamsValues) {
                    whereClauseArg[i] = jObject.getString(jsonParam);
                    i++;
                }

            }
            if (!StringUtil.isNullOREmpty(updateClauseJsonParams) && whereClauseArg != null && whereClauseArg.length > 0)
                updated = DB.update(table, c, updateClauseJsonParams, whereClauseArg);

            // Without a clause or arguments, updated stays 0, so the values are inserted.
            if (updated <= 0)
                DB.insert(table, c);

        } catch (Exception ee) {
            ee.printStackTrace();
        }

    }

    public static void parseAndStore(String table, JSONArray jArray, @Nullable ContentValues c) {
        for (int i = 0; i < jArray.length(); i++) {
            try {
                JSONObject jo = jArray.getJSONObject(i);
                parseAndStore(table, jo, c);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void parseAndStore(String table, @NonNull JSONObject jObject) {
        parseAndStore(table, jObject, null);
    }

    private static void parseAndStore(String table,
                                      @NonNull JSONObject jObject,
                                      @Nullable ContentValues hardCodedValues) {
        try {
            ContentValues c = new ContentValues();

            if (hardCodedValues != null) {
                Set<Map.Entry<String, Object>> entries = hardCodedValues.valueSet();
                Iterator<Map.Entry<String, Object>> itr = entries.iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, Object> entry = itr.next();
                    String key = entry.getKey().toString();
                    String value = entry.getValue().toString();
                    c.put(key, value);
                }
            }

            String [] defaultFields = new String[] {"id", "eventid", "appid", "loggingpath"};
            List<String> dbFields = new ArrayList<>(Arrays.asList(VersionHelper.tables.get(table.replace("tmp_", ""))));
            dbFields.addAll(Arrays.asList(defaultFields));

            for (String field: dbFields) {
                if (jObject.has(field) && !jObject.isNull(field))
                    c.put(field, jObject.getString(field));
            }

            // without an id there is no row to update, so the values are inserted
            String id = c.getAsString("id");
            // A row whose id already exists is updated in place; an insert follows only when the
            // update changed zero rows.
            int updated = id == null ? 0 : DB.update(table, c, "id = ?", new String[]{id});
            if (updated == 0) {
                DB.insert(table, c);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }

    }
}
