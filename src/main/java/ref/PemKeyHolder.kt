package ref

import app.otp.OtpAccount

/**
 * One value handed between the steps of a scan, an enrollment or a push dialog: the scanned text
 * or a private key PEM, or the account a push message is for.
 */
class PemKeyHolder {
    @JvmField var pem: Any? = null

    /**
     * Reading uri throws when pem is null or holds any type other than String.
     */
    var uri: String
        get() = pem as String
        set(value) { pem = value }

    /**
     * otpAccount allows null but throws when pem holds a String.
     */
    var otpAccount: OtpAccount?
        get() = pem as OtpAccount?
        set(value) { pem = value }
}
