/*
 * Keeps one SQLite database per process and exposes it through static helpers. openDataBase builds
 * the helper once. Its constructor makes the file exist and be up to date, then opens a second
 * read-write handle into the static sqlDb that every other method uses, so openDataBase must run
 * first. Read helpers turn cursor rows into TCObject instances or lists and close each cursor
 * before returning; write helpers pass straight through to SQLiteDatabase. getIdsFromTables builds
 * a UNION search over fixed columns and metavalues rows, returning ids tagged with their table
 * name.
 */
package com.melvovio.app.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.TCObject;

import java.util.ArrayList;
import java.util.List;

public class DB extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
     * the stored one is lower, so raising it runs the upgrade path on the next open.
     */
    private static final int DB_VERSION = 51;
    /**
     * getDatabasePath resolves this name inside the app's private database directory, and the
     * constructor opens both handles on that path.
     */
    private static final String DB_NAME = App.id + "Melvovio.sql";

    /**
     * The helper singleton; sqlDb is a separate handle opened on the same file and is the one all
     * static methods use.
     */
    private static DB db;
    private static SQLiteDatabase sqlDb;

    /**
     * synchronized so concurrent first calls create only one instance; the application context is
     * kept because the instance lives as long as the process.
     */
    public synchronized static DB openDataBase(@NonNull Context context) {
        if (db == null)
            db = new DB(context.getApplicationContext());
        return db;
    }

    private DB(@NonNull Context context) {
        super(context, context.getDatabasePath(DB_NAME).getPath(), null, DB_VERSION);
        // Opening through the helper runs onCreate or onUpgrade, so the file and its tables exist
        // before the next line opens it with OPEN_READWRITE alone, which has no create flag.
        getWritableDatabase(); //force creation of the SQLiteDatabase object
        sqlDb = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        VersionHelper.createTables(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Table creation runs before the update step on every upgrade, whatever the old and new
        // versions are.
        VersionHelper.createTables(db);
        VersionHelper.updateTables(db);
    }

    public static SQLiteDatabase getDatabase() {
        return sqlDb;
    }

    /**
     * Use as beginTransaction, then setTransactionSuccessful once the work succeeds, then
     * endTransaction in a finally block; ending without the success call rolls the work back.
     */
    public static void beginTransaction() {
        sqlDb.beginTransaction();
    }

    public static void setTransactionSuccessful() {
        sqlDb.setTransactionSuccessful();
    }

    public static void endTransaction() {
        sqlDb.endTransaction();
    }

    public static void dropDb() {
        VersionHelper.drop(sqlDb);
    }

    public static void logout() {
        VersionHelper.logout(sqlDb);
    }

    public static void clearTimestamp() {
        VersionHelper.clearTimestamp(sqlDb);
    }


    /**
     * Get the size of a certain table
     *
     * @param table the table
     * @return the size of the table
     */
    public static int getSize(final String table) {
        // The cast picks the String overload, since a bare null would match both the String and
        // the String[] versions.
        return getSize(table, null, (String) null);
    }

    /**
     * Get the size of a select query of a certain table
     *
     * @param table
     * @param col   the column
     * @param value the comparison value
     * @return the size of the table
     */
    public static int getSize(final String table, final @Nullable String col, final @Nullable String value) {
        String query = String.format("SELECT * FROM %s", table);
        if (col != null) {
            query += String.format(" WHERE %s = ?", col);
        }
        // Registrant counts are always limited to the current event, and the clause joins with AND
        // or WHERE depending on the column filter. Example: getSize("registrant", "status", "1")
        // with event id 42 runs "SELECT * FROM registrant WHERE status = ? AND eventid = 42" with
        // ["1"].
        if ("registrant".equals(table)) {
            query += (col != null ? " AND" : " WHERE") + " eventid = " + Event.getInstance().getId();
        }

        Cursor c = sqlDb.rawQuery(query, value == null ? null : new String[]{value});

        // The count covers every row of a SELECT *, so the whole result is walked just to count
        // it.
        int size = c.getCount();

        c.close();

        return size;
    }

    /**
     * Get count for select
     *
     * @param table           the table
     * @param selection       the comparison where
     * @param selectionArgs   the arguments
     * @return the number of matched rows
     */
    public static int getSize(final String table, final String selection, final String[] selectionArgs) {
        return getSize(table, selection, selectionArgs, null);
    }

    /**
     * With groupBy set, the cursor holds one row per group, so the result counts groups, not rows;
     * three distinct values in the grouped column give 3.
     */
    public static int getSize(final String table, final String selection, final String[] selectionArgs, final String groupBy) {
        Cursor c = sqlDb.query(table, null, selection, selectionArgs, groupBy, null, null);

        if (c == null) {
            return 0;
        }

        int size = c.getCount();

        c.close();

        return size;
    }

    @NonNull
    public static TCObject getFirstObject(final String table) {
        return getFirstObject(table, null, null, null);
    }

    @NonNull
    public static TCObject getFirstObject(final String table, final String orderby) {
        return getFirstObject(table, null, null, orderby);
    }

    /**
     * Get a TCObject from a query
     *
     * @param table  The table
     * @param column the column to search
     * @param value  the value to match
     * @return the first matched TCObject
     */
    @NonNull
    public static TCObject getFirstObject(final String table, final String column, final String value) {
        return getFirstObject(table, column, value, null);
    }

    /**
     * Unlike the raw-SQL variants, the where clause here is a full expression with its own ?
     * placeholders matched to selectionArgs.
     */
    @NonNull
    public static TCObject getFirstObject(final String table, final String selection, final String[] selectionArgs) {
        TCObject tco = new TCObject();

        if(sqlDb != null) {

            Cursor c = sqlDb.query(table, null, selection, selectionArgs, null, null, null);

            if (c.moveToFirst()) {
                tco = new TCObject(c);
            }
            c.close();
        }

        return tco;
    }

    /**
     * Get a TCObject from a query
     *
     * @param table         The table
     * @param selection     the where clause
     * @param selectionArgs the where clause arguments
     * @param groupBy       the group by cond
     * @param having        the having cond
     * @param orderBy       the order cond
     * @return the first matched TCObject
     */
    @NonNull
    public static TCObject getFirstObject(final String table, final String selection, final String[] selectionArgs, final String groupBy, final String having, final String orderBy) {
        TCObject tco = new TCObject();

        // When sqlDb is null, this returns the empty TCObject without querying.
        if(sqlDb == null) return tco;

        Cursor c = sqlDb.query(table, null, selection, selectionArgs, groupBy, having, orderBy);

        if (c.moveToFirst()) {
            tco = new TCObject(c);
        }
        c.close();

        return tco;
    }

    /**
     * Get a TCObject from a query
     *
     * @param table   The table
     * @param where   the column to search
     * @param value   the value to match
     * @param orderby the order
     * @return the first matched TCObject
     */
    @NonNull
    public static TCObject getFirstObject(final String table, final @Nullable String where, final @Nullable String value, final @Nullable String orderby) {
        // The column and order names are pasted into the SQL and only the value is bound. Example:
        // ("events", "id", "7", "name") runs "SELECT * FROM events WHERE id = ? ORDER BY name"
        // with ["7"].
        TCObject tco = new TCObject();

        if(sqlDb == null) return tco;

        String query = String.format("SELECT * FROM %s", table);
        if (where != null) {
            query += String.format(" WHERE %s = ?", where);
        }

        if (orderby != null) {
            query += String.format(" ORDER BY %s", orderby);
        }

        // Any exception during the query is printed and swallowed, so callers get the empty
        // TCObject instead of a crash.
        try {
            Cursor c = sqlDb.rawQuery(query, value == null ? null : new String[]{value});

            if (c.moveToFirst()) {
                tco = new TCObject(c);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tco;
    }

    /**
     * Get a query from the table
     *
     * @param qry the custom query
     * @return a list of TCObjects
     */
    @NonNull
    public static List<TCObject> getQueryFromDb(final String qry) {
        List<TCObject> list = new ArrayList<>();

        // The caller supplies complete SQL with no bound arguments; a null or empty string yields
        // an empty list without touching the database.
        if (sqlDb == null || StringUtil.isNullOREmpty(qry)) return list;

        Cursor c = sqlDb.rawQuery(qry, null);

        // moveToFirst fails on an empty cursor, so the do-while only runs when there is at least
        // one row, and each row becomes its own TCObject.
        if (c.moveToFirst()) {
            do {
                list.add(new TCObject(c));
            } while (c.moveToNext());
        }
        c.close();

        return list;
    }

    @NonNull
    public static List<TCObject> getListFromDb(final String table) {
        return getListFromDb(table, null, null, null);
    }

    @NonNull
    public static List<TCObject> getListFromDb(final String table, final String orderby) {
        return getListFromDb(table, null, null, orderby);
    }

    /**
     * Get a List of TCObjects from the table
     *
     * @param table  The table
     * @param column The column to search
     * @param value  The value to match
     * @return A List of matched TCObjects
     */
    @NonNull
    public static List<TCObject> getListFromDb(final String table, final String column, final String value) {
        return getListFromDb(table, column, value, null);
    }

    @NonNull
    public static List<TCObject> getListFromDb(final String table, final String selection, final String[] selectionArgs) {
        List<TCObject> list = new ArrayList<>();

        if (sqlDb == null) return list;

        Cursor c = sqlDb.query(table, null, selection, selectionArgs, null, null, null);
        if (c.moveToFirst()) {
            do {
                list.add(new TCObject(c));
            } while (c.moveToNext());
        }
        c.close();

        return list;
    }

    @NonNull
    public static List<TCObject> getListFromDb(boolean distinct, final String table, final String[] columns, final String selection, final String[] selectionArgs, final String groupBy, final String having, final String orderBy, final String limit) {
        List<TCObject> list = new ArrayList<>();

        if (sqlDb == null) return list;

        // This is the only list reader exposing distinct, a column subset and a limit; the limit
        // is a string such as "20".
        Cursor c = sqlDb.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        if (c.moveToFirst()) {
            do {
                list.add(new TCObject(c));
            } while (c.moveToNext());
        }
        c.close();

        return list;
    }

    /**
     * Get a List of TCObjects from the table
     *
     * @param table   The table
     * @param column  The column to search
     * @param value   The value to match
     * @param orderby The row order
     * @return A List of matched TCObjects
     */
    @NonNull
    public static List<TCObject> getListFromDb(final String table, final @Nullable String column, final @Nullable String value, final @Nullable String orderby) {
        List<TCObject> list = new ArrayList<>();

        if (sqlDb == null) return list;

        // The same SELECT building as the matching getFirstObject overload, but every matching row
        // is collected in cursor order.
        String query = String.format("SELECT * FROM %s", table);
        if (column != null) {
            query += String.format(" WHERE %s = ?", column);
        }

        if (orderby != null) {
            query += String.format(" ORDER BY %s", orderby);
        }

        Cursor c = sqlDb.rawQuery(query, value == null ? null : new String[]{value});

        if (c.moveToFirst()) {
            do {
                list.add(new TCObject(c));
            } while (c.moveToNext());
        }
        c.close();

        return list;
    }

    public static long insert(final String table, final ContentValues cv) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return sqlDb.insert(table, null, cv);
    }

    public static void replace(final String table, final String col, final String value) {
        ContentValues cv = new ContentValues();
        cv.put(col, value);
        replace(table, cv);
    }

    /**
     * REPLACE deletes any row that conflicts on a unique or primary key and inserts the new values
     * in its place.
     */
    public static void replace(final String table, final ContentValues cv) {
        sqlDb.replace(table, null, cv);
    }

    public static int update(final String table, final ContentValues cv) {
        return update(table, cv, null);
    }

    public static int update(final String table, final ContentValues cv, final String where) {
        // No arguments are bound here, so any values must be written into the where string itself;
        // a null where updates every row. The return value is the number of rows changed.
        return sqlDb.update(table, cv, where, null);
    }

    public static int update(final String table, final ContentValues cv, final String whereClause, final String[] whereArgs) {
        return sqlDb.update(table, cv, whereClause, whereArgs);
    }

    public static void remove(final String table, final @Nullable String col, final @Nullable String value) {
        // If either the column or the value is null, every row of the table is deleted, not just
        // matching ones.
        if (col == null || value == null) {
            sqlDb.delete(table, null, null);
        } else {
            sqlDb.delete(table, col + " == ?", new String[]{value});
        }
    }

    public static int removeFromDB(String table, String whereClause, String[] whereArgs) {
        // Returns the number of rows deleted.
        return sqlDb.delete(table, whereClause, whereArgs);
    }

    @NonNull
    public static List<TCObject> getSearchResultFromDb(String table, String column, String searchstring, String limit) {
        final List<TCObject> res = new ArrayList<>();

        // Only id and the searched column are selected, and the search string is wrapped in % so
        // it matches anywhere in the value. Example: ("speakers", "name", "ann", "10") runs
        // "SELECT id, name FROM speakers WHERE name LIKE ? LIMIT 10" with ["%ann%"].
        String query = "SELECT id, " + column + " FROM " + table + " WHERE " + column + " LIKE ? LIMIT " + limit;
        Cursor c = sqlDb.rawQuery(query, new String[]{"%" + searchstring + "%"});

        if (c != null && c.moveToFirst()) {
            do {
                final TCObject tco = new TCObject();

                // Each selected column is copied in as a string under its column name, so the
                // object holds exactly id and the searched column.
                for (String key : c.getColumnNames())
                    tco.vars.put(key, c.getString(c.getColumnIndex(key)));

                res.add(tco);

            } while (c.moveToNext());
        }
        c.close();

        return res;
    }

    @NonNull
    public static List<String> getIdsFromTables(final String constraint, final String[] tables) {
        List<String> ids = new ArrayList<>();

        // quotes are doubled because the pattern is embedded in SQL string literals
        String pattern = "%" + String.valueOf(constraint).replace("'", "''") + "%";

        String query = "";
        for (String table : tables) {
            // A table's two SELECTs are joined by UNION, and UNION is only put in front once the
            // query already has text. UNION also drops duplicate ids found both by a column match
            // and a metavalues match. Example: {"speakers"} gives the speakers column query, then
            // UNION, then the metavalues query for parentType 'speaker'.
            query += (query.length() > 0 ? " UNION " : "");
            query += getQueryForTable(table, pattern);
            query += (query.length() > 0 ? " UNION " : "");
            query += getMetaValueQueryForTable(table, pattern);
        }

        Cursor c = sqlDb.rawQuery(query, null);

        if (c != null && c.moveToFirst()) {
            do {
                // Each id has the form "table:rowid", such as "speakers:12", so callers can tell
                // which table a hit came from.
                ids.add(c.getString(c.getColumnIndex("id")));
            } while (c.moveToNext());
        }
        c.close();

        return ids;
    }

    /**
     * Each known table searches its own fixed column list; %1$s is the table and %2$s the pattern
     * placed inside single quotes, which is why the caller doubles quotes. Any other table name
     * returns an empty string.
     */
    private static String getQueryForTable(final String table, final String constraint) {
        String query = "";

        if (table.equals("attendees")) {
            query += String.format(
                    "SELECT '%1$s:' || %1$s.id as id FROM %1$s WHERE %1$s.name LIKE '%2$s' OR %1$s.firstname LIKE '%2$s' OR %1$s.company LIKE '%2$s' OR %1$s.function LIKE '%2$s' OR %1$s.email LIKE '%2$s'",
                    table, constraint);
        } else if (table.equals("catalog")) {
            query += String.format(
                    "SELECT '%1$s:' || %1$s.id as id FROM %1$s WHERE %1$s.name LIKE '%2$s' OR %1$s.pdf LIKE '%2$s' OR %1$s.urltitle LIKE '%2$s' OR %1$s.url LIKE '%2$s'",
                    table, constraint);
        } else if (table.equals("events")) {
            query += String.format(
                    "SELECT '%1$s:' || %1$s.id as id FROM %1$s WHERE %1$s.name LIKE '%2$s' OR %1$s.phonenr LIKE '%2$s' OR %1$s.email LIKE '%2$s' OR %1$s.datefrom LIKE '%2$s' OR %1$s.dateto LIKE '%2$s' OR %1$s.website LIKE '%2$s'",
                    table, constraint);
        } else if (table.equals("exhibitors")) {
            query += String.format(
                    "SELECT '%1$s:' || %1$s.id as id FROM %1$s WHERE %1$s.name LIKE '%2$s' OR %1$s.tel LIKE '%2$s' OR %1$s.web LIKE '%2$s' OR %1$s.booth LIKE '%2$s' OR %1$s.address LIKE '%2$s' OR %1$s.email LIKE '%2$s'",
                    table, constraint);
        } else if (table.equals("sessions")) {
            query += String.format(
                    "SELECT '%1$s:' || %1$s.id as id FROM %1$s WHERE %1$s.name LIKE '%2$s' OR %1$s.starttime LIKE '%2$s' OR %1$s.endtime LIKE '%2$s' OR %1$s.location LIKE '%2$s' OR %1$s.date LIKE '%2$s' OR %1$s.url LIKE '%2$s' OR %1$s.twitter LIKE '%2$s'",
                    table, constraint);
        } else if (table.equals("speakers")) {
            query += String.format(
                    "SELECT '%1$s:' || %1$s.id as id FROM %1$s WHERE %1$s.name LIKE '%2$s' OR %1$s.company LIKE '%2$s' OR %1$s.function LIKE '%2$s'",
                    table, constraint);
        } else if (table.equals("sponsors")) {
            query += String.format(
                    "SELECT '%1$s:' || %1$s.id as id FROM %1$s WHERE %1$s.name LIKE '%2$s' OR %1$s.website LIKE '%2$s'",
                    table, constraint);
        } else if (table.equals("venues")) {
            query += String.format(
                    "SELECT '%1$s:' || %1$s.id as id FROM %1$s WHERE %1$s.name LIKE '%2$s' OR %1$s.address LIKE '%2$s' OR %1$s.facebookurl LIKE '%2$s' OR %1$s.telephone LIKE '%2$s' OR %1$s.email LIKE '%2$s' OR %1$s.fax LIKE '%2$s' OR %1$s.website LIKE '%2$s' OR %1$s.twitterurl LIKE '%2$s'",
                    table, constraint);
        }

        return query;
    }

    /**
     * Finds parents of the given type with any metavalues value matching the pattern; DISTINCT
     * collapses a parent that matches on several values into one id.
     */
    private static String getMetaValueQueryForTable(@NonNull final String table, final String constraint) {
        String query = "";

        query += String.format(
                "SELECT DISTINCT '%s:' || metavalues.parentId as id FROM metavalues WHERE metavalues.parentType = '%s' AND metavalues.value LIKE '%s'",
                table,
                getParentType(table),
                constraint
        );

        return query;
    }

    /**
     * Maps a table name to the parentType used in metavalues: attendees and catalog keep their
     * names, the others use a singular form, and unknown tables get an empty string.
     */
    @NonNull
    private static String getParentType(final String table) {
        String parent = "";

        if (table.equals("attendees")) {
            parent = "attendees";
        } else if (table.equals("catalog")) {
            parent = "catalog";
        } else if (table.equals("events")) {
            parent = "event";
        } else if (table.equals("exhibitors")) {
            parent = "exhibitor";
        } else if (table.equals("sessions")) {
            parent = "session";
        } else if (table.equals("speakers")) {
            parent = "speaker";
        } else if (table.equals("sponsors")) {
            parent = "sponsor";
        } else if (table.equals("venues")) {
            parent = "venue";
        }

        return parent;
    }

    public static void clear(final String table) {
        // Deletes every row but keeps the table and its schema.
        sqlDb.delete(table, null, null);
    }
}
