/*
 * Turns timestamps and date strings into display text for the current event. Input strings are
 * first parsed with a caller pattern, yyyy-MM-dd HH:mm:ss by default. They are then formatted with
 * the event's "datetimeformat" setting, or the app row's when the event has none, after its tokens
 * are rewritten into SimpleDateFormat letters. The resulting formatters are cached per event, kind
 * and language. Other helpers give short relative spans such as "5m" or "In 3d", the current Unix
 * second, and event-local to UTC conversion.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.Log;

import com.melvovio.app.utils.database.DB;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Dateparser {
    /**
     * Formatter cache shared by toDate, toTime and toDateTime, keyed by event id +
     * "todate"/"totime"/"todatetime" + language. Entries are only ever added, so a changed stored
     * format reaches only keys not yet built.
     */
    @NonNull
    private static HashMap<String, SimpleDateFormat> formats = new HashMap<>();

    /**
     * Parses str as yyyy-MM-dd HH:mm:ss before formatting it as a date.
     */
    public static String toDate(Context context, String str){
        return toDate(context, str, "yyyy-MM-dd HH:mm:ss");
    }
    
    /**
     * Returns str unchanged when context is null, and an empty string when parsing or formatting
     * throws. Otherwise the parsed Date goes through the user-language overload.
     */
    public static String toDate(@Nullable Context context, String str, @NonNull String pattern){
    	String date = str;
    	SimpleDateFormat sdf = null;
    	try{
	    	if(context != null) {
	    		sdf = new SimpleDateFormat(pattern, Locale.getDefault());
                date = toDate(context, sdf.parse(str));
            }
        } catch(Exception e){
            e.printStackTrace();
            date = "";
        }
    	return date;
    }
    
    /**
     * Looks up the user's language for the current event and delegates to the cached date
     * formatter.
     */
    public static String toDate(Context context, Date date) {
        final String eventid = Event.getInstance().getId();
        final String lang = User.getLanguage(context, eventid);
        return toDate(context, date, lang);
    }

    /**
     * Builds the date-only formatter once per event and language. Stored YY maps to yyyy, mm to
     * numeric MM, MM to abbreviated MMM and FF to full MMMM. MMM stays MMM through the tempformat
     * placeholder, so the MM rule can't lengthen it.
     */
    public static String toDate(Context context, Date date, @NonNull String lang) {
        final String eventid = Event.getInstance().getId();
        if (!formats.containsKey(eventid +"todate"+lang)) {
            TCObject obj = DB.getFirstObject("events", "id", eventid);

            if(!obj.has("datetimeformat")){
            	obj = DB.getFirstObject("app", "id", App.id);
            }
            
            String format = obj.get("datetimeformat", "MMM dd, yyyy");
            
            // Example: "mm-dd-YY HH:ii" becomes "MM-dd-yyyy HH:MM", and the cut at the first space
            // keeps "MM-dd-yyyy".
            format = format.replace("YY", "yyyy").replace("i", "m").replace("MMM", "tempformat").replace("MM", "MMM").replace("mm", "MM").replace("FF", "MMMM").replace("tempformat", "MMM").split(" ")[0];
            
            Locale loc;
            
            // lang splits into language and country on "_" or "-", so "pt-BR" gives
            // Locale("pt","BR"). Further parts are ignored, and a plain "de" becomes a
            // language-only locale.
            if(lang.contains("_"))
				loc = new Locale(lang.split("_")[0], lang.split("_")[1]);
			else if(lang.contains("-"))
				loc = new Locale(lang.split("-")[0], lang.split("-")[1]);
			else
				loc = new Locale(lang);          
            
            formats.put(eventid +"todate"+lang, new SimpleDateFormat(format, loc));
            
        }
        SimpleDateFormat sdf = formats.get(eventid +"todate"+lang);
        return sdf.format(date);
    }

    /**
     * Ignores the event setting and language, and uses "MMM dd, yyyy" in the default locale with
     * no caching.
     */
    public static String toDateGlobalApp(Context context, Date date) {
        return new SimpleDateFormat("MMM dd, yyyy").format(date);
    }

    /**
     * Returns an empty string when str doesn't match pattern. The parse uses the device locale and
     * the output uses the user's event language.
     */
    public static String toTime(Context context, String str, @NonNull String pattern){
        String formatted = "";
        try{
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            Date date = sdf.parse(str);
            formatted = toTime(context, date);
        } catch(Exception e){
            e.printStackTrace();
        }
        return formatted;
    }

    /**
     * Same as the previous overload, but formats in the given lang instead of the user's event
     * language.
     */
    public static String toTime(Context context, String str, @NonNull String pattern, @NonNull String lang){
        String formatted = "";
        try{
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            Date date = sdf.parse(str);
            formatted = toTime(context, date, lang);
        } catch(Exception e){
            e.printStackTrace();
        }
        return formatted;
    }

    public static String toTime(Context context, String str){
        return toTime(context, str, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Resolves the user's language for the current event before using the cached time formatter.
     */
    public static String toTime(Context context, Date date){
        final String eventid = Event.getInstance().getId();
        String lang = User.getLanguage(context, eventid);
        return toTime(context, date, lang);
    }

    /**
     * Builds the time-only formatter once per event and language from everything after the first
     * space of the stored format.
     */
    public static String toTime(Context context, Date date, @NonNull String lang){
        final String eventid = Event.getInstance().getId();
        if (!formats.containsKey(eventid +"totime"+lang)) {
            TCObject obj = DB.getFirstObject("events", "id", eventid);

            if(!obj.has("datetimeformat")){
            	obj = DB.getFirstObject("app", "id", App.id);
            }
            
            String format = obj.get("datetimeformat");
    		// Example: "mm-dd-YY HH:ii" becomes "mm-dd-yyyy HH:mm", and the loop below keeps
    		// "HH:mm".
    		format = format.replace("YY", "yyyy").replace("i", "m");
    		
    		// Keep only the time part: everything after the first space-separated token
    		String[] arFormat = format.split(" ");
    		String f = "";
    		// Starts at index 1 to drop the date token and rejoins the rest with single spaces. A
    		// format without a space leaves f empty, so the cached formatter yields an empty
    		// string.
    		for(int i=1;i<arFormat.length;i++){
    			if(f.length() > 0)
    				f += " ";
    			f += arFormat[i];
    		}
    		
    		Locale loc;
    		
    		if(lang.contains("_"))
				loc = new Locale(lang.split("_")[0], lang.split("_")[1]);
			else if(lang.contains("-"))
				loc = new Locale(lang.split("-")[0], lang.split("-")[1]);
			else
				loc = new Locale(lang);  
    		
    		formats.put(eventid +"totime"+lang, new SimpleDateFormat(f, loc));
        }
        SimpleDateFormat sdf = formats.get(eventid +"totime"+lang);
        return sdf.format(date);
    }

    public static String toDateTime(Context context, String str){
        return toDateTime(context, str, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Returns an empty string when str doesn't match pattern or formatting throws.
     */
    public static String toDateTime(Context context, String str, @NonNull String pattern){
        String formatted = "";
        try{
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            Date date = sdf.parse(str);
            formatted = toDateTime(context, date);
        } catch(Exception e){
            e.printStackTrace();
        }
        return formatted;
    }
    
    /**
     * Unlike toDateTime, this builds a fresh formatter on every call with no cache. It also adds a
     * last rewrite that turns an abbreviated-month dash date into year-first order.
     */
    public static String toDateTimeCheckinSync(Context context, Date date) {
        final String eventid = Event.getInstance().getId();
        String lang = User.getLanguage(context, eventid);
        TCObject obj = DB.getFirstObject("events", "id", eventid);
        
        if(!obj.has("datetimeformat")){
        	obj = DB.getFirstObject("app", "id", App.id);
        }
        
        String datetimeformat = obj.get("datetimeformat");
		
		// Example: stored "MM-dd-YY" becomes "MMM-dd-yyyy" and then "yyyy-MM-dd". Stored "mm-dd-YY
		// HH:ii" becomes "MM-dd-yyyy HH:mm" and is left as is.
		datetimeformat = datetimeformat.replace("YY", "yyyy").replace("MMM", "tempformat").replace("MM", "MMM").replace("mm", "MM").replace("i", "m").replace("FF", "MMMM").replace("tempformat", "MMM").replace("MMM-dd-yyyy", "yyyy-MM-dd");

        SimpleDateFormat sdf;
        
        Locale loc;
        
        if(lang.contains("_"))
			loc = new Locale(lang.split("_")[0], lang.split("_")[1]);
		else if(lang.contains("-"))
			loc = new Locale(lang.split("-")[0], lang.split("-")[1]);
		else
			loc = new Locale(lang);    
        
        sdf = new SimpleDateFormat(datetimeformat, loc);
          
        
        return sdf.format(date);
    }
    
    /**
     * Caches one full date-and-time formatter per event and language, keeping the time part that
     * toDate cuts off.
     */
    public static String toDateTime(Context context, Date date) {
        final String eventid = Event.getInstance().getId();
        String lang = User.getLanguage(context, eventid);
        if (!formats.containsKey(eventid +"todatetime"+lang)) {
            TCObject obj = DB.getFirstObject("events", "id", eventid);

            if(!obj.has("datetimeformat")){
            	obj = DB.getFirstObject("app", "id", App.id);
            }
                        
            String datetimeformat = obj.get("datetimeformat");
			
			// Same chain as toDate but without cutting at the first space. The stored month mm
			// becomes MM before "ii" becomes mm, so the minutes stay minutes.
			datetimeformat = datetimeformat.replace("YY", "yyyy").replace("MMM", "tempformat").replace("MM", "MMM").replace("mm", "MM").replace("i", "m").replace("FF", "MMMM").replace("tempformat", "MMM");

            Locale loc;
            
            if(lang.contains("_"))
				loc = new Locale(lang.split("_")[0], lang.split("_")[1]);
			else if(lang.contains("-"))
				loc = new Locale(lang.split("-")[0], lang.split("-")[1]);
			else
				loc = new Locale(lang);   
            
            formats.put(eventid +"todatetime"+lang, new SimpleDateFormat(datetimeformat, loc));
             
        }
        SimpleDateFormat sdf = formats.get(eventid +"todatetime"+lang);
        return sdf.format(date);
    }

	/**
	 * Millisecond sizes used by the relative-time helpers. DAY_MILLIS is 86,400,000, which fits in
	 * an int.
	 */
	private static final int SECOND_MILLIS = 1000;
	private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
	private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
	private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

	/**
	 * Under a minute this gives whole seconds, so 45,500 ms ago gives "45s"; a time now or in the
	 * future is clamped to 1 ms and shows "0s". Longer spans use the platform's abbreviated
	 * relative text at minute resolution, then trim English words, so a text like "5 min. ago"
	 * becomes "5m".
	 */
	public static String getTimeAgo(long time, Context ctx) {

        long now = System.currentTimeMillis();
		long diff = now - time;
		if(diff <= 0){
            diff = 1;
        }
        String str;
        if(diff < MINUTE_MILLIS){
            str = Math.round(diff/SECOND_MILLIS) + "s";
        }else{
            str = (String) DateUtils.getRelativeTimeSpanString(time, now, MINUTE_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
	        str = str.replace(" ago", "").replace(" days", "d").replace(" min.", "m");
        }
        return str;
	}

    /**
     * Keeps the platform's abbreviated relative text, removing only " ago", with no seconds case
     * for spans under a minute.
     */
    public static String getTimeAgo_DEPRECATED(long time, Context ctx) {
        String str = (String) DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), MINUTE_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
        str = str.replace(" ago", "");
        return str;
    }

    /**
     * Truncates to midnight in the device's default time zone, so 15:42:10.500 becomes
     * 00:00:00.000 on the same day.
     */
    private static Calendar toCleanCalendar(long time) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(time);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }

    /**
     * Picks the largest whole unit among days, hours, minutes and seconds, truncating, so 90
     * minutes ago gives "1h". A future time gets the "In " prefix, as in "In 3d". Any difference
     * under one second, on either side of now, gives "1s".
     */
    public static String getTimeAgo(long time) {

        long now = System.currentTimeMillis();
        long diff = now - time;
        String prefix = "";
        if(diff < 0) {
            diff = Math.abs(diff);
            prefix = "In ";
        }
        String str = "1s";
        if(0 != diff && SECOND_MILLIS <= diff){
            long diffDays = TimeUnit.MILLISECONDS.toDays(diff);
            long diffHours;
            long diffMins;
            long diffSec;

            if(0 < diffDays) {
                str = prefix + diffDays + "d";
            } else {

                diffHours = TimeUnit.MILLISECONDS.toHours(diff);

                if(0 < diffHours) {
                    str = prefix + diffHours + "h";
                } else {

                    diffMins = TimeUnit.MILLISECONDS.toMinutes(diff);

                    if(0 < diffMins) {
                        str = prefix + diffMins + "m";
                    } else {

                        diffSec = TimeUnit.MILLISECONDS.toSeconds(diff);

                        if(0 < diffSec) {
                            str = prefix + diffSec + "s";
                        } else {
                            str = "";
                        }

                    }

                }

            }

        }
        return str;

    }

    /**
     * Uses the same unit choice as getTimeAgo but with no sign handling. A future time or a gap
     * under one second gives an empty string, since every truncated unit is then zero or negative.
     */
    public static String getTimeForPoll(long time) {

        long now = System.currentTimeMillis();
        long diff = now - time;
        long diffDays = TimeUnit.MILLISECONDS.toDays(diff);
        long diffHours;
        long diffMins;
        long diffSec;
        String str;
        if(0 < diffDays) {
            str = diffDays + "d";
        } else {

            diffHours = TimeUnit.MILLISECONDS.toHours(diff);

            if(0 < diffHours) {
                str = diffHours + "h";
            } else {

                diffMins = TimeUnit.MILLISECONDS.toMinutes(diff);

                if(0 < diffMins) {
                    str = diffMins + "m";
                } else {

                    diffSec = TimeUnit.MILLISECONDS.toSeconds(diff);

                    if(0 < diffSec) {
                        str = diffSec + "s";
                    } else {
                        str = "";
                    }

                }

            }

        }
        return str;

    }

	/**
	 * Unix time in whole seconds, cast to int, as a decimal string.
	 */
	public static String getCurrentTime() {
		return String.valueOf((int) (System.currentTimeMillis() / SECOND_MILLIS));
	}

    /**
     * Reads the event's "timezone" (UTC when unset) and parses dateTime as wall-clock time in that
     * zone. It then reformats the same instant in UTC, so 10:00:00 in a UTC+2 zone becomes
     * 08:00:00. On a parse failure the input comes back unchanged.
     */
    public static String dateTimeInEventTimezoneToUTC(String eventId, String dateTime){
        String timeZone = DB.getFirstObject("events", "id", eventId).get("timezone", "UTC");
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // An unrecognised zone id makes TimeZone fall back to GMT.
        dateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        try {
            Date parsedDate = dateFormat.parse(dateTime);
            // Switching the zone on the same formatter keeps the output pattern identical to the
            // input's.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String utc = dateFormat.format(parsedDate);
            Log.v("FRD_TIME", "UTC: " + utc);
            dateTime = utc;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateTime;
    }
}
