// Stand-in for the authentication server that the app enrolls PUSH and QRS credentials with (the
// real one is not available): an HTTP server on 127.0.0.1 with its own CA key. It signs each
// enrolling app's CSR into a certificate, encrypts the enrollment token to the app's key, makes the
// push messages and site QR codes that the server would send, and answers the app's approve and
// deny requests after checking their signature against the certificate it issued.
package authserver;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valmeto.sdk.jni.OTPKEY;

import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.json.JSONObject;

import crypto.SecretUtil;

public final class AuthServer implements AutoCloseable {
    /** Requests whose signature verified, as "cmd account". */
    public final List<String> verified = new CopyOnWriteArrayList<>();
    /** Days an issued certificate stays valid; a negative value issues expired ones. */
    public int validDays = 365;

    private final SecureRandom random = new SecureRandom();
    private final KeyPair ca;
    private final HttpServer http;
    private final Map<String, Enrollment> enrollments = new ConcurrentHashMap<>();

    private static final class Enrollment {
        String kind;
        String account;
        String token;
        X509Certificate cert;
        String pushToken;
        String siteQr;
    }

    public AuthServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        ca = generator.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/?api=credential";
    }

    /** The QR text that starts an enrollment of kind "PUSH" or "QRS" for account. */
    public String enrollmentQr(String kind, String account) {
        return url() + "\nenroll" + kind + "\n" + hex(16) + "\n" + account + "\n"
                + Base64.encodeToString(ca.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /** A push message (pushAuth, pushAuthDone or pushAuthUnenroll) for account's credential. */
    public Map<String, String> push(String cmd, String account) throws Exception {
        Enrollment e = enrollments.get(account);
        if (cmd.equals("pushAuth") || e.pushToken == null) e.pushToken = hex(16);
        byte[] ehtoken = oaep(e.cert.getPublicKey(), e.pushToken + "\n" + e.cert.getSerialNumber());
        Map<String, String> data = new HashMap<>();
        data.put("cmd", cmd);
        data.put("domain", "127.0.0.1");
        data.put("service", "Stand-in");
        data.put("account", account);
        data.put("ehtoken", String.format("%0" + ehtoken.length * 2 + "x", new BigInteger(1, ehtoken)));
        data.put("authurl", url());
        return data;
    }

    /** The message that completes (or, with authcode "cancel", cancels) a push enrollment. */
    public Map<String, String> enrollPush(String account, String authcode) {
        Map<String, String> data = new HashMap<>();
        data.put("cmd", "enrollPUSH");
        data.put("etoken", enrollments.get(account).token);
        if (authcode != null) data.put("authcode", authcode);
        return data;
    }

    /** The Base64 JSON QR a site shows for a QRS login of account. */
    public String siteQr(String account) throws Exception {
        Enrollment e = enrollments.get(account);
        e.siteQr = new JSONObject().put("d", "login").put("a", String.valueOf(System.currentTimeMillis() / 1000)).toString();
        return Base64.encodeToString(e.siteQr.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private void handle(HttpExchange exchange) {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = new JSONObject(new String(Base64.decode(body, Base64.DEFAULT), StandardCharsets.UTF_8));
            JSONObject answer = request.getString("req").equals("credential") ? issue(request) : check(request);
            byte[] out = Base64.encode(answer.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            try {
                exchange.sendResponseHeaders(400, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private JSONObject issue(JSONObject request) throws Exception {
        PKCS10CertificationRequest csr = (PKCS10CertificationRequest) new PEMParser(new StringReader(request.getString("csr"))).readObject();
        PublicKey key = new JcaPKCS10CertificationRequest(csr).getPublicKey();
        Enrollment e = new Enrollment();
        e.kind = request.getString("cmd").substring("issue".length());
        e.account = request.getString("account");
        e.token = hex(16);
        Date now = new Date();
        e.cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                new X500Name("CN=Stand-in CA"), new BigInteger(64, random), new Date(now.getTime() - 86400000L),
                new Date(now.getTime() + validDays * 86400000L), csr.getSubject(), key)
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())));
        enrollments.put(e.account, e);
        JSONObject payload = new JSONObject().put("crt", "-----BEGIN CERTIFICATE-----\n"
                        + Base64.encodeToString(e.cert.getEncoded(), Base64.DEFAULT) + "-----END CERTIFICATE-----")
                .put("service", "Stand-in").put("domain", "127.0.0.1").put("email", e.account).put("account", e.account)
                .put("etoken", Base64.encodeToString(oaep(key, e.token), Base64.NO_WRAP));
        if (request.has("device")) payload.put("device", request.getString("device"));
        return new JSONObject().put("result", "success").put("message",
                new JSONObject().put("cmd", request.getString("cmd")).put("payload", payload.toString()).toString());
    }

    /** Finds the credential whose expected request text the signature covers. */
    private JSONObject check(JSONObject request) throws Exception {
        byte[] sig = Base64.decode(request.getString("sig"), Base64.DEFAULT);
        for (Enrollment e : enrollments.values()) {
            for (String text : expected(e, request.getString("req"))) {
                Signature verifier = Signature.getInstance("SHA256withRSA");
                verifier.initVerify(e.cert.getPublicKey());
                verifier.update(Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP).getBytes(StandardCharsets.US_ASCII));
                if (verifier.verify(sig)) {
                    verified.add(request.getString("cmd") + " " + e.account);
                    return new JSONObject().put("result", "success").put("message", request.getString("cmd") + " verified");
                }
            }
        }
        return new JSONObject().put("result", "fail").put("message", "signature not verified");
    }

    /** The texts a credential signs: context lines, account and its current (or last) code. */
    private List<String> expected(Enrollment e, String req) throws Exception {
        String fields = e.kind.toLowerCase() + "2048" + e.cert.getNotAfter().getTime() + e.cert.getSerialNumber();
        List<String> texts = new ArrayList<>();
        if (req.equals("push") && e.kind.equals("PUSH") && e.pushToken != null) {
            String secret = SecretUtil.stripPadding(SecretUtil.encode(SecretUtil.hash(fields + e.pushToken)));
            for (String code : codes(secret)) texts.add(e.pushToken + "\npushAuth\n" + e.account + "\n" + code);
        }
        if (req.equals("qrs") && e.kind.equals("QRS")) {
            for (String code : codes(SecretUtil.encode(SecretUtil.hash(SecretUtil.normalize(fields + e.token))))) {
                texts.add(e.token + "\nenrollQRS\n" + e.account + "\n" + code);
            }
            if (e.siteQr != null) {
                JSONObject site = new JSONObject(e.siteQr);
                String secret = SecretUtil.encode(SecretUtil.hash(SecretUtil.normalize(fields + SecretUtil.hash(site.getString("a")))));
                for (String code : codes(secret)) texts.add(e.siteQr + "\n" + site.getString("d") + "\n" + e.account + "\n" + code);
            }
        }
        return texts;
    }

    private static List<String> codes(String secret) {
        long now = System.currentTimeMillis() / 1000;
        List<String> codes = new ArrayList<>();
        for (long t : new long[] {now, now - 30}) codes.add(new OTPKEY().totpCodeAt(secret, 512, 8, 30, t));
        return codes;
    }

    private static byte[] oaep(PublicKey key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    private String hex(int bytes) {
        return new BigInteger(1, random.generateSeed(bytes)).toString(16);
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
