/*
 * Fetches ratings and reviews for a session or speaker from the server and caches them in the
 * local "ratings" and "reviews" tables. When the device is offline, the reply is empty, the status
 * is not "200" or parsing throws, it reads those tables instead. Ratings go through getRating,
 * parseRating and updateRatingIntoDB. Reviews go through getReviewFromServer, parseReviewJson and
 * updateReviewIntoDB. addRatingReview posts a new score or review, and updateData applies a rating
 * locally by adjusting the cached counts; both key rows by event id, type and session or speaker
 * id. The two show methods only pack Intent extras and hand them to Navigation.
 */
package com.melvovio.app.modules.ratingreview;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentActivity;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Check;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.usermodule.UserModule;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Responsible for managing communication with Server and offline data with database
 */

public class RatingReviewController{

    /**
     * Values that addRatingReview puts into the returned object's vars under KEY_STATUS and
     * KEY_ERROR so the caller can tell success from an already-rated rejection.
     */
    public static final String STATUS_FAILED = "STATUS_FAILED";
    public static final String STATUS_SUCCESS = "STATUS_SUCCESS";
    public static final String ERROR_ALREADY_RATED = "ERROR_ALREADY_RATED";
    public static final String KEY_STATUS = "KEY_STATUS";
    public static final String KEY_ERROR = "KEY_ERROR";
    /**
     * Intent extra key that both screen-opening methods use for the type value.
     */
    public static final String KEY_TYPE = "KEY_TYPE";
    /**
     * TYPE_REVIEW has the same value as TYPE_SESSION, and TYPE_RATING the same as TYPE_SPEAKER.
     * Every switch in this class compares against TYPE_SESSION and TYPE_SPEAKER, so passing
     * TYPE_REVIEW behaves exactly like passing TYPE_SESSION.
     */
    public static final String TYPE_REVIEW = "2";
    public static final String TYPE_RATING = "1";
    public static final String TYPE_SESSION = "2";
    public static final String TYPE_SPEAKER = "1";

    public RatingReviewController() {
    }

    /**
     * get rating for session/speaker
     * @param context
     * @param type to differentiate session or speaker rating
     * @param id for session/speaker
     * @return TCObject
     */
    @Nullable
    public TCObject getRating(@NonNull final Context context, @NonNull final String type, @NonNull final String id) {

        // Stays null when id is empty, when type is neither session nor speaker, or when the
        // server reply parses but yields no stored row.
        TCObject object = null;
        App.Dev.log("TC : RatingReview", "Getting rating for : " + type + " : " + id);
        if (!StringUtil.isNullOREmpty(id)) {
            final List<NameValuePair> params = new ArrayList<>();
            // A string switch picks the request parameter name: "2" sends sessionid and "1" sends
            // speakerid. Any other type returns null before any request or database access.
            switch (type) {
                case TYPE_SESSION:
                    params.add(new BasicNameValuePair("sessionid", id));
                    break;
                case TYPE_SPEAKER:
                    params.add(new BasicNameValuePair("speakerid", id));
                    break;
                default:
                    //do nothing
                    return object;
            }
            // registrantid is sent only for a logged-in user; udid and eventid are always added.
            final String userId = UserModule.getUserRegistrantId(context);
            if (!StringUtil.isNullOREmpty(userId)) {
                params.add(new BasicNameValuePair("registrantid", userId));
            }
            String udid = User.getDeviceId(context.getApplicationContext());
            params.add(new BasicNameValuePair("udid", udid));
            params.add(new BasicNameValuePair("eventid", Event.getInstance().getId()));
            String response = null;
            // Without a connection the response stays null, which leads straight to the cached row
            // below.
            if (Check.isConnectedToInternet(context)) {
                response = Internet.request("rating/results", params, context);
            }
            App.Dev.log("TC : RatingReview", "Rating response : " + response);
            try {
                // The status is compared as the string "200". For example,
                // {"status":"200","data":{...}} is parsed and written to the cache, while "500" or
                // a missing status reads the cached row.
                if(StringUtil.isNullOREmpty(response)){
                    object = getRatingFromDB(Event.getInstance().getId(), type, id);
                }else{
                    final JSONObject json = new JSONObject(response);
                    final String status = json.optString("status");
                    // If "data" is absent or the write reports no rows, parseRating returns null.
                    // That null is returned as is, without falling back to the database.
                    object = status.equals("200") ? (parseRating(json.optJSONObject("data"), type, Event.getInstance().getId(), id)) : getRatingFromDB(Event.getInstance().getId(), type, id);
                }
            } catch (Exception e) {
                App.Dev.log("TC : RatingReview", "Error while getting rating data : "+e.getMessage());
                object = getRatingFromDB(Event.getInstance().getId(), type, id);
            }
        }
        return object;
    }

    @NonNull
    public TCObject getRatingFromDB(final String eventId, final String type, final String id) {
        // The clause ends at the bare column name ratingid, and the id is passed to
        // DB.getFirstObject as a separate argument. eventId and type are concatenated directly
        // into the SQL text, so they must be plain values.
        String whereClause = "eventid = " + eventId + " AND type = " + type + " AND ratingid";
        return DB.getFirstObject("ratings", whereClause, id);
    }

    @Nullable
    private TCObject parseRating(@Nullable final JSONObject object, final String type, final String eventId, final String id) {

        // Every server field is stored as a string via optString, which yields "" for a missing
        // key. ratingid, type and eventid come from the arguments and form the cache key.
        TCObject temp = null;
        if(object != null){
            final ContentValues values = new ContentValues();
            values.put("ratingid", id);
            values.put("type", type);
            values.put("eventid", eventId);
            values.put("averagerating", object.optString("averagerating"));
            values.put("numberofrates", object.optString("numberofrates"));
            values.put("ownrating", object.optString("ownrating"));
            values.put("rated_1", object.optString("rated_1"));
            values.put("rated_2", object.optString("rated_2"));
            values.put("rated_3", object.optString("rated_3"));
            values.put("rated_4", object.optString("rated_4"));
            values.put("rated_5", object.optString("rated_5"));
            values.put("ratingstatus", object.optString("ratingstatus"));

            // updateRatingIntoDB
            long resp = updateRatingIntoDB(eventId, type, id, values);
            if(0 < resp) {
                temp = new TCObject();
                for (String key : values.keySet()) {
                    temp.vars.put(key, values.getAsString(key));
                }
                // The server data has no deviceid. It is read back from the stored row, where
                // updateDBForRating puts it after a successful add, so callers can still see that
                // this device has already rated.
                TCObject dbValues = getRatingFromDB(eventId, type, id);
                if ((dbValues != null) && dbValues.has("deviceid")) {
                    temp.vars.put("deviceid", dbValues.get("deviceid"));
                }
            }
        }
        return temp;
    }

    /**
     * Upserts by the same eventid, type and ratingid: the row is updated when the lookup finds a
     * ratingid, otherwise inserted. The result is DB.update's or DB.insert's return value, which
     * callers treat as success only when greater than 0.
     */
    private long updateRatingIntoDB(final String eventId, final String type, final String id, final ContentValues values) {

        long resp;
        String whereClause = "eventid = " + eventId + " AND type = " + type + " AND ratingid";
        TCObject ratingObject = DB.getFirstObject("ratings", whereClause, id);

        if (ratingObject.has("ratingid")) {
            String where = "eventid=? AND ratingid=? AND type=?";
            String[] whereClauseArgs = {eventId, id, type};
            resp = DB.update("ratings", values, where, whereClauseArgs);
        } else {
            resp = DB.insert("ratings", values);
        }
        return resp;
    }

    /**
     * get list of reviews for all sessions/speakers
     * @param context
     * @param type to differentiate whether it is for session/speaker
     * @param id for session/speaker
     * @return List of TCObject
     */
    @NonNull
    public List<TCObject> getReviews(@NonNull final Context context, @NonNull final String type, @NonNull final String id) {
        // Empty registrant and device ids make the server request unfiltered by user, so this
        // fetches every review for the session or speaker.
        App.Dev.log("TC : RatingReview", "Getting review for : " + type + " : " + id);
        List<TCObject> arrayList;
        String response = getReviewFromServer(context, type, id, "", "");
        App.Dev.log("TC : RatingReview", "Review response : " + response);
        try {
            if (StringUtil.isNullOREmpty(response)) {
                // The offline and error fallback returns only cached rows with reviewstatus
                // 'approved'. This matches the filter parseReview applies to fresh data.
                arrayList = getReviewFromDB(Event.getInstance().getId(), type, id);

            } else {
                final JSONObject json = new JSONObject(response);
                final String status = json.optString("status");
                // A 200 reply replaces the cache contents through parseReview; an empty or missing
                // data array clears the cached reviews for this id.
                arrayList = status.equals("200") ? parseReview(json.optJSONArray("data"), Event.getInstance().getId(), type, id)
                        : getReviewFromDB(Event.getInstance().getId(), type, id);
            }
        } catch (Exception e) {
            App.Dev.log("TC : RatingReview", "Error while getting review data : " + e.getMessage());
            arrayList = getReviewFromDB(Event.getInstance().getId(), type, id);
        }
        return arrayList;
    }

    /**
     * In case of user has submitted review for session/speaker earlier, load that
     */
    @Nullable
    public TCObject getReview(@NonNull final Context context, @NonNull final String type, @NonNull final String id) {
        // Identity rule: use the registrant id when logged in, otherwise the device id, so only
        // one of the two filters the request and the lookup. Both end up empty only when there is
        // no login and no device id, in which case the database lookup returns null.
        TCObject object = null;
        //Get Id of User
        String regId = UserModule.getUserRegistrantId(context);
        String udId = "";
        if (StringUtil.isNullOREmpty(regId)) {
            udId = User.getDeviceId(context);
        }
        App.Dev.log("TC : RatingReview", "Getting review for particular : " + type + " : " + id +regId+ " : "+ udId);
        // Unlike getReviews, this passes the current user's identity, so the server returns only
        // that user's own review.
        String response = getReviewFromServer(context, type, id, regId, udId);
        App.Dev.log("TC : RatingReview", "Review response : " + response);
        try {
            if (StringUtil.isNullOREmpty(response)) {
                object = getReviewFromDB(Event.getInstance().getId(), type, id, regId, udId);
            } else {
                final JSONObject json = new JSONObject(response);
                final String status = json.optString("status");
                // Only the first element of data is used. Every path that does not produce a
                // stored server review ends in the cached row for this user.
                if (status.equals("200")) {
                    JSONArray reviewArray = json.optJSONArray("data");
                    if ((reviewArray != null) && (0 < reviewArray.length())) {
                        JSONObject reviewJson = reviewArray.optJSONObject(0);
                        if (reviewJson != null) {
                            final JSONObject detailJson = reviewJson.optJSONObject("ratings");
                            final JSONObject registrantJson = reviewJson.optJSONObject("registrant");
                            ContentValues values = parseReviewJson(type, detailJson, registrantJson);

                            //updateReviewIntoDB
                            long resp = updateReviewIntoDB(Event.getInstance().getId(), type, regId, udId, id, values);
                            // On a successful write, the returned vars are exactly the parsed
                            // server values, without any extra columns already in the row.
                            if(0 < resp) {
                                object = new TCObject();
                                for (String key : values.keySet()) {
                                    object.vars.put(key, values.getAsString(key));
                                }
                            } else {
                                object = getReviewFromDB(Event.getInstance().getId(), type, id, regId, udId);
                            }
                        } else {
                            object = getReviewFromDB(Event.getInstance().getId(), type, id, regId, udId);
                        }
                    } else {
                        object = getReviewFromDB(Event.getInstance().getId(), type, id, regId, udId);
                    }
                } else {
                    object = getReviewFromDB(Event.getInstance().getId(), type, id, regId, udId);
                }
            }
        } catch (Exception e) {
            App.Dev.log("TC : RatingReview", "Error while getting review data : " + e.getMessage());
            object = getReviewFromDB(Event.getInstance().getId(), type, id, regId, udId);
        }
        return object;
    }

    /**
     * Returns null when both ids are empty, since an unfiltered lookup could match several users'
     * reviews. registrantid wins over deviceid when both are given.
     */
    @Nullable
    public TCObject getReviewFromDB(final String eventId, final String type, final String id, final String regId, final String udId) {

        TCObject object;
        String whereClause;
        if (StringUtil.isNullOREmpty(regId) && StringUtil.isNullOREmpty(udId)) {
            object = null;
            //do nothing as registrantid & deviceid is required for filtering review, else may produce multiple results.
            App.Dev.log("TC : RatingReview", "Error while getting review : RegistrantId & DeviceId is empty");
        } else {
            whereClause = "eventid=? AND type=? AND reviewid=?";
            String[] whereClauseArgs = null;
            if (!StringUtil.isNullOREmpty(regId)) {
                whereClause = whereClause + " AND registrantid=?";
                whereClauseArgs = new String[]{eventId, type, id, regId};
            } else if (!StringUtil.isNullOREmpty(udId)) {
                whereClause = whereClause + " AND deviceid=?";
                whereClauseArgs = new String[]{eventId, type, id, udId};
            }
            object = DB.getFirstObject("reviews", whereClause, whereClauseArgs);
        }
        return object;
    }

    /**
     * Builds the same session or speaker parameter as getRating. It adds registrantid, or udid
     * only when there is no registrant id, or neither when both are empty. Returns null for an
     * empty id, an unknown type or no connection.
     */
    @WorkerThread
    private String getReviewFromServer(@NonNull final Context context, @NonNull final String type, @NonNull final String id, @Nullable final String regId, @Nullable final String udId) {

        String review = null;

        if (!StringUtil.isNullOREmpty(id)) {
            final List<NameValuePair> params = new ArrayList<>();
            switch (type) {
                case TYPE_SESSION:
                    params.add(new BasicNameValuePair("sessionid", id));
                    break;
                case TYPE_SPEAKER:
                    params.add(new BasicNameValuePair("speakerid", id));
                    break;
                default:
                    //do nothing
                    return review;
            }
            if (!StringUtil.isNullOREmpty(regId)) {
                params.add(new BasicNameValuePair("registrantid", regId));
            } else if (!StringUtil.isNullOREmpty(udId)) {
                params.add(new BasicNameValuePair("udid", udId));
            }
            params.add(new BasicNameValuePair("eventid", Event.getInstance().getId()));
            if (Check.isConnectedToInternet(context)) {
                review = Internet.request("rating/reviews", params, context);
            }
        }
        return review;
    }

    /**
     * Same clause shape as getRatingFromDB: the id is a separate argument after the bare column,
     * and only approved reviews are listed.
     */
    @NonNull
    private List<TCObject> getReviewFromDB(final String eventId, final String type, final String id) {
        String where = "eventid = " + eventId + " AND type = " + type + " AND reviewstatus = 'approved' AND reviewid";
        return DB.getListFromDb("reviews", where, id);
    }

    /**
     * Each array element is parsed and stored on its own. An exception in one element is logged
     * and skips only that element; for example, a missing "ratings" object throws at
     * detailJson.optString.
     */
    @NonNull
    private List<TCObject> parseReview(@Nullable final JSONArray review, final String eventId, final String type, final String id) {
        List<TCObject> reviewlist;
        int reviewLength = review == null ? 0 : review.length();
        if (0 < reviewLength) {
            reviewlist = new ArrayList<>(reviewLength);
            for (int i = 0; i < reviewLength; i++){
                try{
                    JSONObject json = review.optJSONObject(i);
                    if(json != null){
                        final JSONObject detailJson = json.optJSONObject("ratings");
                        final JSONObject registrantJson = json.optJSONObject("registrant");
                        ContentValues values = parseReviewJson(type, detailJson, registrantJson);

                        // updateReviewIntoDB
                        String regId = detailJson.optString("rr_registrantid");
                        String udId = detailJson.optString("rr_udid");
                        long resp = updateReviewIntoDB(eventId, type, regId, udId, id, values);
                        if(0 < resp) {
                            TCObject temp = new TCObject();
                            for (String key : values.keySet()) {
                                temp.vars.put(key, values.getAsString(key));
                            }
                            // Rows whose status is not approved are still written to the cache but
                            // left out of the result. The comparison ignores case, so "Approved"
                            // is kept and "pending" is dropped.
                            final String status = temp.get("reviewstatus");
                            if (status.equalsIgnoreCase("approved")) {
                                reviewlist.add(temp);
                            }
                        }
                    }
                }catch(Exception e){
                    App.Dev.log("TC : RatingReview", "Error while parsing review data : "+e.getMessage());
                }
            }
        } else {
            // A null or empty array deletes every cached review for this id, so the database
            // fallback cannot bring back reviews the server no longer returns. The returned empty
            // list is immutable.
            removeReviewFromDB(Event.getInstance().getId(), type, id);
            reviewlist = Collections.emptyList();
        }
        return reviewlist;
    }

    /**
     * Deletes by event, type and session or speaker id for all authors at once.
     */
    private void removeReviewFromDB(final String eventId, final String type, final String id) {
        String where = "eventid=? AND type=? AND reviewid=?";
        String[] whereClauseArgs = { eventId, type, id };
        DB.removeFromDB("reviews", where, whereClauseArgs);
    }

    /**
     * Returns -1 without touching the database when both ids are empty. Otherwise it picks one of
     * three keys, and the lookup and the update use the same key. Logged in: registrantid.
     * Anonymous with no server reviewidentifier: deviceid. Anonymous with an identifier: deviceid
     * plus reviewidentifier, so several anonymous reviews from one device stay apart.
     */
    private long updateReviewIntoDB(final String eventId, final String type, final String regId, final String udId, final String id, @NonNull final ContentValues values) {
        long resp = -1;
        if (!StringUtil.isNullOREmpty(regId) || !StringUtil.isNullOREmpty(udId)) {
            String where;
            TCObject dbReviewObj;
            if(StringUtil.isNullOREmpty(regId) && StringUtil.isNullOREmpty(values.getAsString("reviewidentifier"))){
                where = "eventid=? AND type=? AND deviceid=? AND reviewid=?";
                String[] whereClauseArgs = { eventId, type, udId, id };
                // Example: regId "", udId "abc", no reviewidentifier. Matches eventid, type,
                // deviceid=abc and reviewid, so any one row per device and id is updated.
                dbReviewObj = DB.getFirstObject("reviews", where, whereClauseArgs);
            }
            else if (StringUtil.isNullOREmpty(regId)) {
                //else handling when user is not logged in
                where = "eventid=? AND type=? AND deviceid=? AND reviewid=? AND reviewidentifier=?";
                // Example: regId "", udId "abc", reviewidentifier "42". The match also requires
                // reviewidentifier=42, and a review with a different identifier is inserted as a
                // new row.
                String[] whereClauseArgs = { eventId, type, udId, id, values.getAsString("reviewidentifier") };
                dbReviewObj = DB.getFirstObject("reviews", where, whereClauseArgs);
            } else {
                where = "eventid=? AND type=? AND registrantid=? AND reviewid=?";
                String[] whereClauseArgs = { eventId, type, regId, id };
                dbReviewObj = DB.getFirstObject("reviews", where, whereClauseArgs);
            }
            // An existing row is updated under the same conditions as the lookup, with the columns
            // only reordered. With no match the values are inserted as a new row.
            if (dbReviewObj.has("reviewid")) {
                if(StringUtil.isNullOREmpty(regId) && StringUtil.isNullOREmpty(values.getAsString("reviewidentifier"))) {
                    where = "eventid=? AND reviewid=? AND type=? AND deviceid=?";
                    String[] whereClauseArgs = {eventId, id, type, udId};
                    resp = DB.update("reviews", values, where, whereClauseArgs);
                } else if(StringUtil.isNullOREmpty(regId)) {
                    where = "eventid=? AND reviewid=? AND type=? AND deviceid=? AND reviewidentifier=?";
                    String[] whereClauseArgs = {eventId, id, type, udId, values.getAsString("reviewidentifier")};
                    resp = DB.update("reviews", values, where, whereClauseArgs);
                }
                else{
                    where = "eventid=? AND reviewid=? AND type=? AND registrantid=?";
                    String[] whereClauseArgs = {eventId, id, type, regId};
                    resp = DB.update("reviews", values, where, whereClauseArgs);
                }
            } else {
                resp = DB.insert("reviews", values);
            }
        }
        return resp;
    }

    /**
     * Maps the server's rr_ and reg_ field names to cache column names. Missing fields become ""
     * through optString.
     */
    @NonNull
    private ContentValues parseReviewJson(final String type, @Nullable final JSONObject detailJson, @Nullable final JSONObject registrantJson) {

        ContentValues values = new ContentValues();
        if (detailJson != null) {
            values.put("reviewidentifier", detailJson.optString("rr_id"));
            // eventid is taken from the server record, not from the Event singleton that
            // updateReviewIntoDB matches against.
            values.put("eventid", detailJson.optString("rr_eventid"));
            values.put("reviewstatus", detailJson.optString("rr_ratingreviewstatus"));
            values.put("registrantid", detailJson.optString("rr_registrantid"));
            values.put("review", detailJson.optString("rr_review"));
            values.put("score", detailJson.optString("rr_score"));
            // The presence of rr_speakerid, not the type argument, decides which id becomes
            // reviewid.
            if (detailJson.has("rr_speakerid")) {
                values.put("reviewid", detailJson.optString("rr_speakerid"));
            } else {
                values.put("reviewid", detailJson.optString("rr_sessionid"));
            }
            values.put("deviceid", detailJson.optString("rr_udid"));
            values.put("rr_timestampcreated", detailJson.optString("rr_timestampcreated"));
        }
        if (registrantJson != null) {
            values.put("registrantbarcode", registrantJson.optString("reg_barcode"));
            values.put("registrantcompany", registrantJson.optString("reg_company"));
            values.put("registrantcountry", registrantJson.optString("reg_country"));
            values.put("registrantemail", registrantJson.optString("reg_email"));
            values.put("registrantexternalid", registrantJson.optString("reg_external_id"));
            values.put("registrantfirstname", registrantJson.optString("reg_firstname"));
            values.put("registrantname", registrantJson.optString("reg_name"));
            values.put("registrantphonenum", registrantJson.optString("reg_phonenr"));
            values.put("registrantstatus", registrantJson.optString("reg_registrationstatus"));
            values.put("registrantscancode", registrantJson.optString("reg_scancode"));
            values.put("registrantimageurl", registrantJson.optString("reg_imageurl"));
        }
        // type is always set, so the result is never empty even when both JSON objects are null.
        values.put("type", type);
        return values;
    }

    /**
     * Posts a score and/or review to rating/add. Returns a success object on status 200 and an
     * ERROR_ALREADY_RATED failure on 400 with "Already rated.". It returns null for an empty id,
     * an unknown type, no connection, an empty reply, any other status or a parse error.
     */
    @Nullable
    public TCObject addRatingReview(@NonNull final Context context, @NonNull final String type, String id, final boolean allowRating, final boolean allowReview, final boolean allowAnonymous, final float score, String review, final boolean anonymous) {

        App.Dev.log("TC : RatingReview", "Adding rating/review for : " + type + " : " + id);
        TCObject object = null;
        if (!StringUtil.isNullOREmpty(id)) {
            final List<NameValuePair> params = new ArrayList<>();
            switch (type) {
                case TYPE_SESSION:
                    params.add(new BasicNameValuePair("sessionid", id));
                    break;
                case TYPE_SPEAKER:
                    params.add(new BasicNameValuePair("speakerid", id));
                    break;
                default:
                    //do nothing
                    return object;
            }

            params.add(new BasicNameValuePair("eventid", Event.getInstance().getId()));
            //Get Id of User
            String regId = UserModule.getUserRegistrantId(context);
            //if user is not login
            if (StringUtil.isNullOREmpty(regId)) {
                params.add(new BasicNameValuePair("anonymous", "1"));
            } else {
                params.add(new BasicNameValuePair("registrantid", regId));
                if (allowAnonymous) {
                    if (anonymous) {
                        params.add(new BasicNameValuePair("anonymous", "1"));
                    } else {
                        params.add(new BasicNameValuePair("anonymous", "0"));
                    }
                } else {
                    params.add(new BasicNameValuePair("anonymous", "0"));
                }
            }
            // A score of 0 or less is left out even when rating is allowed, so 0 means no rating
            // was given.
            if (allowRating && (0F < score)) {
                params.add(new BasicNameValuePair("score", String.valueOf(score)));
            }
            if (allowReview && !StringUtil.isNullOREmpty(review)) {
                try {
                    // URLEncoder encodes spaces as "+", which is turned into "%20". For example,
                    // "great talk" becomes "great%20talk". If encoding throws, the raw text is
                    // sent.
                    review = URLEncoder.encode(review, "UTF-8").replace("+", "%20");
                } catch (Exception e) {
                    // keep the unencoded review
                }
                params.add(new BasicNameValuePair("review", review));
            }
            String udid = User.getDeviceId(context.getApplicationContext());
            params.add(new BasicNameValuePair("udid", udid));
            String response = null;
            if (Check.isConnectedToInternet(context)) {
                response = Internet.request("rating/add", params, context);
            }
            App.Dev.log("TC : RatingReview", "Adding rating/review response : " + response);
            try {
                // An empty reply leaves object null and writes nothing locally.
                if (StringUtil.isNullOREmpty(response)) {

                } else {
                    final JSONObject responseJson = new JSONObject(response);
                    final String status = responseJson.optString("status", "");
                    final String error = responseJson.optString("error", "");
                    if (status.equals("200")) {
                        // Both success and the already-rated reply record this device in the
                        // ratings row, which parseRating later carries into its result as
                        // deviceid. The score itself is not stored here.
                        updateDBForRating(id, type, Event.getInstance().getId(), udid);
                        object = new TCObject();
                        object.vars.put(KEY_STATUS, STATUS_SUCCESS);
                    } else if (status.equals("400") && ("Already rated.").equals(error)) {
                        updateDBForRating(id, type, Event.getInstance().getId(), udid);
                        object = new TCObject();
                        object.vars.put(KEY_STATUS, STATUS_FAILED);
                        object.vars.put(KEY_ERROR, ERROR_ALREADY_RATED);
                    }
                }
            } catch (Exception e) {
                App.Dev.log("TC : RatingReview", "Error while getting add rating/review data : " + e.getMessage());
            }
        }
        return object;
    }

    /**
     * Passes only the key columns and deviceid, so an update through updateRatingIntoDB sets only
     * these four columns on an existing row.
     */
    private void updateDBForRating(final String id, final String type, final String eventId, final String udId) {
        ContentValues values = new ContentValues();
        values.put("ratingid", id);
        values.put("type", type);
        values.put("eventid", eventId);
        values.put("deviceid", udId);
        updateRatingIntoDB(eventId, type, id, values);
    }

    /**
     * Each section is shown only when both its show flag and its allow flag are true. The title
     * comes from the "rating_label_results" localization key.
     */
    public void showRatingReviewResultScreen(@NonNull final FragmentActivity activity, final String type, final String id, final String name, final boolean showRating, final boolean showReview, final String image, final String company, final String jobTitle, final boolean allowRating, final boolean allowReview) {

        final Intent intent = new Intent();
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra("KEY_ID", id);
        intent.putExtra("KEY_IMAGE_URL", image);
        intent.putExtra("KEY_NAME", name);
        intent.putExtra("KEY_COMPANY", company);
        intent.putExtra("KEY_FUNCTION", jobTitle);
        intent.putExtra("KEY_SHOW_RATING", showRating && allowRating);
        intent.putExtra("KEY_SHOW_REVIEW", showReview && allowReview);

        Navigation.open(activity, intent, Navigation.RATING_REVIEW_DETAIL, Localization.getStringByName(activity.getApplicationContext(), "rating_label_results"), Navigation.OpenType.Activity, true);
    }

    /**
     * Passes every flag through unchanged and uses the caller's title.
     */
    public void showRatingReviewScreen(@NonNull final FragmentActivity activity, final String title, final String type, final String id, final String image, final String name, final String company, final String jobTitle, final boolean allowRating, final boolean allowReview, final boolean allowAnonymous, final boolean isModeration, final boolean showDetail, final boolean showReview, final boolean showRatings) {

        final Intent intent = new Intent();
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra("KEY_ID", id);
        intent.putExtra("KEY_IMAGE_URL", image);
        intent.putExtra("KEY_NAME", name);
        intent.putExtra("KEY_COMPANY", company);
        intent.putExtra("KEY_FUNCTION", jobTitle);
        intent.putExtra("KEY_ALLOW_RATING", allowRating);
        intent.putExtra("KEY_ALLOW_REVIEW", allowReview);
        intent.putExtra("KEY_ALLOW_ANONYMOUS", allowAnonymous);
        intent.putExtra("KEY_MODERATION", isModeration);
        intent.putExtra("KEY_SHOW_DETAIL", showDetail);
        intent.putExtra("KEY_SHOW_REVIEW", showReview);
        intent.putExtra("KEY_SHOW_RATING", showRatings);
        Navigation.open(activity, intent, Navigation.AAD_RATING_REVIEW, title, Navigation.OpenType.Activity, true);
    }

    /**
     * Applies a rating and review to the local cache without a server call. It first updates the
     * counts in the ratings row, then upserts the user's review row.
     */
    public void updateData(@NonNull final Context context, String type, String id, String eventId, float rating, String review) {
        ContentValues values;
        TCObject dbObj = null;
        values = new ContentValues();
        values.put("ratingid", id);
        values.put("type", type);
        values.put("eventid", eventId);
        values.put("ownrating", rating);
        String whereClause = "eventid = " + eventId + " AND type = " + type + " AND ratingid";
        dbObj = DB.getFirstObject("ratings", whereClause, id);
        // For an existing row, numberofrates and the bucket for the rounded rating each go up by
        // 1, and averagerating keeps its stored value. Stored counts must parse as integers, and
        // "0" is passed as the fallback for a missing one.
        if (dbObj.has("ratingid")) {
            values.put("numberofrates", Integer.valueOf(dbObj.get("numberofrates", "0")) + 1);
            // Math.round maps 3.5 to 4 and 2.4 to 2. A rating that rounds outside 1 to 5 still
            // raises numberofrates but no bucket.
            switch (Math.round(rating)) {
                case 1:
                    values.put("rated_1", Integer.valueOf(dbObj.get("rated_1", "0")) + 1);
                    break;
                case 2:
                    values.put("rated_2", Integer.valueOf(dbObj.get("rated_2", "0")) + 1);
                    break;
                case 3:
                    values.put("rated_3", Integer.valueOf(dbObj.get("rated_3", "0")) + 1);
                    break;
                case 4:
                    values.put("rated_4", Integer.valueOf(dbObj.get("rated_4", "0")) + 1);
                    break;
                case 5:
                    values.put("rated_5", Integer.valueOf(dbObj.get("rated_5", "0")) + 1);
                    break;
            }
        } else {
            // A first local rating starts the counts at 1, uses the rating as the average and
            // zeroes all buckets before setting the matching one to 1.
            values.put("numberofrates", 1);
            values.put("averagerating", rating);
            values.put("rated_1", 0);
            values.put("rated_2", 0);
            values.put("rated_3", 0);
            values.put("rated_4", 0);
            values.put("rated_5", 0);

            switch (Math.round(rating)) {
                case 1:
                    values.put("rated_1", 1);
                    break;
                case 2:
                    values.put("rated_2", 1);
                    break;
                case 3:
                    values.put("rated_3", 1);
                    break;
                case 4:
                    values.put("rated_4", 1);
                    break;
                case 5:
                    values.put("rated_5", 1);
                    break;
            }
        }
        updateRatingIntoDB(eventId, type, id, values);
        // A fresh ContentValues is needed because the review goes to the reviews table, which uses
        // different columns. registrantid is set only for a logged-in user, and deviceid is always
        // set.
        values = new ContentValues();
        values.put("eventid", eventId);
        String regId = UserModule.getUserRegistrantId(context);
        String udId = User.getDeviceId(context);
        if (!StringUtil.isNullOREmpty(regId)) {
            values.put("registrantid", regId);
        }
        values.put("review", review);
        values.put("reviewid", id);
        values.put("deviceid", udId);
        values.put("type", type);
        if (!StringUtil.isNullOREmpty(regId) || !StringUtil.isNullOREmpty(udId)) {
            String where;
            // The lookup uses the same registrantid-or-deviceid key that updateReviewIntoDB will
            // choose. These values have no reviewidentifier, so the identifier branch there is
            // never taken.
            if (StringUtil.isNullOREmpty(regId)) {
                where = "eventid=? AND type=? AND deviceid=? AND reviewid=?";
                String[] whereClauseArgs = { eventId, type, udId, id };
                dbObj = DB.getFirstObject("reviews", where, whereClauseArgs);
            } else {
                where = "eventid=? AND type=? AND registrantid=? AND reviewid=?";
                String[] whereClauseArgs = { eventId, type, regId, id };
                dbObj = DB.getFirstObject("reviews", where, whereClauseArgs);
            }
            // score is written only when no review row exists yet, so an existing row keeps its
            // stored score.
            if (!dbObj.has("reviewid")) {
                values.put("score", rating);
            }
            //updateReviewIntoDB
            updateReviewIntoDB(eventId, type, regId, udId, id, values);
        }
    }
}
