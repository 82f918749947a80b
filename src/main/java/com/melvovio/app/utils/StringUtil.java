package com.melvovio.app.utils;

import android.support.annotation.Nullable;
import android.text.Spanned;
import android.text.SpannedString;

public class StringUtil {

    public static boolean isNullOREmpty(@Nullable String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Drops leading and trailing whitespace (such as the newlines Html.fromHtml appends) and keeps
     * the spans of the remaining text. A null input gives null.
     */
    @Nullable
    public static Spanned trim(@Nullable Spanned s) {
        if (s == null) {
            return null;
        }
        int start = 0;
        int end = s.length();
        while (start < end && Character.isWhitespace(s.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(s.charAt(end - 1))) {
            end--;
        }
        return new SpannedString(s.subSequence(start, end));
    }
}
