/*
 * Feeds each touch on the view to a GestureDetector whose listener turns a single tap into
 * onTouchDown and a mostly horizontal fling into onSwipeLeft or onSwipeRight. The three hooks do
 * nothing here and are meant to be overridden.
 */
package com.pelrevex.ctm.muse.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/* Tells a tap and a swipe to the left or right apart; the screens override what each does */
public class OnSwipeTouchListener implements View.OnTouchListener {
    /**
     * Both thresholds use raw pixels (the velocity is in pixels per second), not dp, so on dense
     * screens the same swipe length in the hand counts for more.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onTouchDown() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // The down event must be claimed. onTouch returns this value, and a view whose
            // listener refuses the down receives none of the later moves, so no tap or fling would
            // be seen.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onTouchDown();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float distanceX = e2.getX() - e1.getX();
            float distanceY = e2.getY() - e1.getY();
            // For example, a fling 150 px right and 40 px down at 500 px/s calls onSwipeRight. One
            // of 80 px right fails the distance test, and one of 150 px right and 200 px down
            // counts as vertical and is ignored.
            if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > SWIPE_DISTANCE
                    && Math.abs(velocityX) > SWIPE_VELOCITY) {
                if (distanceX > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
                return true;
            }
            // Returning false leaves other flings unconsumed.
            return false;
        }
    }
}
