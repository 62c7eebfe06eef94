/*
 * After a mismatched confirmation, empties the dots and restores the first-entry subtitle only if
 * the caller supplied one. It then returns the activity to passcode_applock, so setup starts over.
 */
package com.valmeto.authenticator

internal class ResetApplockRunnable(private val activity: PasscodeActivity) : Runnable {
    override fun run() {
        for (imageView in activity.dotViews) {
            imageView.setImageResource(R.drawable.circle_0)
        }
        if (activity.intent.hasExtra("subtitle")) {
            activity.binding.subtitleTextView.text = activity.getString(R.string.msg_enter_new_passcode)
        }
        activity.mode = "passcode_applock"
    }
}
