/*
 * Tests the app's PubNub chat handling end to end against the recording `server`, which publishes
 * messages onto conversation channels. `subscribe` registers local broadcast listeners, signs in
 * user r1, waits for the PubNub connection, then sets muted flags on the conversation rows loaded
 * from the server. Each test publishes messages and checks the stored messages, the conversation
 * rows, the posted notifications and the broadcasts recorded in `received`.
 */
package com.melvovio.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvovio.app.modules.pubnub.PubnubUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PubnubChatTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Receivers append here while `waitFor` keeps polling it, hence a thread-safe list.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();

    /** User r1 on a fresh install: its conversations 1.. (muted flags given) loaded from the server, subscribed once connected. */
    private PubNub subscribe(String... muted) throws Exception {
        // Each broadcast is recorded as action plus conversation id. The launcher update carries
        // no id and is recorded with "null".
        for (String action : new String[]{".TC.PUBNUB.message_received", "ACTION_UPDATE_LAUNCHER"}) {
            LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
                public void onReceive(Context c, Intent i) {
                    received.add(action + i.getStringExtra("conversationid"));
                }
            }, new IntentFilter(app.getPackageName() + action));
        }
        PubNub pubnub = PubnubUtil.subscribe(app);
        AtomicBoolean connected = new AtomicBoolean();
        pubnub.addListener(new SubscribeCallback() {
            public void status(PubNub p, PNStatus s) {
                // `compareAndSet(false, …)` changes the flag only while it is false, so a later
                // non-connected status cannot reset it.
                connected.compareAndSet(false, s.getCategory() == PNStatusCategory.PNConnectedCategory);
            }
            public void message(PubNub p, PNMessageResult m) { }
            public void presence(PubNub p, PNPresenceEventResult e) { }
        });
        UserModule.getAppUserModulePreferences(app).edit().putString("userid", "u1").putString("userregistrantid", "r1").commit();
        PubnubUtil.subscribe(app);
        waitFor(connected::get);
        // Flag i applies to conversation id i + 1, so ("1", "0") mutes conversation 1 only.
        for (int i = 0; i < muted.length; i++) {
            ContentValues cv = new ContentValues();
            cv.put("muted", muted[i]);
            DB.update("conversation", cv, "id = ?", new String[]{String.valueOf(i + 1)});
        }
        return pubnub;
    }

    /**
     * The alert is inserted as raw JSON: null leaves out `pn_apns`, and "'plain alert'" makes the
     * alert a string instead of an object.
     */
    private static JsonObject msg(String conversation, String sender, String body, String alert) {
        return new JsonParser().parse("{messageConversationId:'" + conversation + "',messageSenderId:'" + sender
                + "',messageBody:'" + body + "'" + (alert == null ? "" : ",pn_apns:{aps:{alert:" + alert + "}}") + "}").getAsJsonObject();
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private List<String> stored() {
        // Message texts are returned in insertion order, sorted by rowid.
        return DB.getListFromDb("conversationmessage", "rowid").stream().map(o -> o.get("message", false)).collect(Collectors.toList());
    }

    @Test
    public void messageIsStoredNotifiedAndBroadcastAndUnknownConversationReloadsChannels() throws Exception {
        PubNub pubnub = subscribe("0");
        // Deleting conversation 2 makes the second message arrive for a conversation the database
        // does not know.
        DB.remove("conversation", "id", "2"); // joined since the subscribe
        server.publish("conv-c1", msg("1", "r2", "Hi Ann", "{title:'Bart',body:'Hi Ann'}"));
        // One message yields two broadcasts: message_received for its conversation and a launcher
        // update.
        waitFor(() -> received.size() == 2);
        assertEquals(List.of(".TC.PUBNUB.message_received1", "ACTION_UPDATE_LAUNCHERnull"), received);
        TCObject conversation = DB.getFirstObject("conversation", "id", "1");
        assertEquals("Hi Ann", conversation.get("lastmessage", false));
        assertEquals("r2", conversation.get("lastmessagesenderid", false));
        assertEquals("Bart", notification(1).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hi Ann", notification(1).extras.getString(Notification.EXTRA_TEXT));

        server.publish("conv-c1", msg("2", "r3", "Agenda", "{title:'Chloe',body:'Agenda'}"));
        waitFor(() -> received.size() == 4);
        // The unknown conversation triggers a reload from the server, which restores it as
        // "Organisers", stores sender r3, updates conversation 1's one-on-one registrant and
        // subscribes channel conv-c2.
        assertEquals("Organisers", DB.getFirstObject("conversation", "id", "2").get("name", false));
        assertEquals("Chloe", DB.getFirstObject("registrant", "id", "r3").get("firstname", false));
        assertEquals("r2", DB.getFirstObject("conversation", "id", "1").get("one_on_one_registrant_id", false));
        assertEquals("Agenda", DB.getFirstObject("conversation", "id", "2").get("lastmessage", false));
        assertEquals(List.of("Hi Ann", "Agenda"), stored());
        assertEquals("Agenda", notification(2).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(pubnub.getSubscribedChannels().containsAll(List.of("conv-c1", "conv-c2")));
    }

    @Test
    public void mutedOwnAndAlertlessMessagesAreStoredSilentlyAndMalformedOnesDropped() throws Exception {
        subscribe("1", "0");
        server.publish("conv-c1", msg("1", "r2", "muted", "{body:'muted'}"));
        server.publish("conv-c2", msg("2", "r1", "own", "{body:'own'}"));
        server.publish("conv-c2", msg("2", "r3", "bad", "'plain alert'"));
        server.publish("conv-c2", msg("2", "r3", "silent", null));
        // Four messages publish but only three are stored, and six broadcasts means two for each
        // stored message. The malformed alert produces no broadcast, and no message posts a
        // notification.
        waitFor(() -> received.size() == 6);
        assertEquals(List.of("muted", "own", "silent"), stored());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}
