/*
 * Tests backup of all accounts to an encrypted PEM-style file and restore from it through the
 * settings screen and the system file picker. answerPicker answers the picker the last click
 * started with a file URI. restore chains the restore button, the picker and the passphrase
 * dialog. The first test checks the mismatch toast, the armour lines, that no issuer appears in
 * plain text, the wrong-passphrase error and a full restore after the database is wiped. The
 * second writes a file by hand in an older AES form and checks that a cut copy fails while the
 * intact one restores.
 */
package com.valmeto.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.otpkey.ui.OtpKeyUtils;
import elnoren.Credential;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

@RunWith(RobolectricTestRunner.class)
public class FileBackupTest {
    @Before
    public void newProcess() {
        AppRun.reset();
    }

    /**
     * Unlike the cloud tests, this takes the latest dialog of any kind and casts it, so it fails
     * with a ClassCastException if the newest dialog is not an AlertDialog.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void answerPicker(ActivityController<SettingActivity> s, File file) throws InterruptedException {
        // Takes the next intent started for result, which must be the picker opened by the click
        // just before, and answers it with the file's URI.
        Intent picker = shadowOf(s.get()).getNextStartedActivityForResult().intent;
        shadowOf(s.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppRun.idle();
    }

    /** Restores from file with the passphrase words through the settings screen's restore button. */
    static void restore(ActivityController<SettingActivity> s, File file, String words) throws InterruptedException {
        s.get().findViewById(R.id.pem_restore_button).performClick();
        answerPicker(s, file);
        passphrase(words);
    }

    /**
     * The restore dialog's child 0 takes the passphrase; the positive press and idle let the
     * restore finish before toasts or the list are read.
     */
    static void passphrase(String text) throws InterruptedException {
        AlertDialog ask = dialog();
        LinearLayout fields = (LinearLayout) shadowOf(ask).getView();
        ((EditText) fields.getChildAt(0)).setText(text);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
    }

    @Test
    public void accountsAreBackedUpToAFileAndRestoredWithThePassphrase() throws Exception {
        // The file lives under the app's files dir, so Uri.fromFile gives a path the app can open.
        File file = new File(AppRun.app().getFilesDir(), "otpTokens.pem");
        for (int i = 0; i < 3; i++) {
            // Each account gets counter i, so Issuer2 is later checked at counter 2.
            AppRun.store(new Credential(i, "Issuer" + i, "user" + i, CodesTest.SEED20, "SHA1", 6, 30, "hotp", (long) i, "", 1, i));
        }
        try (ActivityController<MainActivity> c = AppRun.start()) {
            RecyclerView list = CodesTest.listOf(c, 3);
            ActivityController<SettingActivity> s = LockSettingsTest.settings(c);
            s.get().findViewById(R.id.pem_backup_button).performClick();
            AlertDialog ask = dialog();
            LinearLayout fields = (LinearLayout) shadowOf(ask).getView();
            ((EditText) fields.getChildAt(1)).setText("secret words");
            ((EditText) fields.getChildAt(2)).setText("secret word");
            // "secret word" differs from "secret words", so the screen shows the mismatch toast
            // and leaves the dialog open, and the same fields are edited again.
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(s.get().getString(R.string.txt_msg_input_same_passphrase), ShadowToast.getTextOfLatestToast());
            ((EditText) fields.getChildAt(2)).setText("secret words");
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The picker is started only once the passphrase matches, and the backup is written to
            // the file it returns.
            answerPicker(s, file);
            AppRun.back(s, c, null);
            String pem = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // Besides the armour lines, the absence of "Issuer" shows that account names are not
            // written out in plain text.
            assertTrue(pem.startsWith("---BEGIN ENCRYPTED OTP TOKENS---\n") && pem.endsWith("\n---END ENCRYPTED OTP TOKENS---"));
            assertTrue(!pem.contains("Issuer"));

            BuildersKt.runBlocking(Dispatchers.getIO(), (scope, cont) -> AppRun.app().repository.getValue().getDao().deleteAll(cont));
            AppRun.idleUntil(() -> list.getChildCount() == 0);
            assertEquals(0, list.getChildCount());

            // A new settings screen is opened because the earlier one was closed by back.
            s = LockSettingsTest.settings(c);
            restore(s, file, "wrong words");
            assertEquals(s.get().getString(R.string.msg_error_restore_pem), ShadowToast.getTextOfLatestToast());
            restore(s, file, "secret words");
            AppRun.back(s, c, null);
            AppRun.idleUntil(() -> list.getChildCount() == 3);
            // 359152 is the HOTP value of the shared seed at counter 2, the restored counter of
            // Issuer2.
            assertEquals("359152", CodesTest.code(list, "Issuer2"));
            assertEquals("user1", ((android.widget.TextView) CodesTest.card(list, "Issuer1").findViewById(R.id.account_textview)).getText().toString());
        }
    }

    @Test
    public void olderPlainAesFormIsRestored() throws Exception {
        // The older form derives its key from the MD5 hex of the passphrase: the first 16 hex
        // characters become the AES-128 key and the last 16 become the CBC IV.
        String key = OtpKeyUtils.helper.md5Hex("old words");
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.substring(0, 16).getBytes(), "AES"), new IvParameterSpec(key.substring(16).getBytes()));
        // A minimal account JSON with hotp mode and count 0, so the restored card must show
        // 755224.
        String json = "[{\"id\":0,\"issuer\":\"Old\",\"account\":\"eve\",\"secret\":\"" + CodesTest.SEED20 + "\",\"mode\":\"hotp\",\"count\":0}]";
        File file = new File(AppRun.app().getFilesDir(), "old.pem");
        // The MIME encoder breaks the Base64 body into lines of 76 characters, as the armoured
        // body appears in a real file.
        String pem = "---BEGIN OTPKEY TOKENS---\n" + Base64.getMimeEncoder().encodeToString(aes.doFinal(json.getBytes()))
                + "\n---END OTPKEY TOKENS---";
        Files.write(file.toPath(), pem.getBytes());
        File cut = new File(AppRun.app().getFilesDir(), "cut.pem");
        // Dropping the last 10 characters cuts into the footer, and the restore must report the
        // PEM error before the intact file is tried.
        Files.write(cut.toPath(), pem.substring(0, pem.length() - 10).getBytes());
        try (ActivityController<MainActivity> c = AppRun.start()) {
            RecyclerView list = c.get().findViewById(R.id.otp_key_list_view);
            ActivityController<SettingActivity> s = LockSettingsTest.settings(c);
            restore(s, cut, "old words");
            assertEquals(s.get().getString(R.string.msg_error_restore_pem), ShadowToast.getTextOfLatestToast());
            restore(s, file, "old words");
            AppRun.back(s, c, null);
            AppRun.idleUntil(() -> list.getChildCount() == 1);
            assertEquals("755224", CodesTest.code(list, "Old"));
        }
    }
}
