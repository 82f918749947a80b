/*
 * Handles one gesture at a time in fields that reset() clears when it ends. ACTION_DOWN picks the
 * row under the finger, ACTION_MOVE decides whether the gesture is a sideways swipe and moves the
 * row, and ACTION_UP either slides the row out or springs it back. pendingDismisses counts the
 * rows still sliding out, and paused follows the scroll listener.
 */
package com.melvovio.app.utils;

import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets the user swipe a ListView row sideways to dismiss it. A row dismissed by a swipe further
 * than half the list's width, or by a sideways fling, slides out and is then handed to
 * DismissCallbacks.onDismiss. Set it as the list's touch listener and makeScrollListener() as its
 * scroll listener, so that no swipe starts while the list scrolls.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    private final ListView listView;
    private final DismissCallbacks callbacks;
    /**
     * This is the distance in pixels a finger must move sideways before a swipe can start.
     */
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;

    private float downX;
    private float downY;
    /**
     * This is the adapter position of the touched row. downView is that row's child view, and it
     * is null when no swipeable row was touched.
     */
    private int downPosition;
    private View downView;
    private VelocityTracker velocityTracker;
    private boolean swiping;
    private boolean paused;
    private int pendingDismisses;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        slop = vc.getScaledTouchSlop();
        // Sixteen times the system minimum, so only a fast sideways flick counts as a fling.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // This is the duration in ms of both the slide-out and the spring-back animations.
        animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll pauses swiping; the fling and idle states clear it.
                paused = scrollState == SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, @NonNull MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                // While a row slides out the positions may still change, so no new swipe starts.
                if (paused || pendingDismisses > 0) {
                    return false;
                }
                // pointToPosition takes coordinates inside the list. The raw screen coordinates
                // kept below measure movement even while the row itself moves.
                int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
                if (position != ListView.INVALID_POSITION && callbacks.canDismiss(position)) {
                    downPosition = position;
                    // The child index is the adapter position minus the first visible position.
                    downView = listView.getChildAt(position - listView.getFirstVisiblePosition());
                    downX = event.getRawX();
                    downY = event.getRawY();
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // DOWN is never consumed, so the list keeps handling clicks and scrolling until a
                // swipe starts.
                return false;

            case MotionEvent.ACTION_MOVE:
                // If a scroll began during the gesture, the row stops following the finger.
                if (downView == null || paused) {
                    return false;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                // A swipe starts once the finger has moved more than slop sideways and less than
                // half that distance vertically. With slop 8, a move of 20 sideways and 9 down
                // starts one, but 20 and 10 does not.
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(event.getRawY() - downY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    // This keeps the list's parents from intercepting the rest of the gesture.
                    listView.requestDisallowInterceptTouchEvent(true);
                    // The list itself stops handling this gesture (no click, no pressed row).
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    // The row fades out completely at half the list's width; on a 1000 px list, a
                    // 250 px drag gives alpha 0.5.
                    downView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(deltaX) / width()));
                    return true;
                }
                return false;

            case MotionEvent.ACTION_UP:
                if (downView == null) {
                    return false;
                }
                boolean wasSwiping = swiping;
                float dx = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float vx = velocityTracker.getXVelocity();
                float absVx = Math.abs(vx);
                // A fling needs sideways speed within the limits, more sideways than vertical
                // motion, and the same direction as the drag, so a flick back toward the start
                // does not dismiss.
                boolean fling = absVx >= minFlingVelocity && absVx <= maxFlingVelocity
                        && Math.abs(velocityTracker.getYVelocity()) < absVx && (vx < 0) == (dx < 0);
                // The row slides out by a full list width toward the side it was dragged.
                if (swiping && (Math.abs(dx) > width() / 2f || fling)) {
                    dismiss(downView, downPosition, dx < 0 ? -width() : width());
                } else if (swiping) {
                    downView.animate().translationX(0).alpha(1).setDuration(animationTime);
                }
                reset();
                // UP is consumed only when it ends a swipe, so a plain tap still reaches the list
                // as a click.
                return wasSwiping;

            case MotionEvent.ACTION_CANCEL:
                if (downView != null && swiping) {
                    downView.animate().translationX(0).alpha(1).setDuration(animationTime);
                }
                reset();
                return false;
        }
        return false;
    }

    private void dismiss(final View row, final int position, int toX) {
        pendingDismisses++;
        row.animate().translationX(toX).alpha(0).setDuration(animationTime).withEndAction(new Runnable() {
            @Override
            public void run() {
                // New touches are accepted again once this count is back to zero.
                pendingDismisses--;
                // Each call reports a single position, the one the row had on touch down.
                callbacks.onDismiss(listView, new int[]{position});
                // The row view is recycled for other items, so it is put back in place.
                row.setTranslationX(0);
                row.setAlpha(1);
            }
        });
    }

    private int width() {
        // The width is at least 1, so the alpha formula never divides by zero before layout.
        return Math.max(1, listView.getWidth());
    }

    /**
     * downPosition is left unchanged here because it is only read while downView is set.
     */
    private void reset() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        downView = null;
        swiping = false;
    }

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        /**
         * This is called after the row has slid out.
         */
        void onDismiss(@NonNull ListView listView, @NonNull int[] reverseSortedPositions);
    }
}
