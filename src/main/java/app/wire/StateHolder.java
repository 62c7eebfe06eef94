package app.wire;

public interface StateHolder {
}
