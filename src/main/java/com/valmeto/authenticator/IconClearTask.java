package com.valmeto.authenticator;

/**
 * Runs after a custom icon is dropped because the issuer's known credential has its own icon.
 */
public final class IconClearTask implements Runnable {

    /**
     * The activity whose icon is refreshed.
     */
    public final AddActivity activity;

    /**
     * @param activity the reference to the activity that initiated this task.
     */
    public IconClearTask(final AddActivity activity) {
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
