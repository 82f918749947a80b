/*
 * Converts date text and Date values into UTC text with a pattern the caller gives, and maps
 * numeric server time-zone codes to GMT offset ids that TimeZone.getTimeZone accepts. Both
 * formatters use the device's default locale, so any month or day names in a pattern are read and
 * written in that language.
 */
package com.melvovio.app.utils;

import android.support.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimezoneHelper {
    /**
     * The input is parsed in the device's default time zone, then the same formatter is switched
     * to UTC and reused for output, so one pattern applies both ways. For example, on a device set
     * to GMT+02:00 with pattern "HH:mm", "10:00" becomes "08:00".
     */
    public static String getUTCString(String datestring, @NonNull String template) {
        String utcString;
        SimpleDateFormat sdf = new SimpleDateFormat(template, Locale.getDefault());
        Date date;
        try {
            date = sdf.parse(datestring);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            utcString = sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            utcString = "";
        }

        return utcString;
    }

    public static String getUTCString(Date date, @NonNull String template){
        SimpleDateFormat sdf = new SimpleDateFormat(template, Locale.getDefault());
        // A Date is already an instant, so only the output zone has to be set.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        return sdf.format(date);
    }

    /**
     * Codes are decimal strings, and several can share one offset: "13", "14" and "15" all give
     * "GMT-05:00". Results are fixed offsets with no daylight-saving rules. Any unlisted code,
     * such as "0" or "76", gives an empty string, and a null serverId throws NullPointerException
     * in the string switch.
     */
    public static String getTimeZoneId(String serverId){
        switch (serverId) {
            case "1":
                return "GMT-12:00";
            case "2":
                return "GMT-11:00";
            case "3":
                return "GMT-10:00";
            case "4":
                return "GMT-09:00";
            case "5":
                return "GMT-08:00";
            case "6":
            case "7":
            case "8":
                return "GMT-07:00";
            case "9":
            case "10":
            case "11":
            case "12":
                return "GMT-06:00";
            case "13":
            case "14":
            case "15":
                return "GMT-05:00";
            case "16":
                return "GMT-04:00";
            case "17":
                return "GMT-04:30";
            case "18":
                return "GMT-04:00";
            case "19":
                return "GMT-03:30";
            case "20":
            case "21":
            case "22":
                return "GMT-03:00";
            case "23":
                return "GMT-02:00";
            case "24":
            case "25":
                return "GMT-01:00";
            case "26":
                // "26" gives "UTC" and "27" gives "GMT"; both are zero-offset ids that TimeZone
                // accepts.
                return "UTC";
            case "27":
                return "GMT";
            case "28":
            case "29":
            case "30":
            case "31":
            case "32":
                return "GMT+01:00";
            case "33":
            case "34":
            case "35":
            case "36":
            case "37":
            case "38":
                return "GMT+02:00";
            case "39":
            case "40":
            case "41":
            case "42":
            case "43":
                return "GMT+03:00";
            case "44":
            case "45":
                return "GMT+04:00";
            case "46":
                return "GMT+04:30";
            case "47":
            case "48":
                return "GMT+05:00";
            case "49":
                return "GMT+05:30";
            case "50":
                return "GMT+05:45";
            case "51":
            case "52":
            case "53":
                return "GMT+06:00";
            case "54":
                return "GMT+06:30";
            case "55":
            case "56":
                return "GMT+07:00";
            case "57":
            case "58":
            case "59":
            case "60":
            case "61":
                return "GMT+08:00";
            case "62":
            case "63":
            case "64":
                return "GMT+09:00";
            case "65":
            case "66":
                return "GMT+09:30";
            case "67":
            case "68":
            case "69":
            case "70":
            case "71":
                return "GMT+10:00";
            case "72":
                return "GMT+11:00";
            case "73":
                return "GMT+12:00";
            case "74":
                return "GMT+12:00";
            case "75":
                return "GMT+13:00";
            default:
                return "";
        }
    }
}
