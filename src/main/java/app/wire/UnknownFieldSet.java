/*
 * Stores unknown fields as parallel arrays of wire tags and boxed values, appended by addField,
 * and turns them back into encoded bytes: computeSerializedSize predicts the byte count and caches
 * it, while writeTo emits each entry through a CodedWriter in insertion order. Each tag packs a
 * field number above a 3-bit wire type, and a group entry holds another UnknownFieldSet that is
 * sized and written recursively.
 */
package app.wire;

import java.util.Arrays;

/**
 * Keeps raw tag/value pairs and can size and write them in wire form.
 */
public final class UnknownFieldSet {
    /**
     * Shared empty set created immutable, so addField on it throws instead of growing a set every
     * user sees.
     */
    public static final UnknownFieldSet EMPTY =
            new UnknownFieldSet(0, new int[0], new Object[0], /* mutable= */ false);

    /**
     * Each call returns a fresh mutable set with room for eight entries before its arrays must
     * grow.
     */
    public static UnknownFieldSet newInstance() {
        return new UnknownFieldSet(
                0, new int[8], new Object[8], true);
    }

    /** The number of elements in the set. */
    public int count;

    /** The tag numbers for the elements in the set. */
    public int[] tags;

    /** The boxed values for the elements in the set. */
    public Object[] values;

    /** Memoized serialized size. */
    public int memoizedSize;

    /** Whether or not this set takes on more elements */
    public boolean mutable;

    /** Constructs a new {@code UnknownFieldSet}. */
    public UnknownFieldSet() {
        this(0, new int[8], new Object[8], true);
    }

    /**
     * Stores the given arrays as they are, without copying, and marks the size as not yet computed
     * with -1.
     */
    public UnknownFieldSet(
            int count, int[] tags, Object[] values, boolean mutable) {
        this.count = count;
        this.tags = tags;
        this.values = values;
        this.mutable = mutable;
        this.memoizedSize = -1;
    }

    /**
     * Grows only when n exceeds the current array length, to the larger of n and one and a half
     * times count, never below 8; for example count 8, length 8 and n 9 gives 12 slots. Both
     * arrays are copied to the same length so they stay parallel.
     */
    public void ensureCapacity(int n) {
        if (n > tags.length) {
            int wantedSize = count + (count / 2);
            if (wantedSize < n) {
                wantedSize = n;
            }
            if (wantedSize < 8) {
                wantedSize = 8;
            }

            tags = Arrays.copyOf(tags, wantedSize);
            values = Arrays.copyOf(values, wantedSize);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof UnknownFieldSet)) {
            return false;
        }

        UnknownFieldSet other = (UnknownFieldSet) obj;
        // Spare array capacity and the mutable flag never affect equality, only the count and the
        // stored entries.
        if (count != other.count) {
            return false;
        }

        int[] tags = this.tags;
        int[] otherTags = other.tags;
        // Only the first count slots are compared, in order, so the same fields added in a
        // different order are unequal.
        for (int i = 0; i < count; i++) {
            if (tags[i] != otherTags[i]) {
                return false;
            }
        }

        Object[] values = this.values;
        Object[] otherValues = other.values;
        for (int i = 0, size = this.count; i < size; i++) {
            // Each stored value must be non-null here, since equals is called on it.
            if (!values[i].equals(otherValues[i])) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the count, the ordered tags and the values' own hash codes over the same first
        // count slots that equals compares, so equal sets hash alike.
        int hash = 17;
        int[] tags = this.tags;
        int size = count;

        hash = hash * 31 + size;

        int tagsHash = 17;
        for (int i = 0; i < count; i++) {
            tagsHash = 31 * tagsHash + tags[i];
        }
        hash = hash * 31 + tagsHash;

        Object[] values = this.values;

        int valuesHash = 17;
        for (int i = 0; i < count; i++) {
            valuesHash = 31 * valuesHash + values[i].hashCode();
        }
        hash = hash * 31 + valuesHash;
        return hash;
    }

    /**
     * Serializes the set and writes it to {@code output}.
     */
    public void writeTo(FieldWriter output) {
        if (count != 0) {
            for (int i = 0; i < count; ++i) {
                int tag = tags[i];
                Object value = values[i];

                // Tag 26, for example, gives field 3 (26 >>> 3) with wire type 2 (26 & 7), a
                // length-delimited value.
                int tagNumber = tag >>> TAG_TYPE_BITS;
                switch (tag & TAG_TYPE_MASK) {
                    // Each case casts the value to the boxed type its wire type implies, Long,
                    // Integer, Long or ByteSequence, and output must be a CodedWriter.
                    case WIRETYPE_VARINT:
                        ((CodedWriter) output).writeVarint(tagNumber, (long) value);
                        break;
                    case WIRETYPE_FIXED32:
                        ((CodedWriter) output).writeFixed32(tagNumber, (int) value);
                        break;
                    case WIRETYPE_FIXED64:
                        ((CodedWriter) output).writeFixed64(tagNumber, (long) value);
                        break;
                    case WIRETYPE_LENGTH_DELIMITED:
                        ((CodedWriter) output).writeBytes(tagNumber, (ByteSequence) value);
                        break;
                    case WIRETYPE_START_GROUP:
                        ((CodedWriter) output).stream.writeTag(tagNumber, 3);
                        ((UnknownFieldSet) value).writeTo(output);
                        ((CodedWriter) output).stream.writeTag(tagNumber, 4);
                        break;
                    default:
                        // Wire types 4, 6 and 7 reach here and stop writing with an exception.
                        int errorCode = ErrorConstants.code;
                        ErrorMessage m = new ErrorMessage();
                        throw new RuntimeException(m);
                }
            }
        }
    }

    /** Get the number of bytes required to encode this set. */

    public int computeSerializedSize() {
        // Any value other than -1 is returned directly, so the cached size stays correct only
        // while entries change through addField.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        for (int i = 0; i < count; i++) {
            int tag = tags[i];
            int fieldNumber = tag >>> TAG_TYPE_BITS;
            switch (tag & TAG_TYPE_MASK) {
                case WIRETYPE_VARINT:
                    long wideValue = (long) values[i];

                    size += CodedSizeHelper.varintSize(fieldNumber << TAG_TYPE_BITS) + CodedSizeHelper.varintSize64(wideValue);
                    break;
                case WIRETYPE_FIXED32:
                long value1 = (int) values[i];

                    size += CodedSizeHelper.varintSize(fieldNumber << TAG_TYPE_BITS) + 4;
                    break;
                case WIRETYPE_FIXED64:
                long value6 = (long) values[i];
                size += CodedSizeHelper.varintSize(fieldNumber << TAG_TYPE_BITS) + 8;
                    break;
                case WIRETYPE_LENGTH_DELIMITED:
                    ByteSequence value = (ByteSequence) values[i];
                    int length = value.size();


                    // Tag bytes plus the varint length prefix plus the payload; field 3 with a
                    // 5-byte value costs 1 + 1 + 5 = 7 bytes.
                    size += CodedSizeHelper.varintSize(fieldNumber << TAG_TYPE_BITS)+ CodedSizeHelper.varintSize(length) + length;
                    break;
                case WIRETYPE_START_GROUP:
                    // Counts the start and end tags plus the nested set's size, which that set
                    // caches on its own.
                    size += CodedSizeHelper.tagSize(fieldNumber) * 2 + ((UnknownFieldSet) values[i]).computeSerializedSize();
                    break;
                default:
                    int errorCode = ErrorConstants.code;
                    ErrorMessage m = new ErrorMessage();
                        throw new IllegalStateException(m);
            }
        }
        memoizedSize = size;
        return size;
    }

    private static final int TAG_TYPE_BITS = 3;
    private static final int TAG_TYPE_MASK = (1 << TAG_TYPE_BITS) - 1;
    private static final int WIRETYPE_VARINT = 0;
    private static final int WIRETYPE_FIXED64 = 1;
    private static final int WIRETYPE_LENGTH_DELIMITED = 2;
    private static final int WIRETYPE_START_GROUP = 3;
    private static final int WIRETYPE_FIXED32 = 5;

    /**
     * The tag must already carry the field number and wire type, since writeTo and
     * computeSerializedSize read both from it; throws on an immutable set such as EMPTY.
     */
    public void addField(int tag, Object value) {
        if (!mutable) {
            throw new UnsupportedOperationException();
        }

        ensureCapacity(count + 1);
        tags[count] = tag;
        values[count] = value;
        count++;
        // A new field changes the size, so it is computed again when next asked for.
        memoizedSize = -1;
    }
}
