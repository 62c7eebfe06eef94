/*
 * Holds one shared FlagHolder in a mutable static field, null until assigned.
 */
package flags;

public final class FlagDefaults {
    public static FlagHolder holder;
}
