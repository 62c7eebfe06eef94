/*
 * UI-thread task that sets every passcode dot back to the empty circle_0 image.
 */
package com.valmeto.authenticator

internal class ClearDotsRunnable(private val activity: PasscodeActivity) : Runnable {
    override fun run() {
        for (imageView in activity.dotViews) {
            imageView.setImageResource(R.drawable.circle_0)
        }
    }
}
