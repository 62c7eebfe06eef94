package app.otpkey.ui;

import com.google.firebase.firestore.FirebaseFirestore;
import com.valmeto.authenticator.SettingActivity;

import java.util.Collections;

import app.otp.backup.AuthResultCallback;
import app.otp.backup.CloudBackupManager;

public final class RemoveBackupCallback implements AuthResultCallback {
    public final SettingActivity activity;

    public RemoveBackupCallback(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAuthResult(n4.i_2<Object> authTask) {
        final boolean[] result = {false};
        if (authTask != null && authTask.m()) {
            Object obj = authTask.i();

            activity.logDebug("removeBackupButton onCredential:" + obj);

            CloudBackupManager backupManager = activity.googleSignInHolder;
            e6.j_2 docHolder = backupManager.resultHolder;
            if (docHolder != null)
            {
                FirebaseFirestore db = FirebaseFirestore.b();
                com.google.firebase.firestore.a_2 docRef = db.a(docHolder.F()).a();
                docRef.b.i
                        .c(Collections.singletonList(new v6.c_2(docRef.a, v6.l_2.c)))
                        .f(y6.g_2.a, y6.n_2.a);
            }
            result[0] = true;
        }

        final ca.l_2 state = new ca.l_2();
        if (result[0]) state.n = true;

        activity.runOnUiThread(new BackupResultTask(activity, state, 1));
    }
}
