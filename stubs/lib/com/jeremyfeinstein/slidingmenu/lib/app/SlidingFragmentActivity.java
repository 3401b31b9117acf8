// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.app),
// written for Muse from its callers only.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Installs a SlidingMenu as the window content (through ActionBarSherlock's
 * setContentView, so the action bar is set up as usual) and routes
 * setContentView into the menu's content and setBehindContentView into its menu.
 */
public class SlidingFragmentActivity extends SherlockFragmentActivity {

    private SlidingMenu slidingMenu;

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
            super.setContentView(slidingMenu, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return slidingMenu;
    }

    @Override
    public void setContentView(int layoutResId) {
        getSlidingMenu().setContent(layoutResId);
    }

    @Override
    public void setContentView(View view) {
        getSlidingMenu().setContent(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getSlidingMenu().setContent(view, params);
    }

    public void setBehindContentView(int layoutResId) {
        getSlidingMenu().setMenu(layoutResId);
    }

    public void toggle() {
        getSlidingMenu().toggle();
    }
}
