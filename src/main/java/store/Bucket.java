/*
 * Holder for one public, mutable Lookup named table; it has no methods.
 */
package store;

import collection.Lookup;

public final class Bucket {
    public Lookup table;
}
