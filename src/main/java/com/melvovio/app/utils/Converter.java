package com.melvovio.app.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Converter {

    private static final Pattern UNICODE_ESCAPE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    /**
     * Upper-case first letters of the first two words: "John Smith" gives "JS".
     */
    @NonNull
    public static String getInitial(@Nullable String name) {
        StringBuilder initials = new StringBuilder();
        if (name != null) {
            // Trimming first stops leading spaces from producing an empty first word. Null, blank
            // or all-space names give "". For example, "  ada lovelace king" gives "AL", because
            // only two letters are kept.
            for (String word : name.trim().split("\\s+")) {
                if (word.length() > 0 && initials.length() < 2) {
                    initials.append(Character.toUpperCase(word.charAt(0)));
                }
            }
        }
        return initials.toString();
    }

    /**
     * Replaces each \\uXXXX escape in the text with the character it stands for.
     */
    @NonNull
    public static String unicodeToString(@Nullable String s) {
        if (s == null) {
            return "";
        }
        Matcher m = UNICODE_ESCAPE.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Four hex digits always fit in one char. For example, 0041 parses to 65, which is
            // 'A'.
            char c = (char) Integer.parseInt(m.group(1), 16);
            // quoteReplacement stops a decoded '\\' or '$' from being read as a group reference by
            // appendReplacement.
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 characters long.
     */
    @NonNull
    public static String md5(@NonNull String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // Signum 1 makes the digest a positive number, and %032x left-pads with zeros, so
            // digests that start with zero bytes still give 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this exception is not expected in practice.
            throw new IllegalStateException(e);
        }
    }
}
