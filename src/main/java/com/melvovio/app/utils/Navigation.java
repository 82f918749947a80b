package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.melvovio.app.FragmentActivityHost;

/**
 * Opens screens by class name. A Fragment is shown in FragmentActivityHost with the intent's
 * extras as its arguments; an Activity class is started directly with the extras.
 */
public class Navigation {

    public static final String EVENT_LOAD = "com.melvovio.app.loopdcontainer.TelratixSplashActivity";
    public static final String AAD_RATING_REVIEW = "com.melvovio.app.modules.ratingreview.AddRatingReviewFragment";
    public static final String RATING_REVIEW_DETAIL = "com.melvovio.app.modules.ratingreview.RatingReviewDetailFragment";
    public static final String CHECKIN_SEARCH_REGISTRANT = "com.melvovio.app.modules.checkin.CheckInSearchRegistrant";
    public static final String CHECKED_IN_REGISTRANTS_LIST = "com.melvovio.app.modules.checkin.CheckedInRegistrantsListFragment";
    public static final String CHECKIN_ATTENDEE_DETAIL = "com.melvovio.app.modules.checkin.CheckinAttendeeDetail";

    // Screens of the larger program; no class of this code answers to these names.
    public static final String NEWS_DETAIL = "NEWS_DETAIL";
    public static final String EXHIBITOR_DETAIL = "EXHIBITOR_DETAIL";
    public static final String SESSION_DETAIL = "SESSION_DETAIL";
    public static final String ATTENDEE_DETAIL = "ATTENDEE_DETAIL";
    public static final String CATALOG_DETAIL = "CATALOG_DETAIL";
    public static final String SPONSOR_DETAIL = "SPONSOR_DETAIL";
    public static final String INFO_EVENT = "INFO_EVENT";
    public static final String INFO_VENUE = "INFO_VENUE";
    public static final String SPEAKER_DETAIL = "SPEAKER_DETAIL";
    public static final String PLACES_DETAIL = "PLACES_DETAIL";
    public static final String ACTIVITY_DETAIL = "ACTIVITY_DETAIL";
    public static final String ANSWER_QUESTION = "ANSWER_QUESTION";
    public static final String PLACES_LIST = "PLACES_LIST";
    public static final String GROUP_LIST = "GROUP_LIST";

    /**
     * Extra telling FragmentActivityHost to show the action bar's up button.
     */
    public static final String EXTRA_HOME_AS_UP = "homeAsUp";

    public enum OpenType {
        Activity
    }

    /**
     * A screen to open: the intent carries the extras, clazz names the screen.
     */
    public static class NavigationObject {
        public Intent intent;
        public String clazz;
        public String title;

        public NavigationObject(Intent intent, String clazz, String title) {
            this.intent = intent;
            this.clazz = clazz;
            this.title = title;
        }
    }

    public static boolean open(Activity activity, @Nullable Intent intent, String clazz, String title) {
        return open(activity, intent, clazz, title, OpenType.Activity, false);
    }

    /**
     * Every OpenType opens the screen in an activity of its own. homeAsUp shows the up button in
     * the fragment host. A clazz that names no class opens nothing.
     *
     * @return whether a screen was opened
     */
    public static boolean open(@Nullable Activity activity, @Nullable Intent intent, @Nullable String clazz, String title, OpenType openType, boolean homeAsUp) {
        if (activity == null || clazz == null) {
            return false;
        }
        Class<?> activityClass = null;
        try {
            Class<?> c = Class.forName(clazz);
            if (Activity.class.isAssignableFrom(c)) {
                activityClass = c;
            }
        } catch (ClassNotFoundException e) {
            // A screen that this build does not hold is not opened.
            App.Dev.log("Navigation", "No screen " + clazz);
            return false;
        }
        Intent start = new Intent(activity, activityClass != null ? activityClass : FragmentActivityHost.class);
        if (intent != null && intent.getExtras() != null) {
            start.putExtras(intent.getExtras());
        }
        if (activityClass == null) {
            start.putExtra("clazz", clazz);
        }
        start.putExtra("title", title);
        start.putExtra(EXTRA_HOME_AS_UP, homeAsUp);
        activity.startActivity(start);
        return true;
    }

    public static void finish(@Nullable Fragment fragment) {
        if (fragment != null && fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }
}
