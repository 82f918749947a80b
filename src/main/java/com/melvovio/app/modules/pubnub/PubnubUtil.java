package com.melvovio.app.modules.pubnub;

import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.Parser;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.TimezoneHelper;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.pubnub.TCSubscribeCallback;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.initialsetupalcatellucent5265.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PubNub chat: one client listening with TCSubscribeCallback on the channels of the user's
 * conversations (conversation.pubnubchannelid), and the storing of the messages it receives.
 */
public class PubnubUtil {

    public static final String API_GET_CHANNELS = "conversation/getChannels";

    private static PubNub pubnub;

    /**
     * Loads the user's conversations when there is a registrant id, builds the client once
     * (origin and subscribe key from resources, the device id as uuid) with TCSubscribeCallback
     * as its listener, and subscribes it to every stored conversation channel. Blocking.
     */
    @NonNull
    public static synchronized PubNub subscribe(@NonNull Context context) {
        Context app = context.getApplicationContext();
        if (UserModule.getUserRegistrantId(app) != null) {
            loadChannels(app);
        }
        if (pubnub == null) {
            PNConfiguration config = new PNConfiguration();
            config.setSubscribeKey(app.getString(R.string.pubnub_subscribe_key));
            config.setOrigin(app.getString(R.string.pubnub_origin));
            config.setSecure(false);
            config.setUuid(User.getDeviceId(app));
            pubnub = new PubNub(config);
            pubnub.addListener(new TCSubscribeCallback(app));
        }
        List<String> channels = new ArrayList<>();
        for (TCObject conversation : DB.getListFromDb(true, "conversation", new String[]{"pubnubchannelid"},
                "pubnubchannelid IS NOT NULL AND pubnubchannelid != ''", null, null, null, null, null)) {
            channels.add(conversation.get("pubnubchannelid", false));
        }
        if (!channels.isEmpty()) {
            pubnub.subscribe().channels(channels).execute();
        }
        return pubnub;
    }

    /**
     * Loads the user's conversations from the server and stores them, subscribes a running
     * client to their channels, then handles the message again if its conversation is now known.
     * Blocking: runs on the listener's thread.
     */
    public void getChannels(@NonNull Context context, @NonNull PNMessageResult message) {
        String conversationId;
        try {
            conversationId = new JSONObject(message.getMessage().toString()).optString("messageConversationId");
        } catch (JSONException e) {
            App.Dev.log("PubnubUtil", "No channels: " + e.getMessage());
            return;
        }
        if (pubnub != null) {
            subscribe(context);
        } else {
            loadChannels(context);
        }
        if (DB.getFirstObject("conversation", "id", conversationId).has("id")) {
            TCSubscribeCallback.processMessage(context, message);
        }
    }

    /**
     * Stores the user's conversations from the server (conversation/getChannels).
     */
    private static void loadChannels(@NonNull Context context) {
        String registrantId = UserModule.getUserRegistrantId(context);
        List<NameValuePair> params = new ArrayList<>();
        if (registrantId != null) {
            params.add(new BasicNameValuePair("registrantid", registrantId));
        }
        try {
            JSONObject json = new JSONObject(Internet.request(API_GET_CHANNELS, params, context));
            if (!"200".equals(json.optString("status"))) {
                return;
            }
            JSONArray conversations = json.getJSONObject("data").getJSONArray("conversation");
            DB.openDataBase(context);
            for (int i = 0; i < conversations.length(); i++) {
                Parser.conversationJSONToDb(conversations.getJSONObject(i), registrantId);
            }
        } catch (JSONException e) {
            App.Dev.log("PubnubUtil", "No channels: " + e.getMessage());
        }
    }

    /**
     * Stores a chat message (messageConversationId, messageSenderId, messageBody) with the time it
     * arrived (UTC, yyyy-MM-dd HH:mm:ss).
     */
    public static void insertMessage(@NonNull Context context, @NonNull JsonElement message) {
        try {
            JSONObject msg = new JSONObject(message.toString());
            String conversationId = msg.optString("messageConversationId");
            DB.openDataBase(context);
            TCObject conversation = DB.getFirstObject("conversation", "id", conversationId);

            ContentValues cv = new ContentValues();
            cv.put("eventid", conversation.has("eventid") ? conversation.get("eventid", false) : Event.getInstance().getId());
            cv.put("conversationid", conversationId);
            cv.put("registrantid", msg.optString("messageSenderId"));
            cv.put("message", msg.optString("messageBody"));
            cv.put("timestamp", TimezoneHelper.getUTCString(new Date(), "yyyy-MM-dd HH:mm:ss"));
            DB.insert("conversationmessage", cv);
        } catch (JSONException e) {
            App.Dev.log("PubnubUtil", "Message not stored: " + e.getMessage());
        }
    }

    /**
     * Copies the conversation's newest stored message into its lastmessage columns.
     */
    public static void updateLastMessages(@NonNull Context context, String conversationId) {
        DB.openDataBase(context);
        TCObject last = DB.getFirstObject("conversationmessage", "conversationid", conversationId, "timestamp DESC, rowid DESC");
        if (!last.has("conversationid")) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("lastmessage", last.get("message", false));
        cv.put("lastmessagesenderid", last.get("registrantid", false));
        cv.put("lastmessagetimestamp", last.get("timestamp", false));
        DB.update("conversation", cv, "id = ?", new String[]{conversationId});
    }
}
