/*
 * Builds on CheckInBaseFragment and uses its processCheckIn, processCheckout,
 * performCheckInOperation, performCheckOutOperation and TASK_CHECK_IN_OUT. onCreate fixes the
 * check-in parent, either the event or a session. The list is filled by setupList once the view
 * exists. Searches go through searchFor, which filters locally or starts GetRegistrantsTask, whose
 * LoadingCallback methods rebuild the list. Check-ins and the refresh sync are done in performTask
 * and reported in postTask. postTask also requests a new check-in count, which countReceiver shows
 * while the fragment is resumed. searchText and the parent fields are the state these paths share.
 */
package com.melvovio.app.modules.checkin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.app.interfaces.LoadingInterfaces;
import com.melvovio.app.modules.checkin.util.CheckinRequest;
import com.melvovio.app.modules.checkin.util.GetCheckinCountTask;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.ManualInputDialog;
import com.melvovio.app.utils.ModuleUtil;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.PagedRequestBuilder;
import com.melvovio.app.utils.SharedPreferenceHelper;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.registrants.GetRegistrantsTask;
import com.melvovio.app.views.SearchBar;
import com.melvovio.initialsetupalcatellucent5265.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Check-in screen of an event: lists and searches the event's registrants (on the server when
 * ModuleUtil.searchOnlineOnly), checks a tapped or typed scan code in or out, shows the check-in
 * count, and from its menu syncs for offline use, switches offline mode and opens the three
 * check-in lists. The event (extra eventid) and a session (extra sessionId) come from its arguments.
 * CheckedInRegistrantsListFragment reuses it as a list whose rows open the attendee's check-ins.
 */
public class CheckInSearchRegistrant extends CheckInBaseFragment
        implements AdapterView.OnItemClickListener, LoadingInterfaces.LoadingCallback {

    /**
     * Task id handed to BackgroundTaskUtil. performTask and postTask use it to tell the refresh
     * sync apart from a check-in.
     */
    private static final String TASK_REFRESH = "TASK_REFRESH";

    private static final String API_SYNC_REGISTRANTS = "registrant/sync";

    /**
     * Used both as the page size of PagedRequestBuilder and as the "pagesize" request parameter.
     */
    private static final int SYNC_PAGE_SIZE = 500;

    private static final int MENU_SEARCH = 1;
    private static final int MENU_REFRESH = 2;
    private static final int MENU_MANUAL_INPUT = 3;
    private static final int MENU_OFFLINE = 4;
    /**
     * The list entries use MENU_LIST + their CheckedInRegistrantsListFragment.CHECKIN_TYPE_*.
     */
    private static final int MENU_LIST = 10;

    /**
     * Subclasses can turn this off to leave the refresh entry out of the menu.
     */
    protected boolean showRefreshOptionMenu = true;

    /**
     * When true the list stays empty until something is searched.
     */
    protected boolean hideDataWhenSearchInputEmpty = true;

    /**
     * Either "event" or "session", set in onCreate. It is passed to the check-in operations and to
     * the check-in list screens.
     */
    protected String parenttype;

    /**
     * The event id or session id that matches parenttype.
     */
    protected String parentid;

    protected SearchView searchView;

    protected View view;

    protected ProgressDialog loading;

    private ListView listView;

    private TextView countView;

    /**
     * The trimmed text of the last search. While it is empty and hideDataWhenSearchInputEmpty is
     * true, setupList shows nothing.
     */
    private String searchText = "";

    /**
     * Registered only between onResume and onPause. It shows the label, a space and the count, or
     * 0 when the broadcast lacks the count extra.
     */
    private final BroadcastReceiver countReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (countView != null) {
                countView.setText(text("checkin_label_checked_in_count", R.string.checkin_label_checked_in_count)
                        + " " + intent.getIntExtra(GetCheckinCountTask.EXTRA_COUNT, 0));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A launcher opens the screen with its event, which becomes the current one; a session
        // extra makes the session the parent of the check-ins.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        String eventId = arguments.getString("eventid");
        if (!StringUtil.isNullOREmpty(eventId) && !eventId.equals(Event.getInstance().getId())) {
            Event.getInstance().setId(getContext(), eventId);
        }
        String sessionId = arguments.getString(CheckedInRegistrantsListFragment.INTENT_EXTRA_SESSION_ID);
        parenttype = StringUtil.isNullOREmpty(sessionId) ? "event" : "session";
        // This is read after the possible setId above, so an event-level check-in uses the event
        // from the arguments.
        parentid = StringUtil.isNullOREmpty(sessionId) ? Event.getInstance().getId() : sessionId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_checkin_search, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        countView = (TextView) view.findViewById(R.id.checkin_count);
        // A new dialog is made for each view. onDestroyView dismisses it, so it does not outlive
        // the view.
        loading = new ProgressDialog(getActivity());
        loading.setMessage(text("general_label_loading", R.string.checkin_loading));
        // The inline search bar appears only in subclasses that implement
        // SearchBar.TextChangedListener. This class itself searches through the menu SearchView.
        if (this instanceof SearchBar.TextChangedListener) {
            SearchBar searchBar = (SearchBar) view.findViewById(R.id.search_bar);
            searchBar.setVisibility(View.VISIBLE);
            searchBar.setTextChangedListener((SearchBar.TextChangedListener) this);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupList needs the listView found in onCreateView, so it runs once the view exists.
        setupList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered before the count task starts, so the task's broadcast is not
        // missed.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(countReceiver, new IntentFilter(GetCheckinCountTask.ACTION_CHECKIN_COUNT));
        new GetCheckinCountTask(getContext()).execute();
    }

    @Override
    public void onPause() {
        // Counts that arrive while paused are dropped. onResume requests a fresh one.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(countReceiver);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (loading != null) {
            loading.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        searchView = new SearchView(getActivity());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchFor(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The local list filters while typing; the server is asked only on submit.
                // Clearing the query empties the list either way.
                if (!searchesOnline() || newText.isEmpty()) {
                    searchFor(newText);
                }
                return true;
            }
        });
        menu.add(Menu.NONE, MENU_SEARCH, 0, text("general_label_search", R.string.checkin_search))
                .setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (showRefreshOptionMenu) {
            menu.add(Menu.NONE, MENU_REFRESH, 1, text("checkin_label_refresh", R.string.checkin_label_refresh));
        }
        // The checked-in list screens get only the search and refresh entries.
        if (!isRegistrantList()) {
            menu.add(Menu.NONE, MENU_MANUAL_INPUT, 2, text("checkin_label_manual_input", R.string.checkin_label_manual_input));
            menu.add(Menu.NONE, MENU_OFFLINE, 2, text("checkin_label_offline_mode", R.string.checkin_label_offline_mode)).setCheckable(true)
                    .setChecked(SharedPreferenceHelper.OfflineCheckIn.hasOfflineModeEnabled(getContext(), Event.getInstance().getId()));
            // The item id encodes the list type. onOptionsItemSelected recovers it by subtracting
            // MENU_LIST.
            menu.add(Menu.NONE, MENU_LIST + CheckedInRegistrantsListFragment.CHECKIN_TYPE_CHECKED_IN, 3,
                    text("checkin_label_checked_in", R.string.checkin_label_checked_in));
            menu.add(Menu.NONE, MENU_LIST + CheckedInRegistrantsListFragment.CHECKIN_TYPE_CURRENTLY_IN, 4,
                    text("checkin_label_currently_in", R.string.checkin_label_currently_in));
            menu.add(Menu.NONE, MENU_LIST + CheckedInRegistrantsListFragment.CHECKIN_TYPE_CHECKED_OUT, 5,
                    text("checkin_label_checked_out", R.string.checkin_label_checked_out));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == MENU_OFFLINE) {
            // Checkable menu items are not toggled by the framework, so the check state is flipped
            // here before it is saved.
            item.setChecked(!item.isChecked());
            SharedPreferenceHelper.OfflineCheckIn.setOfflineMode(getContext(), Event.getInstance().getId(), item.isChecked());
            // Switching offline mode off only stores the preference.
            if (!item.isChecked()) {
                return true;
            }
        }
        // Switching offline mode on runs the refresh's sync.
        if (id == MENU_REFRESH || id == MENU_OFFLINE) {
            // The sync runs in performTask under TASK_REFRESH, and its result is shown by
            // postTask.
            BackgroundTaskUtil.performOperationWithProgressDialog(this, TASK_REFRESH, null,
                    text("checkin_label_refresh", R.string.checkin_label_refresh));
            return true;
        } else if (id == MENU_MANUAL_INPUT) {
            new ManualInputDialog(getActivity(), new ManualInputDialog.ManualInputCallback() {
                @Override
                public void manualInputReceived(String code) {
                    // Blank input is ignored. The trimmed code serves both as the scan code and as
                    // the dialog title.
                    if (!StringUtil.isNullOREmpty(code.trim())) {
                        askCheckInOrOut(code.trim(), code.trim());
                    }
                }
            }).show();
            return true;
        } else if (id >= MENU_LIST) {
            // id - MENU_LIST is the CHECKIN_TYPE_* the entry was added with. The new screen gets
            // the same parent as this one.
            Navigation.open(getActivity(), CheckedInRegistrantsListFragment.makeIntent(id - MENU_LIST, parenttype, parentid),
                    Navigation.CHECKED_IN_REGISTRANTS_LIST, item.getTitle().toString());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rows with the columns id, name, imageurl and scancode. Registrants of the current event:
     * the last server search (tmp_registrant) when searching online only, else all stored ones.
     */
    protected String getListQuery() {
        // IFNULL matters because in SQLite NULL || text is NULL. A registrant with firstname "Ann"
        // and no name is listed as "Ann " instead of disappearing from the name search.
        return "SELECT id, IFNULL(firstname, '') || ' ' || IFNULL(name, '') AS name, imageurl, scancode FROM "
                + (searchesOnline() ? "tmp_registrant" : "registrant") + " ORDER BY name COLLATE NOCASE";
    }

    /**
     * Shows the rows of getListQuery that belong to registrants of the current event and whose
     * name or scan code holds the search text (server results are shown as found).
     */
    protected void setupList() {
        List<Object> items = new ArrayList<>();
        // With the hide flag on and no search text, the adapter gets an empty list.
        if (!hideDataWhenSearchInputEmpty || searchText.length() > 0) {
            // Online results were already filtered by the server, so the pattern becomes "%%",
            // which matches any non-null value. Locally, a search for "ann" becomes "%ann%", and
            // SQLite's LIKE ignores ASCII case.
            String like = "%" + (searchesOnline() ? "" : searchText) + "%";
            // The outer filter keeps only ids that are registrants of the current event, whichever
            // table the inner query reads.
            Cursor c = DB.getDatabase().rawQuery("SELECT * FROM (" + getListQuery() + ") WHERE id IN "
                            + "(SELECT id FROM registrant WHERE eventid = ?) AND (name LIKE ? OR scancode LIKE ?)",
                    new String[]{Event.getInstance().getId(), like, like});
            while (c.moveToNext()) {
                TCObject row = new TCObject(c);
                // The scan code goes into sub1, which onItemClick passes on as the code to check
                // in or out.
                items.add(new TCListObject(row.get("id", false), row.get("name", false), row.get("scancode"), null, row.get("imageurl")));
            }
            c.close();
        }
        listView.setAdapter(new TCListObject.TCListObjectAdapter(getActivity(), items));
    }

    protected void searchFor(String search) {
        searchText = search == null ? "" : search.trim();
        // A non-empty online search is answered through this fragment's LoadingCallback methods.
        // loadingCompleted then rebuilds the list from tmp_registrant.
        if (searchesOnline() && searchText.length() > 0) {
            new GetRegistrantsTask(this, getActivity()).execute(searchText);
        } else {
            setupList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
        TCListObject item = (TCListObject) parent.getItemAtPosition(position);
        if (isRegistrantList()) {
            Intent intent = new Intent();
            // The detail screen is keyed by the registrant's attendeeid, not by the row id.
            intent.putExtra("attendeeid", DB.getFirstObject("registrant", "id", item.getId()).get("attendeeid", false));
            Navigation.open(getActivity(), intent, Navigation.CHECKIN_ATTENDEE_DETAIL, item.getText());
        } else if (item.getSub1() != null) {
            askCheckInOrOut(item.getSub1(), item.getText());
        }
    }

    /**
     * Lets the user check the scan code in or out.
     */
    private void askCheckInOrOut(final String scancode, String title) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This object carries the scan code and operation into performTask. The check-in
                // operations add "result" and "error" to it for postTask.
                TCObject ts = new TCObject();
                ts.vars.put("scancode", scancode);
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    ts.vars.put("operation", OPERATION_CHECK_IN);
                    processCheckIn(ts);
                } else {
                    ts.vars.put("operation", OPERATION_CHECK_OUT);
                    processCheckout(ts);
                }
            }
        };
        // Positive checks in and negative checks out. The neutral button has no listener and only
        // closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setPositiveButton(text("checkin_button_check_in", R.string.checkin_button_check_in), listener)
                .setNegativeButton(text("checkin_button_check_out", R.string.checkin_button_check_out), listener)
                .setNeutralButton(text("general_button_cancel", R.string.cancel), null)
                .show();
    }

    @Override
    public Object performTask(String taskId, Object taskInput) {
        if (TASK_CHECK_IN_OUT.equals(taskId)) {
            TCObject ts = (TCObject) taskInput;
            // Any operation other than check-out is run as a check-in.
            if (OPERATION_CHECK_OUT.equals(ts.vars.get("operation"))) {
                performCheckOutOperation(parenttype, parentid, ts);
            } else {
                performCheckInOperation(parenttype, parentid, ts);
            }
            // The same object is returned, so postTask can read the fields the operation filled
            // in.
            return ts;
        } else if (TASK_REFRESH.equals(taskId)) {
            return syncForOffline(getContext().getApplicationContext());
        }
        return null;
    }

    /**
     * Sends the unsynced check-ins, then fetches the event's registrants page by page, each page
     * asking for the rows newer than the newest stored one.
     *
     * @return whether every page arrived
     */
    private Boolean syncForOffline(final Context context) {
        final String eventId = Event.getInstance().getId();
        // An anonymous subclass cannot assign a captured local, so the flag lives in a one-element
        // array. It stays false unless allRequestsCompleted runs.
        final boolean[] completed = {false};
        // Unsynced check-ins are sent before the registrant download starts.
        CheckinRequest.sync(context, true);
        new PagedRequestBuilder(context, API_SYNC_REGISTRANTS, "registrant", SYNC_PAGE_SIZE) {
            @Override
            protected void allRequestsCompleted() {
                completed[0] = true;
                SharedPreferenceHelper.OfflineRegistrants.updateLastSyncTime(context);
                SharedPreferenceHelper.OfflineCheckIn.updateLastSyncTime(context, eventId);
            }

            @Override
            protected void noInternetConnection() {
                completed[0] = false;
            }

            @Override
            protected String getLastSyncTimestamp() {
                // This is the newest timestampupdated among the event's registrants, or "0" when
                // none are stored, so a first sync asks for all rows.
                return DB.getFirstObject("registrant", "eventid = ?", new String[]{eventId}, null, null, "timestampupdated DESC")
                        .get("timestampupdated", "0");
            }
        }.addParameter("pagesize", String.valueOf(SYNC_PAGE_SIZE)).executeOnCurrentThread();
        return completed[0];
    }

    @Override
    public void postTask(String taskId, Object taskResult) {
        // A task can finish after the fragment was detached, and then there is no context for
        // toasts.
        if (!isAdded()) {
            return;
        }
        if (TASK_CHECK_IN_OUT.equals(taskId) && taskResult instanceof TCObject) {
            TCObject ts = (TCObject) taskResult;
            String result = ts.vars.get("result");
            // The localization key is built from the result, for example "RESULT_ALREADY_CHECK_IN"
            // gives "checkin_alert_already_check_in". The resource from resultFallback is passed
            // along as the fallback.
            String message = text("checkin_alert_" + result.substring("RESULT_".length()).toLowerCase(Locale.US), resultFallback(result));
            if (!StringUtil.isNullOREmpty(ts.vars.get("error"))) {
                message += ": " + ts.vars.get("error");
            }
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        } else if (TASK_REFRESH.equals(taskId)) {
            // Boolean.TRUE.equals treats a null result as a failed sync.
            Toast.makeText(getContext(), Boolean.TRUE.equals(taskResult)
                    ? text("checkin_alert_sync_done", R.string.checkin_alert_sync_done)
                    : text("checkin_alert_sync_failed", R.string.checkin_alert_sync_failed), Toast.LENGTH_LONG).show();
            // Rebuilds the list so that newly synced registrants appear.
            setupList();
        }
        // A new count is requested after any task result, including unknown task ids.
        new GetCheckinCountTask(getContext()).execute();
    }

    private static int resultFallback(String result) {
        switch (result) {
            case "RESULT_CHECK_IN_SUCCESS":
                return R.string.checkin_alert_check_in_success;
            case "RESULT_ALREADY_CHECK_IN":
                return R.string.checkin_alert_already_check_in;
            case "RESULT_CHECK_OUT_SUCCESS":
                return R.string.checkin_alert_check_out_success;
            case "RESULT_INVALID_REGISTRANT":
                return R.string.checkin_alert_invalid_registrant;
            case "RESULT_ACCESS_DENIED":
                return R.string.checkin_alert_access_denied;
            case "RESULT_LAST_CHECKIN_PERCENTAGE_PASSED":
                return R.string.checkin_alert_last_checkin_percentage_passed;
            default:
                // Results not listed above get the generic failure text.
                return R.string.checkin_alert_failed;
        }
    }

    @Override
    public void loadingStarted() {
        loading.show();
    }

    @Override
    public void loadingCompleted() {
        // Guards against a search that finishes after the fragment was detached.
        if (isAdded()) {
            loading.dismiss();
            setupList();
        }
    }

    @Override
    public void loadingError(String error) {
        if (isAdded()) {
            loading.dismiss();
            Toast.makeText(getContext(), text("general_alert_message_something_wrong", R.string.checkin_alert_something_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The lists of checked-in registrants reuse this screen: their rows open the attendee's
     * check-ins, and they have no check-in actions of their own.
     */
    private boolean isRegistrantList() {
        return this instanceof CheckedInRegistrantsListFragment;
    }

    private boolean searchesOnline() {
        // Checked-in registrant lists search locally whatever the module setting says.
        return !isRegistrantList() && ModuleUtil.searchOnlineOnly(Event.getInstance().getId());
    }

    private String text(String key, int fallback) {
        // Looks up the localized text by key, with the resource id passed as the fallback.
        return Localization.getStringByName(getContext(), key, fallback);
    }
}
