/*
 * Wraps a distance-unit name, "imperial" or "metric", and picks a default from a locale's country.
 * It returns localized full or short unit labels for that name, and getAvailableUnits lists both
 * choices, imperial first.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melvovio.app.utils.localization.Localization;

import java.util.ArrayList;
import java.util.Locale;

public class DistanceUnit {

    private String type;
    public static String IMPERIAL = "imperial";
    public static String METRIC = "metric";

    public DistanceUnit(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }

    /**
     * Defaults to imperial when the locale or its ISO3 country is null. USA, MMR and GBR stay
     * imperial. Every other code gives metric, including the empty code of a locale without a
     * country.
     */
    public static DistanceUnit getByLocale(@Nullable Locale locale){
        String type = IMPERIAL;
        String localeCountry;

        if(locale != null && (localeCountry = locale.getISO3Country()) != null) {
            if(
                localeCountry.equalsIgnoreCase("usa") ||
                localeCountry.equalsIgnoreCase("mmr") ||
                localeCountry.equalsIgnoreCase("gbr")) {
                type = IMPERIAL;
            } else {
                type = METRIC;
            }
        }

        return new DistanceUnit(type);
    }

    /**
     * Returns an empty string without a context. Any type other than IMPERIAL, not only METRIC,
     * maps to kilometers.
     */
    public String getUnit(@Nullable Context context) {
        if(context == null) {
            return "";
        }
        if(type.equals(IMPERIAL)) {
            return Localization.getStringByName(context, "settings_metric_miles");
        } else {
            return Localization.getStringByName(context, "settings_metric_kilometers");
        }
    }

    /**
     * Short-label twin of getUnit, with the same null and fallback rules.
     */
    public String getShortUnit(@Nullable Context context) {
        if(context == null) {
            return "";
        }
        if(type.equals(IMPERIAL)) {
            return Localization.getStringByName(context, "settings_metric_miles_short");
        } else {
            return Localization.getStringByName(context, "settings_metric_kilometers_short");
        }
    }

    @NonNull
    public static ArrayList<DistanceUnit> getAvailableUnits() {
        ArrayList<DistanceUnit> distanceUnits = new ArrayList<>();
        distanceUnits.add(new DistanceUnit(IMPERIAL));
        distanceUnits.add(new DistanceUnit(METRIC));
        return distanceUnits;
    }
}
