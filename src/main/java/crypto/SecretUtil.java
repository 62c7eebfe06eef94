package crypto;

import java.nio.charset.StandardCharsets;

import app.otpkey.ui.OtpKeyUtils;

/**
 * Derives the Base32 secrets behind push and QRS codes and the device key from text.
 */
public final class SecretUtil {
    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    public static String hash(String text) {
        return OtpKeyUtils.helper.sha256Hex(text);
    }

    public static String normalize(String text) {
        return text.trim();
    }

    /**
     * RFC 4648 Base32 of the UTF-8 bytes, '=' padded.
     */
    public static String encode(String text) {
        // Empty text yields an empty string, since zero characters need no '=' padding.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        int buffer = 0, bits = 0;
        for (byte b : bytes) {
            // Only the low pending bits, at most twelve, are ever read, so older bits overflowing
            // the int do no harm.
            buffer = (buffer << 8) | (b & 0xff);
            bits += 8;
            while (bits >= 5) {
                // Example: "f" (0x66) gives 01100 as 'M', then 110 padded to 11000 as 'Y', then
                // "MY======".
                sb.append(BASE32.charAt((buffer >> (bits - 5)) & 31));
                bits -= 5;
            }
        }
        // The last partial group is filled with zero bits on the right.
        if (bits > 0) sb.append(BASE32.charAt((buffer << (5 - bits)) & 31));
        while (sb.length() % 8 != 0) sb.append('=');
        return sb.toString();
    }

    /**
     * Drops the Base32 padding.
     */
    public static String stripPadding(String encoded) {
        return encoded.replace("=", "");
    }
}
