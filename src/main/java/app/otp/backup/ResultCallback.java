/*
 * Delivers one result value; backup decryption passes Boolean TRUE or FALSE.
 */
package app.otp.backup;

public interface ResultCallback {
    void onValue(Object value);
}
