// Stand-in for ActionBar-PullToRefresh 0.9 (uk.co.senab.actionbarpulltorefresh),
// written for Muse from its callers only.
package uk.co.senab.actionbarpulltorefresh.library;

public final class Options {

    /** When true the refresh starts on release (ACTION_UP) rather than as soon as the pull is long enough. */
    boolean refreshOnUp;

    private Options() {
    }

    public static Builder create() {
        return new Builder();
    }

    /**
     * This Builder offers only refreshOnUp, unlike the library's Builder, which also has
     * scrollDistance, headerLayout and other setters.
     */
    public static final class Builder {

        private boolean refreshOnUp;

        public Builder refreshOnUp(boolean enabled) {
            refreshOnUp = enabled;
            return this;
        }

        public Options build() {
            Options options = new Options();
            options.refreshOnUp = refreshOnUp;
            return options;
        }
    }
}
