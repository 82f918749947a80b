/*
 * PubNub subscribe listener that turns incoming chat messages into local notifications, database
 * rows and in-app broadcasts. Status and presence callbacks take no action. processMessage parses
 * the payload as JSON, takes an optional title and body from pn_apns.aps.alert, and looks up the
 * conversation and sender in the local DB. An unknown conversation triggers a channel reload
 * through PubnubUtil. A known one may show a notification, then stores the message, refreshes
 * last-message data and sends a message_received broadcast and a launcher update. Any exception is
 * printed and swallowed, so a malformed message is dropped without effect.
 */
package com.melvovio.app.utils.pubnub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonElement;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.melvovio.app.SplashPicker;
import com.melvovio.app.modules.pubnub.PubnubUtil;
import com.melvovio.app.utils.ApplicationUtil;
import com.melvovio.app.utils.Constants;
import com.melvovio.app.utils.Notifications;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.initialsetupalcatellucent5265.R;

import org.json.JSONObject;

public class TCSubscribeCallback extends SubscribeCallback {

    /**
     * Kept from construction and passed to processMessage for every message.
     */
    private Context context;

    public TCSubscribeCallback(Context ctx) {
        context = ctx;
    }


    @Override
    public void status(PubNub pubnub, @NonNull PNStatus status) {
        if (status.getCategory() != PNStatusCategory.PNUnexpectedDisconnectCategory) {
            if (status.getCategory() == PNStatusCategory.PNConnectedCategory) {
                if (status.getCategory() == PNStatusCategory.PNConnectedCategory) {

                }
            } else if (status.getCategory() == PNStatusCategory.PNReconnectedCategory) {


            } else if (status.getCategory() == PNStatusCategory.PNDecryptionErrorCategory) {
            }
        }

    }

    @Override
    public void presence(PubNub pubnub, PNPresenceEventResult presence) {

    }

    @Override
    public void message(PubNub pubnub, @NonNull PNMessageResult message) {
        processMessage(context, message);
    }

    /**
     * Static and given the context explicitly, so it uses no instance state.
     */
    public static void processMessage(@NonNull Context context, @NonNull PNMessageResult message) {
        try {

            JsonElement element = message.getMessage();
            JSONObject msg = new JSONObject(element.toString());

            String notificationTitle = null;
            String notificationBody = null;
            // Title and body stay null unless the payload nests objects pn_apns, then aps, then
            // alert; keys holding JSON null are skipped. If any of these keys holds a non-object,
            // getJSONObject throws and the catch below drops the whole message.
            if (msg.has("pn_apns")) {
                JSONObject apns = msg.getJSONObject("pn_apns");
                if (apns.has("aps")) {
                    JSONObject aps = apns.getJSONObject("aps");
                    if (aps.has("alert")) {
                        JSONObject alert = aps.getJSONObject("alert");
                        if (alert.has("title") && !alert.isNull("title")) {
                            notificationTitle = alert.getString("title");
                        }
                        if (alert.has("body") && !alert.isNull("body")) {
                            notificationBody = alert.getString("body");
                        }
                    }
                }
            }

            // optString yields "" for a missing key, so these values are never null; a missing
            // conversation id makes the lookup search for id "".
            String conversationId = msg.optString("messageConversationId");
            String registrantIdSender = msg.optString("messageSenderId");
            String txtMessage = msg.optString("messageBody");
            TCObject conversation = DB.getFirstObject("conversation", "id", conversationId);
            TCObject registrantSender = DB.getFirstObject("registrant", "id", registrantIdSender);
            // A row without an "id" means the conversation is not stored locally.
            if(!conversation.has("id")){
                // unknown conversation: reload the channel list
                PubnubUtil pubnubUtil = new PubnubUtil();
                pubnubUtil.getChannels(context.getApplicationContext(), message);
            }else {
                int unreadCount = Integer.parseInt(conversation.get("unreadcount", "0")) + 1;
                // A non-numeric conversation id throws here, and the message is dropped before any
                // storage or broadcast.
                int intConversationId = Integer.parseInt(conversationId);

                boolean messageFromSelf = false;

                if (registrantIdSender != null) {
                    String myUserRegistrantId = UserModule.getUserRegistrantId(context);
                    messageFromSelf = registrantIdSender.equals(myUserRegistrantId);
                }

                // A notification needs an unmuted conversation ("0", or a missing muted column), a
                // sender other than the current user's registrant, and a body from the APNs alert.
                // The title may still be null.
                if (conversation.has("id") && conversation.get("muted", "0").equals("0") && !messageFromSelf && notificationBody != null) {
                    Intent intent = new Intent(context, SplashPicker.class);

                    Notifications.showNotification(context, intConversationId, notificationTitle, notificationBody, intent, R.drawable.icon_chat);
                }


                if (conversation.has("id")) {
                    // Storing and broadcasting also run for muted and self-sent messages, unlike
                    // the notification above.
                    PubnubUtil.insertMessage(context, message.getMessage());
                    PubnubUtil.updateLastMessages(context, conversationId);

                    Bundle b = new Bundle();
                    b.putString("conversationid", conversationId);
                    // The resulting action is "<package>.TC.PUBNUB.message_received", with the
                    // conversation id as an extra.
                    sendBroadCast(context, "TC.PUBNUB.message_received", b);

                    Bundle extra = new Bundle();
                    extra.putString("MODULE_TYPE_ID", Constants.Module.MODULE_TYPE_ID_REAL_TIME_MESSAGING);
                    ApplicationUtil.sendLocalBroadCast(context, context.getPackageName() + "ACTION_UPDATE_LAUNCHER", extra);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * A null context sends nothing. Extras are copied first and "package" is added afterwards, so
     * a "package" key in extras is overwritten. Delivery is through LocalBroadcastManager, so only
     * this process's receivers see it.
     */
    private static void sendBroadCast(@Nullable Context context, String status, @Nullable Bundle extras) {
        if(context != null) {
            Intent broadcast = new Intent(context.getPackageName() + "." + status);
            if (extras != null) broadcast.putExtras(extras);
            broadcast.putExtra("package", context.getPackageName());
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
        }
    }
}
