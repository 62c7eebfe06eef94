/*
 * Receives activity results for the add screen. Kind 0 takes a picked icon file, and any other
 * kind takes a scanner's result. A scan that is a QR code, or that starts with an otpauth totp or
 * hotp URI, is stored in a PemKeyHolder. An options value or a marker line sends it to an
 * EnrollTask of kind 0, 1 or 2. Otherwise a plain otpauth URI is split into a label, an issuer and
 * query values, which a PrefillManualTask posts to the UI thread. Results other than RESULT_OK,
 * and results without data, are ignored.
 */
package app.otpkey.ui

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.valmeto.authenticator.AddActivity
import ref.PemKeyHolder
import java.net.URLDecoder

class AddActivityResultCallback(val activity: AddActivity, val kind: Int) :
    ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        with(activity) {
            when (kind) {
                0 -> {
                    // ファイル(Icon image)を指定された場合
                    if (result.resultCode == Activity.RESULT_OK) {
                        result.data?.let {
                            // The picked file's URI text, not a file path, is kept as the icon
                            // name.
                            iconName = it.data.toString()
                            updateIcon(null)
                        }
                    }
                }

                else -> {
                    // QRコードによるコード入力
                    if (result.resultCode == Activity.RESULT_OK) {
                        result.data?.let {
                            // A missing SCAN_RESULT extra throws NullPointerException here, which
                            // is outside the try below.
                            val contents = it.getStringExtra("SCAN_RESULT")!!
                            val formatName = it.getStringExtra("SCAN_RESULT_FORMAT")
                            // A QR_CODE format is enough to enter on its own. A QR code without an
                            // otpauth prefix still reaches the options and marker checks, but if
                            // none match it produces no prefill, because otpType stays null.
                            if ((formatName == "QR_CODE") ||
                                contents.startsWith("otpauth://totp/") ||
                                contents.startsWith("otpauth://hotp/")
                            ) try {
                                val pkh = PemKeyHolder()
                                pkh.uri = contents
                                val options = getQueryParam(contents, "options")
                                // The checks run in a fixed order: an options value with either
                                // prefix wins over the enrollQRS marker, and that marker wins over
                                // enrollPUSH.
                                if (options != null &&
                                    (options.startsWith("OTPKEY.Access.") || options.startsWith(
                                        "OTPKEY.Credential."
                                    ))
                                ) {
                                    runOnUiThread(EnrollTask(activity, pkh, 0))
                                } else if (pkh.uri.contains("\nenrollQRS\n")) {
                                    runOnUiThread(EnrollTask(activity, pkh, 1))
                                } else if (pkh.uri.contains("\nenrollPUSH\n")) {
                                    runOnUiThread(EnrollTask(activity, pkh, 2))
                                } else {
                                    // The URI stays encoded: its label and each query value are
                                    // decoded once, after it has been split.
                                    var otpType: String? = null
                                    if (pkh.uri.startsWith("otpauth://totp/")) {
                                        otpType = "totp"
                                    } else if (pkh.uri.startsWith("otpauth://hotp/")) {
                                        otpType = "hotp"
                                    }

                                    otpType?.let {
                                        var label1 = pkh.uri.substring(15)
                                        var delim = label1.indexOf(":")
                                        val label = if (delim <= 0) {
                                            val sep = label1.indexOf("?")
                                            val b = if (sep > 0) {
                                                val label2 = label1.substring(0, sep)
                                                delim = label2.indexOf("@")
                                                if (delim <= 0) null else {
                                                    val label3 = label2.substring(delim + 1)
                                                    URLDecoder.decode(label3, "UTF-8")
                                                }
                                            } else null
                                            val c: String? = b ?: run {
                                                var nam = parseIssuerFromUri(pkh.uri)
                                                if (nam == "NONAME") nam = "NOISSUER"
                                                nam
                                            }

                                            c
                                        } else {
                                            val label4 = label1.substring(0, delim)
                                            URLDecoder.decode(label4, "UTF-8")
                                        }
                                        // When no label is found nothing is prefilled, but the
                                        // method still returns below.
                                        if (label != null) {
                                            label1 = label
                                            var issuer: String? = parseIssuerFromUri(pkh.uri)
                                            // A null issuer ends the callback here, before
                                            // isStandardMode is set.
                                            if (issuer != null) issuer = issuer
                                            else return
                                            isStandardMode = true
                                            // Each query value is read from the full,
                                            // still-encoded URI. The counter is read for totp URIs
                                            // too and passed on as it is.
                                            val oIssuer = getQueryParam(pkh.uri, "issuer")
                                            val secret = getQueryParam(pkh.uri, "secret")
                                            val algor = getQueryParam(pkh.uri, "algorithm")
                                            val digits = getQueryParam(pkh.uri, "digits")
                                            val period = getQueryParam(pkh.uri, "period")
                                            val co = getQueryParam(pkh.uri, "counter")
                                            runOnUiThread(
                                                PrefillManualTask(
                                                    oIssuer,
                                                    this,
                                                    label1,
                                                    it,
                                                    issuer,
                                                    algor,
                                                    secret,
                                                    digits,
                                                    period,
                                                    co
                                                )
                                            )
                                        }
                                        // Once otpType is known, the callback returns whether or
                                        // not a prefill was posted.
                                        return
                                    }
                                }
                            } catch (e: IllegalArgumentException) {
                                // A '%' without two hex digits after it is no OTP entry: the scan
                                // is ignored like other scans.
                            }
                        }
                    }
                }
            }
        }
    }
}
