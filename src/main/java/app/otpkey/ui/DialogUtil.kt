package app.otpkey.ui

import android.app.Activity
import android.app.AlertDialog
import android.text.InputType
import android.widget.EditText
import app.otp.backup.ResultCallback
import com.valmeto.authenticator.R

object DialogUtil {
    /** The lock dialog last shown: a new one replaces it, and unlocking the app closes it. */
    @JvmField var lockDialog: AlertDialog? = null

    /** Closes the lock dialog, unless its window went with a screen that no longer exists. */
    @JvmStatic fun dismissLockDialog() {
        // A dialog with no owner activity gives null, which is not false, so it is left open.
        if (lockDialog?.ownerActivity?.isDestroyed == false) lockDialog?.dismiss()
    }

    /**
     * Builds the dialog that asks for the app passcode; OK hands the typed digits to the callback.
     * A locked dialog cannot be cancelled.
     */
    fun showPasscodeDialog(activity: Activity, callback: ResultCallback, locked: Boolean): AlertDialog? {
        val input = EditText(activity)
        // Number keypad with masked digits.
        input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        return AlertDialog.Builder(activity)
            .setTitle(R.string.txt_passcode)
            .setMessage(R.string.msg_new_passcode_for_appunlock)
            .setView(input)
            .setCancelable(!locked)
            .setPositiveButton(R.string.button_ok) { _, _ -> callback.onValue(input.text.toString()) }
            .create().also { dismissLockDialog(); it.setOwnerActivity(activity); lockDialog = it }
    }
}
