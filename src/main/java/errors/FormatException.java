/*
 * Checked exception without a message; getInstance builds a new one on each call.
 */
package errors;

public final class FormatException extends Exception {
    public static FormatException getInstance() {
        return new FormatException();
    }
}
