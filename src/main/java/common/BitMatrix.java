package common;

public final class BitMatrix {
    public int width;
    public int height;

    /**
     * Width and height are kept as given, with no check on their range.
     */
    public BitMatrix(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean get(int x, int y) {
        return false;
    }

    public void set(int x, int y) {
    }
}
