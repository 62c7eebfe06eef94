package app.wire;

public final class ErrorConstants {
    public static int code;
}
