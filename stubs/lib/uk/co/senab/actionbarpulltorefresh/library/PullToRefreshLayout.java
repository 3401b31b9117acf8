// Stand-in for ActionBar-PullToRefresh 0.9 (uk.co.senab.actionbarpulltorefresh),
// written for Muse from its callers only.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * A FrameLayout that starts a refresh when its content is pulled down from
 * the top: touch down on a pullable child, then move down by more than
 * PULL_DISTANCE_DP while that child cannot scroll further up.
 */
public class PullToRefreshLayout extends FrameLayout {

    /** How far (in dp) the content must be pulled down to start a refresh. */
    public static final int PULL_DISTANCE_DP = 64;

    private final int touchSlop;
    private final float pullDistance;

    private Options options = Options.create().build();
    private OnRefreshListener listener;
    private boolean allChildrenArePullable;
    private boolean refreshing;

    private View pullTarget;
    private float startX;
    private float startY;
    private boolean pulling;
    private boolean armed;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
    }

    void setup(Options options, OnRefreshListener listener, boolean allChildrenArePullable) {
        this.options = options;
        this.listener = listener;
        this.allChildrenArePullable = allChildrenArePullable;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // also reached when no child took the gesture; keep it while a pull may follow
        return trackTouch(ev) || pullTarget != null || super.onTouchEvent(ev);
    }

    /** Follows one gesture; returns true while the gesture is a pull that this layout owns. */
    private boolean trackTouch(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pulling = false;
                armed = false;
                startX = x;
                startY = y;
                pullTarget = refreshing ? null : findPullableChild(x, y);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (pullTarget == null) {
                    return false;
                }
                float dy = y - startY;
                if (!pulling) {
                    if (refreshing || dy <= touchSlop || dy <= Math.abs(x - startX)
                            || pullTarget.canScrollVertically(-1)) {
                        return false;
                    }
                    pulling = true;
                }
                if (!refreshing) {
                    if (dy >= pullDistance) {
                        if (options.refreshOnUp) {
                            armed = true;
                        } else {
                            startRefresh();
                        }
                    } else {
                        armed = false;
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                boolean wasPulling = pulling;
                if (pulling && armed && !refreshing) {
                    startRefresh();
                }
                reset();
                return wasPulling;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return false;
            default:
                return pulling;
        }
    }

    private void reset() {
        pullTarget = null;
        pulling = false;
        armed = false;
    }

    private void startRefresh() {
        refreshing = true;
        if (listener != null) {
            listener.onRefreshStarted(pullTarget);
        }
    }

    private View findPullableChild(float x, float y) {
        if (!allChildrenArePullable) {
            return null;
        }
        View anyVisible = null;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            anyVisible = child;
            float localX = x + getScrollX();
            float localY = y + getScrollY();
            if (localX >= child.getLeft() && localX < child.getRight()
                    && localY >= child.getTop() && localY < child.getBottom()) {
                return child;
            }
        }
        // not laid out yet: there are no bounds to test against
        if (getWidth() == 0 || getHeight() == 0) {
            return anyVisible;
        }
        return null;
    }
}
