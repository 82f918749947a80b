/*
 * Sets up the entry form from the fragment arguments in onActivityCreated, then starts a
 * LoadReview thread that asks the controller for the user's earlier entry and copies it into the
 * form on the UI thread. A tap on submit checks that something was entered and starts a Submit
 * thread, which sends the entry through the controller and, on success, passes the same score and
 * text to controller.updateData before showing a toast. The sending flag stops a second submit
 * while one is running. The two worker threads read type, id and the allow flags, which
 * onActivityCreated sets before either thread starts.
 */
package com.melvovio.app.modules.ratingreview;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.initialsetupalcatellucent5265.R;

/**
 * Lets the user rate and/or review a session or speaker. The user's earlier review is loaded
 * first; a submit goes to the server and, when accepted, into the local rating cache.
 */
@SuppressWarnings("deprecation")
public class AddRatingReviewFragment extends Fragment implements View.OnClickListener {

    private final RatingReviewController controller = new RatingReviewController();
    private View v;
    private RatingBar rating;
    private EditText review;
    private CheckBox anonymous;
    private String type;
    private String id;
    private boolean allowRating;
    private boolean allowReview;
    private boolean allowAnonymous;
    private boolean moderation;
    /**
     * Set to true when a Submit starts and cleared in that Submit's UI runnable; both happen on
     * the UI thread.
     */
    private boolean sending;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because onActivityCreated and the threads' UI runnables look up child
        // views through it.
        v = inflater.inflate(R.layout.fragment_add_rating_review, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        type = args.getString(RatingReviewController.KEY_TYPE);
        // Apart from KEY_TYPE, the keys are plain literals; a missing boolean argument reads as
        // false, so rating, review and anonymity are all hidden unless the caller sets them.
        id = args.getString("KEY_ID");
        allowRating = args.getBoolean("KEY_ALLOW_RATING");
        allowReview = args.getBoolean("KEY_ALLOW_REVIEW");
        allowAnonymous = args.getBoolean("KEY_ALLOW_ANONYMOUS");
        moderation = args.getBoolean("KEY_MODERATION");
        showItem(v, args);

        rating = (RatingBar) v.findViewById(R.id.rating);
        review = (EditText) v.findViewById(R.id.review);
        anonymous = (CheckBox) v.findViewById(R.id.anonymous);
        // A hidden bar or text field is not read: onClick uses a score of 0 and empty text for
        // whichever input is not allowed.
        rating.setVisibility(allowRating ? View.VISIBLE : View.GONE);
        review.setVisibility(allowReview ? View.VISIBLE : View.GONE);
        Localization.setHint(review, "rating_hint_review", R.string.rating_review_hint);
        // Anonymity is a choice only for a logged-in user; the controller always sends a
        // logged-out user's entry as anonymous.
        boolean loggedIn = !StringUtil.isNullOREmpty(UserModule.getUserRegistrantId(getContext()));
        anonymous.setVisibility(allowAnonymous && loggedIn ? View.VISIBLE : View.GONE);
        Localization.setText(anonymous, "rating_label_anonymous", R.string.rating_post_anonymously);

        TextView submit = (TextView) v.findViewById(R.id.submit);
        Localization.setText(submit, "rating_button_submit", R.string.rating_submit);
        submit.setOnClickListener(this);
        // Without KEY_SHOW_DETAIL the results view gets no listener, so onClick can only be
        // reached from submit.
        if (args.getBoolean("KEY_SHOW_DETAIL")) {
            TextView results = (TextView) v.findViewById(R.id.results);
            Localization.setText(results, "rating_label_results", R.string.rating_results);
            results.setVisibility(View.VISIBLE);
            results.setOnClickListener(this);
        }
        // The earlier entry is loaded only on first creation, not when the fragment is recreated
        // from saved state.
        if (savedInstanceState == null) new LoadReview(getContext().getApplicationContext()).start();
    }

    /**
     * Fills the item header (image, name, function and company) shared by both rating screens.
     */
    static void showItem(@NonNull View v, @NonNull Bundle args) {
        // Static so RatingReviewDetailFragment can fill the same header on its own view.
        ImageView image = (ImageView) v.findViewById(R.id.image);
        String url = args.getString("KEY_IMAGE_URL");
        if (StringUtil.isNullOREmpty(url)) {
            image.setVisibility(View.GONE);
        } else {
            new FastImageLoader(v.getContext()).DisplayImage(url, image);
        }
        ((TextView) v.findViewById(R.id.name)).setText(args.getString("KEY_NAME"));
        // A null or empty function becomes "" so that the line never shows "null". Example:
        // function "Host" and company "North" give "Host, North"; company only gives "North";
        // neither gives "".
        String sub = StringUtil.isNullOREmpty(args.getString("KEY_FUNCTION")) ? "" : args.getString("KEY_FUNCTION");
        if (!StringUtil.isNullOREmpty(args.getString("KEY_COMPANY"))) {
            sub += (sub.length() > 0 ? ", " : "") + args.getString("KEY_COMPANY");
        }
        ((TextView) v.findViewById(R.id.sub)).setText(sub);
    }

    @Override
    public void onClick(@NonNull View view) {
        // Opens the results screen, passing on the display arguments and this screen's allowRating
        // and allowReview flags.
        if (view.getId() == R.id.results) {
            Bundle a = getArguments();
            controller.showRatingReviewResultScreen(getActivity(), type, id, a.getString("KEY_NAME"),
                    a.getBoolean("KEY_SHOW_RATING"), a.getBoolean("KEY_SHOW_REVIEW"), a.getString("KEY_IMAGE_URL"),
                    a.getString("KEY_COMPANY"), a.getString("KEY_FUNCTION"), allowRating, allowReview);
            return;
        }
        // Example: rating allowed but left at 0 and a review of only spaces gives score 0 and text
        // "", so the empty-entry toast shows and nothing is sent.
        float score = allowRating ? rating.getRating() : 0F;
        String text = allowReview ? review.getText().toString().trim() : "";
        if (score <= 0F && text.length() == 0) {
            toast("rating_alert_message_empty", R.string.rating_empty);
        } else if (!sending) {
            sending = true;
            new Submit(getContext().getApplicationContext(), score, text, anonymous.isChecked()).start();
        }
    }

    /**
     * Once the fragment is detached getContext() is null and the toast is skipped.
     */
    private void toast(String key, int fallback) {
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, Localization.getStringByName(context, key, fallback), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * After detach the runnable is dropped, so nothing touches the views.
     */
    private void runOnUi(Runnable r) {
        if (getActivity() != null) getActivity().runOnUiThread(r);
    }

    private class LoadReview extends Thread {
        private final Context context;

        LoadReview(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // Blocks on the controller call; a null result leaves the form as it is.
            final TCObject earlier = controller.getReview(context, type, id);
            if (earlier == null) return;
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    // Text is filled in only if the field is still empty, so anything typed while
                    // loading is kept.
                    if (earlier.has("review") && review.getText().length() == 0) {
                        review.setText(earlier.get("review", false));
                    }
                    try {
                        // A score that doesn't parse leaves the bar at its current value.
                        if (earlier.has("score")) rating.setRating(Float.parseFloat(earlier.get("score", false)));
                    } catch (NumberFormatException e) {
                        // keep the bar empty
                    }
                }
            });
        }
    }

    private class Submit extends Thread {
        private final Context context;
        private final float score;
        private final String text;
        private final boolean anon;

        Submit(Context context, float score, String text, boolean anon) {
            this.context = context;
            this.score = score;
            this.text = text;
            this.anon = anon;
        }

        @Override
        public void run() {
            TCObject result = controller.addRatingReview(context, type, id, allowRating, allowReview, allowAnonymous, score, text, anon);
            // A null result counts as STATUS_FAILED; the already-rated case is picked from the
            // error field and is used only when the status is not success.
            final String status = result == null ? RatingReviewController.STATUS_FAILED : result.get(RatingReviewController.KEY_STATUS, false);
            final boolean alreadyRated = result != null && RatingReviewController.ERROR_ALREADY_RATED.equals(result.get(RatingReviewController.KEY_ERROR, false));
            if (RatingReviewController.STATUS_SUCCESS.equals(status)) {
                // Runs on the worker thread and only on success, with the values actually sent;
                // the score is 0 when rating is not allowed.
                controller.updateData(context, type, id, Event.getInstance().getId(), score, text);
            }
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    // Cleared before the outcome is handled, so after a failure the user can tap
                    // submit again.
                    sending = false;
                    if (RatingReviewController.STATUS_SUCCESS.equals(status)) {
                        // The moderation message applies only when review text was sent; a
                        // rating-only entry gets the plain success message.
                        if (moderation && text.length() > 0) {
                            toast("rating_alert_message_moderation", R.string.rating_moderation);
                        } else {
                            toast("rating_alert_message_success", R.string.rating_success);
                        }
                        // The screen closes only on success; on any failure it stays open with the
                        // inputs kept.
                        Navigation.finish(AddRatingReviewFragment.this);
                    } else if (alreadyRated) {
                        toast("rating_alert_message_already_rated", R.string.rating_already_rated);
                    } else {
                        toast("general_alert_message_something_wrong", R.string.rating_failed);
                    }
                }
            });
        }
    }
}
