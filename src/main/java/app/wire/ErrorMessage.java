package app.wire;

public class ErrorMessage extends Throwable {
}
