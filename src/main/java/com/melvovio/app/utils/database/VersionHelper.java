/*
 * Turns the table map into SQLite DDL. createTables builds each missing table from the default
 * columns plus its listed ones, updateTables adds any listed column that an existing table lacks,
 * and drop removes everything and rebuilds it. The three schema methods walk the same table set in
 * the same order through allTables. logout and clearTimestamp change rows only and leave the
 * schema alone. updateTables expects createTables to have run first, since it alters tables it
 * assumes exist.
 */
package com.melvovio.app.utils.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The schema of DB. tables names each table and the columns its rows are read into (Parser and
 * AppParser copy only these). Every table also gets id, eventid, appid and loggingpath, and
 * tmp_registrant and tmp_checkins copy registrant and checkins. All columns are TEXT, so stored
 * values compare with the unquoted numbers the queries use (checkins.eventid = 5).
 */
public class VersionHelper {

    /**
     * These are always the leading columns of every table, so index 0 in createTables is id, the
     * column the primary keys attach to. A listed column with one of these exact names is skipped,
     * not repeated.
     */
    private static final String[] DEFAULT_COLUMNS = {"id", "eventid", "appid", "loggingpath"};

    /**
     * These have no entry in tables. columnsOf finds their columns by dropping the tmp_ prefix,
     * and allTables adds them after the mapped tables.
     */
    private static final String[] TEMP_TABLES = {"tmp_registrant", "tmp_checkins"};

    /**
     * The tables that hold what the user made or received. logout empties them.
     */
    private static final String[] USER_DATA_TABLES = {"checkins", "persprog", "conversation",
            "conversationparticipant", "conversationmessage", "Topics", "ratings", "reviews"};

    /**
     * Insertion order is kept, so tables are created, updated and dropped in the order they are
     * put below, with the temporary copies last. The map is public and mutable, so a put made
     * before createTables or updateTables changes the schema they build.
     */
    public static final Map<String, String[]> tables = new LinkedHashMap<>();

    static {
        // One array backs both appearance and eventappearance, so the two tables always have the
        // same columns.
        String[] appearance = {"textcolor", "launcherBackgroundColor", "topTabBackgroundcolor", "topTabTextColor", "font"};
        // Shared by attendees and registrant; registrant adds its own columns after these through
        // concat.
        String[] person = {"name", "firstname", "company", "function", "email", "phonenr", "imageurl", "external_id"};

        tables.put("app", new String[]{"name", "initialbrandscreen", "datetimeformat"});
        tables.put("appearance", appearance);
        tables.put("eventappearance", appearance);
        tables.put("events", new String[]{"name", "accesscode", "datefrom", "dateto", "timezone", "datetimeformat",
                "phonenr", "email", "website", "imageurl", "venueid", "timestamp", "registeredforpush"});
        tables.put("venues", new String[]{"name", "address", "facebookurl", "telephone", "email", "fax", "website", "twitterurl"});
        tables.put("launchers", new String[]{"moduletypeid", "title", "order_value", "icon", "url"});
        tables.put("groups", new String[]{"name", "launcherid"});
        tables.put("sessions", new String[]{"name", "description", "date", "startdate", "enddate", "starttime", "endtime",
                "location", "url", "twitter", "meeting", "restrict", "imageurl"});
        tables.put("persprog", new String[]{"sessionid"});
        tables.put("speakers", new String[]{"name", "firstname", "company", "function", "imageurl"});
        tables.put("exhibitors", new String[]{"name", "tel", "web", "booth", "address", "email", "imageurl"});
        tables.put("sponsors", new String[]{"name", "website", "imageurl"});
        tables.put("catalog", new String[]{"name", "pdf", "urltitle", "url"});
        tables.put("metavalues", new String[]{"parenttype", "parentid", "value"});
        tables.put("notes", new String[]{"launcherid", "text"});
        tables.put("socialshare", new String[]{"launcherid"});
        tables.put("attendees", person);
        tables.put("attendeessettings", new String[]{"offlineattendees"});
        // Gives the eight person columns followed by nine more. With the four default columns,
        // registrant and tmp_registrant each have 21 columns.
        tables.put("registrant", concat(person, "scancode", "barcode", "country", "address", "description",
                "reg_roles", "attendeeid", "registrationstatus", "timestampupdated"));
        tables.put("registrantmetavalue", new String[]{"registrantid", "metafieldid", "name", "value"});
        tables.put("registrantcategory", new String[]{"registrantid", "categoryid", "name"});
        tables.put("registranteseatingdata", new String[]{"registrantid", "tableid", "tablename", "seatnumber"});
        tables.put("mood", new String[]{"registrantid", "name", "imageurl"});
        tables.put("interests", new String[]{"registrantid", "name"});
        tables.put("personal_download", new String[]{"registrantid", "isdeleted"});
        tables.put("checkinsettings", new String[]{"checkintype", "restrict", "sessionlastallowedcheckinpercentage"});
        tables.put("checkins", new String[]{"parenttype", "parentid", "scancode", "registrantid", "attendeeid", "time",
                "timestamp", "action", "ischeckin", "synced", "deleted", "server_id"});
        tables.put("usermodulesettings", new String[]{"stayloggedin", "permissions", "userregistrantid", "externaluserid"});
        tables.put("pushtoken", new String[]{"token"});
        tables.put("ratingsnreviewssettings", new String[]{"allowspeakerratings", "allowspeakerreviews", "allowsessionratings",
                "allowsessionreviews", "anonymous", "sessionmoderation", "speakermoderation", "showratings", "showreviews"});
        tables.put("ratings", new String[]{"ratingid", "type", "averagerating", "numberofrates", "ownrating",
                "rated_1", "rated_2", "rated_3", "rated_4", "rated_5", "ratingstatus", "deviceid"});
        tables.put("reviews", new String[]{"reviewid", "reviewidentifier", "type", "reviewstatus", "registrantid", "review",
                "score", "deviceid", "rr_timestampcreated", "registrantbarcode", "registrantcompany", "registrantcountry",
                "registrantemail", "registrantexternalid", "registrantfirstname", "registrantname", "registrantphonenum",
                "registrantstatus", "registrantscancode", "registrantimageurl"});
        tables.put("votingpolls", new String[]{"title", "status", "sessionid", "starttime", "endtime"});
        tables.put("participants", new String[]{"participantid", "votingpollid", "name"});
        // Topics is the only mixed-case table name here and has mixed-case columns. The double
        // quotes in the DDL keep the name as written, and updateTables compares column names in
        // lower case.
        tables.put("Topics", new String[]{"ChannelId", "name", "Description", "Subscribed", "PubNubChannelID", "imageurl", "moderation"});
        tables.put("conversation", new String[]{"name", "pubnubchannelid", "unreadcount", "muted", "one_on_one_registrant_id",
                "lastmessage", "lastmessagesenderid", "lastmessagetimestamp"});
        tables.put("conversationparticipant", new String[]{"conversationid", "registrantid", "status"});
        tables.put("conversationmessage", new String[]{"conversationid", "registrantid", "message", "timestamp"});
    }

    /**
     * Copies into a new list, so neither argument array is changed and person stays the same for
     * attendees.
     */
    private static String[] concat(String[] first, String... rest) {
        List<String> all = new ArrayList<>(Arrays.asList(first));
        all.addAll(Arrays.asList(rest));
        return all.toArray(new String[0]);
    }

    /**
     * A tmp_ table takes the columns of the table it copies.
     */
    @NonNull
    private static List<String> columnsOf(@NonNull String table) {
        // Starts from the defaults, so a tmp_ table and its source get identical column lists. For
        // example, tmp_checkins gets id, eventid, appid and loggingpath, then the twelve checkins
        // columns.
        List<String> columns = new ArrayList<>(Arrays.asList(DEFAULT_COLUMNS));
        // Every name passed in must be a key of tables once tmp_ is removed. Otherwise get returns
        // null and the loop throws a NullPointerException.
        for (String column : tables.get(table.replace("tmp_", ""))) {
            // This is a case-sensitive list lookup, so it only drops exact repeats of the default
            // names.
            if (!columns.contains(column)) {
                columns.add(column);
            }
        }
        return columns;
    }

    @NonNull
    private static List<String> allTables() {
        List<String> all = new ArrayList<>(tables.keySet());
        all.addAll(Arrays.asList(TEMP_TABLES));
        return all;
    }

    /**
     * Creates the tables that do not exist yet. usermodulesettings is keyed on id, so that
     * AppParser's DB.replace keeps one row per id; persprog too, and its insert replaces the row,
     * so that a reload, which keeps this user-data table, does not add the entries again.
     */
    public static void createTables(@NonNull SQLiteDatabase db) {
        for (String table : allTables()) {
            // IF NOT EXISTS leaves an existing table as it is, with its old columns and key;
            // missing columns come from updateTables. Quoting the names lets words such as
            // restrict and groups be used as identifiers.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table + "\" (");
            List<String> columns = columnsOf(table);
            for (int i = 0; i < columns.size(); i++) {
                // For persprog this builds CREATE TABLE IF NOT EXISTS "persprog" ("id" TEXT
                // PRIMARY KEY ON CONFLICT REPLACE, "eventid" TEXT, "appid" TEXT, "loggingpath"
                // TEXT, "sessionid" TEXT).
                sql.append(i > 0 ? ", " : "").append('"').append(columns.get(i)).append("\" TEXT");
                // The key is added only when the table is created here. updateTables adds plain
                // columns only, so a table that already existed without the key keeps none.
                if (i == 0 && table.equals("usermodulesettings")) {
                    sql.append(" PRIMARY KEY");
                } else if (i == 0 && table.equals("persprog")) {
                    // With ON CONFLICT REPLACE, an insert whose id is already stored deletes the
                    // old row and writes the new one instead of failing. usermodulesettings gets a
                    // plain key, so a clash there fails unless the insert itself asks to replace.
                    sql.append(" PRIMARY KEY ON CONFLICT REPLACE");
                }
            }
            db.execSQL(sql.append(")").toString());
        }
    }

    /**
     * Adds the columns that an older version of a table lacks. Existing rows get NULL there.
     */
    public static void updateTables(@NonNull SQLiteDatabase db) {
        for (String table : allTables()) {
            List<String> existing = new ArrayList<>();
            Cursor c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
            while (c.moveToNext()) {
                // Names are lower-cased on both sides because SQLite treats column names
                // case-insensitively. A listed column that differs from a stored one only in case
                // is not added again, which SQLite would refuse as a duplicate.
                existing.add(c.getString(c.getColumnIndex("name")).toLowerCase());
            }
            // Closed before the ALTER statements run on the same database.
            c.close();
            for (String column : columnsOf(table)) {
                if (!existing.contains(column.toLowerCase())) {
                    // ADD COLUMN appends at the end, so an upgraded table can hold its columns in
                    // a different order than a freshly created one.
                    db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + column + "\" TEXT");
                }
            }
        }
    }

    /**
     * Drops every table and creates them again empty.
     */
    public static void drop(@NonNull SQLiteDatabase db) {
        // This includes the tmp_ tables, which are then rebuilt with the rest.
        for (String table : allTables()) {
            db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
        }
        createTables(db);
    }

    public static void logout(@NonNull SQLiteDatabase db) {
        // A null where clause deletes every row but keeps the table. Tables not listed here, such
        // as registrant and events, keep their rows.
        for (String table : USER_DATA_TABLES) {
            db.delete(table, null, null);
        }
    }

    /**
     * Resets the events' timestamp, so the next getEvent asks for all data again.
     */
    public static void clearTimestamp(@NonNull SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        // Stored as text like every value here. The null where clause resets every events row, not
        // only the current event's.
        cv.put("timestamp", "0");
        db.update("events", cv, null, null);
    }
}
