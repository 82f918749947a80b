/*
 * Drives the rating and review controller for event 101 through its direct calls, its entry and
 * results screens, its error and offline paths and its local counting. Tests check both the rows
 * the shared test server keeps in its ratings table and the totals cached locally. The as helper
 * switches device id and registrant id in preferences, so one test can act as several raters.
 * counts flattens cached totals into one string, open follows the started intent into the host
 * activity, and text resolves localized messages so toast checks do not depend on the language.
 */
package com.melvovio.app;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvovio.app.modules.ratingreview.RatingReviewController;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.initialsetupalcatellucent5265.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.BackendServer;

import static com.melvovio.app.modules.ratingreview.RatingReviewController.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RatingReviewTest extends AppTestBase {

    /**
     * JUnit creates a new test instance for each test method, so every test gets its own
     * controller.
     */
    private final RatingReviewController rr = new RatingReviewController();
    private Context ctx;

    @Before
    public void openEvent() {
        // Every later call passes "101" explicitly, so the event id set here must match it.
        ctx = RuntimeEnvironment.getApplication();
        Event.getInstance().setId(ctx, "101");
    }

    /** Signs in as registrant reg (null: signed out) on the device of that id. */
    private void as(String device, String reg) {
        // commit writes synchronously, so the device id is stored before the next controller call
        // reads it.
        ctx.getSharedPreferences("TAPTARGET", 0).edit().putString("DEVICEID", device).commit();
        // Passing null to putString removes the key, which leaves the device without a registrant.
        UserModule.getEventUserModulePreferences(ctx, "101").edit().putString("userregistrantid", reg).commit();
    }

    /**
     * A missing row or key makes this throw rather than return a default, so a wrong field name
     * fails loudly.
     */
    private static String s(JsonArray rows, int i, String key) {
        return rows.get(i).getAsJsonObject().get(key).getAsString();
    }

    /** The cached counts: numberofrates, then rated_1..rated_5. */
    private String counts(String type, String id) {
        // Missing buckets default to "0". One 4-star rating reads "1 00010": the count, then one
        // digit each for stars 1 to 5. The digits have no separator, so the format only holds
        // while each bucket stays below 10.
        TCObject o = rr.getRatingFromDB("101", type, id);
        return o.get("numberofrates", "0") + " " + o.get("rated_1", "0") + o.get("rated_2", "0")
                + o.get("rated_3", "0") + o.get("rated_4", "0") + o.get("rated_5", "0");
    }

    private String text(String key, int fallback) {
        // fallback is the resource id to use when no localized string of that name exists.
        return Localization.getStringByName(ctx, key, fallback);
    }

    private FragmentActivity open(FragmentActivity from) {
        // The next intent started from the source must target FragmentActivityHost. Building the
        // host with that same intent passes its extras through to the screen it hosts.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(FragmentActivityHost.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(FragmentActivityHost.class, next).setup().get();
    }

    @Test
    public void controllerRatesReviewsAndCachesAgainstServer() {
        // Score 4 with review text. The first rating from this device is expected to succeed.
        TCObject added = rr.addRatingReview(ctx, TYPE_SESSION, "1001", true, true, true, 4f, "good talk", false);
        assertEquals(STATUS_SUCCESS, added.get(KEY_STATUS));
        JsonArray server = this.server.table("ratings");
        // The server row stores the score as "4.0", anonymous as 1, status approved, and the
        // device id as udid.
        assertEquals("4.0|good talk|1|approved|" + User.getDeviceId(ctx), s(server, 0, "score") + "|" + s(server, 0, "review") + "|"
                + s(server, 0, "anonymous") + "|" + s(server, 0, "status") + "|" + s(server, 0, "udid"));

        TCObject rating = rr.getRating(ctx, TYPE_SESSION, "1001");
        // After one 4-star rating: average 4.0, one rating, own rating 4.0, and one entry in the
        // 4-star bucket.
        assertEquals("4.0 1 4.0 1", rating.get("averagerating") + " " + rating.get("numberofrates") + " " + rating.get("ownrating") + " " + rating.get("rated_4"));
        assertEquals(User.getDeviceId(ctx), rating.get("deviceid", false));
        // The same totals are written to the local cache.
        assertEquals("1 00010", counts(TYPE_SESSION, "1001"));

        List<TCObject> reviews = rr.getReviews(ctx, TYPE_SESSION, "1001");
        assertEquals(1, reviews.size());
        assertEquals("good talk", reviews.get(0).get("review"));
        // getReview returns this device's own review together with its score.
        TCObject mine = rr.getReview(ctx, TYPE_SESSION, "1001");
        assertEquals("good talk 4.0", mine.get("review") + " " + mine.get("score"));

        // A second rating from the same device fails with the already-rated error before it
        // reaches the server, so the table still holds one row.
        TCObject again = rr.addRatingReview(ctx, TYPE_SESSION, "1001", true, true, true, 2f, "", false);
        assertEquals(STATUS_FAILED + " " + ERROR_ALREADY_RATED, again.get(KEY_STATUS) + " " + again.get(KEY_ERROR));
        assertEquals(1, this.server.table("ratings").size());
    }

    @Test
    public void entryScreenSubmitsRatingAndReview() throws Exception {
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The screen is opened from a plain activity. The host then builds itself from the intent
        // it receives.
        rr.showRatingReviewScreen(from, "Rate", TYPE_SESSION, "1001", "", "Opening keynote", "Acme", "CTO",
                true, true, true, false, true, true, true);
        final FragmentActivity host = open(from);
        assertEquals("Rate", host.getTitle().toString());
        assertEquals("Opening keynote", ((TextView) host.findViewById(R.id.name)).getText().toString());
        // The sub line shows the argument after the company first, then a comma, then the company.
        assertEquals("CTO, Acme", ((TextView) host.findViewById(R.id.sub)).getText().toString());
        // With this flag combination the anonymous option is hidden and the results link is shown.
        assertEquals(View.GONE, host.findViewById(R.id.anonymous).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.results).getVisibility());

        // Submitting with no stars chosen only shows the empty-rating message. The rating bar and
        // review are filled in afterwards.
        host.findViewById(R.id.submit).performClick();
        assertEquals(text("rating_alert_message_empty", R.string.rating_empty), ShadowToast.getTextOfLatestToast());
        ((RatingBar) host.findViewById(R.id.rating)).setRating(5f);
        ((EditText) host.findViewById(R.id.review)).setText("Great start");
        host.findViewById(R.id.submit).performClick();
        // Submission completes asynchronously. The host finishes only after a successful send, so
        // the test waits for that.
        waitFor(() -> host.isFinishing());
        assertEquals(text("rating_alert_message_success", R.string.rating_success), ShadowToast.getTextOfLatestToast());
        JsonArray server = this.server.table("ratings");
        assertEquals("5.0 Great start 1", s(server, 0, "score") + " " + s(server, 0, "review") + " " + s(server, 0, "anonymous"));
        // The 5-star rating lands in the last bucket: "1 00001".
        assertEquals("1 00001", counts(TYPE_SESSION, "1001"));
        // The submitted review is also cached, keyed by event, type, id and device id.
        assertEquals("Great start", rr.getReviewFromDB("101", TYPE_SESSION, "1001", null, User.getDeviceId(ctx)).get("review"));
    }

    @Test
    public void entryScreenLoadsEarlierReviewAndTellsAlreadyRatedOrFailure() throws Exception {
        // A 3-star rating with text "Solid" exists before the screen opens, so the screen should
        // load it.
        as("dev-a", "r1");
        rr.addRatingReview(ctx, TYPE_SPEAKER, "s1", true, true, true, 3f, "Solid", false);
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        rr.showRatingReviewScreen(from, "Rate", TYPE_SPEAKER, "s1", "", "Dr. Vos", "", "", true, true, true, true, false, true, true);
        final FragmentActivity host = open(from);
        final EditText review = host.findViewById(R.id.review);
        // The earlier review arrives asynchronously. Once the text appears, the rating bar shows
        // the earlier 3 stars.
        waitFor(() -> review.getText().toString().equals("Solid"));
        assertEquals(3f, ((RatingBar) host.findViewById(R.id.rating)).getRating(), 0f);
        assertEquals(View.VISIBLE, host.findViewById(R.id.anonymous).getVisibility());

        // Resubmitting from the same device gets the already-rated message.
        host.findViewById(R.id.submit).performClick();
        final String already = text("rating_alert_message_already_rated", R.string.rating_already_rated);
        waitFor(() -> already.equals(ShadowToast.getTextOfLatestToast()));
        // From here on the add route answers HTTP 500. The next submit shows the general failure
        // message, the screen stays open, and no second row is stored.
        server.routes.put("rating/add", r -> BackendServer.Reply.json(500, new JsonObject()));
        host.findViewById(R.id.submit).performClick();
        final String failed = text("general_alert_message_something_wrong", R.string.rating_failed);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(host.isFinishing());
        assertEquals(1, server.table("ratings").size());
    }

    @Test
    public void resultsScreenShowsAverageStarsAndApprovedReviews() throws Exception {
        // Three raters: a device with registrant r1 giving 5 stars with text, an unregistered
        // device giving 2 stars with text, and another unregistered device giving 4 stars with no
        // text.
        as("dev-a", "r1");
        rr.addRatingReview(ctx, TYPE_SESSION, "1001", true, true, true, 5f, "Great talk", false);
        as("dev-b", null);
        rr.addRatingReview(ctx, TYPE_SESSION, "1001", true, true, true, 2f, "Too long", false);
        as("dev-c", null);
        rr.addRatingReview(ctx, TYPE_SESSION, "1001", true, true, true, 4f, "", false);

        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        rr.showRatingReviewResultScreen(from, TYPE_SESSION, "1001", "Opening keynote", true, true, "", "Acme", "CTO", true, true);
        final FragmentActivity host = open(from);
        assertEquals(text("rating_label_results", -1), host.getTitle().toString());
        final ListView list = host.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // The average (5 + 2 + 4) / 3 = 3.666... is shown to one decimal as "3.7", followed by the
        // number of ratings in brackets.
        assertEquals("3.7 (3)", ((TextView) host.findViewById(R.id.average)).getText().toString());
        // The bar shows the unrounded average, checked within 0.1.
        assertEquals(3.67f, ((RatingBar) host.findViewById(R.id.average_bar)).getRating(), 0.1f);
        LinearLayout stars = host.findViewById(R.id.stars);
        StringBuilder counts = new StringBuilder();
        for (int i = 0; i < stars.getChildCount(); i++) counts.append(((TextView) stars.getChildAt(i)).getText()).append('|');
        // Star rows run from 5 down to 1, each with its count. Stars 3 and 1 had no ratings.
        assertEquals("5 \u2605  1|4 \u2605  1|3 \u2605  0|2 \u2605  1|1 \u2605  0|", counts.toString());
        // Only two rows appear; the 4-star rating without text is not listed.
        assertEquals(2, list.getAdapter().getCount());
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            View v = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) v.findViewById(android.R.id.text1)).getText()).append(": ")
                    .append(((TextView) v.findViewById(android.R.id.text2)).getText()).append('|');
        }
        // The rating from the registrant shows a person's name, while the one without a registrant
        // shows Anonymous. Each row shows its score and a star.
        assertEquals("Ann Peeters (5.0 \u2605): Great talk|Anonymous (2.0 \u2605): Too long|", rows.toString());
    }

    @Test
    public void unknownTypeAndEmptyIdAskNothing() {
        // Type "3" is not one of the known types, and an empty id is also refused. Both cases
        // return null or an empty list without contacting the server, so no row is stored.
        assertNull(rr.getRating(ctx, "3", "1001"));
        assertNull(rr.getRating(ctx, TYPE_SESSION, ""));
        assertNull(rr.addRatingReview(ctx, "3", "1001", true, true, true, 4f, "x", false));
        assertNull(rr.addRatingReview(ctx, TYPE_SPEAKER, "", true, true, true, 4f, "x", false));
        assertTrue(rr.getReviews(ctx, "3", "1001").isEmpty());
        assertEquals(0, server.table("ratings").size());
    }

    @Test
    public void offlineOrNon200FallsBackToCache() {
        // These three calls fill the cache with the rating, its totals and the review list.
        rr.addRatingReview(ctx, TYPE_SESSION, "1001", true, true, true, 3f, "fine", false);
        rr.getRating(ctx, TYPE_SESSION, "1001");
        rr.getReviews(ctx, TYPE_SESSION, "1001");
        // The results route now fails with HTTP 500. The reviews route answers 200 but with status
        // "500" in its body. Both are treated as failures, and the values come from the cache.
        server.routes.put("rating/results", r -> BackendServer.Reply.json(500, new JsonObject()));
        server.routes.put("rating/reviews", r -> BackendServer.Reply.text("{\"status\":\"500\"}"));
        assertEquals("3.0", rr.getRating(ctx, TYPE_SESSION, "1001").get("averagerating"));
        assertEquals("fine", rr.getReviews(ctx, TYPE_SESSION, "1001").get(0).get("review"));
        // A zero score returns null.
        assertNull(rr.addRatingReview(ctx, TYPE_SPEAKER, "s1", true, true, true, 0f, "", false));

        // With no active network, reads are served from the cache. A new rating returns null and
        // never reaches the server.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("1", rr.getRating(ctx, TYPE_SESSION, "1001").get("numberofrates"));
        assertEquals("fine", rr.getReview(ctx, TYPE_SESSION, "1001").get("review"));
        assertEquals(1, rr.getReviews(ctx, TYPE_SESSION, "1001").size());
        assertNull(rr.addRatingReview(ctx, TYPE_SESSION, "1002", true, true, true, 4f, "", false));
        assertEquals(1, server.table("ratings").size());
    }

    @Test
    public void anonymousVersusRegistrant() {
        // Three speaker ratings follow: first with no registrant, then registrant r2, then r3.
        // They differ in the third flag and the last argument.
        as("dev-a", null);
        rr.addRatingReview(ctx, TYPE_SPEAKER, "s1", true, true, false, 4f, "Clear", false);
        as("dev-b", "r2");
        rr.addRatingReview(ctx, TYPE_SPEAKER, "s1", true, true, false, 3f, "Slow", true);
        as("dev-c", "r3");
        rr.addRatingReview(ctx, TYPE_SPEAKER, "s1", true, true, true, 5f, "Best", true);
        JsonArray server = this.server.table("ratings");
        // Row 0 has no registrant id, anonymous 1 and status pending. Row 1 is r2 with anonymous
        // 0, pending. Row 2 is r3 with anonymous 1, pending.
        assertEquals("|1|pending r2|0|pending r3|1|pending", s(server, 0, "registrantid") + "|" + s(server, 0, "anonymous") + "|"
                + s(server, 0, "status") + " " + s(server, 1, "registrantid") + "|" + s(server, 1, "anonymous") + "|" + s(server, 1, "status")
                + " " + s(server, 2, "registrantid") + "|" + s(server, 2, "anonymous") + "|" + s(server, 2, "status"));

        // All three rows are pending, and the public review list is empty.
        assertTrue(rr.getReviews(ctx, TYPE_SPEAKER, "s1").isEmpty());
        // A different device with registrant r2 still finds r2's review and rating, so a
        // registrant's own entries are found by registrant id rather than device.
        as("dev-x", "r2");
        assertEquals("Slow", rr.getReview(ctx, TYPE_SPEAKER, "s1").get("review"));
        assertEquals("3.0", rr.getRating(ctx, TYPE_SPEAKER, "s1").get("ownrating"));
        // Without a registrant, the own entry is found by device id. The total still counts all
        // three ratings.
        as("dev-a", null);
        assertEquals("Clear", rr.getReview(ctx, TYPE_SPEAKER, "s1").get("review"));
        assertEquals("4.0 3", rr.getRating(ctx, TYPE_SPEAKER, "s1").get("ownrating") + " " + rr.getRating(ctx, TYPE_SPEAKER, "s1").get("numberofrates"));
    }

    @Test
    public void updateDataCountsFirstAndLaterRatingsByRoundedStar() {
        as("dev-a", null);
        // The first local update of 3.5 rounds to 4 and lands in the 4-star bucket. The average is
        // set to 3.5.
        rr.updateData(ctx, TYPE_SPEAKER, "s9", "101", 3.5f, "ok");
        assertEquals("1 00010 3.5", counts(TYPE_SPEAKER, "s9") + " " + rr.getRatingFromDB("101", TYPE_SPEAKER, "s9").get("averagerating"));
        // 2.4 rounds to 2 and is counted in the 2-star bucket. 0.4 rounds to 0, which raises the
        // total but fills no bucket. The result is "3 01010", and the average stays at the first
        // value, 3.5.
        rr.updateData(ctx, TYPE_SPEAKER, "s9", "101", 2.4f, "later");
        rr.updateData(ctx, TYPE_SPEAKER, "s9", "101", 0.4f, "later");
        assertEquals("3 01010 3.5", counts(TYPE_SPEAKER, "s9") + " " + rr.getRatingFromDB("101", TYPE_SPEAKER, "s9").get("averagerating"));
        // The cached review takes the latest text but keeps the first score.
        TCObject review = rr.getReviewFromDB("101", TYPE_SPEAKER, "s9", null, "dev-a");
        assertEquals("later 3.5", review.get("review") + " " + review.get("score"));
    }
}
