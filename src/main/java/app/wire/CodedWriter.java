package app.wire;

public class CodedWriter implements FieldWriter {
    public Output stream;

    public void writeVarint(int fieldNumber, long value) {
    }

    public void writeFixed32(int fieldNumber, int value) {
    }

    public void writeFixed64(int fieldNumber, long value) {
    }

    public void writeBytes(int fieldNumber, ByteSequence value) {
    }

    public static class Output {
        public void writeTag(int fieldNumber, int wireType) {
        }
    }
}
