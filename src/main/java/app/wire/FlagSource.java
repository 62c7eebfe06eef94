package app.wire;

public final class FlagSource {
    public static FlagSource instance;

    public FlagSource get() {
        return this;
    }

    public Object getValue() {
        return null;
    }
}
