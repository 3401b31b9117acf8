// Stand-in for ActionBar-PullToRefresh 0.9 (uk.co.senab.actionbarpulltorefresh),
// written for Muse from its callers only.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {

    /** Called when the user has pulled far enough to start a refresh; view is the pulled child. */
    void onRefreshStarted(View view);
}
