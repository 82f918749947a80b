/*
 * Loads an event and shows its launcher screens. A worker thread runs loadEvent, subscribes to
 * PubNub when the user is logged in for the event, and runs syncLocalizations. It then reads the
 * event's appid and starts GetAppearanceUtil. The appearance callback arrives on the main thread
 * and calls showEvent, which either starts the forward intent or fills the list. The screens list
 * and the adapter's titles are built in the same order, so onItemClick maps a position straight to
 * a screen.
 */
package com.melvovio.app.loopdcontainer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melvovio.app.modules.pubnub.PubnubUtil;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.AppParser;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.localization.LocalizationDatabase;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.initialsetupalcatellucent5265.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads an event (extra "eventid"): its data, its localizations and its app's appearance. Then it
 * starts the extra "forwardIntent" when given, or else lists the event's launchers that have a
 * screen, in the order of their order_value.
 */
public class TelratixSplashActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public static final String API_GET_EVENT = "getEvent";
    public static final String API_GET_LOCALIZATIONS = "getLocalizations";

    private String eventid;
    /**
     * Kept in step with the titles handed to the adapter. It is cleared and rebuilt on each
     * showEvent.
     */
    private final List<Navigation.NavigationObject> screens = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_list);
        eventid = getIntent().getStringExtra("eventid");
        // Without an event id there is nothing to load, so the activity finishes before the
        // database is opened or the thread starts.
        if (StringUtil.isNullOREmpty(eventid)) {
            finish();
            return;
        }
        DB.openDataBase(this);
        // Makes the requested event the current one before loading, which the title that showEvent
        // takes from Event relies on.
        if (!eventid.equals(Event.getInstance().getId())) {
            Event.getInstance().setId(this, eventid);
        }
        // The loading view stays up until showEvent hides it, or until the forward path finishes
        // the activity.
        findViewById(R.id.container_loading).setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadEvent();
                if (UserModule.isLoggedInForEvent(TelratixSplashActivity.this, eventid)) {
                    PubnubUtil.subscribe(TelratixSplashActivity.this);
                }
                syncLocalizations();
                // The appid is read after loadEvent has stored the event. When the events row has
                // no appid, App.id is used.
                String appid = DB.getFirstObject("events", "id", eventid).get("appid", App.id);
                // GetAppearanceUtil calls back on the main thread, so showEvent can touch views.
                // The super call keeps the default log line.
                GetAppearanceUtil.getAppearance(TelratixSplashActivity.this, appid, new GetAppearanceUtil.GetAppearanceCallback() {
                    @Override
                    public void onAppearanceLoaded(boolean stored) {
                        super.onAppearanceLoaded(stored);
                        showEvent();
                    }
                });
            }
        }).start();
    }

    private void loadEvent() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("eventid", eventid));
        params.add(new BasicNameValuePair("lang", User.getLanguage(this, eventid)));
        String result = Internet.request(API_GET_EVENT, params, this);
        try {
            // The returned action is only logged. A failed parse still goes on to the localization
            // and appearance steps.
            AppParser.Action action = new AppParser(getApplicationContext()).parseGetEvent(new ByteArrayInputStream(result.getBytes("UTF-8")), eventid);
            App.Dev.log("TelratixSplashActivity", "Event " + eventid + " loaded: " + action);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the localizations changed since the newest one stored and saves them.
     */
    private void syncLocalizations() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("eventid", eventid));
        params.add(new BasicNameValuePair("language_id", User.getLanguageCode(this, eventid)));
        // Sends the newest stored localization timestamp, so the server returns only rows changed
        // after it.
        params.add(new BasicNameValuePair("timestamp", Localization.getLastTimestamp(this, eventid)));
        String result = Internet.request(API_GET_LOCALIZATIONS, params, this);
        try {
            JSONArray rows = new JSONObject(result).getJSONArray("localizations");
            LocalizationDatabase db = LocalizationDatabase.getInstance(this);
            // All rows are saved in one transaction. If a row fails to parse,
            // setTransactionSuccessful is skipped, and endTransaction still runs in the finally
            // block.
            db.beginTransaction();
            try {
                for (int i = 0; i < rows.length(); i++) {
                    new Localization(rows.getJSONObject(i)).save(db);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (JSONException e) {
            App.Dev.log("TelratixSplashActivity", "No localizations: " + e.getMessage());
        }
    }

    private void showEvent() {
        // The appearance callback can arrive after the user has left. Returning avoids starting
        // the forward intent or filling a screen that is closing.
        if (isFinishing()) {
            return;
        }
        Intent forwardIntent = getIntent().getParcelableExtra("forwardIntent");
        if (forwardIntent != null) {
            // The forward intent starts only now, after the event data, localizations and
            // appearance steps have finished. Finishing keeps this screen out of the back stack.
            startActivity(forwardIntent);
            finish();
            return;
        }
        setTitle(Event.getInstance().getName(this));
        List<String> titles = new ArrayList<>();
        screens.clear();
        // order_value is compared as an integer, so 10 sorts after 9 rather than after 1 as it
        // would as text.
        for (TCObject launcher : DB.getListFromDb("launchers", "eventid", eventid, "CAST(order_value AS INTEGER)")) {
            Navigation.NavigationObject obj = LauncherUtil.getNavigationObject(this, launcher.get("id"));
            // Launchers that LauncherUtil cannot turn into a screen return null and are left out
            // of both lists, which keeps titles and screens aligned.
            if (obj != null) {
                screens.add(obj);
                titles.add(obj.title);
            }
        }
        findViewById(R.id.container_loading).setVisibility(View.GONE);
        ListView list = (ListView) findViewById(R.id.container_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Navigation.NavigationObject obj = screens.get(position);
        Navigation.open(this, obj.intent, obj.clazz, obj.title);
    }
}
