package app.wire;

public interface ByteSequence {
    int size();

    byte byteAt(int index);
}
