/*
 * Abstract ByteIterator that takes an int when built; subclasses supply nextByte and hasNext.
 */
package iterators;

import kotlin.collections.ByteIterator;

public abstract class ByteIteratorBase extends ByteIterator {
    public ByteIteratorBase(int unused) {
    }
}
