package app.otpkey.ui;

import com.google.firebase.firestore.FirebaseFirestore;
import com.valmeto.authenticator.SettingActivity;

import app.otp.backup.AuthResultCallback;
import app.otp.backup.CloudBackupManager;
import app.otp.backup.ResultCallback;
import listeners.TaskCompleteListener;

public final class RestoreCredentialCallback implements AuthResultCallback {
    public final SettingActivity activity;

    public RestoreCredentialCallback(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAuthResult(n4.i_2<Object> authTask) {
        if (authTask != null && authTask.m()) {
            Object obj = authTask.i();

            activity.logDebug("restoreButton onCredential:" + obj);

            BaseActivity.showWaiting$default(activity, null, 1, null);

            CloudBackupManager backupManager = activity.googleSignInHolder;
            ResultCallback callback = new RestoreCallback(activity);
            e6.j_2 docHolder = backupManager.resultHolder;
            if (docHolder != null) {
                com.google.firebase.firestore.a_2 docRef = FirebaseFirestore.b().a(docHolder.F()).a();
                n4.j_2 resultSource = new n4.j_2<>();
                n4.j_2 registrationSource = new n4.j_2<>();
                r6.k_2.a_2 listenOptions = new r6.k_2.a_2();
                listenOptions.a = true;
                listenOptions.b = true;
                listenOptions.c = true;
                y6.f_2 executor = y6.g_2.a;
                p6.e_2 snapshotHandler = new p6.e_2(resultSource, registrationSource);
                p6.d snapshotListener = new p6.d(docRef, snapshotHandler);
                r6.d asyncListener = new r6.d<>(executor, snapshotListener);
                r6.b0_2 query = r6.b0_2.a(docRef.a.n);
                r6.p_2 client = docRef.b.i;
                client.b();
                r6.c0_2 queryListener = new r6.c0_2(query, listenOptions, asyncListener);
                client.d.c(new r6.n_2(client, queryListener, 0));
                registrationSource.b(new r6.w_2(docRef.b.i, queryListener, asyncListener));
                n4.u resultTask = resultSource.a;
                TaskCompleteListener onComplete = new TaskCompleteListener(callback, backupManager, activity, 8);
                resultTask.e(n4.k_2.a, onComplete);
            }
        }
    }
}
