/*
 * Declares a final class with no members, which cannot be subclassed.
 */
package app.wire;

public final class EmptyHolder {
}
