package com.valmeto.authenticator;

/**
 * Runs updateIcon(null) when the issuer text changes with no custom icon, showing the icon that
 * matches the issuer.
 */
public final class IconRefreshTask implements Runnable {

    /**
     * The activity whose icon is refreshed.
     */
    public final AddActivity activity;

    /**
     * @param activity the reference to the activity that initiated this task.
     */
    public IconRefreshTask(final AddActivity activity) {
        this.activity = activity;
    }

    /**
     * Refreshes the issuer icon of the activity.
     */
    @Override
    public final void run() {
        activity.updateIcon(null);
    }
}
