/*
 * Static helpers in three groups. The first forwards straight to Kotlin's Intrinsics, so Java
 * callers get the same null checks and exceptions that Kotlin code raises. The key/CSR generator
 * runs each output through pem, and parseCertificate accepts two text shapes. Both turn every
 * exception into null, so callers check for null rather than catching exceptions.
 */
package util;

import android.content.Context;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import kotlin.jvm.internal.Intrinsics;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/** The project's helpers: Kotlin-style null checks, key/CSR generation and certificate parsing. */
public final class Checks {
    private Checks() {
    }

    /**
     * Null-safe equality: two nulls are equal; otherwise a.equals(b) decides.
     */
    public static boolean areEqual(Object a, Object b) {
        return Intrinsics.areEqual(a, b);
    }

    public static void checkNotNull(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkNotNullParameter(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    /**
     * Throws UninitializedPropertyAccessException naming the property and never returns normally.
     */
    public static void throwUninitialized(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    /**
     * New RSA-2048 key pair and a SHA256withRSA PKCS#10 request for subject CN=account, O=kind.
     * Returns UTF-8 PEM texts {PKCS#8 private key, public key, CSR}, or null on failure.
     */
    public static byte[][] generateKeyPairAndCsr(Context context, String account, String kind) {
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            // Key size is fixed at 2048 bits; a different size changes the length of every PEM
            // this returns.
            gen.initialize(2048);
            KeyPair kp = gen.generateKeyPair();
            X500Name subject = new X500NameBuilder(BCStyle.INSTANCE)
                    .addRDN(BCStyle.CN, account).addRDN(BCStyle.O, kind).build();
            // The request is signed with the new private key, so it also proves possession of the
            // key it carries.
            byte[] csr = new JcaPKCS10CertificationRequestBuilder(subject, kp.getPublic())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded();
            // Callers index the result by position: 0 is the PKCS#8 private key, 1 the X.509
            // SubjectPublicKeyInfo, and 2 the CSR.
            return new byte[][] {
                    pem("PRIVATE KEY", kp.getPrivate().getEncoded()),
                    pem("PUBLIC KEY", kp.getPublic().getEncoded()),
                    pem("CERTIFICATE REQUEST", csr)};
        } catch (Exception e) {
            // Any failure, from a missing algorithm to signing or encoding errors, ends in this
            // null.
            return null;
        }
    }

    /** A PEM certificate text, or bare Base64 of its DER; null if missing or unparseable. */
    public static X509Certificate parseCertificate(String crt) {
        if (crt == null) return null;
        try {
            String t = crt.trim();
            // Text with a PEM header goes to the factory as it is, since the factory reads PEM
            // directly. Otherwise the MIME decoder skips line breaks, so Base64 wrapped over
            // several lines decodes too.
            byte[] bytes = t.contains("-----BEGIN") ? t.getBytes(StandardCharsets.US_ASCII)
                    : Base64.getMimeDecoder().decode(t);
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] pem(String type, byte[] der) {
        // Lines break every 64 characters with no trailing separator, so a newline is added before
        // the END line. For example, 300 DER bytes give 400 characters: six full lines and one of
        // 16.
        String body = Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(der);
        return ("-----BEGIN " + type + "-----\n" + body + "\n-----END " + type + "-----\n")
                .getBytes(StandardCharsets.UTF_8);
    }
}
