/*
 * Declares no members; FlagDefaults.holder is typed with it.
 */
package flags;

public interface FlagHolder {
}
