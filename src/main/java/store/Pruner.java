/*
 * Operations over tracked Items, with a long size and a ReferenceSet that implementers can be
 * given as a fallback.
 */
package store;

import model.Item;

public interface Pruner {
    void pruneUnreferenced();

    void track(Item item);

    void discard(Item item);

    long getSize();

    void insert(Item item);

    void removeEntry(Removal removal);

    void reset();

    void setFallback(ReferenceSet fallback);

    void toggle(Item item);
}
