/*
 * Empties every dot and shows the repeat-entry prompt. It then switches the activity to
 * passcode_applock_confirm, so the next full entry is compared with the first.
 */
package com.valmeto.authenticator

internal class ConfirmModeRunnable(private val activity: PasscodeActivity) : Runnable {
    override fun run() {
        for (imageView in activity.dotViews) {
            imageView.setImageResource(R.drawable.circle_0)
        }
        activity.binding.subtitleTextView.text = activity.getString(R.string.msg_enter_new_passcode_again)
        activity.mode = "passcode_applock_confirm"
    }
}
