/*
 * Checks the parsing and routing rules behind the container flow without going through activities.
 * AppParser turns get-app and get-event JSON into database rows and preferences, and returns an
 * Action naming what the caller should show next. PathHelper turns link paths into
 * NavigationObjects, looking up launcher and group rows. The helpers write JSON with single
 * quotes, which in converts to double quotes, and insert rows directly, so each test sets up
 * exactly the state its assertions read.
 */
package com.melvovio.app;

import android.content.ContentValues;
import android.content.Context;

import com.melvovio.app.loopdcontainer.TelratixAccessCodeActivity;
import com.melvovio.app.utils.AppParser;
import com.melvovio.app.utils.AppParser.Action;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.Navigation.NavigationObject;
import com.melvovio.app.utils.PathHelper;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContainerRulesTest extends AppTestBase {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private static InputStream in(String json) {
        return new ByteArrayInputStream(json.replace('\'', '"').getBytes());
    }

    /**
     * Arguments are column and value pairs in turn, so kv must have an even length.
     */
    private static void row(String table, String... kv) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) cv.put(kv[i], kv[i + 1]);
        DB.insert(table, cv);
    }

    private NavigationObject link(String path) {
        return PathHelper.getNavigationObject(ctx, path);
    }

    @Test
    public void checkLoginDecidesOnlyWhenAskedAndStoresIdentityPerScope() throws Exception {
        AppParser p = new AppParser(ctx);
        // A checklogin with settings stores the user id and lets the caller continue.
        assertEquals(Action.Continue, p.parseGetApp(in("{'checklogin':{'settings':{'userid':'u9','attendeeid':'a9'},'message':'OK'}}")));
        assertEquals("u9", UserModule.getUserId(ctx));
        // Without the extra flag, a NOT OK checklogin decides nothing, and the earlier login
        // stays.
        assertEquals(Action.Continue, p.parseGetApp(in("{'checklogin':{'message':'NOT OK'},'app':[{'id':'1'}]}")));
        assertEquals("u9", UserModule.getUserId(ctx));
        // Passing true makes the parser act on NOT OK: it returns LoginText and clears the stored
        // user id.
        assertEquals(Action.LoginText, p.parseGetApp(in("{'checklogin':{'message':'NOT OK'}}"), true));
        assertNull(UserModule.getUserId(ctx));

        // For an event, userid 0 counts as not logged in. A real id logs in for 101 only, not at
        // app level, and the settings row is stored under its id with its stayloggedin value.
        assertEquals(Action.Continue, p.parseGetEvent(in("{'checklogin':{'settings':{'userid':'0'}}}"), "101"));
        assertFalse(UserModule.isLoggedInForEvent(ctx, "101"));
        assertEquals(Action.Continue, p.parseGetEvent(in("{'checklogin':{'settings':{'id':'5','userid':'u1','stayloggedin':'0'}}}"), "101"));
        assertTrue(UserModule.isLoggedInForEvent(ctx, "101"));
        assertNull(UserModule.getAppUserModulePreferences(ctx).getString("userid", null));
        assertEquals("0", DB.getFirstObject("usermodulesettings", "id", "5").get("stayloggedin"));
        // An error saying the user has no access maps to NoAccess.
        assertEquals(Action.NoAccess, p.parseGetEvent(in("{'error':'User has no access to this event'}"), "102"));
    }

    @Test
    public void messageEndsTheResponseAndPincodesSetTheLogin() throws Exception {
        AppParser p = new AppParser(ctx);
        // The message key ends parsing. With pincodes 1 the parser asks for pincode login, and the
        // events listed after the message are never stored.
        assertEquals(Action.LoginPincode, p.parseGetApp(in("{'message':'OK','settings':{'pincodes':'1'},'events':[{'id':'9'}]}")));
        assertEquals(0, DB.getSize("events"));
        // pincodes 0 leads to text login instead.
        assertEquals(Action.LoginText, p.parseGetApp(in("{'message':'OK','settings':{'pincodes':'0'}}")));
        // Events that come before the message are stored even though the answer is NOT OK.
        assertEquals(Action.LoginText, p.parseGetApp(in("{'events':[{'id':'9','accesscode':'x'}],'message':'NOT OK'}")));
        assertEquals("x", DB.getFirstObject("events", "id", "9").get("accesscode"));
        // A truncated answer throws IOException, and event 9 stored earlier keeps its value.
        assertThrows(IOException.class, () -> p.parseGetApp(in("{'events':[{'id':'8'}],'app':[{'id':'1'")));
        assertEquals("x", DB.getFirstObject("events", "id", "9").get("accesscode"));
        // Parsing also records the app type private in the TAPTARGET preferences.
        assertEquals("private", ctx.getSharedPreferences("TAPTARGET", 0).getString("APPTYPE", null));
    }

    @Test
    public void eventReloadReplacesEventRowsButKeepsUserData() throws Exception {
        // Seeds rows of event 101 and of other events, plus checkins and ratings, before reloading
        // 101.
        row("launchers", "id", "99", "eventid", "101");
        row("launchers", "id", "21", "eventid", "102");
        row("sessions", "id", "1000", "eventid", "101", "meeting", "0");
        row("sessions", "id", "1500", "eventid", "101", "meeting", "1");
        row("checkins", "id", "c1", "eventid", "101", "scancode", "SC1001");
        row("ratings", "id", "r1", "eventid", "101", "ownrating", "4");
        row("events", "id", "102", "timestamp", "2024-05-01 08:00:00");
        String load = "{'launchers':[{'id':'11','moduletypeid':'93'}],'sessions':[{'id':'1001','meeting':'0'}]}";
        // The reload replaces 101's launchers and its non-meeting sessions. It keeps meeting
        // session 1500, the checkins, the ratings and event 102's launcher.
        new AppParser(ctx).parseGetEvent(in(load), "101");
        assertEquals("11", DB.getFirstObject("launchers", "eventid", "101").get("id"));
        assertEquals(1, DB.getSize("launchers", "eventid", "101"));
        assertEquals(1, DB.getSize("launchers", "eventid", "102"));
        assertEquals(0, DB.getSize("sessions", "id", "1000"));
        assertEquals(1, DB.getSize("sessions", "id", "1500"));
        assertEquals(1, DB.getSize("checkins", "id", "c1"));
        assertEquals(1, DB.getSize("ratings", "id", "r1"));
        // A truncated reload throws, and launcher 11 stays in place rather than becoming 12.
        assertThrows(IOException.class, () -> new AppParser(ctx).parseGetEvent(in("{'launchers':[{'id':'12'}],'sessions':[{'id':'1002'"), "101"));
        assertEquals("11", DB.getFirstObject("launchers", "eventid", "101").get("id"));

        // With the extra true argument, the reload also drops other events' launchers and sets
        // event 102's timestamp to 0, yet still keeps checkins and ratings.
        new AppParser(ctx).parseGetEvent(in(load), "101", true);
        assertEquals(0, DB.getSize("launchers", "eventid", "102"));
        assertEquals("0", DB.getFirstObject("events", "id", "102").get("timestamp"));
        assertEquals(1, DB.getSize("checkins", "id", "c1"));
        assertEquals(1, DB.getSize("ratings", "id", "r1"));
    }

    @Test
    public void pathSegmentsPickAccessCodeLauncherDetailOrGroup() throws Exception {
        // Launcher 11 is the check-in module (type 93), launcher 12 is titled Exhibitors, and
        // group 7 carries a logging path.
        row("launchers", "id", "11", "eventid", "101", "moduletypeid", "93", "title", "Check-in");
        row("launchers", "id", "12", "eventid", "101", "moduletypeid", "2", "title", "Exhibitors");
        row("groups", "id", "7", "eventid", "101", "name", "Food", "loggingpath", "groups/7");

        // An AccessCode segment wins over a following launcher segment, and the code is
        // lower-cased.
        NavigationObject o = link("/AccessCode:ABC/launcherId:11");
        assertEquals(TelratixAccessCodeActivity.class.getCanonicalName(), o.clazz);
        assertEquals("abc", o.intent.getStringExtra("accessCode"));
        // Segment names match whatever their case. Of two launcher segments, 11 is used; it has a
        // row while 99 does not.
        o = link("loopdevents://launcherid:99/launcherid:11");
        assertEquals(Navigation.CHECKIN_SEARCH_REGISTRANT, o.clazz);
        assertEquals("11", o.intent.getStringExtra("launcherid"));
        // A detail under the Exhibitors launcher opens the exhibitor detail with id 5 and the
        // title Detail.
        o = link("launcherid:12/detailid:5");
        assertEquals(Navigation.EXHIBITOR_DETAIL, o.clazz);
        assertEquals("5", o.intent.getStringExtra("id"));
        assertEquals("Detail", o.title);
        // A group segment opens the group list titled with the group's name. It also sends the
        // group's loggingpath to the server's log endpoint, which is awaited because the send
        // happens asynchronously.
        o = link("launcherid:12/groupid:7");
        assertEquals(Navigation.GROUP_LIST, o.clazz);
        assertEquals("Food", o.title);
        assertEquals("7", o.intent.getStringExtra("typeid"));
        waitFor(() -> server.recorded("log").size() == 1);
        assertEquals("groups/7", server.recorded("log").get(0).get("path"));
        // Null results come from a detail or group under check-in, an empty detail id, a detail
        // without a launcher, and a map tail under Exhibitors. A registrants tail on check-in
        // instead selects that tab.
        assertNull(link("launcherid:11/detailid:5"));
        assertNull(link("launcherid:12/detailid:"));
        assertNull(link("launcherid:11/groupid:7"));
        assertNull(link("detailid:5"));
        assertEquals("registrants", link("launcherid:11/registrants").intent.getStringExtra("tab"));
        assertNull(link("launcherid:12/map"));

        // Only the single-segment form with a leading slash, as in /launcherId:12, counts as a
        // launcher. Without the slash or with a detail segment, the result is false and null.
        assertTrue(PathHelper.isLauncher("/launcherId:12"));
        assertFalse(PathHelper.isLauncher("launcherid:12"));
        assertFalse(PathHelper.isLauncher("launcherId:12/detailId:3"));
        assertEquals("12", PathHelper.getLauncherId("/launcherId:12"));
        assertNull(PathHelper.getLauncherId("launcherId:12/detailId:3"));
    }
}
