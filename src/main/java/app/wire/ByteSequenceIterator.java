/*
 * Walks a ByteSequence from front to back, handing out one byte per nextByte call from a cursor
 * that starts at 0 and stops at the length read at construction.
 */
package app.wire;

import java.util.NoSuchElementException;

import iterators.ByteIteratorBase;

public final class ByteSequenceIterator extends ByteIteratorBase {
    public int position;
    public final ByteSequence bytes;
    public final int size;

    public ByteSequenceIterator(ByteSequence byteSequence) {
        super(1);
        this.position = 0;
        this.bytes = byteSequence;
        this.size = byteSequence.size();
    }

    @Override
    public byte nextByte() {
        int current = this.position;
        if (current >= this.size) {
            throw new NoSuchElementException();
        }
        // The cursor moves before the read, so the byte returned is the one at the old position.
        this.position = current + 1;
        return this.bytes.byteAt(current);
    }

    @Override
    public boolean hasNext() {
        return this.position < this.size;
    }
}
