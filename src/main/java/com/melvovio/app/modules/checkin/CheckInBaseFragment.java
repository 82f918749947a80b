/*
 * Runs check-in and check-out of a scanned registrant for an event or a session, and is the shared
 * base of the check-in and check-out screens. processCheckIn and processCheckout start one
 * background task under TASK_CHECK_IN_OUT. performCheckInOperation and performCheckOutOperation do
 * the blocking work: they validate the scan against local settings, store the record through
 * CheckinUtil, and send it to the server only when online and offline mode is off. Neither returns
 * a value; each writes a RESULT_ code under "result" in the vars of the passed TCObject, plus
 * "error" on a 400 reply.
 */
package com.melvovio.app.modules.checkin;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.checkin.util.CheckinRequest;
import com.melvovio.app.modules.checkin.util.CheckinUtil;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.Check;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.SharedPreferenceHelper;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.localization.Localization;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Base screen for the checkin and checkout screens from where we will perform checkin and checkout operation.
 */

public abstract class CheckInBaseFragment extends BaseFragment implements BackgroundTaskUtil.IBackgroundTask {

    /**
     * Check-in and check-out share this one task id, so while either is running a new request of
     * either kind is ignored.
     */
    protected static final String TASK_CHECK_IN_OUT = "TASK_CHECK_IN_OUT";

    protected static final String OPERATION_CHECK_IN = "OPERATION_CHECK_IN";

    protected static final String OPERATION_CHECK_OUT = "OPERATION_CHECK_OUT";

    /**
     * Empty hooks: nothing is prepared before the task, and nothing is undone when it is
     * cancelled.
     */
    @Override
    public void preTask(String taskId) {
    }

    @Override
    public void cancelTask(String taskId, Object taskResult) {
    }

    /**
     * Starts the check-out task with obj as its input and shows the localized uploading message. A
     * call made while a check-in or check-out task is still running is dropped, not queued.
     */
    protected void processCheckout(Object obj) {
        if (!BackgroundTaskUtil.isOperationGoingOn(TASK_CHECK_IN_OUT)) {
            BackgroundTaskUtil.performOperationWithProgressDialog(this, TASK_CHECK_IN_OUT, obj
                    , Localization.getStringByName(getContext(), "photosharer_alert_message_uploading"));
        }
    }

    /**
     * Works the same way as processCheckout and uses the same task id, so a check-in is dropped
     * while a check-out runs, and the other way round.
     */
    protected void processCheckIn(Object obj) {
        if (!BackgroundTaskUtil.isOperationGoingOn(TASK_CHECK_IN_OUT)) {
            BackgroundTaskUtil.performOperationWithProgressDialog(this, TASK_CHECK_IN_OUT, obj
                    , Localization.getStringByName(getContext(), "photosharer_alert_message_uploading"));
        }
    }

    /**
     * Decides the check-in outcome in stages and stops at the first rejection: the session time
     * cutoff, the registration restriction, the local insert, then the server call. ts must carry
     * the scanned "scancode". Any exception is logged and ends in RESULT_FAILED.
     */
    protected void performCheckInOperation(String parenttype, String parentid, @NonNull TCObject ts) {
        try {
            TCObject settings = DB.getFirstObject("checkinsettings", "eventid", Event.getInstance().getId());
            // The event-wide restrict flag is checked only for event check-ins; session check-ins
            // use the session's own flag instead.
            boolean eventRegistrationRestricted = settings.get("restrict", "0").equals("1");
            boolean isOfflineModeEnabled = SharedPreferenceHelper.OfflineCheckIn.hasOfflineModeEnabled(getContext(), Event.getInstance().getId());
            if (parenttype.equals("session")) {
                TCObject session = DB.getFirstObject("sessions", "id", parentid);
                SimpleDateFormat sessionDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // A missing value or a percentage of 0 turns the cutoff off. A non-number
                    // throws NumberFormatException, which the ParseException catch below does not
                    // handle, so it reaches the outer catch and gives RESULT_FAILED.
                    int lastCheckInPercentage = Integer.parseInt(settings.get("sessionlastallowedcheckinpercentage", "0"));
                    if (lastCheckInPercentage > 0) {
                        Date start = sessionDateFormat.parse(session.get("startdate"));
                        Date end = sessionDateFormat.parse(session.get("enddate"));
                        long startTime = TimeUnit.MILLISECONDS.toSeconds(start.getTime());
                        long duration = TimeUnit.MILLISECONDS.toSeconds(end.getTime()) - startTime;
                        long elapsedTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - startTime;
                        // The cutoff is measured in whole seconds from the session start. For
                        // example, 3600 s at 50% gives (3600 / 100) * 50 = 1800 s. The division
                        // truncates, so a session under 100 s has a cutoff of 0. Before the start,
                        // elapsedTime is negative and check-in is allowed.
                        if (elapsedTime >= ((duration / 100) * lastCheckInPercentage)) {
                            ts.vars.put("result", "RESULT_LAST_CHECKIN_PERCENTAGE_PASSED");
                            return;
                        }
                    }
                } catch (ParseException e) {
                    // unparsable session dates: skip the last allowed checkin check
                }
                boolean sessionRegistrationRestricted = session.get("restrict", "0").equals("1");
                if (sessionRegistrationRestricted) {
                    // A registrant object without an "id" counts as an unknown scan code.
                    TCObject registrant = DB.getFirstObject("registrant", "scancode", ts.get("scancode"));
                    if (!registrant.has("id")) {
                        ts.vars.put("result", "RESULT_INVALID_REGISTRANT");
                        return;
                    } else {
                        // In offline mode a restricted session also needs a non-deleted
                        // personal_download row for this registrant in this event. With offline
                        // mode off, any known registrant passes.
                        if (isOfflineModeEnabled) {
                            String countClause = "eventid = ? AND registrantid = ? AND isdeleted = 0";
                            String[] countValues = new String[]
                                    {
                                            Event.getInstance().getId()
                                            , registrant.get("id")
                                    };

                            if (DB.getSize("personal_download", countClause, countValues) == 0) {
                                ts.vars.put("result", "RESULT_ACCESS_DENIED");
                                return;
                            }
                        }
                    }
                }
            } else {
                // For an event, the scan code only has to exist in registrant when the event is
                // restricted; otherwise unknown codes are accepted.
                if (eventRegistrationRestricted && DB.getSize("registrant", "scancode", ts.get("scancode")) == 0) {
                    ts.vars.put("result", "RESULT_INVALID_REGISTRANT");
                    return;
                }
            }

            CheckinUtil checkinUtil = new CheckinUtil(getContext().getApplicationContext()
                    , parenttype, parentid);
            // The check-in is written locally before any network step, so it stays stored even
            // when sending is skipped or fails. The returned id is used below to reload the row
            // for sending.
            String checkinId = checkinUtil.insertCheckInToDB(ts.get("scancode"));

            // With no connection, or with offline mode on, the local record alone counts as
            // success and nothing is sent.
            if (!Check.isConnectedToInternet(getContext())) {
                ts.vars.put("result", "RESULT_CHECK_IN_SUCCESS");
                return;
            } else {
                if (SharedPreferenceHelper.OfflineCheckIn.hasOfflineModeEnabled(getContext(), Event.getInstance().getId())) {
                    ts.vars.put("result", "RESULT_CHECK_IN_SUCCESS");
                    return;
                }
            }

            TCObject checkin = DB.getFirstObject("checkins", "id", checkinId);

            CheckinRequest request = new CheckinRequest();
            // Sends the stored row. A null response is a failure unless offline mode has been
            // turned on in the meantime.
            Bundle response = request.processCheckIn(getContext().getApplicationContext(), checkinId, checkin);

            if (response == null) {
                if (SharedPreferenceHelper.OfflineCheckIn.hasOfflineModeEnabled(getContext(), Event.getInstance().getId())) {
                    ts.vars.put("result", "RESULT_CHECK_IN_SUCCESS");
                } else {
                    ts.vars.put("result", "RESULT_FAILED");
                }
                return;
            }
            String status = response.getString("status", "");

            // A reply without a status is a failure.
            if (StringUtil.isNullOREmpty(status)) {
                ts.vars.put("result", "RESULT_FAILED");
                return;
            }

            // Only 200 and 400 are mapped; any other status falls through to the RESULT_FAILED
            // after the catch. A 200 reply with "alreadycheckedin" true reports an existing
            // check-in instead of a new one.
            if ("200".equals(status)) {
                if (response.getBoolean("alreadycheckedin", false)) {
                    ts.vars.put("result", "RESULT_ALREADY_CHECK_IN");
                } else {
                    ts.vars.put("result", "RESULT_CHECK_IN_SUCCESS");
                }
                return;
            } else if ("400".equals(status)) {
                ts.vars.put("result", "RESULT_FAILED");
                ts.vars.put("error", response.getString("error"));
                return;
            }
        } catch (Exception e) {
            App.Dev.log("CheckIn Search", "Error while doing checkIn : " + e.getMessage());
        }
        // Reached for an unmapped status and after an exception.
        ts.vars.put("result", "RESULT_FAILED");
    }

    /**
     * Follows the same stages as performCheckInOperation but has no session time cutoff:
     * restriction checks, a local record from CheckinUtil.createCheckout, then sending. A 200
     * reply always gives RESULT_CHECK_OUT_SUCCESS, since there is no already-checked-out result.
     */
    protected void performCheckOutOperation(String parenttype, String parentid, @NonNull TCObject ts) {
        try {
            TCObject settings = DB.getFirstObject("checkinsettings", "eventid", Event.getInstance().getId());
            boolean eventRegistrationRestricted = settings.get("restrict", "0").equals("1");
            boolean isOfflineModeEnabled = SharedPreferenceHelper.OfflineCheckIn.hasOfflineModeEnabled(getContext(), Event.getInstance().getId());
            if (parenttype.equals("session")) {
                TCObject session = DB.getFirstObject("sessions", "id", parentid);
                boolean sessionRegistrationRestricted = session.get("restrict", "0").equals("1");
                if (sessionRegistrationRestricted) {
                    TCObject registrant = DB.getFirstObject("registrant", "scancode", ts.get("scancode"));
                    if (!registrant.has("id")) {
                        ts.vars.put("result", "RESULT_INVALID_REGISTRANT");
                        return;
                    } else {
                        if (isOfflineModeEnabled) {
                            String countClause = "eventid = ? AND registrantid = ? AND isdeleted = 0";
                            String[] countValues = new String[]
                                    {
                                            Event.getInstance().getId()
                                            , registrant.get("id")
                                    };

                            if (DB.getSize("personal_download", countClause, countValues) == 0) {
                                ts.vars.put("result", "RESULT_ACCESS_DENIED");
                                return;
                            }
                        }
                    }
                }
            } else {
                if (eventRegistrationRestricted && DB.getSize("registrant", "scancode", ts.get("scancode")) == 0) {
                    ts.vars.put("result", "RESULT_INVALID_REGISTRANT");
                    return;
                }
            }

            CheckinUtil checkinUtil = new CheckinUtil(getContext().getApplicationContext()
                    , parenttype, parentid);
            // The returned id is looked up in the checkins table below, the same way a check-in id
            // is.
            String checkinId = checkinUtil.createCheckout(ts.get("scancode"));


            if (!Check.isConnectedToInternet(getContext())) {
                ts.vars.put("result", "RESULT_CHECK_OUT_SUCCESS");
                return;
            } else {
                if (SharedPreferenceHelper.OfflineCheckIn.hasOfflineModeEnabled(getContext(), Event.getInstance().getId())) {
                    ts.vars.put("result", "RESULT_CHECK_OUT_SUCCESS");
                    return;
                }
            }

            TCObject checkin = DB.getFirstObject("checkins", "id", checkinId);

            CheckinRequest request = new CheckinRequest();
            // Check-outs are sent with the same processCheckIn request as check-ins.
            Bundle response = request.processCheckIn(getContext().getApplicationContext(), checkinId, checkin);

            if (response == null) {
                if (SharedPreferenceHelper.OfflineCheckIn.hasOfflineModeEnabled(getContext(), Event.getInstance().getId())) {
                    ts.vars.put("result", "RESULT_CHECK_OUT_SUCCESS");
                } else {
                    ts.vars.put("result", "RESULT_FAILED");
                }
                return;
            }
            String status = response.getString("status", "");

            if (StringUtil.isNullOREmpty(status)) {
                ts.vars.put("result", "RESULT_FAILED");
                return;
            }

            // A 200 reply is success; a 400 reply carries its "error" text for the caller.
            if ("200".equals(status)) {
                ts.vars.put("result", "RESULT_CHECK_OUT_SUCCESS");
                return;
            } else if ("400".equals(status)) {
                ts.vars.put("result", "RESULT_FAILED");
                ts.vars.put("error", response.getString("error"));
                return;
            }
        } catch (Exception e) {
            App.Dev.log("CheckIn Search", "Error while doing checkOut : " + e.getMessage());
        }
        // Reached for an unmapped status and after an exception.
        ts.vars.put("result", "RESULT_FAILED");
    }
}
