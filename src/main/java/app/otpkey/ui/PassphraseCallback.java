package app.otpkey.ui;

import android.content.Context;
import android.util.Base64;
import android.widget.CheckBox;

import com.google.firebase.firestore.FirebaseFirestore;
import com.valmeto.authenticator.SettingActivity;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.otp.backup.AuthResultCallback;
import app.otp.backup.CloudBackupManager;
import crypto.CipherParams;
import data.AppData;
import app.otp.OtpCore;
import util.HashUtil;

public final class PassphraseCallback implements AuthResultCallback {
    public final SettingActivity activity;
    public final String password;
    public final CheckBox checkBox;

    public PassphraseCallback(SettingActivity activity, String password, CheckBox checkBox) {
        this.activity = activity;
        this.password = password;
        this.checkBox = checkBox;
    }

    @Override
    public final void onAuthResult(n4.i_2<Object> authTask) {
        try {
            boolean result = false;

            if (authTask != null && authTask.m()) {
                Object obj = authTask.i();

                activity.logDebug("backupButton onCredential:" + obj);

                activity.saveToStorage();

                CloudBackupManager backupManager = activity.googleSignInHolder;
                String pw = this.password;
                boolean isSavePassword = this.checkBox.isChecked();
                qa.o_2.j(pw, "pw");
                AppData.storedOtp = String.valueOf(activity.getSharedPreferences("StoredData", Context.MODE_PRIVATE).getString("firebaseOtp", ""));
                e6.j_2 docHolder = backupManager.resultHolder;
                if (docHolder != null) {
                    FirebaseFirestore db = FirebaseFirestore.b();

                    // update firebaseOtp in Firestore as a string
                    String otpString = backupManager.encodeOtpList(AppData.storedOtp);
                    int i = 0;
                    boolean usePassword;
                    if (pw.length() > 0) {
                        i = 1;
                    }

                    if (i != 0) {
                        OtpCore otpCore = OtpCore.shared(activity);
                        qa.o_2.i(otpCore, "shared(activity)");
                        usePassword = false;
                        String pwHash = HashUtil.hashPassword(pw);
                        AppState.Companion companion = AppState.Companion;
                        if (AppState.backPassword.length() > 0 && AppState.isSavePassword && AppState.isMD5pw && pwHash.length() == AppState.backPassword.length() && qa.o_2.c(pw, AppState.backPassword))
                            pwHash = pw; // use the original password
                        pw = pwHash;

                        Charset charset = ia.a_2.a;
                        byte[] bytes = pw.getBytes(charset);
                        qa.o_2.i(bytes, "this as java.lang.String).getBytes(charset)");
                        if (otpCore.open(bytes, pw.length()) == 0) { // Success!
                            usePassword = true;
                            int maxBytes = 2048, maxEncoded;

                            Charset charset2 = ia.a_2.a;
                            byte[] bytes2 = otpString.getBytes(charset2);
                            qa.o_2.i(bytes2, "this as java.lang.String).getBytes(charset)");
                            int length = bytes2.length;
                            maxEncoded = length * 2 + maxBytes;
                            int[] pbMaxEncodedSize = {maxEncoded};

                            byte[] pbOutput = new byte[maxEncoded];

                            if (otpCore.core.encryptB64(bytes2, length, pbOutput, pbMaxEncodedSize, 1, pw, null, 72) == 0) {
                                Charset charset5 = ia.a_2.a;
                                int size0 = pbMaxEncodedSize[0];

                                otpString = "---BEGIN ENCRYPTED OTP TOKENS---\n" +
                                        new String(pbOutput, 0, size0, charset5) +
                                        "\n" +
                                        "---END ENCRYPTED OTP TOKENS---";

                            } else usePassword = false;

                            otpCore.close();
                        }

                        if (!usePassword) {
                            int timeLength = pw.length();
                            int start_length = timeLength / 2;
                            if (start_length > 1) {
                                String sub1 = pw.substring(0, start_length);
                                qa.o_2.i(sub1, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                                CipherParams.secretKey = sub1;
                                String sub2 = pw.substring(start_length);
                                qa.o_2.i(sub2, "this as java.lang.String).substring(startIndex)");
                                CipherParams.ivParameter = sub2;
                            } else CipherParams.ivParameter = CipherParams.secretKey = pw;

                            String ivParameter = CipherParams.ivParameter;
                            qa.o_2.j(otpString, "string");

                            Charset charset6 = ia.a_2.a;
                            byte[] bytes4 = ivParameter.getBytes(charset6);
                            qa.o_2.i(bytes4, "this as java.lang.String).getBytes(charset)");
                            IvParameterSpec ivspec = new IvParameterSpec(bytes4);

                            String secretKey = CipherParams.secretKey;

                            Charset charset7 = ia.a_2.a;
                            byte[] bytes5 = secretKey.getBytes(charset7);
                            qa.o_2.i(bytes5, "this as java.lang.String).getBytes(charset)");
                            SecretKeySpec keyspec = new SecretKeySpec(bytes5, "AES");

                            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                            cipher.init(1, keyspec, ivspec);

                            Charset charset8 = ia.a_2.a;
                            byte[] bytes6 = otpString.getBytes(charset8);
                            qa.o_2.i(bytes6, "this as java.lang.String).getBytes(charset)");
                            byte[] encodedByte = Base64.encode(cipher.doFinal(bytes6), Base64.DEFAULT);

                            Charset charset9 = ia.a_2.a;

                            String sb = "---BEGIN OTPKEY TOKENS---\n" +
                                    new String(encodedByte, charset9) +
                                    "---END OTPKEY TOKENS---";

                            otpString = sb;
                            usePassword = true;
                        }

                        if (usePassword) {
                            if (isSavePassword)
                                AppState.backPassword = pw /* original or hashed */;
                            else AppState.backPassword = "";
                            AppState.isSavePassword = isSavePassword;
                            AppState.isMD5pw = isSavePassword;
                            companion.saveSettings(activity);
                        }
                    }

                    Map firebaseData = Collections.singletonMap("otp", otpString);
                    qa.o_2.i(firebaseData, "singletonMap(pair.first, pair.second)");

                    com.google.firebase.firestore.a_2 docRef = db.a(docHolder.F()).a();

                    p6.o_2 setOptions = p6.o_2.c;
                    ja.a0_2.m(setOptions, "Provided options must not be null.");
                    j3.s parsedData;
                    if (setOptions.a) {
                        p6.r_2 dataReader = docRef.b.g;
                        v6.d fieldMask = setOptions.b;
                        j3.s accumulator = new j3.s(r6.h0_2.MergeSet);
                        u6.o_2 parsedValue = dataReader.a(firebaseData, accumulator.x());
                        if (fieldMask != null) {
                            for (u6.m_2 maskField : fieldMask.a) {
                                boolean covered = false;
                                for (Object dataField : (Set) accumulator.p) {
                                    if (maskField.p((u6.m_2) dataField)) {
                                        covered = true;
                                        break;
                                    }
                                }
                                if (!covered) {
                                    for (Object transform : (ArrayList) accumulator.q) {
                                        if (maskField.p(((v6.e_2) transform).a)) {
                                            covered = true;
                                            break;
                                        }
                                    }
                                }
                                if (!covered) {
                                    throw new IllegalArgumentException("Field '" + maskField.g()
                                            + "' is specified in your field mask but not in your input data.");
                                }
                            }
                            ArrayList transforms = new ArrayList<>();
                            for (v6.e_2 transform : (ArrayList<v6.e_2>) accumulator.q) {
                                u6.m_2 transformField = transform.a;
                                for (u6.m_2 maskField : fieldMask.a) {
                                    if (maskField.p(transformField)) {
                                        transforms.add(transform);
                                        break;
                                    }
                                }
                            }
                            List fieldTransforms = Collections.unmodifiableList(transforms);
                            parsedData = new j3.s(parsedValue, fieldMask, fieldTransforms, 4);
                        } else {
                            v6.d dataMask = new v6.d((Set) accumulator.p);
                            List fieldTransforms = Collections.unmodifiableList((ArrayList) accumulator.q);
                            parsedData = new j3.s(parsedValue, dataMask, fieldTransforms, 4);
                        }
                    } else {
                        p6.r_2 dataReader = docRef.b.g;
                        j3.s accumulator = new j3.s(r6.h0_2.Set);
                        u6.o_2 parsedValue = dataReader.a(firebaseData, accumulator.x());
                        List fieldTransforms = Collections.unmodifiableList((ArrayList) accumulator.q);
                        parsedData = new j3.s(parsedValue, null, fieldTransforms, 4);
                    }
                    r6.p_2 client = docRef.b.i;
                    u6.i_2 documentKey = docRef.a;
                    v6.l_2 precondition = v6.l_2.c;
                    v6.d mask = (v6.d) parsedData.p;
                    v6.f_2 mutation;
                    if (mask != null) {
                        mutation = new v6.k_2(documentKey, (u6.o_2) parsedData.o, mask, precondition, (List) parsedData.q);
                    } else {
                        mutation = new v6.n_2(documentKey, (u6.o_2) parsedData.o, precondition, (List) parsedData.q);
                    }
                    client.c(Collections.singletonList(mutation)).f(y6.g_2.a, y6.n_2.a);
                }

                result = true;
            }

            final ca.l_2 state = new ca.l_2();
            if (result) state.n = true;

            activity.runOnUiThread(new BackupResultTask(activity, state, 0));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked cipher exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
