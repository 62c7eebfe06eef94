package app.wire;

public final class CodedSizeHelper {
    public static int varintSize(int value) {
        return 0;
    }

    public static int varintSize64(long value) {
        return 0;
    }

    public static int tagSize(int fieldNumber) {
        return 0;
    }
}
