/*
 * Holds a flat map of string values filled from the current row of a database cursor, from the
 * top-level keys of a JSON object, or by put. Readers choose raw or rendered access: get(key)
 * turns newlines into <br/> and parses the value as HTML back to plain text, while getSpanned
 * keeps the styling as a Spanned. Equality and hashing depend only on the rendered "id" value.
 * HtmlObject takes a snapshot of the raw, styled and rendered forms of one key when it is created.
 */
package com.melvovio.app.utils;

import android.database.Cursor;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * This holder-class keeps string variables by key
 */
@SuppressWarnings("unused")
public class TCObject {
    public HashMap<String, String> vars = new HashMap<>();

    public TCObject() {

    }

    /**
     * Each column is read as a string at the cursor's current position, so the cursor must already
     * be moved onto a row.
     */
    public TCObject(Cursor c) {
        for (String col : c.getColumnNames())
            vars.put(col, c.getString(c.getColumnIndex(col)));
    }

    @Override
    public String toString() {
        // The first of "name", "label" and "title" that is present supplies the text, even when
        // its value is null; if none is present, the whole map is printed.
        if (vars.containsKey("name"))
            return vars.get("name");
        else if (vars.containsKey("label"))
            return vars.get("label");
        else if (vars.containsKey("title"))
            return vars.get("title");
        else
            return vars.toString();
    }

    /**
     * Nested objects and arrays are stored as their JSON text. A key whose read throws is skipped
     * and the loop goes on, while a failure in the iteration itself stops filling and keeps the
     * values already put.
     */
    public TCObject(@NonNull JSONObject jo) {
        try {
            Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    if (jo.get(key).toString() != null)
                        vars.put(key, jo.get(key).toString());
                } catch (Exception e) {
                    continue;
                }
            }
        } catch (Exception e) {
            return;
        }

    }

    public boolean has(String key) {
        // A key counts only when its value is non-null, non-empty and not the text "null", which
        // is what JSONObject.NULL becomes through the JSON constructor.
        return vars.containsKey(key) && vars.get(key) != null && !vars.get(key).equals("")
                && !vars.get(key).equals("null");
    }

    public void put(String key, String value) {
        vars.put(key, value);
    }

    /**
     * Raw "a\n<b>x</b>" becomes "a<br/><b>x</b>", which parses to the plain text "a\nx". A null
     * key, a missing key or an empty value gives null. A stored null fails on replace and is
     * caught, so it also gives null.
     */
    @Nullable
    public String get(@Nullable String key) {
        String r;
        if (key == null)
            return null;

        try {
            if (!vars.containsKey(key))
                r = null;
            else {
                r = vars.get(key);
                //replace newlines with br for html
                r = r.replace("\n", "<br/>");
                r = r.replace("\u009D", "");
                if (r == null)
                    r = null;
                else if (r.equalsIgnoreCase(""))
                    r = null;
                else
                    r = Html.fromHtml(r,
                            null, new HtmlTagHandler()).toString();
            }
        }catch (Exception e){
            r = null;
        }
        return r;
    }

    @Nullable
    public String get(@Nullable String key, boolean html) {
        // With html false, the stored value is returned unchanged and may be empty or "null"; with
        // html true, the call goes to get(key).
        if (key == null || !vars.containsKey(key))
            return null;

        if (html) {
            return get(key);
        } else {
            return vars.get(key);
        }
    }

    /**
     * Falls back to def whenever get(key) is null, meaning the value is missing, empty or
     * unparseable.
     */
    @NonNull
    public String get(String key, String def){
        return get(key)!=null?get(key):def;
    }

    /**
     * Escaped unicode is decoded before HTML parsing, and the result is trimmed. A missing key
     * or a null value gives null.
     */
    @Nullable
    public Spanned getSpanned(String key) {
        Spanned r = null;

        if (vars.get(key) == null)
            r = null;
        else {
            String tmp = vars.get(key);
            tmp = tmp.replace("\u009D", "");
            r = Html.fromHtml(Converter.unicodeToString(tmp));

            r = StringUtil.trim(r);
        }

        return r;
    }

    /**
     * A missing key or a null value gives def as unstyled text. Unlike getSpanned(String), this
     * does no unicode decoding but does use HtmlTagHandler.
     */
    @NonNull
    public Spanned getSpanned(String key, String def) {
        Spanned r = null;

        if (vars.get(key) == null)
            r = new SpannedString(def);
        else {
            String tmp = vars.get(key);
            tmp = tmp.replace("\u009D", "");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                r = Html.fromHtml(tmp, null, new HtmlTagHandler());
            else //noinspection deprecation
                r = Html.fromHtml(tmp,
                        null, new HtmlTagHandler());

            r = StringUtil.trim(r);
        }

        return r;
    }

    @Override
    public boolean equals(Object obj) {
        // Both objects need a usable id; without one on either side, the result is false.
        if (obj instanceof TCObject) {
            TCObject to = (TCObject) obj;

            if (to.has("id") && has("id"))
                return to.get("id").equals(get("id"));

            return false;
        } else
            return false;
    }

    /**
     * Follows equals: the rendered "id" value, or 0 without a usable id.
     */
    @Override
    public int hashCode() {
        return has("id") && get("id") != null ? get("id").hashCode() : 0;
    }

    @NonNull
    public HtmlObject getHtmlObject(String key) {
        return new HtmlObject(key);
    }

    public class HtmlObject {
        private String plainText;
        @Nullable
        private String text;
        @Nullable
        private Spanned spanned;

        public HtmlObject(String key) {
            plainText = vars.get(key);
            // The qualifier is needed because the inner no-argument getSpanned() hides the outer
            // getSpanned(String) by name.
            spanned = TCObject.this.getSpanned(key);
            text = get(key);
        }

        public String getPlainText() {
            return plainText;
        }

        @Nullable
        public Spanned getSpanned() {
            return spanned;
        }

        @Nullable
        public String getText() {
            return text;
        }
    }
}
