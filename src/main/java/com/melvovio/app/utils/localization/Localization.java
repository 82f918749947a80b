/*
 * Holds one translated string (event id, language id, key, value and update time) and moves it
 * between server JSON, the Localizations table of LocalizationDatabase and UI widgets. Rows are
 * built from a cursor or a JSON object and written back by save, which updates a matching row or
 * inserts a new one. getByName looks up the current user's language for the current Event and
 * prefers an event-specific row over a generic one with an empty event id. The getText, setText
 * and setHint helpers all resolve through getByName and fall back to the key itself or to a
 * resource id when nothing matches.
 */
package com.melvovio.app.utils.localization;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.User;
import com.melvovio.app.views.loopdcontainer.TelratixContainerButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Localization {
    public String event_id;
    public String language_id;
    public String key;
    public String value;
    public String timestampupdated;

    /**
     * Reads columns by name, so the cursor must come from a query that selects all five columns,
     * such as the SELECT * queries below.
     */
    public Localization(Cursor c) {
        event_id = c.getString(c.getColumnIndex("event_id"));
        language_id = c.getString(c.getColumnIndex("language_id"));
        key = c.getString(c.getColumnIndex("key"));
        value = c.getString(c.getColumnIndex("value"));
        timestampupdated = c.getString(c.getColumnIndex("timestampupdated"));
    }

    public Localization(JSONObject loc) throws JSONException {
        event_id = loc.getString("event_id");
        // A JSON null read with getString comes back as the text "null", so it is mapped to an
        // empty string and the row counts as generic, matching the event_id = '' checks in save
        // and getByName.
        if (event_id != null && event_id.equals("null")) {
            event_id = "";
        }
        language_id = loc.getString("language_id");
        key = loc.getString("key");
        value = loc.getString("value");
        timestampupdated = loc.getString("timestampupdated");
    }

    public void save(@NonNull LocalizationDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put("event_id", event_id);
        cv.put("language_id", language_id);
        cv.put("key", key);
        cv.put("value", value);
        cv.put("timestampupdated", timestampupdated);

        // insertOrUpdate runs an update first and inserts only when no row changed, so repeated
        // saves for the same language, key and event replace the value rather than add rows; a
        // null event id is matched against the empty-string generic row.
        if (event_id == null)
            db.insertOrUpdate("Localizations", cv, "language_id = ? AND key = ? AND event_id = ''", new String[]{language_id, key});
        else
            db.insertOrUpdate("Localizations", cv, "language_id = ? AND key = ? AND event_id = ?", new String[]{language_id, key, event_id});
    }

    @NonNull
    public static List<Localization> getAll(Context context) {
        List<Localization> list = new ArrayList<>();

        // Returns rows for every language and event; the cursor is closed once its rows are copied
        // into the list.
        Cursor c = LocalizationDatabase.getInstance(context).rawQuery("SELECT * FROM Localizations", new String[0]);
        if (c.moveToFirst()) {
            do {
                list.add(new Localization(c));
            } while (c.moveToNext());
        }
        c.close();

        return list;
    }

    @Nullable
    public static Localization getByName(Context context, String key) {
        // An empty key or an empty language code skips both queries, so the method returns null.
        String langname = User.getLanguageCode(context, Event.getInstance().getId());

        Localization loc = null;
        String event_id = Event.getInstance().getId();
        if (!StringUtil.isNullOREmpty(key) && !StringUtil.isNullOREmpty(langname)) {
            Cursor c = null;
            // Event-specific translation first, then the generic one
            if (!StringUtil.isNullOREmpty(event_id)) {
                c = LocalizationDatabase.getInstance(context).rawQuery("SELECT * FROM Localizations WHERE key = ? AND language_id = ? AND event_id = ?", new String[]{key, langname, event_id});
                if (c != null) {
                    if (c.moveToFirst()) {
                        loc = new Localization(c);
                    }
                    c.close();
                }
            }

            // This fallback query does not filter on event_id, so when there is no event-specific
            // row the first of its rows that is generic (empty event_id) is used.
            if (loc == null) {
                c = LocalizationDatabase.getInstance(context).rawQuery("SELECT * FROM Localizations WHERE key = ? AND language_id = ?", new String[]{key, langname});
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            // Stops at the first row whose event_id is null or empty and skips
                            // rows of other events; if only other-event rows exist, loc stays
                            // null.
                            if (StringUtil.isNullOREmpty(c.getString(c.getColumnIndex("event_id"))))
                                loc = new Localization(c);
                        } while (loc == null && c.moveToNext());
                    }
                    c.close();
                }
            }
        }

        return loc;
    }

    public static String getStringByName(@NonNull Context context, String key) {
        return getStringByName(context, key, -1);
    }

    @Deprecated
    public static String getStringByName(@Nullable Context context, String key, int fallbackId) {
        // With a null context, the key comes back unchanged. Example: key "welcome", no stored row
        // and fallbackId -1 gives "welcome"; with a real fallbackId it gives that resource's
        // string instead.
        if (context != null) {
            Localization loc = getByName(context, key);
            if (loc == null) {
                if (fallbackId != -1)
                    key = context.getString(fallbackId);
            } else {
                key = loc.value;
            }
        }
        return key;
    }

    public static String getLastTimestamp(Context context, String event_id) {
        String langname = User.getLanguageCode(context, event_id);
        try {
            // Sorting by DATETIME descending puts the newest update first; any exception, such as
            // a missing table, ends in the empty-string result.
            Cursor c = LocalizationDatabase.getInstance(context).rawQuery("SELECT * FROM Localizations WHERE language_id = ? ORDER BY DATETIME(timestampupdated) DESC", new String[]{langname});
            try {
                if (c.moveToFirst()) {
                    return c.getString(c.getColumnIndex("timestampupdated"));
                }
            } finally {
                // The finally block closes the cursor even when the return inside the try has
                // already chosen the result.
                c.close();
            }
        } catch (Exception e) {
        }
        return "";
    }

    @Deprecated
    public static void setText(Activity act, int id, String name, int default_id) {
        // A missing view gives null, which the TextView overload ignores; a view that is not a
        // TextView makes the cast throw.
        TextView tv = (TextView) act.findViewById(id);
        setText(tv, name, default_id);
    }

    public static void setText(@NonNull View v, int id, String name) {
        setText(v, id, name, -1);
    }

    @Deprecated
    public static void setText(View v, int id, String name, int default_id) {
        TextView tv = (TextView) v.findViewById(id);
        setText(tv, name, default_id);
    }

    public static void setText(TextView tv, String name) {
        setText(tv, name, -1);
    }

    /**
     * The button gets the raw value without HTML parsing, unlike the TextView overload.
     */
    public static void setText(@Nullable TelratixContainerButton lcb, String name) {
        if (lcb != null) {
            Localization loc = getByName(lcb.getContext(), name);
            if (loc != null)
                lcb.setText(loc.value);
            else
                lcb.setText(name);
        }
    }

    @Deprecated
    public static void setText(@Nullable TextView tv, String name, int default_id) {
        if (tv != null) {
            Localization loc = getByName(tv.getContext(), name);
            // The stored value goes through Html.fromHtml so markup in translations renders;
            // without a match, -1 shows the key and any other id shows that resource string.
            if (loc != null)
                tv.setText(Html.fromHtml(loc.value));
            else if (default_id == -1) tv.setText(name);
            else tv.setText(default_id);
        }
    }

    @Deprecated
    public static void setHint(Activity act, int id, String name, int default_id) {
        EditText et = (EditText) act.findViewById(id);
        setHint(et, name, default_id);
    }

    @Deprecated
    public static void setHint(View v, int id, String name, int default_id) {
        EditText et = (EditText) v.findViewById(id);
        setHint(et, name, default_id);
    }

    @Deprecated
    public static void setHint(@Nullable EditText et, String name, int default_id) {
        if (et != null) {
            Localization loc = getByName(et.getContext(), name);
            // Hints use the raw value, so HTML markup is not parsed here.
            if (loc != null)
                et.setHint(loc.value);
            else if (default_id == -1)
                et.setHint(name);
            else
                et.setHint(default_id);
        }
    }

    public static void setHint(EditText et, String name) {
        setHint(et, name, -1);
    }

    @Deprecated
    public static String getText(@NonNull Context context, String name, int default_id) {
        Localization loc = getByName(context, name);

        // There is no -1 check here, so default_id must be a real string resource, or getString
        // throws when no translation is found.
        return (loc != null) ? loc.value : context.getString(default_id);
    }
}
