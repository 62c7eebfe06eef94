/*
 * Covers the settings switches and dark mode being saved and loaded again, setting and removing
 * the app passcode, and unlocking on return by pad or fingerprint. It also covers the auto-hide
 * lock dialog, the biometric switch's enrolment path, the notification permission request and the
 * exit confirmation. The helpers chain activities by hand: settings opens the settings screen from
 * the main one, passcode answers a passcode request the settings screen started for result, and
 * unlockWithPad answers the lock pad a screen's start opened. assertUsable and idlePastAutoHide
 * check the state the main list must end in. Each helper expects the activity it answers to have
 * just been started.
 */
package com.valmeto.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

import app.otpkey.ui.AppState;
import app.otpkey.ui.OtpKeyUtils;
import elnoren.Credential;

@RunWith(RobolectricTestRunner.class)
public class LockSettingsTest {
    @Before
    public void newProcess() {
        AppRun.reset();
    }

    /**
     * Indexed by digit, so KEYS[d - '0'] is the key for character d.
     */
    static final int[] KEYS = {R.id.dialpad_0, R.id.dialpad_1, R.id.dialpad_2, R.id.dialpad_3, R.id.dialpad_4,
            R.id.dialpad_5, R.id.dialpad_6, R.id.dialpad_7, R.id.dialpad_8, R.id.dialpad_9};

    /** Types digits on the pad; D is its DEL key. */
    static void typeCode(Activity passcode, String digits) throws InterruptedException {
        // The string must hold only the digits 0 to 9 and 'D'; any other character is taken as a
        // digit index.
        for (char d : digits.toCharArray()) passcode.findViewById(d == 'D' ? R.id.dialpad_del : KEYS[d - '0']).performClick();
        AppRun.settle();
    }

    /** Runs the settings screen's passcode request and hands its result back. */
    static void passcode(ActivityController<SettingActivity> s, String... entries) throws Exception {
        // The pad runs with the intent the settings screen started, and it must finish after the
        // last entry; that intent is passed back so the result reaches the right request.
        Intent started = shadowOf(s.get()).getNextStartedActivityForResult().intent;
        ActivityController<PasscodeActivity> p = AppRun.open(s, PasscodeActivity.class, started);
        for (String entry : entries) typeCode(p.get(), entry);
        assertTrue(p.get().isFinishing());
        AppRun.back(p, s, started);
    }

    static ActivityController<SettingActivity> settings(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.setting_button).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        return AppRun.open(main, SettingActivity.class, started);
    }

    /** Answers the lock pad that a screen's onStart opened, which Android shows over it once it has resumed. */
    static void unlockWithPad(ActivityController<? extends Activity> screen, String code) throws Exception {
        // The lock pad is started with a plain startActivity, not for result, and carries the
        // "apppasscode" mode.
        Intent prompt = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("apppasscode", prompt.getStringExtra("mode"));
        ActivityController<PasscodeActivity> p = AppRun.open(screen, PasscodeActivity.class, prompt);
        // A null code takes the fingerprint path, where the prompt's success alone must close the
        // pad.
        if (code == null) {
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        } else {
            // A wrong code first must keep the pad open and clear its input before the right code
            // is typed.
            typeCode(p.get(), "000001");
            assertFalse(p.get().isFinishing());
            assertEquals("", p.get().getInput());
            typeCode(p.get(), code);
        }
        AppRun.settle();
        assertTrue(p.get().isFinishing());
        AppRun.back(p, screen, null);
    }

    /** The list is back with no pad opened again and no dialog left over it. */
    static void assertUsable(ActivityController<MainActivity> c) throws Exception {
        // Tests that use this store a single account, so one attached card means the list is shown
        // again.
        RecyclerView list = c.get().findViewById(R.id.otp_key_list_view);
        AppRun.idleUntil(() -> list.getChildCount() == 1);
        assertEquals(1, list.getChildCount());
        // No further activity may have been started, so the return did not open a second lock pad.
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        assertEquals(0, AppRun.showingDialogs());
        assertFalse(AppState.isLocked);
    }

    /** Lets auto-hide's 120 s pass on the main screen. */
    static void idlePastAutoHide(ActivityController<MainActivity> c) throws Exception {
        // Backdating the start by 121 s puts the screen just past the 120 s limit; the list must
        // end with no child views.
        c.get().setStartTime(new Date(System.currentTimeMillis() - 121_000));
        Thread.sleep(600);
        AppRun.idle();
        assertEquals(0, ((RecyclerView) c.get().findViewById(R.id.otp_key_list_view)).getChildCount());
    }

    @Test
    public void switchesAndDarkModeAreSavedAndApplied() throws Exception {
        // The first session only changes settings; the second reads them back.
        try (ActivityController<MainActivity> c = AppRun.start(); ActivityController<SettingActivity> s = settings(c)) {
            s.get().findViewById(R.id.masked_otp_code_switch).performClick();
            s.get().findViewById(R.id.use_autohide_switch).performClick();
            s.get().findViewById(R.id.radio_uimode_dark).performClick();
            AppRun.idle();
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        }
        // Resetting AppState and the night mode in between means the second session can only get
        // its values from saved preferences.
        AppState.isMaskedOtpCode = AppState.isUseAutoHide = false;
        AppState.uiMode = 0;
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        try (ActivityController<MainActivity> c = AppRun.start(); ActivityController<SettingActivity> s = settings(c)) {
            assertTrue(AppState.isMaskedOtpCode && AppState.isUseAutoHide);
            assertTrue(((Switch) s.get().findViewById(R.id.masked_otp_code_switch)).isChecked());
            assertTrue(((Switch) s.get().findViewById(R.id.use_autohide_switch)).isChecked());
            assertTrue(((android.widget.RadioButton) s.get().findViewById(R.id.radio_uimode_dark)).isChecked());
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        }
    }

    @Test
    public void passcodeIsSetAndLeavingTheAppAsksForItOnceByCodeOrFingerprint() throws Exception {
        AppRun.store(new Credential(0, "GitHub", "alice", "JBFHX9CSUMMI2IFV", "SHA1", 6, 30, "totp", 0L, "", 1, 0));
        try (ActivityController<MainActivity> c = AppRun.start()) {
            ActivityController<SettingActivity> s = settings(c);
            s.get().findViewById(R.id.use_passcode_switch).performClick();
            // DEL pressed right after the matching confirmation does not change the code set.
            passcode(s, "123456", "654321", "123456", "123456D");
            // The stored hash equals the hash of 123456, so the mismatched 654321 confirmation was
            // not kept.
            assertTrue(((Switch) s.get().findViewById(R.id.use_passcode_switch)).isChecked());
            SharedPreferences pref = AppRun.app().getSharedPreferences("Preference", 0);
            assertTrue(pref.getBoolean("isUsePasscode", false));
            // The preference holds the SHA-256 hex of the passcode, not its digits.
            assertEquals(OtpKeyUtils.helper.sha256Hex("123456"), pref.getString("appLockPasscode", ""));
            s.get().findViewById(R.id.back_button).performClick();
            AppRun.back(s, c, null);
            assertUsable(c);

            // While the app is stopped one dialog is showing, and returning must open the lock
            // pad.
            c.pause().stop();
            assertEquals(1, AppRun.showingDialogs());
            c.restart().resume();
            unlockWithPad(c, "123456");
            assertUsable(c);

            // With fingerprint enabled and the device able to authenticate, the return unlocks
            // through the prompt without any typed code.
            AppState.isUseBioAuth = true;
            ShadowBiometricManager device = Shadow.extract(c.get().getSystemService(BiometricManager.class));
            device.setCanAuthenticate(true);
            c.pause().stop();
            c.restart().resume();
            unlockWithPad(c, null);
            assertUsable(c);
        }
    }

    @Test
    public void autoHideLocksUntilThePasscodeAndRemovingThePasscodeLeavesTheListUsable() throws Exception {
        AppRun.store(new Credential(0, "GitHub", "alice", "JBFHX9CSUMMI2IFV", "SHA1", 6, 30, "totp", 0L, "", 1, 0));
        // The passcode and auto-hide are saved before the first start, so the screen locks as soon
        // as it opens.
        AppRun.app().getSharedPreferences("Preference", 0).edit().putBoolean("isUsePasscode", true)
                .putString("appLockPasscode", OtpKeyUtils.helper.sha256Hex("123456")).putBoolean("isUseAutoHide", true).commit();
        try (ActivityController<MainActivity> c = AppRun.start()) {
            unlockWithPad(c, "123456");
            assertUsable(c);

            idlePastAutoHide(c);
            // The auto-hide lock is a dialog whose whole view is an EditText; the wrong 000000
            // must replace it with a new dialog, with one dialog showing in total.
            AlertDialog lock = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) shadowOf(lock).getView()).setText("000000");
            lock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppRun.idle();
            AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(again != lock && again.isShowing());
            assertEquals(1, AppRun.showingDialogs());
            ((EditText) shadowOf(again).getView()).setText("123456");
            again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertUsable(c);

            ActivityController<SettingActivity> s = settings(c);
            // The settings screen also opens the lock pad when it starts.
            unlockWithPad(s, "123456");
            AppState.isUseBioAuth = true;
            // Turning the passcode off asks for the current code once and also turns fingerprint
            // off; the default true in the preference check proves that false was stored.
            s.get().findViewById(R.id.use_passcode_switch).performClick();
            passcode(s, "123456");
            assertFalse(((Switch) s.get().findViewById(R.id.use_passcode_switch)).isChecked());
            assertFalse(AppState.isUseBioAuth || AppState.isUsePasscode);
            assertFalse(AppRun.app().getSharedPreferences("Preference", 0).getBoolean("isUseBioAuth", true));
            s.get().findViewById(R.id.back_button).performClick();
            AppRun.back(s, c, null);
            assertUsable(c);

            // With no passcode, passing the auto-hide limit opens no dialog, and a restart needs
            // no unlock.
            idlePastAutoHide(c);
            assertEquals(0, AppRun.showingDialogs());
            c.pause().stop();
            c.restart().resume();
            assertUsable(c);
        }
    }

    @Test
    public void biometricSwitchPromptsWhenEnrolledAndOffersEnrollmentWhenNot() throws Exception {
        // A passcode is set in AppState only, which the biometric switch here needs.
        AppState.isUsePasscode = true;
        AppState.appLockPasscode = OtpKeyUtils.helper.sha256Hex("123456");
        try (ActivityController<MainActivity> c = AppRun.start(); ActivityController<SettingActivity> s = settings(c)) {
            BiometricManager bio = (BiometricManager) s.get().getSystemService(android.content.Context.BIOMETRIC_SERVICE);
            ShadowBiometricManager device = Shadow.extract(bio);
            // With no fingerprint enrolled, the switch must open a dialog offering to set one up
            // instead of a prompt.
            device.setCanAuthenticate(false);
            device.setAuthenticatorType(android.hardware.biometrics.BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
            s.get().findViewById(R.id.account_auth_switch).performClick();
            assertEquals(s.get().getString(R.string.msg_you_want_setting_authorization),
                    shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
            // Once the device reports that it can authenticate, the switch opens a prompt, and its
            // success turns the switch on and saves the setting.
            device.setAuthenticatorType(0);
            device.setCanAuthenticate(true);
            s.get().findViewById(R.id.account_auth_switch).performClick();
            AppRun.idle();
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            AppRun.idle();
            assertTrue(AppState.isUseBioAuth);
            assertTrue(((Switch) s.get().findViewById(R.id.account_auth_switch)).isChecked());
            assertTrue(AppRun.app().getSharedPreferences("Preference", 0).getBoolean("isUseBioAuth", false));
        }
    }

    @Test
    public void notificationPermissionIsAskedAndItsAnswerShown() throws Exception {
        try (ActivityController<MainActivity> c = AppRun.start()) {
            // The main screen asks for the notification permission on start; granting it shows the
            // toast and, after idle, copies the messaging token into AppState.
            ShadowActivity.PermissionsRequest asked = shadowOf(c.get()).getLastRequestedPermission();
            assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);
            c.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
            assertEquals("Push authentication is enabled.", ShadowToast.getTextOfLatestToast());
            AppRun.idle();
            assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), AppState.fcmTokenId);
        }
    }

    @Test
    public void backAsksBeforeExiting() {
        try (ActivityController<MainActivity> c = AppRun.start()) {
            // Back must only ask; the activity finishes after the positive answer.
            c.get().onBackPressed();
            AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(c.get().getString(R.string.msg_exit), shadowOf(ask).getMessage().toString());
            assertFalse(c.get().isFinishing());
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppRun.idle();
            assertTrue(c.get().isFinishing());
        }
    }
}
