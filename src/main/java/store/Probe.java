/*
 * Wraps a public, mutable Item; the constructor keeps only the item.
 */
package store;

import model.Item;

public final class Probe {
    public Item item;

    public Probe(Item item, int id) {
        this.item = item;
    }
}
