/*
 * Tests key membership, and looks up or removes references by int id.
 */
package store;

import collection.Lookup;

public interface ReferenceSet {
    boolean containsKey(Object key);

    Lookup referencesForId(int id);

    void removeReferencesForId(int id);
}
