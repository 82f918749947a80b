/*
 * Lists the registrants who checked in, are currently in, or checked out of an event or a session,
 * with search from CheckInSearchRegistrant. makeIntent builds the activity intent that picks the
 * list type and the parent, and onCreateView reads it into fields. Once the view exists, a
 * background task clears tmp_checkins and refills it from the matching server endpoint, and
 * postTask then builds the list. getListQuery reads tmp_checkins when offline mode is off;
 * otherwise it queries the local checkins table directly.
 */
package com.melvovio.app.modules.checkin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.melvovio.app.modules.checkin.util.CheckinUtil;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.RequestBuilder;
import com.melvovio.app.utils.SharedPreferenceHelper;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.views.SearchBar;

public class CheckedInRegistrantsListFragment extends CheckInSearchRegistrant
        implements BackgroundTaskUtil.IBackgroundTask, SearchBar.TextChangedListener {

    /**
     * Intent extra keys read in onCreateView. makeIntent sets either the event id or the session
     * id, never both.
     */
    public static final String INTENT_EXTRA_EVENT_ID = "eventId";

    public static final String INTENT_EXTRA_SESSION_ID = "sessionId";

    public static final String INTENT_EXTRA_CHECKIN_TYPE = "checkinType";

    /**
     * List types carried in the checkinType extra. CHECKED_IN is also the default when the extra
     * is missing.
     */
    public static final int CHECKIN_TYPE_CHECKED_IN = 0;

    public static final int CHECKIN_TYPE_CURRENTLY_IN = 1;

    public static final int CHECKIN_TYPE_CHECKED_OUT = 2;

    private static final String TASK_GET_LIST = "get_list";

    /**
     * Server endpoints, one per list type; performTask picks one by checkinType.
     */
    private static final String API_GET_CHECKED_IN_REGISTRANTS = "checkin/" + "checkedInRegistrants";

    private static final String API_GET_CURRENTLY_IN_REGISTRANTS = "checkin/" + "currentlyInRegistrants";

    private static final String API_GET_CHECKED_OUT_REGISTRANTS = "checkin/" + "checkedOutRegistrants";

    private String sessionId;

    private String eventId;

    private int checkinType;

    /**
     * Builds the intent for this screen. A null or empty parentType switches to the current event
     * and ignores pid. A "session" parent stores pid as the session id, and any other type stores
     * it as the event id.
     */
    public static Intent makeIntent(int checkInType, String parentType, String pid) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_EXTRA_CHECKIN_TYPE, checkInType);
        if (StringUtil.isNullOREmpty(parentType)) {
            parentType = "event";
            pid = Event.getInstance().getId();
        }

        if (parentType.equals("session")) {
            intent.putExtra(INTENT_EXTRA_SESSION_ID, pid);
        } else {
            intent.putExtra(INTENT_EXTRA_EVENT_ID, pid);
        }

        return intent;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off two inherited options: no refresh menu item, and the list stays filled when
        // the search text is empty.
        showRefreshOptionMenu = false;
        hideDataWhenSearchInputEmpty = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity a = getActivity();
        if (a != null) {
            Intent i = a.getIntent();
            if (i != null) {
                sessionId = i.getStringExtra(INTENT_EXTRA_SESSION_ID);
                eventId = i.getStringExtra(INTENT_EXTRA_EVENT_ID);
                checkinType = i.getIntExtra(INTENT_EXTRA_CHECKIN_TYPE, CHECKIN_TYPE_CHECKED_IN);
                // A session id takes precedence: when one is present the parent is that session,
                // otherwise the event id from the intent. The inherited parenttype and parentid
                // are set before super.onCreateView runs.
                if (StringUtil.isNullOREmpty(sessionId)) {
                    parenttype = "event";
                    parentid = eventId;
                } else {
                    parenttype = "session";
                    parentid = sessionId;
                }
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Replaces the search listener. A search runs only on submit, after the keyboard is
        // hidden. Clearing the text resets the filter with an empty query, and other typing does
        // not search.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                searchFor(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (StringUtil.isNullOREmpty(newText)) {
                    searchFor("");
                }
                return true;
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads the list as soon as the view exists; the fields read from the intent in
        // onCreateView are already set by then.
        BackgroundTaskUtil.performOperationWithProgressDialog(this, TASK_GET_LIST, null);
    }

    @Override
    protected String getListQuery() {
        // The current event's id is used here, not the one from the intent.
        String eventId = Event.getInstance().getId();
        String query;
        boolean isOfflineModeEnabled = SharedPreferenceHelper.OfflineCheckIn.hasOfflineModeEnabled(getContext(), eventId);
        // Offline mode reads the local checkins table. Otherwise the server snapshot in
        // tmp_checkins is read.
        if (isOfflineModeEnabled) {
            if (checkinType == CHECKIN_TYPE_CURRENTLY_IN) {
                String parentType;
                String parentId;
                if (StringUtil.isNullOREmpty(sessionId)) {
                    parentType = "event";
                    parentId = eventId;
                } else {
                    parentType = "session";
                    parentId = sessionId;
                }
                // For an event, "currently in" counts only records whose timestamp falls between
                // CheckinUtil's start and end of today. The session query has no time window.
                if (parentType.equalsIgnoreCase("event")) {
                    // sqlEscapeString returns the id already in quotes, so %5$s has no quotes in
                    // the template; eventId and parentType are inserted as they are. Rows are
                    // grouped per registrant, the HAVING clause tests action = 'checkin', and the
                    // newest timestamps come first.
                    query = String.format("SELECT " +
                                    "registrant.id, IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') AS name, " +
                                    "registrant.imageurl, checkins.scancode FROM registrant " +
                                    "INNER JOIN checkins ON checkins.registrantid = registrant.id WHERE checkins.eventid = %1$s AND " +
                                    "checkins.timestamp > '%2$s' AND checkins.timestamp < '%3$s' AND checkins.parenttype = '%4$s' AND checkins.parentid = %5$s " +
                                    "GROUP BY  checkins.registrantid  HAVING MAX(timestamp) AND action = 'checkin' ORDER BY timestamp DESC"
                            , eventId
                            , CheckinUtil.getStartOfToday()
                            , CheckinUtil.getEndOfToday()
                            , parentType
                            , DatabaseUtils.sqlEscapeString(String.valueOf(parentId)));
                } else {
                    query = String.format("SELECT " +
                                    "registrant.id, IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') AS name, " +
                                    "registrant.imageurl, checkins.scancode FROM registrant " +
                                    "INNER JOIN checkins ON checkins.registrantid = registrant.id WHERE checkins.eventid = %1$s " +
                                    "AND checkins.parenttype = '%2$s' AND checkins.parentid = %3$s " +
                                    "GROUP BY  checkins.registrantid  HAVING MAX(timestamp) AND action = 'checkin' ORDER BY timestamp DESC"
                            , eventId
                            , parentType
                            , DatabaseUtils.sqlEscapeString(String.valueOf(parentId)));
                }
            } else {
                // This branch covers only CHECKED_IN and CHECKED_OUT, since currently-in is
                // handled above, so any type other than CHECKED_IN selects checkout rows.
                String action = (checkinType == CHECKIN_TYPE_CHECKED_IN) ? "checkin" : "checkout";
                String parentType = StringUtil.isNullOREmpty(sessionId) ? "event" : "session";
                String parentId = StringUtil.isNullOREmpty(sessionId) ? eventId : sessionId;
                // Gives one row per registrant however many matching records there are, sorted by
                // surname and then by first name.
                query = String.format("SELECT " +
                                "registrant.id, IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') AS name, " +
                                "registrant.imageurl, checkins.scancode FROM registrant " +
                                "INNER JOIN checkins ON checkins.registrantid = registrant.id WHERE checkins.eventid = %1$s AND " +
                                "checkins.action = '%2$s' AND checkins.parenttype = '%5$s' AND checkins.parentid = %6$s " +
                                "GROUP BY checkins.registrantid ORDER BY registrant.name ASC" +
                                ",registrant.firstname  ASC"
                        , eventId
                        , action
                        , CheckinUtil.getStartOfToday()
                        , CheckinUtil.getEndOfToday()
                        , parentType
                        , DatabaseUtils.sqlEscapeString(String.valueOf(parentId)));
            }
        } else {
            // performTask clears tmp_checkins before each fetch, so it holds only the current list
            // type and needs no filter. Rows are sorted by first name and then surname, using the
            // device locale collation.
            query = String.format("SELECT " +
                            "registrant.id, IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') AS name, " +
                            "registrant.imageurl, checkins.scancode FROM registrant " +
                            "INNER JOIN tmp_checkins as checkins ON checkins.registrantid = registrant.id " +
                            "ORDER BY registrant.firstname COLLATE LOCALIZED, registrant.name COLLATE LOCALIZED"
                    , eventId);
        }
        return query;
    }

    @Override
    public void preTask(String taskId) {
        // The loading view may be null, and it is shown only for the list task.
        if (TASK_GET_LIST.equals(taskId) && loading != null) {
            loading.show();
        }
    }

    @Override
    public Object performTask(String taskId, Object taskInput) {
        // The list task returns null because its data goes into the database, not into the result.
        Object result = null;
        if (TASK_GET_LIST.equals(taskId)) {
            String parenttype;
            String parentid;
            if (StringUtil.isNullOREmpty(sessionId)) {
                parenttype = "event";
                parentid = eventId;
            } else {
                parenttype = "session";
                parentid = sessionId;
            }

            // Cleared first so the list never mixes rows from an earlier fetch or from another
            // list type.
            DB.clear("tmp_checkins");
            String url;
            // CHECKED_IN and CHECKED_OUT have their own endpoints; any other value, including
            // CURRENTLY_IN, uses the currently-in one.
            if (checkinType == CHECKIN_TYPE_CHECKED_IN) {
                url = API_GET_CHECKED_IN_REGISTRANTS;
            } else if (checkinType == CHECKIN_TYPE_CHECKED_OUT) {
                url = API_GET_CHECKED_OUT_REGISTRANTS;
            } else {
                url = API_GET_CURRENTLY_IN_REGISTRANTS;
            }

            // The response's "eseating" data is stored in this local table. In each WHERE clause
            // below, the placeholders are filled in order from the listed columns, for example
            // registrantid, tableid and seatnumber.
            String seatingTable = "registranteseatingdata";

            final String where = "registrantid =? AND tableid =? AND seatnumber=?";

            final String[] params = new String[]{"registrantid", "tableid", "seatnumber"};

            final String where2 = "registrantid =? AND categoryid =?";

            final String[] params2 = new String[]{"registrantid", "categoryid"};

            // Fetches everything from the start (lastsynctimestamp 0) in pages of 500. The
            // response is written both to the regular tables and to the temp table that
            // getListQuery reads when offline mode is off.
            RequestBuilder builder = new RequestBuilder(getContext(), url)
                    .addParameter("parenttype", parenttype)
                    .addParameter("parentid", parentid)
                    .addParameter("lastsynctimestamp", "0")
                    .addParameter("pagesize", "500")
                    .addParameter("lang", User.getLanguage(getContext(), eventId))
                    .parseResponseToLocalDB()
                    .parseResponseToTempTable()
                    .mapLocalDbTableName("eseating", seatingTable)
                    .updateClauseForTable(seatingTable, where, params)
                    .updateClauseForTable("registrantcategory", where2, params2);
            // Runs synchronously, so the data is stored before performTask returns.
            builder.executeOnCurrentThread();
        } else {
            // Other task ids, such as check-in and check-out, go to the superclass.
            result = super.performTask(taskId, taskInput);
        }
        return result;
    }

    @Override
    public void postTask(String taskId, Object taskResult) {
        if (TASK_GET_LIST.equals(taskId)) {
            // Builds the list from getListQuery now that the fetch has finished, then closes the
            // loading view.
            setupList();
            if (loading != null) loading.dismiss();
        } else {
            super.postTask(taskId, taskResult);
        }
    }

    @Override
    public void textChanged(CharSequence s, int count) {
        // Each SearchBar text change filters at once, unlike the SearchView listener, which
        // searches only on submit.
        searchFor(s.toString());
    }

    /**
     * A submit from SearchBar does nothing, because textChanged has already searched.
     */
    @Override
    public void onQueryTextSubmit(String query) {
    }
}
