/*
 * Handles each gesture in onTouch as a small state machine. ACTION_DOWN finds the touched row and
 * starts a VelocityTracker only for a row that canDismiss allows. ACTION_MOVE turns the gesture
 * into a swipe once it is clearly sideways, and ACTION_UP decides by distance or fling between
 * slideOut and slideBack. resetTouch then clears the per-gesture fields. Two flags outlive a
 * gesture: paused, set by the scroll listener, and dismissRunning, set while a row slides out;
 * either one makes ACTION_DOWN ignore new gestures.
 */
package com.drasaren.drasaren_commercial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Swipe a ListView row sideways to dismiss it. A row moves with the finger and fades; released
 * past half the list's width, or flung, it slides out, is put back in place and the callbacks'
 * onDismiss is called with its position, so the screen can ask for confirmation and hide or
 * remove the row itself. Otherwise it slides back. Rows for which canDismiss is false do not
 * move. Set it with ListView.setOnTouchListener and makeScrollListener() with
 * setOnScrollListener, which keeps rows still while the list scrolls.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        /**
         * @param reverseSortedPositions the dismissed positions, highest first (here one: position)
         * @param position the adapter position of the dismissed row
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions, int position);
    }

    private final ListView listView;
    private final DismissCallbacks callbacks;
    /**
     * Touch slop in pixels; sideways movement must exceed it before a swipe starts.
     */
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;

    /**
     * Starts at 1 so onTouch reads the real width on the first touch, when the list has been laid
     * out; any value under 2 is read again.
     */
    private int viewWidth = 1;
    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * Signed slop subtracted from the translation, so the row starts moving from where the swipe
     * was recognised instead of jumping by the slop.
     */
    private int swipingSlop;
    private VelocityTracker velocityTracker;
    private int downPosition = ListView.INVALID_POSITION;
    private View downView;
    /**
     * True only while the user drags the list; set by the listener from makeScrollListener.
     */
    private boolean paused;
    /**
     * True from the start of a slide-out until its animation ends.
     */
    private boolean dismissRunning;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
        slop = configuration.getScaledTouchSlop();
        // Sixteen times the platform minimum, so only a quick flick dismisses; with a platform
        // minimum of 50 px/s the threshold is 800 px/s.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // The platform's short animation duration in milliseconds, used for both slide-back and
        // slide-out.
        animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * Stops swipes while the user drags the list and allows them again when the drag ends.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only SCROLL_STATE_TOUCH_SCROLL pauses; idle and fling states allow swipes again.
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (viewWidth < 2) {
            viewWidth = listView.getWidth();
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Returning false leaves the touch to the list's normal handling.
                if (paused || dismissRunning) {
                    return false;
                }
                downView = findChildAt(event.getRawX(), event.getRawY());
                if (downView != null) {
                    downX = event.getRawX();
                    downY = event.getRawY();
                    downPosition = listView.getPositionForView(downView);
                    if (downPosition != ListView.INVALID_POSITION && callbacks.canDismiss(downPosition)) {
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                    } else {
                        // With no tracker, the later MOVE, UP and CANCEL events of this gesture
                        // are ignored.
                        downView = null;
                    }
                }
                // False even when tracking starts, so the list still gets the DOWN and can click
                // or scroll until a swipe is recognised.
                return false;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }
                if (swiping) {
                    slideBack(downView);
                }
                resetTouch();
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                // Units of 1000 give pixels per second, the same units as the fling limits from
                // ViewConfiguration.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Distance wins first: with viewWidth 1080, deltaX 600 exceeds 540 and dismisses
                // to the right whatever the velocity.
                if (swiping && Math.abs(deltaX) > viewWidth / 2f) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (swiping && minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                        && absVelocityY < absVelocityX) {
                    // A fling only counts in the direction the row was already moved.
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // The direction comes from the velocity, but the line above only keeps dismiss
                    // when it matches the sign of deltaX; a fling back toward the start slides the
                    // row back.
                    dismissRight = velocityX > 0;
                }
                if (dismiss) {
                    slideOut(downView, downPosition, dismissRight);
                } else if (swiping) {
                    slideBack(downView);
                }
                // slideOut has already captured the row and position, so clearing the fields here
                // does not affect the running animation.
                resetTouch();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || paused) {
                    break;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // Example with slop 16: deltaX 30 and deltaY 10 start a swipe because 10 < 15;
                // with deltaY 20 the gesture stays a possible scroll.
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    swipingSlop = deltaX > 0 ? slop : -slop;
                    // Keeps the list's parents from taking the gesture over once it is a swipe.
                    listView.requestDisallowInterceptTouchEvent(true);
                    // The list must not treat this gesture as a press or a scroll.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    // Example: deltaX 100 with slop 16 moves the row 84 px right.
                    downView.setTranslationX(deltaX - swipingSlop);
                    // Fades linearly to transparent at half the width; with viewWidth 1080, deltaX
                    // 270 gives alpha 0.5 and 540 or more gives 0.
                    downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth)));
                    // Consuming the move stops the list from scrolling during a swipe.
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Converts raw screen coordinates to list-local ones and hit-tests the visible children, whose
     * hit rects are in the list's coordinates; returns null between or outside rows.
     */
    private View findChildAt(float rawX, float rawY) {
        int[] listViewCoords = new int[2];
        listView.getLocationOnScreen(listViewCoords);
        int x = (int) rawX - listViewCoords[0];
        int y = (int) rawY - listViewCoords[1];
        Rect rect = new Rect();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    private void slideBack(View row) {
        // Clearing the listener drops any end callback left on the row's animator by an earlier
        // slide-out.
        row.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
    }

    private void slideOut(final View row, final int position, boolean toRight) {
        // Blocks new gestures until the animation ends.
        dismissRunning = true;
        row.animate()
                .translationX(toRight ? viewWidth : -viewWidth)
                .alpha(0)
                .setDuration(animationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        row.animate().setListener(null);
                        // The row is put back in place and made fully visible before onDismiss, so
                        // a reused row view is not left off screen or transparent.
                        row.setTranslationX(0);
                        row.setAlpha(1);
                        dismissRunning = false;
                        // Called after the reset, so the callback only decides whether to hide or
                        // remove the entry.
                        callbacks.onDismiss(listView, new int[]{position}, position);
                    }
                });
    }

    /**
     * paused and dismissRunning are left alone because the scroll state and the animation own
     * them.
     */
    private void resetTouch() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
        downX = 0;
        downY = 0;
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
    }
}
