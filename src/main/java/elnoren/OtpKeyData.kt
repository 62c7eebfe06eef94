/*
 * Mutable holder for one OTP key's identity, secret and generation settings.
 */
package elnoren

data class OtpKeyData(var id: Int, var issuer: String?, var account: String?, var secret: String?, var algorithm: String?, var digits: Int, var period: Int, var count: Long, var icon: String?)
