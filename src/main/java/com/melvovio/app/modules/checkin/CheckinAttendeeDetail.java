/*
 * Shows one attendee's header (photo or initials, name, function and company) above a list of that
 * attendee's check-in and check-out records from the local database. onCreateView inflates the
 * layout once and reuses it, and onActivityCreated fills it from the "attendeeid" argument.
 * Swiping a row away deletes that record through CheckinUtil and removes it from the adapter.
 */
package com.melvovio.app.modules.checkin;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.BaseListFragment;
import com.melvovio.app.modules.checkin.util.CheckinUtil;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.Dateparser;
import com.melvovio.app.utils.SwipeDismissListViewTouchListener;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.initialsetupalcatellucent5265.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CheckinAttendeeDetail extends BaseListFragment implements SwipeDismissListViewTouchListener.DismissCallbacks {
    @Nullable
    private String attendeeid;

    private TCListObject.TCListObjectAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across recreation. A View can have only one parent, so it is detached
        // from its old container, if it still has one, before being returned again.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_checkin_attendee_detail, container, false);
        } else {
            retained = true;
            if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must be set; without them getArguments returns null and this line throws.
        attendeeid = getArguments().getString("attendeeid");

        TCObject tco = DB.getFirstObject("attendees","id",attendeeid);

        RoundedImageView iv =  (RoundedImageView) v.findViewById(R.id.image);
        TextView name =  (TextView) v.findViewById(R.id.name);
        TextView sub =  (TextView) v.findViewById(R.id.sub);

        // Without an image URL, the photo view is hidden and the initials of first name and name
        // are shown instead.
        if(tco.has("imageurl")){
            new FastImageLoader(getActivity()).DisplayImage(tco.get("imageurl"), iv);
        }else{
            iv.setVisibility(View.GONE);
            TextView initial =  (TextView) v.findViewById(R.id.initial);
            initial.setVisibility(View.VISIBLE);
            initial.setText(Converter.getInitial(tco.get("firstname") + " " + tco.get("name")));
        }

        name.setText(tco.get("firstname") + " " + tco.get("name"));

        String subTxt = tco.get("function","");
        // The company follows the function after ", ", or after a single space when the function
        // is empty, so a company "X" alone gives " X".
        if(tco.has("company")) subTxt += (subTxt.length()>0 ? ", " : " ") + tco.get("company");
        sub.setText(subTxt);

        // sqlEscapeString adds the quotes around the id. Deleted records are left out and the
        // newest comes first.
        String checkinQuery = "SELECT * FROM checkins WHERE attendeeid == %1$s AND deleted != '1' ORDER BY time DESC";
        String sql = String.format(checkinQuery, DatabaseUtils.sqlEscapeString(String.valueOf(attendeeid)));

        List<TCObject> checkins = DB.getQueryFromDb(sql);
        List<Object> listitems = new ArrayList<>();

        for(TCObject checkin : checkins){

            // The parent table is parenttype plus "s", so "session" reads from sessions.
            String table = checkin.get("parenttype") + "s";
            TCObject item = DB.getFirstObject(table,"id",checkin.get("parentid"));
            // time is taken as epoch milliseconds for Date; a non-numeric value throws
            // NumberFormatException.
            long time = Long.valueOf(checkin.get("time"));

            boolean ischeckin = checkin.get("action","").equals("checkin");
            String checkinText = String.format(ischeckin ?
                            Localization.getStringByName(getActivity(), "checkin_label_checked_in_at_android", R.string.Checked_in_at)
                            : Localization.getStringByName(getActivity(), "checkin_label_checked_out_at_android", R.string.Checked_out_at)
                    , Dateparser.toDateTime(getActivity(), new Date(time)));

            // The row keeps the checkin id so that onDismiss can delete the matching record.
            listitems.add(new TCListObject(checkin.get("id"),item.get("name"),checkinText, null, null));
        }

        adapter = new TCListObject.TCListObjectAdapter(getActivity() , listitems);
        setListAdapter(adapter);

        SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(getListView(), this);
        getListView().setOnTouchListener(touchListener);
        getListView().setOnScrollListener(touchListener.makeScrollListener());
    }

    @Override
    public boolean canDismiss(int position) {
        // Every row may be swiped away.
        return true;
    }

    @Override
    public void onDismiss(@NonNull ListView listView, @NonNull int[] reverseSortedPositions) {
        // Positions arrive largest first, so each removal leaves the smaller positions still
        // pointing at their rows.
        for (int position : reverseSortedPositions) {
            TCListObject tlo = (TCListObject) listView.getItemAtPosition(position);
            // The stored record is deleted before the row leaves the adapter.
            CheckinUtil.delete(getActivity(), tlo.getId());
            adapter.remove(tlo);
        }
    }

}
