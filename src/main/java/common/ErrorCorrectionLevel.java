package common;

import java.nio.charset.Charset;

/**
 * Both lookups here return null, so every caller must be ready for a null result.
 */
public final class ErrorCorrectionLevel {
    public static ErrorCorrectionLevel forValue(int value) {
        return null;
    }

    public Charset charset() {
        return null;
    }
}
