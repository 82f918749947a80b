/*
 * Fragment that runs once on creation to route a tapped notification: it reads an event id and a
 * forwarded intent from its arguments and either hands them to the event-loading screen or stays
 * put. A missing event id closes the fragment. A user logged in for that event gets it selected
 * and navigation opened. Otherwise only a log line is written and the fragment is left open.
 */
package com.melvovio.app.utils.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.usermodule.UserModule;

public class NotificationFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before onCreate, carrying the "forwardIntent" parcelable and the
        // "eventid" string.
        Bundle arguments = getArguments();
        Intent forwardIntent = arguments.getParcelable("forwardIntent");
        String eventId = arguments.getString("eventid");
        if (StringUtil.isNullOREmpty(eventId)) {
            App.Dev.log("NotificationFragment", "Event Id is empty");
            Navigation.finish(this);
            return;
        }
        if (UserModule.isLoggedInForEvent(getContext(), eventId)) {
            // The event is made current before navigating, and both the id and the untouched
            // forwarded intent go to the EVENT_LOAD screen.
            Event.getInstance().setId(getContext(), eventId);
            Intent intent = new Intent();
            intent.putExtra("eventid", eventId);
            intent.putExtra("forwardIntent", forwardIntent);
            Navigation.open(getActivity(), intent, Navigation.EVENT_LOAD, "");
            Navigation.finish(this);
        } else {
            // The fragment is not finished in this branch, unlike the other two.
            App.Dev.log("NotificationFragment", "User is not login to event : " + eventId);
        }
    }
}
