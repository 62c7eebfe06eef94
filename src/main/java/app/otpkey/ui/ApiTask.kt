package app.otpkey.ui

import app.otp.OtpCore
import app.otp.backup.ResultCallback
import com.valmeto.authenticator.R
import org.json.JSONObject
import ref.PemKeyHolder
import kotlin.concurrent.thread

/**
 * The steps of a signed request: kind 2 posts the data to the url off the main thread and hands the
 * answer to the callback, kind 3 shows the server's answer, and any other kind sends a scanned site
 * QR for the QRS account in the holder.
 */
class ApiTask(val activity: BaseOtpActivity, val a: Any?, val b: Any?, val c: Any?, val kind: Int) : Runnable {
    /**
     * This leaves c null, which kind 3 and the QRS kind accept. Kind 2 casts c to ByteArray and
     * needs the full constructor.
     */
    constructor(activity: BaseOtpActivity, a: Any?, b: Any?, kind: Int) : this(activity, a, b, null, kind)

    override fun run() {
        when (kind) {
            // The callback runs on the new worker thread, not the main thread, so any UI work it
            // does must be posted.
            2 -> thread { (a as ResultCallback).onValue(OtpCore.create(activity).httpPost(b as String, c as ByteArray)) }
            3 -> {
                activity.dismissWaitingDialog()
                val jo = (b as OtpCore).decodeJson(a as ByteArray?)
                // A null JSON object, or any result other than "success", shows the generic
                // failure text.
                activity.showMessage(if (jo?.optString("result") == "success") jo.optString("message") else activity.getString(R.string.msg_failed))
            }
            else -> activity.sendSignedRequest((a as PemKeyHolder).otpAccount!!, "approveQRS", "qrs", b as JSONObject)
        }
    }
}
