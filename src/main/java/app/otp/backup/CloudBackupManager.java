/*
 * Holds the cloud-backup sign-in state and prepares backed-up OTP accounts. signInIfNeeded either
 * launches the Google sign-in intent, when the ID token is empty, or turns the token into a
 * Firebase credential. In the credential case, completion goes to SignInCompleteListener and
 * cancellation to SignInCanceledListener, both built with the caller's callback. firebaseAuth and
 * googleSignInClient must be assigned before sign-in or sign-out, or an uninitialized-property
 * exception is thrown. handleBackupString checks a backup's header and posts a
 * PassphraseDialogTask to the UI thread. encodeOtpList re-serializes a JSON list of accounts.
 */
package app.otp.backup;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.valmeto.authenticator.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

import app.otp.OtpAccount;

import authflow.SignInCompleteListener;

import callbacks.SignInCanceledListener;

import app.otpkey.ui.AppState;

public final class CloudBackupManager {
    /**
     * Nothing in this class assigns firebaseAuth, googleSignInClient or activityResultLauncher, so
     * callers must set them before calling the methods that read them.
     */
    public static CloudBackupManager instance = new CloudBackupManager();

    public FirebaseAuth firebaseAuth;

    public GoogleSignInClient googleSignInClient;

    public ActivityResultLauncher<Intent> activityResultLauncher;

    /**
     * Only clear() touches this field here; signOut leaves it as it is.
     */
    public FirebaseUser account;

    public final void signInWithIdToken(AppCompatActivity activity, String idToken, AuthResultCallback callback) {
        // The access token is passed as null, so only the Google ID token identifies the user.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        FirebaseAuth auth = firebaseAuth;
        if (auth == null) {
            // The Intrinsics call throws by itself, so the throw after it is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("auth");
            throw null;
        }
        Task<AuthResult> task = auth.signInWithCredential(credential);
        final SignInCompleteListener listener = new SignInCompleteListener(this, idToken, activity, callback);
        // Dropped when the activity stops
        task.addOnCompleteListener(activity, listener);
        // The cancel listener runs on the main-thread executor rather than being tied to the
        // activity, so it is not removed when the activity stops.
        task.addOnCanceledListener(TaskExecutors.MAIN_THREAD, new SignInCanceledListener(callback, 21));
    }

    /**
     * Forgets the signed-in user.
     */
    public final void clear() {
        account = null;
    }

    /**
     * Entries whose OtpAccount construction, icon scaling or URL encoding throws are logged and
     * skipped, so three input objects with one failing give a two-element array. A malformed outer
     * array or a non-object element throws out of the method instead.
     */
    public final String encodeOtpList(String firebaseOtp) {
        try {
            Intrinsics.checkNotNullParameter(firebaseOtp, "firebaseOtp");

            List<OtpAccount> oList = new ArrayList<>();
            JSONArray JSONArray = new JSONArray(firebaseOtp);
            int length = JSONArray.length();
            int i3 = 0;
            while (i3 < length) {
                int i = i3 + 1;
                JSONObject jSONObject = JSONArray.getJSONObject(i3);

                try {
                    OtpAccount otpAccount = new OtpAccount(jSONObject);
                    otpAccount.appear = 1;
                    AppState.AppStateAccessor accessor = AppState.accessor;
                    otpAccount.scaleIcon(AppState.maxIconSize);
                    // Account and issuer are URL-encoded with UTF-8, so spaces become plus signs
                    // in the output JSON.
                    otpAccount.account = URLEncoder.encode(otpAccount.account, "UTF-8");
                    otpAccount.issuer = URLEncoder.encode(otpAccount.issuer, "UTF-8");
                    oList.add(otpAccount);
                } catch (Exception unused) {
                    unused.printStackTrace();
                }
                i3 = i;
            }

            JSONArray jSONArray = new JSONArray();
            // Kept accounts are serialized with toJson in input order, after appear and the icon
            // scaling are applied again.
            for (OtpAccount otpAccount : oList) {
                otpAccount.appear = 1;
                AppState.AppStateAccessor accessor = AppState.accessor;
                otpAccount.scaleIcon(AppState.maxIconSize);
                jSONArray.put(otpAccount.toJson());
            }

            String string = jSONArray.toString();
            Intrinsics.checkNotNullExpressionValue(string, "otps.toString()");
            return string;
        } catch (Throwable throwable) {
            // sneakyThrow lets checked exceptions such as JSONException leave unchanged without
            // being declared.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Only text that starts exactly with one of the two begin markers opens the dialog. Anything
     * else, including text with leading whitespace, reports FALSE at once. In the dialog case the
     * result arrives later through the same callback.
     */
    public final void handleBackupString(String otpString, AppCompatActivity activity, ResultCallback resultCallback, boolean rememberPassphrase) {

        Intrinsics.checkNotNullParameter(otpString, "otpString");

        if (!otpString.startsWith("---BEGIN OTPKEY TOKENS---")
                && !otpString.startsWith("---BEGIN ENCRYPTED OTP TOKENS---")) {
            resultCallback.onValue(Boolean.FALSE);
        } else {
            // The dialog must be built on the UI thread, which is why it is posted instead of run
            // directly.
            activity.runOnUiThread(new PassphraseDialogTask(activity, rememberPassphrase, this, otpString, resultCallback));
        }
    }

    /**
     * If no launcher has been set, the intent is built but never launched and nothing is reported.
     */
    public final void launchSignInIntent() {
        GoogleSignInClient googleSignInClient2 = this.googleSignInClient;

        if (googleSignInClient2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("googleSignInClient");
            throw null;
        }
        Intent intent = googleSignInClient2.getSignInIntent();
        ActivityResultLauncher<Intent> activityResultLauncher2 = this.activityResultLauncher;
        if (activityResultLauncher2 != null) {
            activityResultLauncher2.launch(intent);
        }

    }

    public final int resolvePrimaryColor(AppCompatActivity activity) {

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        Intrinsics.checkNotNullExpressionValue(theme, "activity.theme");
        // resolveRefs is true, so data holds the final color value; if the attribute is missing
        // from the theme, data stays 0.
        theme.resolveAttribute(R.attr.colorPrimaryVariant, typedValue, true);
        return typedValue.data;
    }

    public final void signInIfNeeded(AppCompatActivity activity, String idToken, AuthResultCallback authResultCallback) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(idToken, "idToken");
        // An empty token means interactive sign-in; the callback is not used on that path.
        if (Intrinsics.areEqual(idToken, "")) {
            launchSignInIntent();
            return;
        }
        signInWithIdToken(activity, idToken, authResultCallback);
    }

    /**
     * Firebase signs out first, so an unset googleSignInClient still leaves Firebase signed out
     * before the exception.
     */
    public final void signOut() {
        FirebaseAuth firebaseAuth = this.firebaseAuth;

        if (firebaseAuth == null) {
            Intrinsics.throwUninitializedPropertyAccessException("auth");
            throw null;
        }
        firebaseAuth.signOut();
        GoogleSignInClient googleSignInClient2 = this.googleSignInClient;

        if (googleSignInClient2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("googleSignInClient");
            throw null;
        }
        googleSignInClient2.signOut();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
