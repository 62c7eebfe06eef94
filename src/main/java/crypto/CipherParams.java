package crypto;

/**
 * AES key and IV text of the older "---BEGIN OTPKEY TOKENS---" backup form, split from the hashed
 * passphrase.
 */
public final class CipherParams {
    /**
     * Both fields are static and mutable, so every caller shares one pair of values.
     */
    public static String secretKey = "";
    public static String ivParameter = "";
}
