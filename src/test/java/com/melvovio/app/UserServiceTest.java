/*
 * Runs UserService against the test server for event 201, signed in as a user whose external id
 * maps to attendee 3001. It covers contacts, requests, notes, discovery, badges, status,
 * interests, local settings and login checks. Setup selects the event, parses its getEvent reply,
 * stores credentials and feeds checkLogin a settings object. It then builds the service over a
 * fresh Realm handler and empties every Realm database; teardown empties them again and releases
 * the service. Helpers reduce results to sorted id sets so assertions ignore order, and error
 * turns a failed Single into its message.
 */
package com.melvovio.app;

import android.content.Context;
import android.util.JsonReader;

import com.melvovio.app.modules.telratix.api.UserApiService;
import com.melvovio.app.modules.telratix.api.model.AddNoteResponse;
import com.melvovio.app.modules.telratix.api.model.resultdata.ContactData;
import com.melvovio.app.modules.telratix.service.TcDbService;
import com.melvovio.app.modules.telratix.service.UserService;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.AppParser;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.SharedPreferenceHelper;
import com.melvovio.app.utils.Event;
import com.telratix.loopdmodules.model.Contact;
import com.telratix.loopdmodules.model.DiscoveredAttendee;
import com.telratix.loopdmodules.model.Interest;
import com.telratix.loopdmodules.model.Location;
import com.telratix.loopdmodules.model.Requester;
import com.telratix.loopdmodules.realm.RealmHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import rx.Single;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UserServiceTest extends AppTestBase {

    private static final String PASSHASH = "a15a8680ea9f8dbdb3cd284309f4a87a";
    private Context ctx;
    private RealmHandler realm;
    private UserService service;

    @Before
    public void openExpoAsEva() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // what openEventId("201") sets, the event load, then Eva's login as checkLogin stores it
        App.id = "2";
        Event.getInstance().setId(ctx, "201");
        // The event reply is fetched through the app's own request path and parsed before any
        // login is stored.
        new AppParser(ctx).parseGetEvent(new ByteArrayInputStream(Internet.request("getEvent", null, ctx).getBytes(UTF_8)), "201");
        login("{\"userid\": \"501\", \"externaluserid\": \"etouches_3001\"}");
        realm = new RealmHandler(ctx);
        // The service is initialized before the databases are emptied, so each test starts with an
        // empty local store.
        service = new UserService(ctx, UserApiService.Companion.create(ctx), realm, new TcDbService(ctx));
        service.init();
        realm.deleteAllDbs();
    }

    @After
    public void clearRealm() {
        // Databases are cleared before the service is released.
        realm.deleteAllDbs();
        service.release();
    }

    private void login(String settings) throws Exception {
        // Credentials are stored first, then the settings are wrapped as {"settings": ...} and
        // parsed by checkLogin for event 201.
        SharedPreferenceHelper.FingerprintLogin.setCredentials(ctx, App.id, "201", "eva@expo.test", PASSHASH);
        AppParser.checkLogin(ctx, new JsonReader(new StringReader("{\"settings\": " + settings + "}")), "201");
    }

    private static <T> Set<Object> ids(Collection<T> items, Function<T, Object> id) {
        // A TreeSet sorts and removes duplicates, so comparisons ignore order. All ids in one set
        // must share a type, or sorting throws ClassCastException.
        return items.stream().map(id).collect(Collectors.toCollection(TreeSet::new));
    }

    private static Set<Object> set(Object... values) {
        return new TreeSet<>(Arrays.asList(values));
    }

    private Set<Object> serverContacts() {
        // Fetches contacts from the server and keeps their attendee ids, which arrive as strings.
        return ids(service.getContactsRx().toBlocking().value().getResults().getData(), ContactData::getEtouchesAttendeeId);
    }

    private static String error(Single<?> single) {
        try {
            single.toBlocking().value();
            return null;
        } catch (RuntimeException e) {
            // Returns the cause's message when the exception wraps one, otherwise the exception's
            // own message, or null when the Single succeeds.
            return e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
        }
    }

    @Test
    public void contactsAreFetchedJoinedWithTheAttendeesAndReplacedOnEachFetch() {
        // After a fetch, the contact for attendee 3002 has internal id 302. It also carries name,
        // time zone, location and meeting time. Two contacts are stored.
        service.getContactsClearAndSaveRx().toBlocking().value();
        Contact femke = service.getContactByEtouchesIdFromDbRx(3002).toBlocking().first();
        assertEquals(302, femke.getId());
        assertEquals("Femke Goossens", femke.getFullName());
        assertEquals("Europe/Brussels", femke.getTimeZone());
        assertEquals(50.85, femke.getLocation().getLat(), 0);
        assertNotNull(femke.getTimeMet());
        assertEquals(Long.valueOf(2), service.countContactsFromDb());

        // Deleting on the server leaves the two local contacts until the next fetch. That fetch
        // replaces the local list rather than merging, leaving only 3004.
        service.deleteContactRx(3002).toBlocking().value();
        assertEquals(2, service.getContactsFromDb().size());
        service.getContactsClearAndSaveRx().toBlocking().value();
        assertEquals(set(3004L), ids(service.getContactsFromDbRx().toBlocking().first(), Contact::getExternalId));
        // The local delete returns the external id it removed.
        assertEquals(3004L, service.deleteContactByExternalIdFromDb(3004));
        assertEquals(Long.valueOf(0), service.countContactsFromDb());
    }

    @Test
    public void requestsAreAcceptedRejectedAndSent() {
        service.getRequestersClearAndSaveRx().toBlocking().value();
        List<Requester> requesters = service.getRequestersFromDbRx().toBlocking().first();
        // Two pending requesters, 3003 and 3005. Their request ids are needed for the accept and
        // reject calls.
        long gert = requesters.stream().filter(q -> q.getExternalId() == 3003).findFirst().get().getRequestId();
        long ivo = requesters.stream().filter(q -> q.getExternalId() == 3005).findFirst().get().getRequestId();

        // Accepting only updates the server. The local requester row is deleted separately.
        assertEquals("ok", service.acceptContactRequestRx(gert).toBlocking().value().getStatus());
        assertEquals(gert, service.deleteRequesterByRequestIdFromDB(gert));
        assertEquals(set(3005L), ids(service.getRequestersFromDbRx().toBlocking().first(), Requester::getExternalId));
        service.rejectContactRequestRx(ivo).toBlocking().value();
        // Once rejected, the request cannot be accepted; the server answers 409.
        assertEquals("HTTP 409 Conflict", error(service.acceptContactRequestRx(ivo)));
        // The accepted requester joins the server contacts; the rejected one does not.
        assertEquals(set("3002", "3003", "3004"), serverContacts());
        service.getRequestersClearAndSaveRx().toBlocking().value();
        // Refetching requesters replaces the local list, which is now empty.
        assertTrue(service.getRequestersFromDbRx().toBlocking().first().isEmpty());

        assertEquals(3006L, service.sendRelationshipRequestRx(3006, 50.8, 4.3).toBlocking().value()
                .getResults().getData().get(0).getEtouchesAttendeeIdTo());
        // A second request to the same attendee answers 409.
        assertEquals("HTTP 409 Conflict", error(service.sendRelationshipRequestRx(3006, 50.8, 4.3)));
        // A sent request created locally for 3003 is dropped when sent requests are refetched,
        // leaving only the server's 3006.
        service.createSentRequestToDb(3003);
        service.getSentRequestsCleanAndSaveRx().toBlocking().value();
        assertEquals(set(3006L), ids(service.getSentRequestsFromDbRx().toBlocking().first(), q -> q.getRecipientId()));
    }

    @Test
    public void notesAreKeyedByTheContactsInternalIdAndTheLastOneIsUpdated() {
        // Contacts are fetched first because stored notes are looked up by the contact's internal
        // id, here 302 for attendee 3002.
        service.getContactsClearAndSaveRx().toBlocking().value();
        service.getNotesCleanAndSave().toBlocking().value();
        assertEquals("Send the brochure", service.getNotesByContactIdFromDb(302).get(0).getMessage());

        // The server returns the new note's guid. The note is cached locally and stored on the
        // server.
        AddNoteResponse saved = service.addNoteSaveRx(3002, "Call in May", "Follow-up").toBlocking().value();
        assertEquals("n-1", saved.getGuid());
        assertEquals("Call in May", service.getNotesByContactEtouchesIdFromDb(3002).get(0).getMessage());
        assertEquals("Call in May", server.table("contactnotes").get(0).getAsJsonObject().get("message").getAsString());

        service.addNoteSaveRx(3004, "Hello", "").toBlocking().value();
        assertEquals(1, service.getNotesByContactIdFromDbRx(3004).toBlocking().first().size());
        // The note for 3004 is stored once locally, and the server now holds two notes.
        assertEquals(2, server.table("contactnotes").size());
    }

    @Test
    public void discoveryListsAttendeesAndTheUserCanHideThemself() {
        // The discoverable attendees returned by the server are written to the local store, four
        // of them.
        service.updateDiscoveredAttendeesToDb(service.getDiscoverableAttendeesRx().toBlocking().value());
        assertEquals(4, service.getDiscoveredAttendeesFromDbRx().toBlocking().first().size());

        assertTrue(service.getCurrentAttendeeConfigRx().toBlocking().value().getDiscoverable());
        // Hiding the user flips the discoverable flag. Configs fetched with false then list
        // attendees 3001 and 3004.
        service.updateDiscoverableRx(false).toBlocking().value();
        assertFalse(service.getCurrentAttendeeConfigRx().toBlocking().value().getDiscoverable());
        assertEquals(set("3001", "3004"), ids(service.getAttendeeConfigs(false).toBlocking().value().getResults().getData(),
                c -> c.getEtouchesAttendeeId()));
    }

    @Test
    public void badgesAreLinkedFindAttendeesAndExchangeContacts() {
        service.updateDiscoveredAttendeesToDb(service.getDiscoverableAttendeesRx().toBlocking().value());
        // Linking the user's own badge succeeds. A second badge answers 409, leaving one linked
        // badge.
        assertEquals("B-3001", service.syncBadgeRx("B-3001").toBlocking().value().getResults().getData().get(0).getBadgeId());
        assertEquals("HTTP 409 Conflict", error(service.syncBadgeRx("B-3002")));
        assertEquals(1, service.getLinkedBadgesRx().toBlocking().value().getResults().getData().size());

        // Looking up attendees by badge replaces the discovered list with just those badges'
        // attendees.
        service.getAttendeesByBadgesCleanAndSaveRx(Arrays.asList("B-3002", "B-3006")).toBlocking().value();
        assertEquals(set(3002L, 3006L), ids(service.getDiscoveredAttendeesFromDbRx().toBlocking().first(),
                DiscoveredAttendee::getExternalId));

        // Only the known badge is exchanged; the unknown one is left out. Its attendee then
        // appears among the server contacts.
        assertEquals(Arrays.asList("B-3006"), service.uploadContactExchangeRx("B-3001", Arrays.asList("B-3006", "B-9999"))
                .toBlocking().value().getResults().getData());
        assertEquals(set("3002", "3004", "3006"), serverContacts());
    }

    @Test
    public void statusAndInterestsAreFetchedAndStored() {
        // The status is stored under the contact's external id string. Fetching again replaces the
        // entry rather than adding a second one.
        assertEquals("At the booth", service.getStatusRx(3002).toBlocking().value().getName());
        assertEquals("At the booth", service.getStatusByExternalContactIdFromDb("etouches_3002").get(0).getName());
        service.getStatusRx(3002).toBlocking().value();
        assertEquals(1, service.getStatusByExternalContactIdFromDb("etouches_3002").size());

        service.getInterestsClearAndSaveRx().toBlocking().value();
        // After all interests are fetched and stored, attendee 3002 has one.
        assertEquals(set("Robotics"), ids(service.getInterestsByEtouchesIdFromDbRx(3002).toBlocking().first(), Interest::getName));
    }

    @Test
    public void localSettingsLocationAndVisitedUsersAreKeptUntilLogout() {
        // Discovery by event starts off, and updateDiscoverDistance(true) turns it on.
        assertFalse(service.getUserLocalSettings().isDiscoverByEvent());
        service.updateDiscoverDistance(true);
        assertTrue(service.getUserLocalSettingsRx().toBlocking().first().isDiscoverByEvent());

        assertNull(service.getLatestUserLocation());
        // Only the latest location is returned.
        service.updateUserLocation(new Location(50.1, 4.1));
        service.updateUserLocation(new Location(50.2, 4.2));
        assertEquals(50.2, service.getLatestUserLocation().getLat(), 0);

        // Storing the same visited id twice keeps it once.
        service.storeVisitedUserId(ctx, 3002);
        service.storeVisitedUserId(ctx, 3002);
        service.storeVisitedUserId(ctx, 3003);
        assertEquals(set("3002", "3003"), new TreeSet<Object>(service.getVisitedUsers(ctx)));

        // Logout clears visited users and the location. Local settings can still be changed
        // afterwards.
        service.logout(ctx);
        assertTrue(service.getVisitedUsers(ctx).isEmpty());
        assertNull(service.getLatestUserLocation());
        service.updateDiscoverDistance(true);
        assertTrue(service.getUserLocalSettings().isDiscoverByEvent());
    }

    @Test
    public void checkLoginNeedsTheExternalIdTheUserAndTheStoredCredentials() throws Exception {
        // Without an external user id, calls fail with "empty externalUserId".
        login("{\"userid\": \"501\"}");
        assertEquals("empty externalUserId", error(service.getContactsRx()));
        // A user id of "0" counts as signed out, so calls fail with "need login".
        login("{\"userid\": \"0\", \"externaluserid\": \"etouches_3001\"}");
        assertEquals("need login", error(service.getNotes()));
        login("{\"userid\": \"501\", \"externaluserid\": \"etouches_3001\"}");
        assertTrue(service.isLogin());
        // The current id is the number from the external user id.
        assertEquals(Long.valueOf(3001), service.getCurrentEtouchesId());
        // A login reply whose message is not OK signs the user out again.
        AppParser.checkLogin(ctx, new JsonReader(new StringReader(
                "{\"settings\": {\"appid\": \"2\"}, \"message\": \"NOT OK\"}")), "201");
        assertEquals("need login", error(service.getInterestsRx()));
    }

    @Test
    public void acceptedRequestsHiddenAttendeesAndNamelessInterestsAreLeftOut() {
        service.getRequestersClearAndSaveRx().toBlocking().value();
        // Accepted requests are left out of the stored requesters.
        assertEquals(set(3003L, 3005L), ids(service.getRequestersFromDbRx().toBlocking().first(), Requester::getExternalId));

        // Four of the server's attendees are returned; the hidden ones and the user are not.
        assertEquals(set(3002L, 3003L, 3005L, 3006L), ids(service.getDiscoverableAttendeesRx().toBlocking().value(),
                DiscoveredAttendee::getExternalId));

        service.getInterestsClearAndSaveRx().toBlocking().value();
        // Interests without a name are not stored.
        assertEquals(set("Chess", "Robotics"), ids(service.getInterestsFromDbRx().toBlocking().first(), Interest::getName));
    }
}
