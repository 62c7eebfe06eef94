/*
 * Holds three untyped slots (buffer, extra, state) whose meaning is fixed by the kind chosen in
 * each constructor, and each method casts them to the types that kind uses. Kind 6 collects
 * decoded text: bytes accumulate in buffer and are flushed into extra using the charset in state.
 * Kind 7 strips the border modules from a symbol matrix and then reads module bits from it,
 * marking each read module in extra. Kind 5 tracks candidate items in a set and prunes from the
 * graph cache those no longer referenced. Other instances hold a method name, parameter types and
 * return type for reflective calls, or a listener, key and future for cancellation.
 */
package app.qrcode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;

import collection.Lookup;

import common.BitMatrix;
import common.ErrorCorrectionLevel;

import symbol.Version;

import tasks.Job;
import tasks.Session;
import tasks.Sink;

import registry.Registry;

import store.Bucket;
import store.Graph;
import store.Index;
import store.Probe;
import store.Pruner;
import store.Removal;

import model.Item;
import model.Runners;

import errors.FormatException;

import wire.Frame;

import store.ReferenceSet;

/**
 * One class serving several roles; calling a method meant for a different kind fails with a
 * ClassCastException or NullPointerException from the casts.
 */
public final class MultiHolder implements Sink, Pruner {

    /**
     * Selects which interpretation of the three slots below is in force; it cannot change after
     * construction.
     */
    public final int kind;
    public Object buffer, extra, state;

    public MultiHolder(int kind, Object marker) {
        this.kind = kind;
        // Kind 6 starts with an empty text builder and Latin-1 as the current charset, leaving
        // extra null until the first flush.
        switch (kind) {
            case 6:
                this.state = StandardCharsets.ISO_8859_1;
                this.buffer = new StringBuilder();
                break;
            default:
                this.buffer = new Frame("", 0L, null);
                this.extra = new Frame("", 0L, null);
                this.state = new ArrayList<Frame>();
        }
    }

    /**
     * Keeps the frame itself in buffer and an independent clone in extra, with an empty frame list
     * in state.
     */
    public MultiHolder(Frame frame) {
        this.kind = 1;
        this.buffer = frame;
        this.extra = frame.clone();
        this.state = new ArrayList<Frame>();
    }

    /**
     * Stores the slots exactly as given, so the caller must supply the types the chosen kind's
     * methods cast to.
     */
    public MultiHolder(Object field1, Object field2, Object field3, int kind) {
        this.kind = kind;
        this.buffer = field1;
        this.extra = field2;
        this.state = field3;
    }

    /**
     * Accepts only even dimensions with 8 to 144 rows, then picks the version whose symbol size
     * matches exactly, or throws FormatException if none does.
     */
    public MultiHolder(BitMatrix source) throws FormatException {
        this.kind = 7;
        int rows = source.height;
        if (rows < 8 || rows > 144 || (rows & 0x1) != 0) {
            throw FormatException.getInstance();
        }
        int columns = source.width;
        if ((columns & 0x1) != 0) {
            throw FormatException.getInstance();
        }
        BitMatrix bitMatrix;
        for (Version version : Version.VERSIONS) {
            int symbolRows = version.symbolRows;
            int symbolColumns = version.symbolColumns;
            if (symbolRows == rows && symbolColumns == columns) {
                this.state = version;
                if (source.height != symbolRows) {
                    throw new IllegalArgumentException(
                            "Dimension of bitMatrix must match the version size");
                }
                // The symbol is tiled into numRows by numColumns data regions, each framed by one
                // module on every side.
                int dataRegionSize = version.regionRows;
                int dataRegionSize2 = version.regionColumns;
                int numRows = symbolRows / dataRegionSize;
                int numColumns = symbolColumns / dataRegionSize2;
                // The output drops the two border modules per region, so it is exactly the data
                // regions placed side by side.
                bitMatrix =
                        new BitMatrix(numColumns * dataRegionSize2, numRows * dataRegionSize);
                for (int iRow = 0; iRow < numRows; ++iRow) {
                    int bitMatrixOffsetY = iRow * dataRegionSize;
                    for (int iColumn = 0; iColumn < numColumns; ++iColumn) {
                        int bitMatrixOffsetX = iColumn * dataRegionSize2;
                        for (int iDataRegionRow = 0; iDataRegionRow < dataRegionSize; ++iDataRegionRow) {
                            // Each region takes regionRows plus 2 source rows; for example with
                            // 8-row regions, region row 1, inner row 0 reads source row 1*(8+2)+1
                            // = 11 and writes output row 8.
                            int dataRegionOffsetY = iRow * (dataRegionSize + 2) + 1 + iDataRegionRow;
                            int writeRowOffset = bitMatrixOffsetY + iDataRegionRow;
                            for (int iDataRegionColumn = 0; iDataRegionColumn < dataRegionSize2; ++iDataRegionColumn) {
                                int dataRegionOffsetX = iColumn * (dataRegionSize2 + 2) + 1 + iDataRegionColumn;
                                if (source.get(dataRegionOffsetX, dataRegionOffsetY)) {
                                    bitMatrix.set(bitMatrixOffsetX + iDataRegionColumn, writeRowOffset);
                                }
                            }
                        }
                    }
                }
                this.buffer = bitMatrix;
                // Blank matrix of the same size that readModule fills in to record which modules
                // have been read.
                this.extra = new BitMatrix(bitMatrix.width, bitMatrix.height);
                return;
            }
        }
        // Reached only when no version matches both dimensions.
        throw FormatException.getInstance();
    }

    public MultiHolder(Registry regionStateTracker) {
        this.kind = 3;
        this.buffer = regionStateTracker;
        this.extra = new HashSet<>();
        this.state = new ArrayList<>();
    }

    /**
     * Only extra is set here; reset must supply the item set in state before tracking starts.
     */
    public MultiHolder(Graph graph) {
        this.kind = 5;
        this.extra = graph;
    }

    /**
     * Same setup as the kind 6 branch of the first constructor, but with a preset builder
     * capacity.
     */
    public MultiHolder(int capacity) {
        this.kind = 6;
        this.state = StandardCharsets.ISO_8859_1;
        this.buffer = new StringBuilder(capacity);
    }

    /**
     * Walks up the superclass chain until a public class declares a public method with this
     * signature; null means none was found, including after passing the top of the chain.
     */
    public static Method findPublicMethod(Class<?> clazz, String name, Class<?>[] parameterTypes) {
        if (clazz == null) {
            return null;
        }
        try {
            // Modifier bit 1 is public; a method looked up through a non-public class is skipped
            // in favour of the superclass.
            if ((clazz.getModifiers() & 1) == 0) {
                return findPublicMethod(clazz.getSuperclass(), name, parameterTypes);
            }
            Method method = clazz.getMethod(name, parameterTypes);
            if ((method.getModifiers() & 1) != 0) {
                return method;
            }
            return null;
        } catch (NoSuchMethodException noSuchMethodException) {
            return null;
        }
    }

    /**
     * Collects unreferenced items first and removes them afterwards, so the set is not changed
     * while it is being iterated; state is then nulled, so reset must run before items are tracked
     * again.
     */
    @Override
    public final void pruneUnreferenced() {
        List<Item> unreferenced = new ArrayList<>();
        Set<Item> keys = (Set<Item>) this.state;

        for (Item item : keys) {
            if (!isReferenced(item)) {
                unreferenced.add(item);
            }
        }

        ((Graph) this.extra).cache.removeAll(unreferenced);
        this.state = null;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Kind 1 copies deeply: the main frame and every frame in the list are cloned, and the
        // constructor clones once more for extra.
        switch (this.kind) {
            case 1: {
                MultiHolder multiHolder = new MultiHolder(((Frame) this.buffer).clone());
                for (Frame frame : (List<Frame>) this.state) {
                    ((List<Frame>) multiHolder.state).add(frame.clone());
                }
                return multiHolder;
            }
            default: {
                return super.clone();
            }
        }
    }

    @Override
    public final void track(Item item) {
        ((Set<Item>) this.state).add(item);
    }

    @Override
    public final void cancelTask(Job job) {
        // Here buffer is the listener, extra the pending key and state the scheduled future.
        ConfirmPushListener confirmPushListener = (ConfirmPushListener) this.buffer;
        String str = (String) this.extra;
        Future future = (ScheduledFuture) this.state;
        // The pending map is changed only while holding its lock, so concurrent users of the
        // listener see a consistent map.
        synchronized (confirmPushListener.pending) {
            confirmPushListener.pending.remove(str);
        }
        // Passing false lets a run already in progress finish instead of interrupting it.
        future.cancel(false);
    }

    @Override
    public final void discard(Item item) {
        ((Set<Item>) this.state).remove(item);
    }

    @Override
    public final long getSize() {
        // Returns -1 whatever the set holds.
        return -1L;
    }

    @Override
    public final void insert(Item name) {
        ((Set<Item>) this.state).add(name);
    }

    /**
     * An item counts as referenced if the graph index holds it, if any bucket has an entry for it,
     * or if the fallback reference set contains it.
     */
    public final boolean isReferenced(Item item) {
        if (((Graph) this.extra).index.table.containsKey(item)) {
            return true;
        }
        Iterator iterator = ((Graph) this.extra).buckets.values().iterator();
        while (true) {
            boolean found = false;
            if (!iterator.hasNext()) {
                break;
            }
            Bucket bucket = (Bucket) iterator.next();
            Objects.requireNonNull(bucket);
            // Seeks each bucket's table to the first entry at or after a probe for this item at
            // position 0; the bucket holds the item only if that entry's item equals it.
            Probe probe = new Probe(item, 0);
            Lookup.Cursor cursor = (Lookup.Cursor) bucket.table.iteratorFrom(probe);
            if (!cursor.hasNext() ? found : ((Probe) cursor.next()).item.equals(item)) {
                found = true;
            }
            if (found) return true;
        }
        // The fallback is optional; with no fallback set, only the index and buckets decide.
        return this.buffer != null && ((ReferenceSet) this.buffer).containsKey(item);
    }

    /**
     * Items still referenced by the removed id are gathered into the tracked set first, because
     * the second step deletes those references and they could not be listed afterwards.
     */
    @Override
    public final void removeEntry(Removal removal) {
        Index index = ((Graph) this.extra).index;
        int id = removal.index;
        Lookup.Cursor cursor = (Lookup.Cursor) index.table.referencesForId(id).iterator();
        while (cursor.hasNext()) {
            Item item = (Item) cursor.next();
            ((Set) this.state).add(item);
        }
        index.map.remove(removal.key);
        index.table.removeReferencesForId(removal.index);
    }

    @Override
    public final void reset() {
        // Starts a fresh empty set, which pruneUnreferenced needs after it clears state.
        this.state = new HashSet();
    }

    @Override
    public final void setFallback(ReferenceSet fallback) {
        // buffer holds the fallback reference set consulted last by isReferenced.
        this.buffer = fallback;
    }

    /**
     * Drops the item from tracking while it is still referenced and adds it otherwise, so only
     * unreferenced items are candidates for pruning.
     */
    @Override
    public final void toggle(Item item) {
        if (isReferenced(item)) {
            ((Set<Item>) this.state).remove(item);
            return;
        }
        ((Set<Item>) this.state).add(item);
    }

    /**
     * Keeps only the low 8 bits, so each char stands for one byte; for example 0x1F3 is stored as
     * 0xF3.
     */
    public final void appendByte(char charCode) {
        ((StringBuilder) buffer).append((char) (charCode & 0xFF));
    }

    public final void appendText(String text) {
        ((StringBuilder) buffer).append(text);
    }

    /**
     * Flushes first so bytes already collected are decoded with the previous charset, not the new
     * one; an unknown value throws FormatException.
     */
    public final void setFormat(int value) throws FormatException {
        flushBuffer();
        ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.forValue(value);
        if (errorCorrectionLevel == null) {
            throw FormatException.getInstance();
        }
        state = errorCorrectionLevel.charset();
    }

    /**
     * Moves pending bytes in buffer into the decoded text in extra, creating extra on first use;
     * with an empty buffer nothing changes.
     */
    public final void flushBuffer() {
        // Latin-1 maps each byte straight to the same char, so the buffered text is moved as is.
        if (((Charset) state).equals(StandardCharsets.ISO_8859_1)) {
            if (((StringBuilder) buffer).length() > 0) {
                if (((StringBuilder) extra) == null) {
                    extra = (StringBuilder) buffer;
                    buffer = new StringBuilder();
                } else {
                    ((StringBuilder) extra).append((StringBuilder) buffer);
                    buffer = new StringBuilder();
                }
            }
        } else if (((StringBuilder) buffer).length() > 0) {
            // Turns the masked chars back into the original bytes, then decodes them with the
            // current charset so multibyte sequences are rebuilt.
            byte[] data = ((StringBuilder) buffer).toString().getBytes(StandardCharsets.ISO_8859_1);
            buffer = new StringBuilder();
            if (((StringBuilder) extra) == null) {
                extra = new StringBuilder(new String(data, ((Charset) state)));
            } else {
                ((StringBuilder) extra).append(new String(data, ((Charset) state)));
            }
        }
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 6: {
                // Flushes before reading so bytes still waiting in buffer are part of the result;
                // no text yet gives an empty string.
                flushBuffer();
                return ((StringBuilder) extra) == null ? "" : extra.toString();
            }
            default: {
                return super.toString();
            }
        }
    }

    /**
     * Goes through toString, so it also flushes pending bytes.
     */
    public final int length() {
        return toString().length();
    }

    public final Session createSession() {
        return new Session(this, Runners.DEFAULT, false);
    }

    /**
     * For the reflective kind, extra is the method name, state the parameter types and buffer an
     * optional required return type; a null name or a mismatched return type yields null.
     */
    public final Method findCompatibleMethod(Class<?> clazz) {
        String str = (String) extra;
        if (str != null) {
            Method method = findPublicMethod(clazz, str, (Class<?>[]) state);
            if (method == null) {
                return null;
            }
            if (buffer != null && !((Class) buffer).isAssignableFrom(method.getReturnType())) {
                return null;
            }
            return method;
        }
        return null;
    }

    /**
     * Failures thrown by the invoked method reach the caller directly when unchecked; any other
     * throwable is wrapped in an AssertionError with it as the cause.
     */
    public final Object invokeUnwrapped(Object obj, Object... args) {
        try {
            return invokeOrThrow(obj, args);
        } catch (InvocationTargetException invocationTargetException) {
            Throwable throwable = invocationTargetException.getTargetException();
            if (throwable instanceof RuntimeException) {
                throw (RuntimeException) throwable;
            } else {
                AssertionError assertionError = new AssertionError((Object) "Unexpected exception");
                assertionError.initCause(throwable);
                throw assertionError;
            }
        }
    }

    /**
     * obj must be non-null, since the lookup uses its runtime class; a missing method is reported
     * as an AssertionError naming the method and object.
     */
    public final Object invokeOrThrow(Object obj, Object... args) throws InvocationTargetException {
        Method findCompatibleMethod = findCompatibleMethod(obj.getClass());
        if (findCompatibleMethod == null) {
            throw new AssertionError((Object) ("Method " + ((String) extra) + " not supported for object " + obj));
        }
        try {
            return findCompatibleMethod.invoke(obj, args);
        } catch (IllegalAccessException e) {
            AssertionError assertionError = new AssertionError((Object) ("Unexpectedly could not call: " + findCompatibleMethod));
            assertionError.initCause(e);
            throw assertionError;
        }
    }

    /**
     * Returns null when no compatible method exists or access is denied, and handles exceptions
     * thrown by the method the same way as invokeUnwrapped.
     */
    public final Object invokeOrNull(Object obj, Object... args) {
        Object obj2 = null;
        try {
            Method findCompatibleMethod = findCompatibleMethod(obj.getClass());
            if (findCompatibleMethod == null) {
                return null;
            }
            try {
                return findCompatibleMethod.invoke(obj, args);
            } catch (IllegalAccessException e) {
                return obj2;
            }
        } catch (InvocationTargetException invocationTargetException) {
            Throwable throwable = invocationTargetException.getTargetException();
            if (throwable instanceof RuntimeException) {
                throw (RuntimeException) throwable;
            } else {
                AssertionError assertionError = new AssertionError((Object) "Unexpected exception");
                assertionError.initCause(throwable);
                throw assertionError;
            }
        }
    }

    // Reads the eight modules around (row, column) into one value, most significant bit first.
    public final int readModuleBits(int row, int column, int numRows, int numColumns) {
        // The eight neighbours span rows row-2 to row and columns column-2 to column, with the
        // first read ending in bit 7 and the last in bit 0.
        int rowMinus2 = row - 2;
        int columnMinus2 = column - 2;
        int bits = (readModule(rowMinus2, columnMinus2, numRows, numColumns) ? 1 : 0) << 1;
        int columnMinus1 = column - 1;
        bits = (readModule(rowMinus2, columnMinus1, numRows, numColumns) ? bits | 1 : bits) << 1;
        int rowMinus1 = row - 1;
        bits = (readModule(rowMinus1, columnMinus2, numRows, numColumns) ? bits | 1 : bits) << 1;
        bits = (readModule(rowMinus1, columnMinus1, numRows, numColumns) ? bits | 1 : bits) << 1;
        bits = (readModule(rowMinus1, column, numRows, numColumns) ? bits | 1 : bits) << 1;
        bits = (readModule(row, columnMinus2, numRows, numColumns) ? bits | 1 : bits) << 1;
        bits = (readModule(row, columnMinus1, numRows, numColumns) ? bits | 1 : bits) << 1;
        return readModule(row, column, numRows, numColumns) ? bits | 1 : bits;
    }

    /**
     * Maps a position outside the matrix back inside, records the module as read in extra, and
     * returns its value from buffer.
     */
    public final boolean readModule(int row, int column, int numArg1Rows, int numArg1Columns) {
        int columnOffset = column;
        int rowOffset = row;
        // A negative row wraps to the bottom and shifts the column by 4 - ((rows + 4) & 7); for 10
        // rows (14 & 7) is 6, so the column moves by -2.
        if (rowOffset < 0) {
            rowOffset += numArg1Rows;
            columnOffset += 4 - ((numArg1Rows + 4) & 7);
        }
        // A negative column wraps to the right edge and shifts the row the same way, using the
        // column count.
        if (columnOffset < 0) {
            columnOffset += numArg1Columns;
            rowOffset += 4 - ((numArg1Columns + 4) & 7);
        }
        // Adjusts a row pushed past the bottom edge by the column wrap.
        if (rowOffset >= numArg1Rows) {
            rowOffset -= numArg1Rows;
        }
        ((BitMatrix) extra).set(columnOffset, rowOffset);
        return ((BitMatrix) this.buffer).get(columnOffset, rowOffset);
    }
}
