/*
 * Robolectric tests for the app's shared helpers: paged registrant sync, the JSON-to-database
 * parser, TCObject, date formatting and time zones, distance units, drawables, GeneralUtil, module
 * lookups, preference helpers, local broadcasts and a JSON loader. The tests share the test
 * database, the Event singleton (set through event()) and the test server that answers the network
 * helpers. Each test stores the rows it needs with parseAndStore or the JSON-to-db calls before it
 * queries them. The assertions then pin down how each helper gets its result from those rows.
 */
package com.melvovio.app;

import android.app.Application;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.*;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.melvovio.app.utils.*;
import com.melvovio.app.utils.SharedPreferenceHelper.*;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.network.*;

import com.melvovio.initialsetupalcatellucent5265.R;
import com.telratix.loopdmodules.util.GeneralUtil;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

import static com.melvovio.app.utils.Dateparser.*;
import static com.melvovio.app.utils.ModuleUtil.*;
import static com.melvovio.app.utils.Parser.*;
import static com.melvovio.app.utils.TimezoneHelper.*;
import static com.melvovio.app.views.TelratixViewUtil.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest extends AppTestBase {

    /**
     * The Robolectric application, passed as the Context to every helper that needs one.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final GeneralUtil util = GeneralUtil.INSTANCE;

    /**
     * org.json accepts unquoted keys and values, so the literals below can be written as {id:r1};
     * an unquoted null becomes JSONObject.NULL rather than the text "null".
     */
    private static JSONObject json(String s) throws Exception {
        return new JSONObject(s);
    }

    /**
     * Sets the current event on the Event singleton. Helpers that take no event id follow it:
     * after event("902") the same date string formats differently.
     */
    private void event(String id) {
        Event.getInstance().setId(app, id);
    }

    /**
     * Passing false to get returns the stored text without HTML rendering, as the TCObject test
     * shows for "name".
     */
    private static String col(String table, String id, String column) {
        return DB.getFirstObject(table, "id", id).get(column, false);
    }

    /**
     * Builds a sync for "registrant/sync" with a page size of 2 and records each callback in
     * order. The assertions read the list right after execute returns, so every page and the final
     * callback have run by then. getLastSyncTimestamp is read before each request and yields the
     * newest stored timestampupdated, or "0" when the table is empty.
     */
    private List<String> sync() {
        List<String> calls = new ArrayList<>();
        PagedRequestBuilder sync = new PagedRequestBuilder(app, "registrant/sync", "registrant", 2) {
            protected void allRequestsCompleted() { calls.add("done"); }
            protected void noInternetConnection() { calls.add("offline"); }
            protected String getLastSyncTimestamp() {
                calls.add(DB.getFirstObject("registrant", null, null, "timestampupdated DESC").get("timestampupdated", "0"));
                return calls.get(calls.size() - 1);
            }
        };
        sync.addParameter("pagesize", "2");
        sync.execute();
        return calls;
    }

    @Test
    public void pagedRequestBuilderSyncsRegistrantsPageByPage() throws Exception {
        event("101");
        // Trace: the empty table gives "0". The first page stores two rows, whose newest is
        // 09:00:02, and the second request starts from there. It returns one row, fewer than the
        // page size of 2, so "done" follows with no third timestamp read, leaving 3 rows.
        assertEquals(asList("0", "2024-05-01 09:00:02", "done"), sync());
        assertEquals(3, DB.getSize("registrant"));
        // The second run starts from 09:00:03, the newest row now stored, and finishes after that
        // single request.
        assertEquals(asList("2024-05-01 09:00:03", "done"), sync());
        server.stop();
        // With the server stopped, the timestamp is still read, but noInternetConnection is called
        // instead of allRequestsCompleted.
        assertEquals(asList("2024-05-01 09:00:03", "offline"), sync());
    }

    @Test
    public void parserUpsertsByIdOrClauseAndReplacesRegistrantParts() throws Exception {
        registrantJSONToDb(json("{id:r1,eventid:101,name:Peeters,company:Acme,mood:{id:m1,registrantid:r1,name:happy},"
                + "metavalues:[{id:v1,registrantid:r1,value:x}],interests:[{id:i1,registrantid:r1,name:AI}]}"));
        // Updating r1 keeps a single registrant row. A null name leaves "Peeters" in place, and
        // the new company is read back from tmp_registrant. A null mood and absent metavalues
        // leave the stored children untouched.
        registrantJSONToDb(json("{id:r1,eventid:101,name:null,company:Globex,mood:null}"));
        assertEquals(1, DB.getListFromDb("registrant", "id", "r1").size());
        assertEquals("Peeters", col("registrant", "r1", "name"));
        assertEquals("Globex", col("tmp_registrant", "r1", "company"));
        assertEquals(1, DB.getSize("registrantmetavalue", "registrantid", "r1"));
        assertEquals("happy", col("mood", "m1", "name"));
        assertEquals("AI", col("interests", "i1", "name"));
        // An empty metavalues array, unlike an absent key, deletes the registrant's stored
        // metavalues.
        registrantJSONToDb(json("{id:r1,eventid:101,metavalues:[]}"));
        assertEquals(0, DB.getSize("registrantmetavalue", "registrantid", "r1"));

        // With a clause and keys, rows are matched on registrantid and parentid instead of id. So
        // c2, which has the same pair as c1, replaces it, and its "checkout" action is what is
        // read back.
        String clause = "registrantid = ? AND parentid = ?";
        String[] keys = {"registrantid", "parentid"};
        parseAndStore("checkins", new JSONArray("[{id:c1,registrantid:r1,parentid:101,action:checkin}]"), clause, keys);
        parseAndStore("checkins", new JSONArray("[{id:c2,registrantid:r1,parentid:101,action:checkout},{id:c3,registrantid:r2,parentid:101},{id:c4}]"), clause, keys);
        // An unknown table name must not throw.
        parseAndStore("nosuchtable", json("{id:x}"));
        // The cast picks the overload with a null where-clause, which counts the whole table.
        assertEquals(2, DB.getSize("checkins", null, (String) null));
        assertEquals("checkout", col("checkins", "c2", "action"));
    }

    @Test
    public void conversationsLinkOneOnOnePartnersAndSearchFindsRows() throws Exception {
        // Stored from r1's side, the one-on-one partner is the other participant, r2.
        conversationJSONToDb(json("{id:c1,eventid:101,name:'',participants:[{id:r1,eventid:101,status:joined},"
                + "{id:r2,eventid:101,status:left}]}"), "r1");
        assertEquals("r2", col("conversation", "c1", "one_on_one_registrant_id"));
        assertEquals(1, DB.getSize("conversationparticipant", "conversationid", "c1"));
        event("101");
        registrantJSONToDb(json("{id:r9,eventid:102}"));
        assertEquals(2, DB.getSize("registrant"));

        parseAndStore("attendees", new JSONArray("[{id:a1,name:\"O'Brien\"},{id:a2,name:Maes},{id:a3,name:Smith}]"));
        parseAndStore("metavalues", json("{id:m1,parenttype:attendees,parentid:a3,value:\"O'Brien Ltd\"}"));
        // The search on "ae" matches only Maes, and the result rows carry just the id and name
        // columns.
        List<TCObject> found = DB.getSearchResultFromDb("attendees", "name", "ae", "10");
        assertEquals(1, found.size());
        assertEquals(new HashSet<>(asList("id", "name")), found.get(0).vars.keySet());
        // The lowercase query with an apostrophe finds a1 by its name and a3 through its
        // metavalue. Results come back as "table:id", sorted here because their order is not
        // fixed.
        List<String> ids = DB.getIdsFromTables("o'brien", new String[]{"attendees"});
        Collections.sort(ids);
        assertEquals(asList("attendees:a1", "attendees:a3"), ids);
    }

    @Test
    public void tcObjectRendersHtmlAndTellsMissingValues() throws Exception {
        TCObject o = new TCObject(json("{id:7,name:'<b>A</b>\\nB',empty:'',nil:null,title:T,text:'caf\\\\u00e9'}"));
        assertEquals("A\nB", o.get("name"));
        assertEquals("<b>A</b>\nB", o.get("name", false));
        // has is false for JSON null, for an empty string and for a missing key alike.
        assertFalse(o.has("nil") || o.has("empty") || o.has("missing"));
        assertEquals("café", o.getSpanned("text").toString());
        o.put("nil", null);
        assertNull(o.getSpanned("nil"));
        // The two-argument getSpanned falls back to its default when the value is null.
        assertEquals("-", o.getSpanned("nil", "-").toString());
        o.vars.remove("name");
        // With name removed, toString falls back to title.
        assertEquals("T", o.toString());
        // Equality follows id: id 7 matches despite the other fields differing, while two objects
        // without an id are unequal.
        assertTrue(o.equals(new TCObject(json("{id:7}"))) && !new TCObject().equals(new TCObject()));
    }

    @Test
    public void dateparserFormatsWithEventThenAppFormatInTheUsersLanguage() throws Exception {
        // Event 901 has its own format and zone; event 902 has neither, so the app row's format
        // applies. In the assertions, dd, FF, YY, HH and ii give 01, June, 2030, 14 and 05.
        parseAndStore("events", new JSONArray("[{id:901,datetimeformat:'dd-FF-YY HH:ii',timezone:'Europe/Brussels'},{id:902}]"));
        parseAndStore("app", json("{id:1,datetimeformat:'YY/mm/dd HH:ii'}"));
        event("901");
        String when = "2030-06-01 14:05:00";
        assertEquals("01-June-2030", toDate(app, when));
        assertEquals("14:05", toTime(app, when));
        assertEquals("01-June-2030 14:05", toDateTime(app, when));
        Date date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(when);
        // The same pattern in another locale translates the month: nl_BE gives "juni" and de gives
        // "Juni".
        assertEquals("01-juni-2030", toDate(app, date, "nl_BE"));
        assertEquals("01-Juni-2030", toDate(app, date, "de"));
        // A string that does not parse as a date gives an empty result.
        assertEquals("", toDate(app, "June 1st"));
        // Brussels is UTC+2 in June, so 14:05 local becomes 12:05 UTC. Event 902 has no time zone,
        // so its value is returned unchanged.
        assertEquals("2030-06-01 12:05:00", dateTimeInEventTimezoneToUTC("901", when));
        assertEquals(when, dateTimeInEventTimezoneToUTC("902", when));
        event("902");
        // Now event 902 is current, and the app format 'YY/mm/dd' applies, where mm gives the
        // month.
        assertEquals("2030/06/01", toDate(app, when));
        assertEquals("2030/06/01 14:05", toDateTime(app, when));

        long now = System.currentTimeMillis();
        // 90 minutes rounds down to whole hours ("1h"); 49 hours ahead gives "In 2d".
        assertEquals("1h", getTimeAgo(now - 90 * 60000));
        assertEquals("In 2d", getTimeAgo(now + 49 * 3600000L));
        // With a context, 30.5 s gives "30s" and a time 5 s ahead gives "0s". The extra 500 ms
        // keeps each value past its unit boundary while the test runs.
        assertEquals("30s", getTimeAgo(now - 30500, app));
        assertEquals("0s", getTimeAgo(now + 5000, app));
        assertEquals("5m", getTimeAgo(now - 5 * 60000 - 500, app));
        assertEquals("3d", getTimeAgo(now - 3 * 86400000L - 500, app));
        // A poll time in the future gives no text.
        assertEquals("", getTimeForPoll(now + 10000));
    }

    @Test
    public void timezonesDistanceUnitsAndDrawables() throws Exception {
        assertEquals("GMT+05:30", getTimeZoneId("49"));
        // An id that is not known gives an empty string.
        assertEquals("", getTimeZoneId("99"));
        assertEquals("GMT+13:00", getTimeZoneId("75"));
        assertEquals("1970-01-01 00:00", getUTCString(new Date(0), "yyyy-MM-dd HH:mm"));
        // The String overload reads the time in the default zone. The zone is forced to GMT+02:00
        // so that 14:00 becomes 12:00 UTC, and it is restored in finally so later tests keep the
        // real default.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        try {
            assertEquals("12:00", getUTCString("14:00", "HH:mm"));
        } finally {
            TimeZone.setDefault(zone);
        }

        assertEquals("Miles", DistanceUnit.getByLocale(Locale.UK).getUnit(app));
        assertEquals("km", DistanceUnit.getByLocale(Locale.FRANCE).getShortUnit(app));
        // A null context gives an empty unit name.
        assertEquals("", DistanceUnit.getByLocale(Locale.US).getUnit(null));

        // 50 percent turns the alpha byte 0xFF into 0x80 and leaves the RGB bytes 336699
        // unchanged.
        assertEquals(0x80336699, getColor(0xFF336699, 50));
        GradientDrawable d = (GradientDrawable) getCustomDrawable(GradientDrawable.OVAL, Color.RED, 4, 2, Color.BLUE, 30, 20);
        assertEquals(30, d.getIntrinsicWidth());
        // The radius 4 is set on all eight corner-radius entries, and 30 becomes the intrinsic
        // width.
        assertArrayEquals(new float[]{4, 4, 4, 4, 4, 4, 4, 4}, d.getCornerRadii(), 0);
    }

    @Test
    public void generalUtilShowsTextsAndTintsImages() throws Exception {
        assertTrue(util.haveInternet(app));
        // A non-null string wins over the resource id; with a null string, the resource is
        // formatted with the extra arguments.
        assertEquals("raw", util.getString(app, "raw", R.string.ok));
        assertEquals("Checked in at 9:00", util.getString(app, null, R.string.Checked_in_at, "9:00"));
        assertNull(util.getString(app, null, null));
        util.showToast(app, null, R.string.ok, Toast.LENGTH_SHORT);
        assertEquals("OK", ShadowToast.getTextOfLatestToast());

        Drawable normal = new ColorDrawable(Color.WHITE), pressed = new ColorDrawable(Color.GRAY);
        Drawable states = util.createStateListDrawable(normal, pressed);
        states.setState(new int[]{android.R.attr.state_pressed});
        // In the pressed state, the state list shows the pressed drawable.
        assertSame(pressed, states.getCurrent());
        // createBitmap from colours gives an immutable bitmap, as decoding a resource does
        BitmapDrawable image = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(new int[48], 8, 6, Bitmap.Config.ARGB_8888));
        // The 48 colours make an 8 x 6 bitmap. Tinting must handle the immutable bitmap and keep
        // its 8-pixel width.
        assertEquals(8, ((BitmapDrawable) util.changeImageColor(app, image, Color.RED)).getBitmap().getWidth());
    }

    @Test
    public void moduleUtilFindsLaunchersOfTheEvent() throws Exception {
        parseAndStore("launchers", new JSONArray("[{id:11,eventid:101,moduletypeid:93,title:'Check-in'},{id:12,eventid:102,moduletypeid:2,title:Exhibitors},{id:13,eventid:102,moduletypeid:93}]"));
        parseAndStore("attendeessettings", new JSONArray("[{id:1,eventid:101,offlineattendees:0},{id:2,eventid:102,offlineattendees:1}]"));
        parseAndStore("socialshare", new JSONArray("[{id:1,eventid:101,launcherid:11},{id:2,eventid:102,launcherid:13}]"));
        // Launcher 11 of event 101 has the check-in module type. An event id made of quotes and an
        // OR clause must match no row.
        assertEquals("11", getIdByModuleType(LAUNCHER_CHECKIN, "101"));
        assertEquals("", getIdByModuleType(LAUNCHER_CHECKIN, "1' OR '1'='1"));
        // Without an event id, launcher 12 of event 102 makes the module present; limited to event
        // 101, it is absent.
        assertTrue(hasModule(TABLE_EXHIBITORS));
        assertFalse(hasModule(TABLE_EXHIBITORS, "101"));
        event("101");
        // The one-argument form uses the current event, 101, which has launcher 11 with
        // moduletypeid 93.
        assertTrue(hasModuleTypeId("93"));
        assertTrue(hasSocialShareForModule("93", "101") && hasSocialShareForModule("93", "102"));
        // Online-only search is true for offlineattendees 0. It is false for 1, and false for
        // event 103, which has no settings row.
        assertTrue(searchOnlineOnly("101"));
        assertFalse(searchOnlineOnly("102") || searchOnlineOnly("103"));
    }

    @Test
    public void preferencesKeepFingerprintOfflineLoginAndCamera() throws Exception {
        parseAndStore("events", json("{id:903,datetimeformat:'MM-dd-YY HH:ii'}"));
        event("903");
        assertTrue(Fingerprint.hasFingerprintPromptBeenShown(app));
        Fingerprint.setIsFingerprintEnabled(app, true);
        // Enabling fingerprint alone is not enough: it counts for app 1 and event 903 only once
        // credentials are stored for that pair.
        assertFalse(Fingerprint.isFingerprintEnabledForAppOrEvent(app, "1", "903"));
        FingerprintLogin.setCredentials(app, "1", "903", "ann", "hash");
        assertTrue(Fingerprint.isFingerprintEnabledForAppOrEvent(app, "1", "903"));
        assertEquals("hash", FingerprintLogin.getPasshash(app, "1", "903"));
        // Credentials are kept per app and event, so event 101 has none.
        assertNull(FingerprintLogin.getLogin(app, "1", "101"));
        FingerprintLogin.clearCredentials(app, "1", "903");
        assertNull(FingerprintLogin.getPasshash(app, "1", "903"));

        assertFalse(OfflineCheckIn.hasOfflineModeEnabled(app, "903"));
        OfflineCheckIn.setOfflineMode(app, "903", true);
        OfflineCheckIn.updateLastSyncTime(app, "903");
        assertTrue(OfflineCheckIn.hasOfflineModeEnabled(app, "903"));
        // The last sync time is year-first to the minute, even though event 903 has a month-first
        // format.
        assertTrue(OfflineCheckIn.getLastSyncTime(app, "903").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        OfflineCheckIn.setOfflineMode(app, "903", false);
        // Turning offline mode off also clears the stored last sync time.
        assertEquals("", OfflineCheckIn.getLastSyncTime(app, "903"));

        // The back camera is the default until the toggle switches it to the front one.
        assertEquals(Camera.BACK_CAMERA, Camera.getLastUsedCamera(app));
        Camera.toggleLastUsedCamera(app);
        assertEquals(Camera.FRONT_CAMERA, Camera.getLastUsedCamera(app));
    }

    @Test
    public void localBroadcastsAndLoaderRunInTheApp() throws Exception {
        List<Intent> got = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { got.add(i); }
        };
        ApplicationUtil.registerLocalBroadCastReceiver(app, "appUpdate", receiver);
        Bundle extras = new Bundle();
        extras.putString("package", "other");
        extras.putString("version", "1.1");
        // The receiver sees the app's own package name in "package", although "other" was sent. A
        // send with a null context delivers nothing, so only one intent arrives.
        ApplicationUtil.sendLocalBroadCast(app, "appUpdate", extras);
        ApplicationUtil.sendLocalBroadCast(null, "appUpdate", extras);
        // Local broadcasts are posted to the main looper and delivered only when it is idled.
        ShadowLooper.idleMainLooper();
        ApplicationUtil.unregisterLocalBroadCastReceiver(app, receiver);
        // Sent after unregistering, this broadcast must not reach the receiver.
        ApplicationUtil.sendLocalBroadCast(app, "appUpdate", null);
        ShadowLooper.idleMainLooper();
        assertEquals(1, got.size());
        assertEquals(app.getPackageName(), got.get(0).getStringExtra("package"));
        assertEquals("1.1", got.get(0).getStringExtra("version"));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AsyncInputOperations input = new AsyncInputOperations(1, null);
        input.setQuery("janssens");
        Object[] result = new Object[1];
        event("101");
        LoaderManager.getInstance(activity).initLoader(1, null, new LoaderManager.LoaderCallbacks<Object>() {
            public Loader<Object> onCreateLoader(int id, Bundle args) {
                // The loader runs the lambda with input, so the request carries input's query
                // "janssens" as the search parameter.
                return new JSONAsyncLoader<>(activity, in -> Internet.request("registrant/search",
                        Collections.singletonList(new BasicNameValuePair("search", in.getQuery())), activity), input);
            }
            public void onLoadFinished(Loader<Object> loader, Object data) { result[0] = data; }
            public void onLoaderReset(Loader<Object> loader) { }
        }).forceLoad();
        // The load finishes off the main thread, so the result is polled rather than read right
        // after forceLoad.
        waitFor(() -> result[0] != null);
        // The loader hands back the raw response text, which is parsed here to reach
        // data.registrants[0].
        assertEquals("r2", json((String) result[0]).getJSONObject("data").getJSONArray("registrants").getJSONObject(0).getString("id"));
    }
}
