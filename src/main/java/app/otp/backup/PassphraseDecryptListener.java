/*
 * Handles the OK button of the passphrase dialog. It cuts the payload from between the begin and
 * end markers and decrypts it. On success it stores the URL-decoded JSON account list. "OTPKEY
 * TOKENS" payloads are decrypted with AES/CBC, using a key and IV cut from the md5Hex string of
 * the passphrase. "ENCRYPTED OTP TOKENS" payloads go through OtpCore's decryptB64, first keyed
 * with that string and then with the raw passphrase. The ResultCallback gets TRUE when text is
 * recovered and FALSE otherwise. The remember flag decides whether a saved hashed passphrase is
 * reused and whether the new one is saved.
 */
package app.otp.backup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.valmeto.sdk.jni.OTPKEY;

import crypto.CipherParams;

import data.AppData;

import java.net.URLDecoder;
import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import app.otp.OtpCore;

import app.otpkey.ui.AppState;
import app.otpkey.ui.OtpKeyUtils;

public final class PassphraseDecryptListener implements DialogInterface.OnClickListener {

    /**
     * Captured by PassphraseDialogTask so onClick can read the text typed after the dialog was
     * shown.
     */
    public final EditText passphraseInput;
    public final boolean rememberPassphrase;
    public final String otpString;
    public final AppCompatActivity activity;
    public final CloudBackupManager owner;
    public final ResultCallback resultCallback;

    public PassphraseDecryptListener(
            EditText input,
            boolean z, String str,
            AppCompatActivity appCompatActivity,
            CloudBackupManager backupManager,
            ResultCallback callback
    ) {
        this.passphraseInput = input;
        this.rememberPassphrase = z;
        this.otpString = str;
        this.activity = appCompatActivity;
        this.owner = backupManager;
        this.resultCallback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        try {
            Boolean bool;
            EditText editText = this.passphraseInput;
            boolean z = this.rememberPassphrase;
            String str = this.otpString;
            Context context = this.activity;
            CloudBackupManager backupManager = this.owner;
            ResultCallback callback = this.resultCallback;

            Intrinsics.checkNotNullParameter(editText, "$input");
            Intrinsics.checkNotNullParameter(str, "$otpString");
            Intrinsics.checkNotNullParameter(context, "$activity");
            Intrinsics.checkNotNullParameter(backupManager, "this$0");
            Intrinsics.checkNotNullParameter(callback, "$resultCallback");

            // obj is the passphrase as typed and strG is its md5Hex string; most keys below derive
            // from strG.
            String obj = editText.getText().toString();
            String strG = OtpKeyUtils.helper.md5Hex(obj);
            if (z) {
                AppState.AppStateAccessor appStateAccessor = AppState.accessor;
                // A remembered passphrase is already hashed and is used as it is
                if (AppState.isMD5pw
                        && Intrinsics.areEqual(AppState.backPassword, obj)
                        && obj.length() == strG.length()) {
                    // Without this, the stored hash would be hashed again and the derived key
                    // would not match the backup.
                    strG = obj;
                }
            }
            String str2;
            String str3;
            // A backup cut short before its end marker holds no tokens and is refused below.
            if (StringsKt.contains((CharSequence) str, (CharSequence) "---BEGIN OTPKEY TOKENS---", false)
                    && StringsKt.contains((CharSequence) str, (CharSequence) "---END OTPKEY TOKENS---", false)) {
                // 25 is the length of the OTPKEY begin marker, which handleBackupString required
                // at index 0, so the slice runs from just after it to the first end marker.
                str2 = str.substring(25, StringsKt.indexOf((CharSequence) str, "---END OTPKEY TOKENS---", 0, false));
                Intrinsics.checkNotNullExpressionValue(str2, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                str3 = null;
            } else if (StringsKt.contains((CharSequence) str, (CharSequence) "---BEGIN ENCRYPTED OTP TOKENS---", false)
                    && StringsKt.contains((CharSequence) str, (CharSequence) "---END ENCRYPTED OTP TOKENS---", false)) {
                // 32 is the length of the encrypted begin marker, which also starts at index 0.
                str3 = str.substring(32, StringsKt.indexOf((CharSequence) str, "---END ENCRYPTED OTP TOKENS---", 0, false));
                Intrinsics.checkNotNullExpressionValue(str3, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                str2 = null;
            } else {
                str2 = null;
                str3 = null;
            }
            String decrypted;
            if (str2 != null && (str2.length() > 0 ? 1 : 0) != 0) {
                String obj2 = StringsKt.trim((CharSequence) str2).toString();
                Intrinsics.checkNotNullParameter(strG, "md5pw");
                // For a 32-character string, i2 is 16, giving a 16-character key and a
                // 16-character IV; as single-byte UTF-8 digits, these make a 16-byte AES key and a
                // 16-byte IV.
                int i2 = strG.length() / 2;
                String strSubstring;
                // The first half of the hash is the AES key, the second half the IV
                if (i2 > 1) {
                    String g2 = strG.substring(0, i2);
                    Intrinsics.checkNotNullExpressionValue(g2, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                    // The key and IV are kept in static CipherParams fields and read back below,
                    // so they persist after this call.
                    CipherParams.secretKey = g2;
                    strSubstring = strG.substring(i2);
                    Intrinsics.checkNotNullExpressionValue(strSubstring, "this as java.lang.String).substring(startIndex)");
                } else {
                    CipherParams.secretKey = strG;
                    strSubstring = strG;
                }
                CipherParams.ivParameter = strSubstring;

                Intrinsics.checkNotNullParameter(obj2, "string");
                // Malformed Base64 throws here, outside the inner try, so it leaves onClick
                // instead of reporting FALSE.
                byte[] data = Base64.decode(obj2, 0);
                Intrinsics.checkNotNullExpressionValue(data, "decode(string, Base64.DEFAULT)");

                String iv = CipherParams.ivParameter;
                Charset charset = Charsets.UTF_8;
                byte[] bytes = iv.getBytes(charset);
                Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
                IvParameterSpec generateIv = new IvParameterSpec(bytes);
                byte[] bytes2 = CipherParams.secretKey.getBytes(charset);
                Intrinsics.checkNotNullExpressionValue(bytes2, "this as java.lang.String).getBytes(charset)");
                SecretKeySpec key = new SecretKeySpec(bytes2, "AES");
                Cipher instance = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                // Mode 2 is Cipher.DECRYPT_MODE.
                instance.init(2, key, generateIv);
                try {
                    byte[] doFinal = instance.doFinal(data);
                    Intrinsics.checkNotNullExpressionValue(doFinal, "output");
                    decrypted = new String(doFinal, charset);
                } catch (Exception unused) {
                    decrypted = null;
                }
            } else {
                decrypted = null;
            }
            if (str3 != null && (str3.length() > 0 ? 1 : 0) != 0) {
                // Newlines are removed so the native call receives one unbroken Base64 run.
                String trim = StringsKt.replace(StringsKt.trim((CharSequence) str3).toString(), "\n", "", false);
                OtpCore instance2 = OtpCore.create(context);
                Charset charset = Charsets.UTF_8;
                byte[] bytes3 = strG.getBytes(charset);
                Intrinsics.checkNotNullExpressionValue(bytes3, "this as java.lang.String).getBytes(charset)");
                int success;
                // Try the hashed passphrase first, then the passphrase as typed
                if (instance2.setCryptoKey(bytes3, strG.length()) == 0) {
                    // The buffer is the input length plus 2048 bytes. iArr carries that capacity
                    // in and is read back afterwards as the number of bytes written.
                    int[] iArr = {trim.length() + 2048};
                    byte[] bArr = new byte[iArr[0]];
                    byte[] bytes4 = trim.getBytes(charset);
                    Intrinsics.checkNotNullExpressionValue(bytes4, "this as java.lang.String).getBytes(charset)");
                    int length = trim.length();
                    OTPKEY core = instance2.core;
                    if (core.decryptB64(bytes4, length, bArr, iArr, 1, strG, null) == 0) {
                        int outLength = iArr[0];
                        decrypted = StringsKt.trim((CharSequence) new String(bArr, 0, outLength, charset)).toString();
                        // Success requires output shaped like a JSON array of objects, so "[]" or
                        // garbage from a wrong key counts as failure.
                        if (StringsKt.startsWith(decrypted, "[{", false) && decrypted.endsWith("}]")) {
                            success = 1;
                        } else {
                            success = 0;
                        }
                    } else {
                        success = 0;
                    }
                    // The key is released after each attempt, whether or not decryption succeeded.
                    instance2.releaseCryptoKey();
                } else {
                    success = 0;
                }
                // The second attempt keys the native core with the raw passphrase bytes instead of
                // the hash.
                if (success == 0) {
                    byte[] bytes5 = obj.getBytes(charset);
                    Intrinsics.checkNotNullExpressionValue(bytes5, "this as java.lang.String).getBytes(charset)");
                    if (instance2.setCryptoKey(bytes5, obj.length()) == 0) {
                        int[] iArr3 = {trim.length() + 2048};
                        byte[] bArr2 = new byte[iArr3[0]];
                        byte[] bytes6 = trim.getBytes(charset);
                        Intrinsics.checkNotNullExpressionValue(bytes6, "this as java.lang.String).getBytes(charset)");
                        int length = trim.length();
                        if (instance2.core.decryptB64(bytes6, length, bArr2, iArr3, 1, obj, null) == 0) {
                            int outLength = iArr3[0];
                            decrypted = StringsKt.trim((CharSequence) new String(bArr2, 0, outLength, charset)).toString();
                            if (StringsKt.startsWith(decrypted, "[{", false) && decrypted.endsWith("}]")) {
                                success = 1;
                            }
                        }
                        instance2.releaseCryptoKey();
                    }
                }
                if (success == 0) {
                    // This clears any non-JSON output left by the last attempt so it is never
                    // stored.
                    decrypted = null;
                }
            }
            if (decrypted != null) {
                // URLDecoder also turns plus signs into spaces, undoing the encoding applied to
                // account and issuer.
                String decode = URLDecoder.decode(decrypted, "UTF-8");
                Intrinsics.checkNotNullExpressionValue(decode, "decode(otpString2, \"UTF-8\")");
                AppData.firebaseOtp = decode;
                String key2 = "firebaseOtp";
                // Mode 0 is MODE_PRIVATE; commit writes synchronously before the callback runs.
                SharedPreferences sharedPreferences = context.getSharedPreferences("StoredData", 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(key2, AppData.firebaseOtp);
                editor.commit();
                if (z) {
                    // The hash, not the raw passphrase, is saved, and isMD5pw lets the next
                    // pre-filled field be recognized as already hashed.
                    AppState.accessor.setBackPassword(strG);
                    AppState.isMD5pw = true;
                    if ((AppState.backPassword.length() > 0 ? 1 : 0) != 0) {
                        editText.setText(AppState.backPassword);
                    }
                }
                bool = Boolean.TRUE;
            } else {
                bool = Boolean.FALSE;
            }
            // Exceptions thrown earlier skip this call, so the callback only hears about outcomes
            // reached normally.
            callback.onValue(bool);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
