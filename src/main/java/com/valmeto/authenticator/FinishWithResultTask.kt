/*
 * Timer task run after biometric success: it marks the app state true, returns the mode and the
 * stored passcode as the result, and closes the activity.
 */
package com.valmeto.authenticator

import android.app.Activity
import android.content.Intent
import java.util.TimerTask

internal class FinishWithResultTask(private val activity: PasscodeActivity) : TimerTask() {
    override fun run() {
        (activity.application as OtpKeyApplication).setAppState(true)
        val intent = Intent()
        intent.putExtra("mode", activity.mode)
        intent.putExtra("code", activity.passcode)
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }
}
