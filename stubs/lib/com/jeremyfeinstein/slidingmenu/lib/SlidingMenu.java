// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib),
// written for Muse from its callers only.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Plain form: a FrameLayout holding the content ("above") container and, on
 * top of it, the menu ("behind") container. The menu is hidden until shown;
 * when shown it covers the content except a strip as wide as the behind
 * offset on the right.
 */
public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout above;
    private final FrameLayout behind;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private int behindOffset;
    private float fadeDegree;
    private int touchModeAbove = TOUCHMODE_MARGIN;

    public SlidingMenu(Context context) {
        super(context);
        above = new FrameLayout(context);
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behind = new FrameLayout(context);
        behind.setBackgroundColor(Color.rgb(150, 210, 240));
        // keeps touches on the menu from reaching the content below it
        behind.setClickable(true);
        behind.setVisibility(View.GONE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Replaces the content ("above") view. */
    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Replaces the content ("above") view with the given view, keeping its layout params. */
    public void setContent(View view, ViewGroup.LayoutParams params) {
        above.removeAllViews();
        above.addView(view, params);
    }

    /** Replaces the content ("above") view with the inflated layout. */
    public void setContent(int layoutRes) {
        above.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, above, true);
    }

    /** Replaces the menu ("behind") view with the inflated layout. */
    public void setMenu(int layoutRes) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        behind.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        behind.setVisibility(View.GONE);
    }

    public boolean isMenuShowing() {
        return behind.getVisibility() == View.VISIBLE;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = getResources().getDrawable(resId, null);
    }

    /** Draws the shadow on the content beside the open menu's edge. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isMenuShowing() && shadowDrawable != null) {
            shadowDrawable.setBounds(behind.getRight(), 0, behind.getRight() + shadowWidth, getHeight());
            shadowDrawable.draw(canvas);
        }
    }

    public void setBehindOffsetRes(int resId) {
        setBehindOffset(getResources().getDimensionPixelSize(resId));
    }

    /** The width in pixels of the content strip left visible beside the open menu. */
    public void setBehindOffset(int offset) {
        behindOffset = offset;
        LayoutParams params = (LayoutParams) behind.getLayoutParams();
        params.rightMargin = offset;
        behind.setLayoutParams(params);
    }

    /**
     * The degree is only stored in this stub; the library fades the menu by it while it slides.
     */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    /**
     * The mode is only stored here, so no swipe opens the menu; in the library it sets which
     * touches on the content start a drag.
     */
    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }
}
