package app.wire;

public interface FieldWriter {
}
