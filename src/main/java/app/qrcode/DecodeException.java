/*
 * Checked exception raised when decoding fails, with optional message and cause.
 */
package app.qrcode;

public final class DecodeException extends Exception {

    public DecodeException() {
        super();
    }

    public DecodeException(String message) {
        super(message);
    }

    public DecodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
