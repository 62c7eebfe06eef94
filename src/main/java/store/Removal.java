/*
 * Mutable pair of an int index and a key, taken by Pruner.removeEntry.
 */
package store;

public final class Removal {
    public int index;
    public Object key;
}
