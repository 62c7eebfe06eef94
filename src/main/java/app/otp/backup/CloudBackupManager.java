package app.otp.backup;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import authflow.SignInCompleteListener;

import authsupport.AuthAccount;
import authsupport.GoogleCredential;

import callbacks.TaskCallbackLambda;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.api.internal.LifecycleFragment;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.valmeto.authenticator.R;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

import app.otp.OtpAccount;

import signin.SignInClient;

import signinhelper.SignInIntentFactory;

import tasksupport.CompleteListenerEntry;
import tasksupport.StopCallbackHolder;
import tasksupport.TaskImpl;

import app.otpkey.ui.AppState;

public final class CloudBackupManager {
    public static CloudBackupManager Companion = new CloudBackupManager();

    public FirebaseAuth firebaseAuth;

    public SignInClient googleSignInClient;

    public ActivityResultLauncher<Intent> activityResultLauncher;

    public AuthAccount resultHolder;

    public final void signInWithIdToken(AppCompatActivity activity, String idToken, AuthResultCallback callback) {
        GoogleCredential credential = new GoogleCredential(idToken, null);
        FirebaseAuth auth = firebaseAuth;
        if (auth == null) {
            Intrinsics.throwUninitializedPropertyAccessException("auth");
            throw null;
        }
        Task<AuthResult> task = auth.signInWithCredential(credential);
        final SignInCompleteListener listener = new SignInCompleteListener(this, idToken, activity, callback);
        TaskImpl uTask = (TaskImpl) task;
        Executor executor = TaskExecutors.MAIN_THREAD;
        CompleteListenerEntry entry = new CompleteListenerEntry(executor, listener);
        uTask.listenerQueue.add(entry);
        // Drop the listener when the activity stops
        LifecycleFragment lifecycleFragment = LifecycleCallback.getFragment(activity);
        StopCallbackHolder fragment = lifecycleFragment.getCallbackOrNull("TaskOnStopCallback", StopCallbackHolder.class);
        if (fragment == null) {
            fragment = new StopCallbackHolder(lifecycleFragment);
        }
        synchronized (fragment.listeners) {
            fragment.listeners.add(new WeakReference(entry));
        }
        uTask.flushIfComplete();
        uTask.addListener(executor, new TaskCallbackLambda(callback, 21));
    }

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
                    otpAccount.scaleIcon(AppState.autoHideDelay);
                    otpAccount.account = URLEncoder.encode(otpAccount.account, "UTF-8");
                    otpAccount.issuer = URLEncoder.encode(otpAccount.issuer, "UTF-8");
                    oList.add(otpAccount);
                } catch (Exception unused) {
                    unused.printStackTrace();
                }
                i3 = i;
            }

            JSONArray jSONArray = new JSONArray();
            for (OtpAccount otpAccount : oList) {
                otpAccount.appear = 1;
                AppState.AppStateAccessor accessor = AppState.accessor;
                otpAccount.scaleIcon(AppState.autoHideDelay);
                jSONArray.put(otpAccount.toJson());
            }

            String string = jSONArray.toString();
            Intrinsics.checkNotNullExpressionValue(string, "otps.toString()");
            return string;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public final void handleBackupString(String otpString, AppCompatActivity activity, ResultCallback resultCallback, boolean rememberPassphrase) {

        Intrinsics.checkNotNullParameter(otpString, "otpString");

        if (!otpString.startsWith("---BEGIN OTPKEY TOKENS---")
                && !otpString.startsWith("---BEGIN ENCRYPTED OTP TOKENS---")) {
            resultCallback.onValue(Boolean.FALSE);
        } else {
            activity.runOnUiThread(new PassphraseDialogTask(activity, rememberPassphrase, this, otpString, resultCallback));
        }
    }

    public final void launchSignInIntent() {
        SignInClient googleSignInClient2 = this.googleSignInClient;

        if (googleSignInClient2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("googleSignInClient");
            throw null;
        }
        Context context = googleSignInClient2.context;
        int mode = googleSignInClient2.implementationMode();
        int i = mode - 1;
        Intent intent;
        if (mode == 0) {
            throw null;
        } else if (i == 2) {
            GoogleSignInOptions options = googleSignInClient2.options;
            SignInIntentFactory.logger.debug("getFallbackSignInIntent()");
            intent = SignInIntentFactory.createIntent(context, options);
            intent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");

        } else if (i != 3) {
            GoogleSignInOptions options = googleSignInClient2.options;
            SignInIntentFactory.logger.debug("getNoImplementationSignInIntent()");
            intent = SignInIntentFactory.createIntent(context, options);
            intent.setAction("com.google.android.gms.auth.NO_IMPL");
        } else {
            intent = SignInIntentFactory.createIntent(context, googleSignInClient2.options);

        }
        ActivityResultLauncher<Intent> activityResultLauncher2 = this.activityResultLauncher;
        if (activityResultLauncher2 != null) {
            activityResultLauncher2.launch(intent);
        }

    }

    public final int resolvePrimaryColor(AppCompatActivity activity) {

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        Intrinsics.checkNotNullExpressionValue(theme, "activity.theme");
        theme.resolveAttribute(R.attr.colorPrimaryVariant, typedValue, true);
        return typedValue.data;
    }

    public final void signInIfNeeded(AppCompatActivity appCompatActivity, String firebaseAccessToken, AuthResultCallback authResultCallback) {
        Intrinsics.checkNotNullParameter(appCompatActivity, "activity");
        Intrinsics.checkNotNullParameter(firebaseAccessToken, "idToken");
        if (Intrinsics.areEqual(firebaseAccessToken, "")) {
            launchSignInIntent();
            return;
        }
        signInWithIdToken(appCompatActivity, firebaseAccessToken, authResultCallback);
    }

    public final void signOut() {
        FirebaseAuth firebaseAuth = this.firebaseAuth;

        if (firebaseAuth == null) {
            Intrinsics.throwUninitializedPropertyAccessException("auth");
            throw null;
        }
        firebaseAuth.signOut();
        SignInClient googleSignInClient2 = this.googleSignInClient;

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
