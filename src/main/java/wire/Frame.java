package wire;

public class Frame {
    public Frame(String name, long value, Object extra) {
    }

    @Override
    public Frame clone() {
        // Returns this instance, so a "clone" shares all state with its source.
        return this;
    }
}
