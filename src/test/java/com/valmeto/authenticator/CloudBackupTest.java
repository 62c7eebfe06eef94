/*
 * Runs the settings screen's cloud backup flow from start to end on Robolectric with two stored
 * HOTP accounts. Turning on the switch starts a sign-in activity. The test feeds that activity a
 * result with an id, an email and a token, then backs up, wipes the database and restores. It
 * restores first with wrong words, then with the right ones, then removes the backup and signs
 * out. The helpers dialog and yes are the shared way to reach the newest AlertDialog and confirm
 * it. The final code checks show that the restored accounts kept their stored counters.
 */
package com.valmeto.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.otpkey.ui.AppState;
import elnoren.Credential;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {
    @Before
    public void newProcess() {
        AppRun.reset();
    }

    /**
     * Reads Robolectric's record of the most recently shown AlertDialog, so it points at the
     * dialog the last click opened only if that click opened one.
     */
    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Chained calls walk through dialogs that open one after another, because each press is
     * followed by AppRun.idle before the next dialog is read.
     */
    static void yes() throws InterruptedException {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
    }

    @Test
    public void signInBackUpRestoreRemoveAndSignOut() throws Exception {
        // Counters 1 and 3 set here are what the code checks at the end of the test depend on.
        AppRun.store(new Credential(0, "GitHub", "alice", CodesTest.SEED20, "SHA1", 6, 30, "hotp", 1L, "", 1, 0));
        AppRun.store(new Credential(1, "Mail", "bob", CodesTest.SEED20, "SHA1", 6, 30, "hotp", 3L, "", 1, 1));
        try (ActivityController<MainActivity> c = AppRun.start()) {
            RecyclerView list = CodesTest.listOf(c, 2);
            ActivityController<SettingActivity> s = LockSettingsTest.settings(c);
            SettingActivity a = s.get();
            a.findViewById(R.id.use_firebase_switch).performClick();
            // The switch click must start a sign-in activity for result, and the extras sent back
            // are what the screen turns into account id, stored token and shown email.
            Intent signIn = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.getAction());
            shadowOf(a).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                    .putExtra("id", "uid-42").putExtra("email", "alice@example.com").putExtra("idToken", "token-42"));
            AppRun.idle();
            assertEquals("uid-42", AppState.firebaseAccountId);
            assertEquals("token-42", AppRun.app().getSharedPreferences("Preference", 0).getString("firebaseTokenId", ""));
            assertEquals("alice@example.com", ((TextView) a.findViewById(R.id.firebase_email_textview)).getText().toString());

            a.findViewById(R.id.backup_button).performClick();
            // In the backup dialog, children 1 and 2 take the passphrase and its repeat; both get
            // the same words so the backup goes ahead.
            LinearLayout fields = (LinearLayout) shadowOf(dialog()).getView();
            ((EditText) fields.getChildAt(1)).setText("cloud words");
            ((EditText) fields.getChildAt(2)).setText("cloud words");
            yes();
            // The toast is formatted with the number of accounts backed up, 2 here.
            assertEquals(a.getString(R.string.msg_was_backup, 2), ShadowToast.getTextOfLatestToast());

            // Deletes every account straight through the repository's DAO on the IO dispatcher and
            // blocks until done, so what follows can only bring the accounts back from the cloud
            // copy.
            BuildersKt.runBlocking(Dispatchers.getIO(), (scope, cont) -> AppRun.app().repository.getValue().getDao().deleteAll(cont));

            // Restore first asks for confirmation; the yes on that opens the passphrase dialog,
            // whose child 0 takes the words.
            a.findViewById(R.id.restore_button).performClick();
            yes();
            ((EditText) ((LinearLayout) shadowOf(dialog()).getView()).getChildAt(0)).setText("wrong words");
            yes();
            assertEquals(a.getString(R.string.msg_error_restore), ShadowToast.getTextOfLatestToast());
            a.findViewById(R.id.restore_button).performClick();
            yes();
            ((EditText) ((LinearLayout) shadowOf(dialog()).getView()).getChildAt(0)).setText("cloud words");
            yes();

            // After removal, a further restore reports that there is nothing to restore instead of
            // asking for a passphrase.
            a.findViewById(R.id.remove_backup_button).performClick();
            yes();
            assertEquals(a.getString(R.string.msg_was_remove_backup), ShadowToast.getTextOfLatestToast());
            a.findViewById(R.id.restore_button).performClick();
            yes();
            assertEquals(a.getString(R.string.msg_nothing_restore), ShadowToast.getTextOfLatestToast());

            // Turning the switch off signs out: it must clear the stored token and the account id
            // in AppState.
            a.findViewById(R.id.use_firebase_switch).performClick();
            AppRun.idle();
            assertFalse(((Switch) a.findViewById(R.id.use_firebase_switch)).isChecked());
            // The default "x" tells an empty stored token apart from a missing key.
            assertEquals("", AppRun.app().getSharedPreferences("Preference", 0).getString("firebaseTokenId", "x"));
            assertTrue(AppState.firebaseAccountId.isEmpty());
            AppRun.back(s, c, null);
            // 287082 and 969429 are the RFC 4226 HOTP values of the shared seed at counters 1 and
            // 3, which shows that the restore kept each stored counter.
            AppRun.idleUntil(() -> list.getChildCount() == 2);
            assertEquals("287082", CodesTest.code(list, "GitHub"));
            assertEquals("969429", CodesTest.code(list, "Mail"));
        }
    }
}
