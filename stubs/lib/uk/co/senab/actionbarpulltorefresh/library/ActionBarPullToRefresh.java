// Stand-in for ActionBar-PullToRefresh 0.9 (uk.co.senab.actionbarpulltorefresh),
// written for Muse from its callers only.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public final class ActionBarPullToRefresh {

    private ActionBarPullToRefresh() {
    }

    /**
     * This stub ignores the activity. The library keeps it, and setup uses it to place the refresh
     * header over the action bar.
     */
    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static final class SetupWizard {

        private Options options;
        private OnRefreshListener listener;
        private boolean allChildrenArePullable;

        SetupWizard() {
        }

        public SetupWizard allChildrenArePullable() {
            allChildrenArePullable = true;
            return this;
        }

        public SetupWizard options(Options options) {
            this.options = options;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        /** Applies the settings to the layout, replacing any earlier setup. */
        public void setup(PullToRefreshLayout layout) {
            Options used = options != null ? options : Options.create().build();
            layout.setup(used, listener, allChildrenArePullable);
        }
    }
}
