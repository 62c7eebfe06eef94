package com.valmeto.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import app.otpkey.ui.CoroutineUtils;
import elnoren.Credential;

@RunWith(RobolectricTestRunner.class)
public class LockSettingsTest {
    @Before
    public void newProcess() {
        AppRun.reset();
    }

    static final int[] KEYS = {R.id.dialpad_0, R.id.dialpad_1, R.id.dialpad_2, R.id.dialpad_3, R.id.dialpad_4,
            R.id.dialpad_5, R.id.dialpad_6, R.id.dialpad_7, R.id.dialpad_8, R.id.dialpad_9};

    static void typeCode(Activity passcode, String digits) throws InterruptedException {
        for (char d : digits.toCharArray()) passcode.findViewById(KEYS[d - '0']).performClick();
        AppRun.settle();
    }

    /** Runs the settings screen's passcode request and hands its result back. */
    static void passcode(ActivityController<SettingActivity> s, String... entries) throws Exception {
        Intent started = shadowOf(s.get()).getNextStartedActivityForResult().intent;
        try (ActivityController<PasscodeActivity> p = Robolectric.buildActivity(PasscodeActivity.class, started).setup()) {
            for (String entry : entries) typeCode(p.get(), entry);
            assertTrue(p.get().isFinishing());
            shadowOf(s.get()).receiveResult(started, shadowOf(p.get()).getResultCode(), shadowOf(p.get()).getResultIntent());
        }
    }

    static ActivityController<SettingActivity> settings(MainActivity main) {
        main.findViewById(R.id.setting_button).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SettingActivity.class, started).setup();
    }

    @Test
    public void switchesAndDarkModeAreSavedAndApplied() throws Exception {
        try (ActivityController<MainActivity> c = AppRun.start(); ActivityController<SettingActivity> s = settings(c.get())) {
            s.get().findViewById(R.id.masked_otp_code_switch).performClick();
            s.get().findViewById(R.id.use_autohide_switch).performClick();
            s.get().findViewById(R.id.radio_uimode_dark).performClick();
            AppRun.idle();
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        }
        AppState.isMaskedOtpCode = AppState.isUseAutoHide = false;
        AppState.uiMode = 0;
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        try (ActivityController<MainActivity> c = AppRun.start(); ActivityController<SettingActivity> s = settings(c.get())) {
            assertTrue(AppState.isMaskedOtpCode && AppState.isUseAutoHide);
            assertTrue(((Switch) s.get().findViewById(R.id.masked_otp_code_switch)).isChecked());
            assertTrue(((Switch) s.get().findViewById(R.id.use_autohide_switch)).isChecked());
            assertTrue(((android.widget.RadioButton) s.get().findViewById(R.id.radio_uimode_dark)).isChecked());
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        }
    }

    @Test
    public void passcodeIsSetLocksOnPauseUnlocksAndIsRemovedWithBiometrics() throws Exception {
        AppRun.store(new Credential(0, "GitHub", "alice", "JBSWY3DPEHPK3PXP", "SHA1", 6, 30, "totp", 0L, "", 1, 0));
        try (ActivityController<MainActivity> c = AppRun.start()) {
            try (ActivityController<SettingActivity> s = settings(c.get())) {
                s.get().findViewById(R.id.use_passcode_switch).performClick();
                passcode(s, "123456", "654321", "123456", "123456");
                assertTrue(((Switch) s.get().findViewById(R.id.use_passcode_switch)).isChecked());
            }
            SharedPreferences pref = AppRun.app().getSharedPreferences("Preference", 0);
            assertTrue(pref.getBoolean("isUsePasscode", false));
            assertEquals(CoroutineUtils.helper.sha256Hex("123456"), pref.getString("appLockPasscode", ""));

            c.pause().stop();
            AlertDialog lock = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(lock.isShowing());
            c.start();
            Intent prompt = shadowOf(c.get()).getNextStartedActivity();
            assertEquals("apppasscode", prompt.getStringExtra("mode"));
            try (ActivityController<PasscodeActivity> p = Robolectric.buildActivity(PasscodeActivity.class, prompt).setup()) {
                typeCode(p.get(), "111111");
                assertFalse(p.get().isFinishing());
                assertEquals("", p.get().getInput());
                typeCode(p.get(), "123456");
                assertTrue(p.get().isFinishing());
            }
            c.resume();
            EditText field = (EditText) shadowOf(lock).getView();
            field.setText("000000");
            lock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppRun.idle();
            AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(again != lock && again.isShowing());
            ((EditText) shadowOf(again).getView()).setText("123456");
            again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            RecyclerView list = c.get().findViewById(R.id.otp_key_list_view);
            AppRun.idleUntil(() -> list.getChildCount() == 1);
            assertFalse(AppState.isLocked);
            assertEquals(1, list.getChildCount());

            AppState.isUseBioAuth = true;
            try (ActivityController<SettingActivity> s = settings(c.get())) {
                s.get().findViewById(R.id.use_passcode_switch).performClick();
                passcode(s, "123456");
                assertFalse(((Switch) s.get().findViewById(R.id.use_passcode_switch)).isChecked());
            }
            assertFalse(AppState.isUseBioAuth || AppState.isUsePasscode);
            assertFalse(AppRun.app().getSharedPreferences("Preference", 0).getBoolean("isUseBioAuth", true));
        }
    }

    @Test
    public void biometricSwitchPromptsWhenEnrolledAndOffersEnrollmentWhenNot() throws Exception {
        AppState.isUsePasscode = true;
        AppState.appLockPasscode = CoroutineUtils.helper.sha256Hex("123456");
        try (ActivityController<MainActivity> c = AppRun.start(); ActivityController<SettingActivity> s = settings(c.get())) {
            BiometricManager bio = (BiometricManager) s.get().getSystemService(android.content.Context.BIOMETRIC_SERVICE);
            ShadowBiometricManager device = Shadow.extract(bio);
            device.setCanAuthenticate(false);
            device.setAuthenticatorType(android.hardware.biometrics.BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
            s.get().findViewById(R.id.account_auth_switch).performClick();
            assertEquals(s.get().getString(R.string.msg_you_want_setting_authorization),
                    shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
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
