/*
 * Plain holder pairing a ReferenceSet with an object-to-object map.
 */
package store;

import java.util.Map;

public final class Index {
    public ReferenceSet table;
    public Map<Object, Object> map;
}
