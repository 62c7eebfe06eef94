package com.valmeto.authenticator;

/**
 * Runs after a custom icon is dropped because the issuer matches a bundled mipmap, so that icon is
 * shown.
 */
public final class IconResetTask implements Runnable {

    /**
     * The activity whose icon is refreshed.
     */
    public final AddActivity activity;

    /**
     * @param activity the reference to the activity that initiated this task.
     */
    public IconResetTask(final AddActivity activity) {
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
