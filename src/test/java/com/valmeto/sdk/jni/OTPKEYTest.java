/*
 * Calls the Java OTPKEY methods directly, with no Android runtime. The algorithm argument is given
 * as 1, 256 or 512, followed by digits and then a counter, or a period and a time.
 */
package com.valmeto.sdk.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Test;

// RFC 4226 / RFC 6238 test vectors and the passphrase round trip of the Java OTPKEY implementation.
public class OTPKEYTest {
    private final OTPKEY otpkey = new OTPKEY();

    // Base32 of the RFC seeds: "1234567890" repeated to 20 (SHA1), 32 (SHA256) and 64 (SHA512) bytes.
    private static final String SEED20 = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";
    /**
     * The padding shows that SEED32 and SEED64 are whole Base32 strings for 32 and 64 bytes. Each
     * one is longer than SEED20 so that it suits its hash.
     */
    private static final String SEED32 = SEED20 + "GEZDGNBVGY3TQOJQGEZA====";
    private static final String SEED64 = SEED20 + SEED20 + SEED20 + "GEZDGNA=";

    @Test
    public void hotpMatchesRfc4226() {
        String[] expected = {"755224", "287082", "359152", "969429", "338314",
                "254676", "287922", "162583", "399871", "520489"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], otpkey.hotpCode(SEED20, 1, 6, i));
        }
        // Lower case and spaces in the secret are accepted and give the same code as SEED20.
        assertEquals("755224", otpkey.hotpCode("gezd gnbv gy3t qojq gezd gnbv gy3t qojq", 1, 6, 0));
        // At 16 digits, the RFC's truncated value 1284755224 for counter 0 is padded with leading
        // zeros. Its last six digits are the 6-digit code 755224, so the code is the value modulo
        // 10 to the power of digits.
        assertEquals("0000001284755224", otpkey.hotpCode(SEED20, 1, 16, 0));
    }

    @Test
    public void totpMatchesRfc6238() {
        // With a 30-second period, 59 s falls in step 1. The last time is past 32-bit seconds.
        long[] times = {59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L};
        String[] sha1 = {"94287082", "07081804", "14050471", "89005924", "69279037", "65353130"};
        String[] sha256 = {"46119246", "68084774", "67062674", "91819424", "90698825", "77737706"};
        String[] sha512 = {"90693936", "25091201", "99943326", "93441116", "38618901", "47863826"};
        for (int i = 0; i < times.length; i++) {
            assertEquals(sha1[i], otpkey.totpCodeAt(SEED20, 1, 8, 30, times[i]));
            assertEquals(sha256[i], otpkey.totpCodeAt(SEED32, 256, 8, 30, times[i]));
            assertEquals(sha512[i], otpkey.totpCodeAt(SEED64, 512, 8, 30, times[i]));
        }
        // totpCode uses the current clock, so only its length is checked.
        assertEquals(6, otpkey.totpCode(SEED20, 1, 6, 30).length());
    }

    @Test
    public void invalidInputsGiveNull() {
        // 2 and 384 are not supported algorithm values, and they give null rather than an
        // exception.
        assertNull(otpkey.hotpCode(SEED20, 2, 6, 0));
        assertNull(otpkey.totpCode(SEED20, 384, 6, 30));
        assertNull(otpkey.hotpCode("NOT-BASE32!", 1, 6, 0));
        // '1' is outside the Base32 alphabet, so this secret is refused like the one with
        // punctuation.
        assertNull(otpkey.hotpCode("GEZDGNB1", 1, 6, 0));
        assertNull(otpkey.hotpCode(null, 1, 6, 0));
        // Digits must lie between 1 and 16; both 0 and 17 give null.
        assertNull(otpkey.hotpCode(SEED20, 1, 0, 0));
        assertNull(otpkey.hotpCode(SEED20, 1, 17, 0));
    }

    @Test
    public void encryptB64RoundTripAndWrongPassphrase() {
        byte[] plain = "---BEGIN OTPKEY TOKENS---\ndata\n---END OTPKEY TOKENS---".getBytes(StandardCharsets.UTF_8);
        byte[] enc = new byte[1024];
        int[] encLen = {enc.length};
        assertEquals(0, otpkey.encryptB64(plain, plain.length, enc, encLen, 1, "secret", null, 72));

        byte[] dec = new byte[1024];
        int[] decLen = {dec.length};
        // A passphrase that differs only in case fails with a non-zero result and leaves decLen at
        // the 1024 it was given.
        assertNotEquals(0, otpkey.decryptB64(enc, encLen[0], dec, decLen, 1, "Secret", null));
        assertEquals(1024, decLen[0]);

        byte[] key = "secret".getBytes(StandardCharsets.UTF_8);
        assertEquals(0, otpkey.setCryptoKey(key, key.length));
        // The same call succeeds once setCryptoKey has been given the passphrase bytes. decLen is
        // then set to the plaintext's length, which the copy below relies on.
        assertEquals(0, otpkey.decryptB64(enc, encLen[0], dec, decLen, 1, "secret", null));
        assertArrayEquals(plain, Arrays.copyOf(dec, decLen[0]));
        assertEquals(0, otpkey.releaseCryptoKey());
    }
}
