package app.wire;

public interface FieldInfo {
}
