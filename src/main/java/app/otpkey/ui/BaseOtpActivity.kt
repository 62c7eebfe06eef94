/*
 * Hosts behaviour shared by the app's screens: it handles push-authentication broadcasts, sends
 * signed and encrypted requests for push and QR-style accounts, shows waiting, alert and toast
 * feedback, and applies the stored theme mode. handlePushMessage decrypts an incoming token with
 * each matching push account's private key, stores a Base64 payload on the account and syncs it
 * through AppState.cloudClient. sendSignedRequest later reads that payload back to build a signed
 * request. onStart registers the broadcast receiver and onStop removes it, so push messages arrive
 * only while the activity is started. Several methods read and write process-wide state in
 * AppState, such as the lock and first-run flags.
 */
package app.otpkey.ui

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Base64
import android.util.TypedValue
import android.view.Gravity
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.AttrRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Lifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.valmeto.authenticator.PasscodeActivity
import com.valmeto.authenticator.R
import app.otp.OtpAccount
import app.otp.OtpCore
import app.otp.backup.ResultCallback
import util.Validator
import crypto.SecretUtil
import ref.PemKeyHolder
import java.sql.Timestamp
import java.util.ArrayList
import java.util.Arrays
import java.util.Date
import org.json.JSONObject

abstract class BaseOtpActivity : AppCompatActivity() {

    companion object {
        /**
         * Lower bound that applyThemeMode checks before matching AppState.uiMode against its two
         * explicit mode values.
         */
        const val DEFAULT_FLAG = 0x0000
    }

    open fun onReady() {}

    /**
     * Holds at most one progress dialog: showWaitingDialog replaces it and dismissWaitingDialog
     * clears it.
     */
    private var waitingDialog: androidx.appcompat.app.AlertDialog? = null
    @JvmField var toast: Toast? = null
    @JvmField var alertDialog : AlertDialog? = null

    /**
     * Always true here, so onStart's registration and onStop's unregistration always run as a
     * pair.
     */
    private val receiverEnabled : Boolean = true

    /**
     * Broadcasts that carry no "message" string extra are ignored before any parsing happens.
     */
    private val messageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val message = intent.getStringExtra("message") ?: return
            handlePushMessage(message)
        }
    }

    /**
     * Silently returns on text that is not JSON or has no "cmd" key, so a malformed broadcast has
     * no visible effect.
     */
    fun handlePushMessage(message: String) {
        logDebug(">>> onReceivePushMessage message:$message")

        val jo = try {
            JSONObject(message)
        } catch (e: Exception) {
            logDebug(">>> onReceivePushMessage e: ${e.localizedMessage}")
            null
        }

        if ( jo == null || !jo.has("cmd") ) {
            return
        }

        val cmd = jo.getString("cmd")
        logDebug(">>> onReceivePushMessage cmd:$cmd")
        // The three push commands need all five fields. If any field is missing, the else-if below
        // also fails, because cmd is not "enrollPUSH", so nothing happens.
        if ( (cmd == "pushAuth" || cmd == "pushAuthDone" || cmd == "pushAuthUnenroll") &&
            jo.has("domain") && jo.has("service") && jo.has("account") && jo.has("ehtoken") && jo.has("authurl")) {

            val domain = jo.getString("domain")
            val service = jo.getString("service")
            val account = jo.getString("account")
            val ehtoken = jo.getString("ehtoken")
            val authurl = jo.getString("authurl")

            logDebug(">>> onReceivePushMessage domain:$domain")
            logDebug(">>> onReceivePushMessage service:$service")
            logDebug(">>> onReceivePushMessage account:$account")
            logDebug(">>> onReceivePushMessage ehtoken:$ehtoken")
            logDebug(">>> onReceivePushMessage authurl:$authurl")

            // Turns each pair of hex digits into one byte, for example "0aff" becomes 0x0A and
            // 0xFF, the latter stored as -1 in a signed byte.
            val len = ehtoken.length
            val data = ByteArray(Integer.valueOf(len / 2))
            var i = 0
            while (i < len) {
                data[i / 2] = ((Character.digit(
                    ehtoken[i],
                    16
                ) shl 4) + Character.digit(ehtoken[i + 1], 16)).toByte()
                i += 2
            }

            val otpCore = OtpCore.create(this)

            var etoken : String? = null
            var sb: ByteArray? = null
            // A one-element array serves as an in/out length: it carries the buffer capacity of
            // 4096 into the native call and receives the decrypted length back.
            val encSize = intArrayOf(2048 * 2)
            sb = ByteArray(encSize[0])
            Arrays.fill(sb, 0, encSize[0], 0)

            val a = AppState.accessor
            var listOtpKey = ArrayList<OtpAccount>()
            // Gathers every stored account whose account name equals the pushed one; several keys
            // may share a name.
            for (i in 0 until AppState.otpKeyList.size) {
                val item = AppState.otpKeyList[i]
                if ( item.account == account ) {
                    listOtpKey.add(item)
                }
            }

            logDebug(">>> onReceivePushMessage account:${AppState.otpKeyList.size}"+" , "+listOtpKey.size)

            for (i in 0 until listOtpKey.size) {
                val otpKey = listOtpKey.get(i)
                // Resets the length and zeroes the buffer before each attempt, so bytes from a
                // failed attempt cannot end up in the decoded string.
                encSize[0] = sb.size

                Arrays.fill(sb, 0, encSize[0], 0)
                if ( !otpKey.isPush ) {
                    continue
                }
                val privateKey = otpKey.secret
                // The first push key whose private key decrypts the token with result 0 wins. Here
                // etoken serves only as a found flag; the name is reused for the decrypted first
                // line below.
                if (otpCore.core.dataDecryptPrivateKey(data, data.size, sb, encSize, privateKey, null) == 0) {
                    etoken = otpKey.secret
                    break
                }
            }

            if (etoken != null) {
                // The decrypted text must have at least two newline-separated lines. The account
                // is looked up by the first line, then by the second if the first finds nothing.
                val decoded = String(sb, 0, encSize[0], Charsets.UTF_8)
                val dd = decoded.split("\n")
                if (dd.size >= 2) {
                    val etoken = dd.get(0)
                    val certsn = dd.get(1)
                    logDebug(">>> etoken: $etoken")
                    logDebug(">>> certsn: $certsn")
                    val pkh = PemKeyHolder()
                    pkh.otpAccount = a.findByEtoken(etoken)
                    if ( pkh.otpAccount == null ) {
                        pkh.otpAccount = a.findByEtoken(certsn)
                    }

                    pkh.otpAccount?.let {
                        var task : Runnable? = null
                        // Picks the UI task: unenroll gives PushDialogTask mode 0, done clears the
                        // payload and gives UiTaskRunnable 0, an expired pushAuth gives
                        // UiTaskRunnable 1, and anything else stores a fresh payload and gives
                        // PushDialogTask mode 1.
                        if ( cmd == "pushAuthUnenroll" ) {
                            task = PushDialogTask(this@BaseOtpActivity, pkh, 0)
                        } else if ( cmd == "pushAuthDone" ) {
                            pkh.otpAccount?.pushPayload = null

                            AppState.cloudClient?.update(OtpKeyUtils.helper.toElnoRen(pkh.otpAccount!!))

                            task = UiTaskRunnable(this@BaseOtpActivity, 0)
                        } else if ( cmd == "pushAuth" && pkh.otpAccount!!.isExpired() ) {
                            task = UiTaskRunnable(this@BaseOtpActivity, 1)
                        } else {
                            // Expiry is the current time in whole seconds plus 60; for example,
                            // 5,000 ms becomes 5 + 60 = 65.
                            val expirydate = (Timestamp(Date().time).getTime() / 1000) + 60 // 60sec
                            val payload = Base64.encodeToString((etoken + "\n" + cmd + "\n" + authurl).toByteArray(Charsets.UTF_8), Base64.DEFAULT)
                            pkh.otpAccount?.pushPayload = payload + ";" + expirydate

                            AppState.cloudClient?.update(OtpKeyUtils.helper.toElnoRen(pkh.otpAccount!!))

                            task = PushDialogTask(this@BaseOtpActivity, pkh, 1)
                        }
                        // Posts the chosen task to the UI thread, where the dialogs and views it
                        // touches must be used.
                        runOnUiThread(task)
                    }
                } else {
                    logDebug(">>> onReceivePushMessage etokens:${dd.size}")
                }
            }
        } else if ( cmd == "enrollPUSH" ) {
            val a = AppState.accessor
            val etoken = jo.getString("etoken")
            // Does nothing unless an account with this token exists.
            val item = a.findByEtoken(etoken)
            if ( item != null ) {
                vibrate()

                // An authcode of "cancel" deletes the cloud record and shows UiTaskRunnable 3
                // without clearing the payload. Any other case clears the payload, syncs the
                // account and shows task 2.
                if ( jo.has("authcode") ) {
                    val code = jo.getString("authcode")
                    if ( code == "cancel" ) {
                        AppState.cloudClient?.delete(OtpKeyUtils.helper.toElnoRen(item))

                        val task = UiTaskRunnable(this, 3)
                        runOnUiThread(task)
                        return
                    }
                }

                item.pushPayload = null

                AppState.cloudClient?.update(OtpKeyUtils.helper.toElnoRen(item))

                val task = UiTaskRunnable(this, 2)
                runOnUiThread(task)
            }
        }
    }

    @JvmOverloads
    fun showWaitingDialog(text: String = getString(R.string.msg_waiting)): androidx.appcompat.app.AlertDialog {
        // Dismisses any current dialog first, because the field can track only one and an older
        // dialog would otherwise stay on screen untracked.
        dismissWaitingDialog()

        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        // 20 dp, converted by dpToPx and used for the container padding and the gap between
        // spinner and text.
        val padding = dpToPx(20).toInt()
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(padding, padding, padding, padding)
            gravity = Gravity.CENTER
            this.layoutParams = lp
        }
        // lp is the same object the container received, so this gravity applies to both the
        // container and the progress bar.
        lp.gravity = Gravity.CENTER
        val progress = ProgressBar(this).apply {
            isIndeterminate = true
            setPadding(0, 0, padding, 0)
        }
        progress.layoutParams = lp
        val lpt = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        lpt.gravity = Gravity.CENTER
        val tv = TextView(this).apply {
            this.text = text
            setTextColor(resolveThemeColor(R.attr.colorPrimaryVariant))
            textSize = 20f
            layoutParams = lpt
        }
        container.addView(progress)
        container.addView(tv)
        val builder = androidx.appcompat.app.AlertDialog.Builder(this).apply {
            setCancelable(true)
            setView(container)
        }
        waitingDialog = builder.create()
        waitingDialog!!.show()
        // After show, the window is set to wrap its content so the dialog fits around the spinner
        // and text.
        if (waitingDialog!!.window != null) {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(waitingDialog!!.window!!.attributes)
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
            waitingDialog!!.window!!.attributes = layoutParams
        }

        return waitingDialog!!
    }

    fun logDebug(msg: String) {
    }


    /**
     * The order here is theme first, then the lock check, then the receiver registration.
     */
    override fun onStart() {
        super.onStart()

        applyThemeMode()

        // isLocked is used up once. On first run the flag is just cleared; otherwise the passcode
        // screen opens only when a passcode is enabled, carrying the stored passcode and the
        // biometric setting.
        if ( AppState.isLocked ) {
            AppState.isLocked = false
            if ( ! AppState.isFirstRun ) {
                if ( AppState.isUsePasscode ) {
                    val intent = Intent(this, PasscodeActivity::class.java)
                    intent.putExtra("title", getString(R.string.app_name))
                    intent.putExtra("subtitle", getString(R.string.msg_new_passcode_for_appunlock))
                    intent.putExtra("passcode", AppState.appLockPasscode)
                    intent.putExtra("usebio", AppState.isUseBioAuth)
                    intent.putExtra("mode", "apppasscode")
                    startActivity(intent)
                }
            } else {
                AppState.isFirstRun = false
            }
        }

        // Paired with the unregistration in onStop, so the receiver only runs between start and
        // stop.
        if (receiverEnabled) {
            LocalBroadcastManager.getInstance(applicationContext).registerReceiver(
                messageReceiver,
                IntentFilter("MessagingService")
            )
        }
    }

    /**
     * Final, so a subclass cannot skip removing the receiver that onStart added.
     */
    final override fun onStop() {
        if (receiverEnabled) {
            LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(messageReceiver)
        }
        super.onStop()
    }

    /**
     * 0x0010 selects light mode and 0x0020 selects dark mode; any other value, zero or negative
     * included, follows the system setting.
     */
    fun applyThemeMode() {
        val flag = AppState.uiMode
        if (DEFAULT_FLAG < flag && 0x0010 == flag) {
            OtpKeyUtils.helper.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        } else if (DEFAULT_FLAG < flag && 0x0020 == flag) {
            OtpKeyUtils.helper.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            OtpKeyUtils.helper.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }

    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Any other night value returns early, so only a definite light or dark change recreates
        // the activity.
        when (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_NO -> {
                // Night mode is not active, we're using the light theme
            }
            Configuration.UI_MODE_NIGHT_YES -> {
                // Night mode is active, we're using dark theme
            }
            else -> return
        }
        // Setting isFirstRun makes the next onStart clear it instead of asking for the passcode
        // after this recreate. Only a started activity passes through onStart when recreated; a
        // stopped one would keep the flag and skip the passcode at the next lock.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) AppState.isFirstRun = true
        recreate()
    }

    /**
     * Uses the system display metrics, not the activity's; for example, at density 2.0, 20 dp
     * gives 40 px.
     */
    fun dpToPx(dp: Number): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            Resources.getSystem().displayMetrics
        )
    }

    /**
     * The reference is cleared only if the dialog is still showing; one already closed by the user
     * stays referenced until the next call to showWaitingDialog.
     */
    fun dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog!!.isShowing) {
            waitingDialog?.dismiss()
            waitingDialog = null
        }
    }

    /**
     * Callable from any thread: posts UiTaskRunnable mode 4 so the dismissal runs on the UI
     * thread.
     */
    fun dismissWaitingOnUiThread() {
        val task = UiTaskRunnable(this, 4)
        runOnUiThread(task)
    }

    /**
     * Hides the dialog and drops the reference, so a later call does nothing until alertDialog is
     * set again.
     */
    fun hideAlertDialog() {
        alertDialog?.hide()
        alertDialog = null
    }

    /**
     * The button color is set after show because the dialog's buttons are created only when it is
     * shown.
     */
    fun showAlert(title: String?, info: String?, action: String?) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(info)
            .setCancelable(true)
            .setPositiveButton(action, DialogDismissListener.dismissOnly)
        val dialog = builder.create()
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setTextColor(resolveThemeColor(R.attr.colorPrimaryVariant))
    }

    /**
     * With resolveRefs true, references are followed, so data holds the final color value of the
     * theme attribute.
     */
    fun resolveThemeColor(@AttrRes attrColor: Int): Int {
        val typedValue = TypedValue()
        val theme = this.theme
        theme.resolveAttribute(attrColor, typedValue, true)
        return typedValue.data
    }

    @Suppress("DEPRECATION")
    fun vibrate() {
        val v = getSystemService(VIBRATOR_SERVICE) as Vibrator?
        if (v != null) {
            v.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE))
        }
    }

    /**
     * Cancels the previous toast, so a new message replaces the current one instead of waiting
     * behind it.
     */
    fun showMessage(msg: String) {
        val task = Runnable { toast?.cancel(); toast = Toast.makeText(this, msg, Toast.LENGTH_LONG).also { it.show() } }
        runOnUiThread(task)
    }

    /**
     * Builds a URL either from the stored push payload (cmd "push") or from the fifth ';' field of
     * mode (cmd "qrs"). If no URL comes out, nothing is signed or sent.
     */
    fun sendSignedRequest(otpKey: OtpAccount, string: String?, cmd: String?, jo: JSONObject?) {
        var url: String? = null
        val mode = otpKey.mode
        var lines: List<String>? = null
        if (cmd == "push") {
            val pushPayload: String =
                if (otpKey.hasPushPayload()) otpKey.pushPayload else ""
            if (pushPayload.length > 10) {
                lines = pushPayload.let {
                    String(
                        Base64.decode(it, Base64.DEFAULT), Charsets.UTF_8
                    )
                }.split("\n")
                if (lines.size >= 3) {
                    url = lines[2].replace("api=credential", "api=" + cmd)
                    logDebug(">>> url:$url")
                }
            }
        }
        var qrdata: String? = null
        var qrcommand: String? = null
        if (cmd == "qrs") {
            // The fifth field holds Base64 lines: data, command and URL. A non-null jo replaces
            // the data with its JSON text and the command with "qrscmd" or "d", where "d" wins if
            // both are present.
            val data = mode.split(";")
            if (data.size > 4) {
                val decoded = data[4].let { Base64.decode(it, Base64.DEFAULT) }
                val qrLines = decoded.let { String(it, Charsets.UTF_8) }.split("\n")
                if (qrLines.size >= 3) {
                    qrdata = qrLines[0]
                    qrcommand = qrLines[1]
                    val qrurl = qrLines[2]
                    if (jo != null) {
                        qrdata = jo.toString()
                        if (jo.has("qrscmd") || jo.has("d")) {
                            if (jo.has("qrscmd")) {
                                qrcommand = jo.getString("qrscmd")
                            }
                            if (jo.has("d")) {
                                qrcommand = jo.getString("d")
                            }
                        }
                    }
                    logDebug(">>> qrpay:$qrdata")
                    logDebug(">>> qrcmd:$qrcommand")
                    logDebug(">>> qrurl:$qrurl")
                    url = qrurl.replace("api=credential", "api=" + cmd)
                    logDebug(">>> url:$url")
                }
            }
        }
        if (url != null) {
            var otpCore = OtpCore.create(this)
            // Chooses the signing key for the code: a derived secret for QR-style accounts,
            // pushResponse for push accounts, and null otherwise.
            val rsaKey = if ( otpKey.isQrs ) {
                var secret: String? = null
                if (jo != null && (jo.has("timestamp") || jo.has("a"))) {
                    // When both keys are present, "a" replaces "timestamp".
                    var timestamp: String? = if (jo.has("timestamp")) jo.getString("timestamp") else null
                    if (jo.has("a")) {
                        timestamp = jo.getString("a")
                    }
                    if (otpKey.isQrs) {
                        val parts = otpKey.mode.split(";").dropLastWhile { it.isEmpty() }
                        if (parts.size > 4) {
                            try {
                                // Derives the secret from the first four mode fields plus the
                                // hashed timestamp. Any exception leaves secret null, so the
                                // stored-data path below is tried.
                                secret = SecretUtil.encode(
                                    SecretUtil.hash(
                                        SecretUtil.normalize(
                                            parts[0] + parts[1] + parts[2] + parts[3] + SecretUtil.hash(timestamp)
                                        )
                                    )
                                )
                            } catch (e: Exception) {
                                // falls back to the data stored in the mode below
                            }
                        }
                    }
                }
                // Fallback: the same derivation using the first stored line in place of the hashed
                // timestamp, used only when that line is not empty.
                if (secret == null && otpKey.isQrs) {
                    val parts = otpKey.mode.split(";").dropLastWhile { it.isEmpty() }
                    if (parts.size > 4) {
                        val storedLines = String(java.util.Base64.getDecoder().decode(parts[4]))
                            .split("\n").dropLastWhile { it.isEmpty() }
                        val storedData = if (storedLines.size < 0) null else storedLines[0]
                        if (Validator.isNotEmpty(storedData)) {
                            secret = try {
                                SecretUtil.encode(
                                    SecretUtil.hash(
                                        SecretUtil.normalize(parts[0] + parts[1] + parts[2] + parts[3] + storedData)
                                    )
                                )
                            } catch (e: Exception) {
                                null
                            }
                        }
                    }
                }
                secret
            } else if ( otpKey.isPush ) {
                otpKey.pushResponse
            } else {
                null
            }

            // The code is computed from the chosen key with a fixed 512 plus the account's digit
            // count and period.
            val otpCode = otpCore.totpCode2(rsaKey, 512, otpKey.digits, otpKey.period)
            logDebug(">>> secret:$rsaKey")
            logDebug(">>> digits:$otpKey.digits")
            logDebug(">>> period:$otpKey.period")
            logDebug(">>> otpCode:$otpCode")
            logDebug(">>> mode:$mode")
            val payload: String =
                if (lines != null) {
                    lines[0] + "\n" + lines[1] + "\n" + otpKey.account + "\n" + otpCode
                } else if (qrdata != null) {
                    qrdata + "\n" + qrcommand + "\n" + otpKey.account + "\n" + otpCode
                } else {
                    ""
                }
            // Base64.DEFAULT inserts line breaks, so they are removed to give one continuous
            // string for signing.
            var b64: String =
                Base64.encode(payload.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
                    .let { String(it, Charsets.UTF_8) }
            b64 = b64.replace("\n", "")
            logDebug(">>> payload:$b64")
            var sb: ByteArray?
            val encSize = intArrayOf(1024)
            sb = ByteArray(encSize[0])
            Arrays.fill(sb, 0, encSize[0], 0)
            val payloadBytes = b64.toByteArray(Charsets.UTF_8)

            var privateKey = otpKey.secret
            // Signs with the account's stored private key. A nonzero result ends the method
            // without a dialog or a request.
            if (otpCore.core.dataSignPrivateKey(payloadBytes, b64.length, sb, encSize, privateKey, null, 1)
                == 0
            ) {
                val encoded = Base64.encode(sb, 0, encSize[0], Base64.DEFAULT)
                    .let { String(it, Charsets.UTF_8) }
                val enc = encoded.replace("\n", "")
                logDebug(">>> sig:$enc")
                val ja = JSONObject()
                ja.put("req", cmd)
                ja.put("cmd", string)
                ja.put("sig", enc)

                // The certificate passed to hybrid encryption is the Base64 of the account's
                // algorithm field, taken as it stands.
                val certBase64 = Base64.encodeToString(otpKey.algorithm.toByteArray(), Base64.DEFAULT)
                logDebug(">>> cert:$certBase64")
                // The capacity grows with the payload: a 100-character b64 gives 2×100 + 4096 =
                // 4296 bytes.
                val nsb = ByteArray(2 * b64.length + 2048 * 2)
                val encSize1 = intArrayOf(nsb.size)
                Arrays.fill(nsb, 0, encSize1[0], 0)
                if (otpCore.core.dataEncryptCertHybrid(
                        b64.toByteArray(Charsets.UTF_8),
                        b64.length,
                        nsb,
                        encSize1,
                        certBase64
                    ) == 0
                ) {
                    val encB64 =
                        Base64.encode(nsb, 0, encSize1[0], Base64.DEFAULT)
                            .let { String(it, Charsets.UTF_8) }
                    ja.put("enc", encB64.replace("\n", ""))
                    // The body is a JSON object holding req, cmd, sig and enc, Base64-encoded once
                    // more with line breaks removed.
                    var postData: String = ja.toString()
                    postData = postData.let { String(Base64.encode(it.toByteArray(Charsets.UTF_8), Base64.DEFAULT), Charsets.UTF_8)}
                    postData = postData.replace("\n", "")

                    logDebug(">>> url:$url")
                    logDebug(">>> postData:$postData")

                    // The waiting dialog is shown first. ApiTask mode 2 is posted to the main
                    // looper after 1 ms, and its callback posts ApiTask mode 3 with the result.
                    showWaitingDialog()
                    val data = postData.toByteArray(Charsets.UTF_8)
                    val callback = object : ResultCallback {
                        override fun onValue(result: Any?) {
                            val task = ApiTask(this@BaseOtpActivity, result, otpCore, otpKey, 3)
                            runOnUiThread(task)
                        }
                    }
                    Handler(Looper.getMainLooper())
                        .postDelayed(
                            ApiTask(this, callback, url, data, 2),
                            1
                        )
                }
            }
        }
    }

    /**
     * Only sends when a payload is stored. The caller's cmd becomes the request's "cmd" field, and
     * "push" selects the push branch of sendSignedRequest.
     */
    fun sendPushRequest(otpKey: OtpAccount, cmd: String?) {
        if (otpKey.hasPushPayload()) {
            sendSignedRequest(otpKey, cmd, "push", null)
        }
    }
}
