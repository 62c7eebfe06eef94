/*
 * Plain holder of a cache collection, an Index and a Bucket per key.
 */
package store;

import java.util.Collection;
import java.util.Map;

public final class Graph {
    public Collection<Object> cache;
    public Index index;
    public Map<Object, Bucket> buckets;
}
