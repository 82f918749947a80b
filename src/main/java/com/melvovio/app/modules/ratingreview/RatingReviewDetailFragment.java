/*
 * Fills the shared header through AddRatingReviewFragment.showItem, reads which sections to show,
 * and starts a Load thread. The thread fetches the rating summary and the reviews from the
 * controller, but only for the enabled sections. It then fills them on the UI thread if the
 * fragment is still attached. showRating writes the average and one row per star count, using
 * number so that bad values read as 0. ReviewAdapter draws each review as a two-line row that
 * cannot be selected.
 */
package com.melvovio.app.modules.ratingreview;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.initialsetupalcatellucent5265.R;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Shows the results for a session or speaker: the average rating with the count per star, and
 * the approved reviews, each section only when its KEY_SHOW_* extra is set.
 */
@SuppressWarnings("deprecation")
public class RatingReviewDetailFragment extends Fragment {

    private final RatingReviewController controller = new RatingReviewController();
    private View v;
    private String type;
    private String id;
    private boolean showRating;
    private boolean showReview;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_rating_review_detail, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        AddRatingReviewFragment.showItem(v, args);
        type = args.getString(RatingReviewController.KEY_TYPE);
        id = args.getString("KEY_ID");
        showRating = args.getBoolean("KEY_SHOW_RATING");
        showReview = args.getBoolean("KEY_SHOW_REVIEW");
        // With the empty view set, the "no reviews" text shows while no adapter is set and again
        // when the loaded list is empty.
        if (showReview) {
            ListView list = (ListView) v.findViewById(android.R.id.list);
            TextView empty = (TextView) v.findViewById(android.R.id.empty);
            Localization.setText(empty, "rating_label_no_reviews", R.string.rating_no_reviews);
            list.setVisibility(View.VISIBLE);
            list.setEmptyView(empty);
        }
        // Unlike the entry screen, this loads on every creation, since nothing is kept in saved
        // state.
        new Load(getContext().getApplicationContext()).start();
    }

    private class Load extends Thread {
        private final Context context;

        Load(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            final TCObject rating = showRating ? controller.getRating(context, type, id) : null;
            // A disabled section yields null or an empty list, so no controller call is made for
            // it.
            final List<TCObject> reviews = showReview ? controller.getReviews(context, type, id) : Collections.<TCObject>emptyList();
            // getActivity() is checked before posting and getContext() when the runnable runs,
            // because the fragment can detach in either gap.
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getContext() == null) return;
                    // A null summary becomes an empty object, so the section shows "0.0 (0)" and
                    // five zero rows.
                    if (showRating) showRating(rating == null ? new TCObject() : rating);
                    if (showReview) {
                        ((ListView) v.findViewById(android.R.id.list)).setAdapter(new ReviewAdapter(getContext(), reviews));
                    }
                }
            });
        }
    }

    private void showRating(@NonNull TCObject rating) {
        // Example: averagerating "4.25" and numberofrates "8" set the bar to 4.25 and the text to
        // "4.3 (8)" (the decimal separator follows the default locale).
        float average = number(rating, "averagerating");
        ((RatingBar) v.findViewById(R.id.average_bar)).setRating(average);
        ((TextView) v.findViewById(R.id.average)).setText(String.format(Locale.getDefault(), "%.1f (%d)", average, (int) number(rating, "numberofrates")));
        LinearLayout stars = (LinearLayout) v.findViewById(R.id.stars);
        // Cleared first so that a second call does not add duplicate rows.
        stars.removeAllViews();
        // Rows go from rated_5 down to rated_1, so the highest star comes first.
        for (int star = 5; star >= 1; star--) {
            TextView row = new TextView(getContext());
            row.setTextColor(ContextCompat.getColor(getContext(), R.color.text_dark));
            row.setText(String.format(Locale.getDefault(), "%d \u2605  %d", star, (int) number(rating, "rated_" + star)));
            stars.addView(row);
        }
        v.findViewById(R.id.rating_section).setVisibility(View.VISIBLE);
    }

    private static float number(@NonNull TCObject object, String key) {
        try {
            // A value that doesn't parse reads as 0 instead of throwing.
            return Float.parseFloat(object.get(key, "0"));
        } catch (NumberFormatException e) {
            return 0F;
        }
    }

    private static class ReviewAdapter extends ArrayAdapter<TCObject> {

        ReviewAdapter(@NonNull Context context, @NonNull List<TCObject> reviews) {
            // ArrayAdapter fills text1 from each item's toString(); getView then overwrites both
            // lines.
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1, reviews);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            TCObject review = getItem(position);
            // With an empty first or last name, trim drops the spare space; if both are empty, the
            // localized anonymous label is used.
            String name = (review.get("registrantfirstname", "") + " " + review.get("registrantname", "")).trim();
            if (name.length() == 0) {
                name = Localization.getStringByName(getContext(), "rating_label_anonymous_reviewer", R.string.rating_anonymous);
            }
            // Example: a score of "4" turns "Name" into "Name (4 ★)".
            if (review.has("score")) name += " (" + review.get("score") + " \u2605)";
            ((TextView) row.findViewById(android.R.id.text1)).setText(name);
            ((TextView) row.findViewById(android.R.id.text2)).setText(review.get("review", ""));
            return row;
        }

        @Override
        public boolean isEnabled(int position) {
            // Returning false makes every row unclickable and unselectable.
            return false;
        }
    }
}
