/*
 * Runs the settings screen: it binds the layout, shows the shared AppState flags in switches and
 * radio buttons, and hands clicks and activity results to SettingClickListener, UiModeListener and
 * SettingResultHandler objects, where a number passed to the click and result objects selects the
 * action. onCreate sets up cloud backup by putting a Google sign-in client and FirebaseAuth on the
 * shared CloudBackupManager. It then either starts a token sign-in, whose outcome arrives in an
 * AuthResultCallback, or changes which backup buttons are shown. Account data moves between
 * AppState.otpKeyList and a JSON array in the "StoredData" preferences through loadFromStorage and
 * saveToStorage. PEM file backup and restore go through the storage-permission paths, which store
 * the requested action in the static pendingAction and resume it once the permission result
 * arrives. onCreate must run before the other methods, because they read binding and the holder's
 * firebaseAuth, and onCreate sets both.
 */
package com.valmeto.authenticator;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.accounts.Account;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.ActionBar;
import androidx.biometric.BiometricPrompt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBindings;

import app.otp.backup.AuthResultCallback;
import app.otp.backup.CloudBackupManager;

import callbacks.GoogleSignInResultCallback;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import data.AppData;

import databinding.ActivitySettingBinding;

import app.otp.OtpAccount;

import elnoren.ElnoRenViewModel;

import kotlin.jvm.internal.Intrinsics;

import app.otpkey.ui.AppState;
import app.otpkey.ui.BaseOtpActivity;
import app.otpkey.ui.OtpKeyUtils;
import app.otpkey.ui.DialogDismissListener;
import app.otpkey.ui.UiModeListener;
import app.otpkey.ui.PassphraseBackupListener;
import app.otpkey.ui.SettingActionTask;
import app.otpkey.ui.SettingClickListener;
import app.otpkey.ui.SettingResultHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state lives in the static AppState fields, not in the activity, so any change made here
 * is seen by the rest of the app; settings are written through AppState.accessor.saveSettings.
 */
public final class SettingActivity extends BaseOtpActivity {
    public static final String TAG = "SettingActivity";
    /**
     * Assigned once in onCreate and read by every other method, which throws through Intrinsics if
     * binding is still unset.
     */
    public ActivitySettingBinding binding;
    public BiometricPrompt biometricPrompt;
    /**
     * Refers to the shared CloudBackupManager.instance object. onCreate stores the sign-in client,
     * FirebaseAuth and the sign-in result launcher on it, so these values are shared with any
     * other user of that instance.
     */
    public CloudBackupManager googleSignInHolder = CloudBackupManager.instance;
    /**
     * The four launchers are field initializers because registerForActivityResult must be called
     * before the activity is started. Each result goes to a SettingResultHandler, and the number
     * passed to it picks which result is handled; this one receives the PasscodeActivity result
     * started by launchPasscode.
     */
    public final ActivityResultLauncher<Intent> passcodeLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SettingResultHandler(this, 0));
    /**
     * Its results are handled by SettingResultHandler with selector 1.
     */
    public final ActivityResultLauncher<Intent> pemRestoreLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SettingResultHandler(this, 1));
    /**
     * Receives the document picked through launchFilePicker, handled by SettingResultHandler with
     * selector 2.
     */
    public final ActivityResultLauncher<Intent> documentLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SettingResultHandler(this, 2));
    /**
     * Started by requestStoragePermission on API 30 and later, which opens the system
     * all-files-access settings screen; its result is handled by SettingResultHandler with
     * selector 3.
     */
    public final ActivityResultLauncher<Intent> storagePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SettingResultHandler(this, 3));

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The view is inflated without a parent and without attaching, and setContentView attaches
        // it later; its root is cast to ConstraintLayout when the binding is built.
        View view = getLayoutInflater().inflate(R.layout.activity_setting, null, false);

        // Every view of the layout must be present; the first missing one aborts with its resource name.
        ActivitySettingBinding inflate = null;
        // The id variable holds the last id looked up, so when a lookup fails the exception below
        // can name the missing view.
        int id;
        findViews:
        {
            // Area views, appBar, bottom_area and ui_mode_text are only checked for presence and
            // are not kept; only the views passed to the ActivitySettingBinding constructor are
            // reachable through binding.
            id = R.id.account_auth_area;
            if (ViewBindings.findChildViewById(view, id) == null) {
                break findViews;
            }
            id = R.id.account_auth_switch;
            Switch accountAuthSwitch = ViewBindings.findChildViewById(view, id);
            if (accountAuthSwitch == null) {
                break findViews;
            }
            id = R.id.account_auth_txt1;
            TextView accountAuthTxt1 = ViewBindings.findChildViewById(view, id);
            if (accountAuthTxt1 == null) {
                break findViews;
            }
            id = R.id.account_auth_txt2;
            TextView accountAuthTxt2 = ViewBindings.findChildViewById(view, id);
            if (accountAuthTxt2 == null) {
                break findViews;
            }
            id = R.id.add_button;
            ImageButton addButton = ViewBindings.findChildViewById(view, id);
            if (addButton == null) {
                break findViews;
            }
            id = R.id.appBar;
            if (ViewBindings.findChildViewById(view, id) == null) {
                break findViews;
            }
            id = R.id.back_button;
            ImageButton backButton = ViewBindings.findChildViewById(view, id);
            if (backButton == null) {
                break findViews;
            }
            id = R.id.backup_area;
            if (ViewBindings.findChildViewById(view, id) == null) {
                break findViews;
            }
            id = R.id.backup_button;
            Button backupButton = ViewBindings.findChildViewById(view, id);
            if (backupButton == null) {
                break findViews;
            }
            id = R.id.bottom_area;
            if (ViewBindings.findChildViewById(view, id) == null) {
                break findViews;
            }
            id = R.id.filebase_area;
            LinearLayout filebaseArea = ViewBindings.findChildViewById(view, id);
            if (filebaseArea == null) {
                break findViews;
            }
            id = R.id.firebase_email_textview;
            TextView firebaseEmailTextview = ViewBindings.findChildViewById(view, id);
            if (firebaseEmailTextview == null) {
                break findViews;
            }
            id = R.id.masked_otp_code_area;
            if (ViewBindings.findChildViewById(view, id) == null) {
                break findViews;
            }
            id = R.id.masked_otp_code_switch;
            Switch maskedOtpCodeSwitch = ViewBindings.findChildViewById(view, id);
            if (maskedOtpCodeSwitch == null) {
                break findViews;
            }
            id = R.id.pem_backup_button;
            Button pemBackupButton = ViewBindings.findChildViewById(view, id);
            if (pemBackupButton == null) {
                break findViews;
            }
            id = R.id.pem_restore_button;
            Button pemRestoreButton = ViewBindings.findChildViewById(view, id);
            if (pemRestoreButton == null) {
                break findViews;
            }
            id = R.id.radio_uimode;
            RadioGroup radioUimode = ViewBindings.findChildViewById(view, id);
            if (radioUimode == null) {
                break findViews;
            }
            id = R.id.radio_uimode_auto;
            RadioButton radioUimodeAuto = ViewBindings.findChildViewById(view, id);
            if (radioUimodeAuto == null) {
                break findViews;
            }
            id = R.id.radio_uimode_dark;
            RadioButton radioUimodeDark = ViewBindings.findChildViewById(view, id);
            if (radioUimodeDark == null) {
                break findViews;
            }
            id = R.id.radio_uimode_light;
            RadioButton radioUimodeLight = ViewBindings.findChildViewById(view, id);
            if (radioUimodeLight == null) {
                break findViews;
            }
            id = R.id.re_authencation_button;
            Button reAuthencationButton = ViewBindings.findChildViewById(view, id);
            if (reAuthencationButton == null) {
                break findViews;
            }
            id = R.id.remove_backup_button;
            Button removeBackupButton = ViewBindings.findChildViewById(view, id);
            if (removeBackupButton == null) {
                break findViews;
            }
            id = R.id.restore_button;
            Button restoreButton = ViewBindings.findChildViewById(view, id);
            if (restoreButton == null) {
                break findViews;
            }
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(view, id);
            if (toolbar == null) {
                break findViews;
            }
            id = R.id.ui_mode_area;
            if (ViewBindings.findChildViewById(view, id) == null) {
                break findViews;
            }
            id = R.id.ui_mode_text;
            if (ViewBindings.findChildViewById(view, id) == null) {
                break findViews;
            }
            id = R.id.use_autohide_area;
            if (ViewBindings.findChildViewById(view, id) == null) {
                break findViews;
            }
            id = R.id.use_autohide_switch;
            Switch useAutohideSwitch = ViewBindings.findChildViewById(view, id);
            if (useAutohideSwitch == null) {
                break findViews;
            }
            id = R.id.use_firebase_area;
            if (ViewBindings.findChildViewById(view, id) == null) {
                break findViews;
            }
            id = R.id.use_firebase_switch;
            Switch useFirebaseSwitch = ViewBindings.findChildViewById(view, id);
            if (useFirebaseSwitch == null) {
                break findViews;
            }
            id = R.id.use_passcode_area;
            if (ViewBindings.findChildViewById(view, id) == null) {
                break findViews;
            }
            id = R.id.use_passcode_switch;
            Switch usePasscodeSwitch = ViewBindings.findChildViewById(view, id);
            if (usePasscodeSwitch == null) {
                break findViews;
            }
            // Reached only when every lookup succeeded. The arguments are positional, so their
            // order must match the constructor's parameter order or views end up in the wrong
            // fields.
            inflate = new ActivitySettingBinding((ConstraintLayout) view, accountAuthSwitch, accountAuthTxt1,
                    accountAuthTxt2, addButton, backButton, backupButton, filebaseArea, firebaseEmailTextview,
                    maskedOtpCodeSwitch, pemBackupButton, pemRestoreButton, radioUimode, radioUimodeAuto,
                    radioUimodeDark, radioUimodeLight, reAuthencationButton, removeBackupButton, restoreButton,
                    toolbar, useAutohideSwitch, useFirebaseSwitch, usePasscodeSwitch);
        }
        // inflate stays null only after a break, and id then holds the resource that was not
        // found.
        if (inflate == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        binding = inflate;
        setContentView(view);

        ActivitySettingBinding binding2 = this.binding;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // The toolbar becomes the support action bar and is hidden straight away, so hide() on the
        // action bar hides that toolbar.
        setSupportActionBar(binding2.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        ActivitySettingBinding binding3 = this.binding;
        if (binding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding3.backButton.setOnClickListener(new SettingClickListener(this, 0));
        // The radio is checked before the change listener is attached on the next step, so setting
        // the initial selection does not fire UiModeListener.
        selectUiModeRadio();

        ActivitySettingBinding binding4 = this.binding;
        if (binding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding4.radioUimode.setOnCheckedChangeListener(new UiModeListener(this));

        ActivitySettingBinding binding5 = this.binding;
        if (binding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // The add button is hidden, yet it still gets a listener below, so making it visible again
        // is enough to enable it.
        binding5.addButton.setVisibility(View.GONE);
        ActivitySettingBinding binding6 = this.binding;
        if (binding6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding6.addButton.setOnClickListener(new SettingClickListener(this, 5));

        ActivitySettingBinding binding7 = this.binding;
        if (binding7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding7.maskedOtpCodeSwitch.setOnClickListener(new SettingClickListener(this, 6));

        ActivitySettingBinding binding8 = this.binding;
        if (binding8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding8.usePasscodeSwitch.setOnClickListener(new SettingClickListener(this, 7));

        ActivitySettingBinding binding9 = this.binding;
        if (binding9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding9.accountAuthSwitch.setOnClickListener(new SettingClickListener(this, 8));

        ActivitySettingBinding binding10 = this.binding;
        if (binding10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding10.useAutohideSwitch.setOnClickListener(new SettingClickListener(this, 9));

        ActivitySettingBinding binding11 = this.binding;
        if (binding11 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding11.useFirebaseSwitch.setOnClickListener(new SettingClickListener(this, 10));

        ActivitySettingBinding binding12 = this.binding;
        if (binding12 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding12.pemBackupButton.setClickable(true);
        ActivitySettingBinding binding13 = this.binding;
        if (binding13 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding13.pemBackupButton.setOnClickListener(new SettingClickListener(this, 11));

        ActivitySettingBinding binding14 = this.binding;
        if (binding14 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding14.pemRestoreButton.setClickable(true);
        ActivitySettingBinding binding15 = this.binding;
        if (binding15 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding15.pemRestoreButton.setOnClickListener(new SettingClickListener(this, 12));

        ActivitySettingBinding binding16 = this.binding;
        if (binding16 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // Starts invisible; refreshSwitches at the end of onCreate shows it when
        // AppState.isUseFirebase is true.
        binding16.filebaseArea.setVisibility(View.INVISIBLE);

        // Handles the cloud sign-in outcome. A null task signs out, shows the Firebase error
        // string and dismisses the waiting dialog. A successful task turns cloud use on, saves
        // settings, and posts SettingActionTask 3 with runOnUiThread. A failed task posts
        // SettingActionTask 4 instead.
        final AuthResultCallback authResultListener = new AuthResultCallback() {
            @Override
            public void onAuthResult(Task<Object> task) {
                if (task != null) {
                    SettingActivity settingActivity;
                    SettingActionTask action;
                    if (task.isSuccessful()) {
                        SettingActivity.this.logDebug("onCredential:" + task.getResult());
                        AppState.isUseFirebase = true;
                        AppState.accessor.saveSettings(SettingActivity.this);
                        settingActivity = SettingActivity.this;
                        action = new SettingActionTask(settingActivity, 3);
                    } else {
                        settingActivity = SettingActivity.this;
                        action = new SettingActionTask(settingActivity, 4);
                    }
                    settingActivity.runOnUiThread(action);
                } else {
                    SettingActivity.this.signOutAccount();
                    final SettingActivity activity = SettingActivity.this;
                    final String msg = activity.getString(R.string.msg_error_firebase);
                    Intrinsics.checkNotNullExpressionValue(msg, "getString(R.string.msg_error_firebase)");
                    activity.showMessage(msg);
                    SettingActivity.this.dismissWaitingDialog();
                }
            }
        };

        // Same object as googleSignInHolder; the code uses both names for it.
        CloudBackupManager instance = this.googleSignInHolder;

        // Firebase must be initialized before FirebaseAuth.getInstance is called below.
        FirebaseApp.initializeApp(this);

        // Google sign-in options built from the defaults, requesting an id token for the server
        // client id and the e-mail address.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com").requestEmail().build();

        // Stored on the shared holder, and read back through googleSignInHolder on the next steps.
        this.googleSignInHolder.googleSignInClient = GoogleSignIn.getClient(this, gso);

        // When no token is stored, the Google client is signed out, so the client does not stay
        // signed in while no token is stored.
        if (Intrinsics.areEqual(AppState.firebaseTokenId, "")) {
            GoogleSignInClient googleSignInClient = googleSignInHolder.googleSignInClient;
            if (googleSignInClient != null) {
                googleSignInClient.signOut();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("googleSignInClient");
                throw null;
            }
        }
        // Kept on the holder because onResume and the branch below read firebaseAuth from there;
        // onResume depends on this assignment.
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        Intrinsics.checkNotNullExpressionValue(firebaseAuth, "getInstance()");
        instance.firebaseAuth = firebaseAuth;

        // The sign-in result launcher is registered here, not as a field, because it needs
        // authResultListener. Request number 12 selects the sign-in branch inside
        // GoogleSignInResultCallback.
        instance.activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new GoogleSignInResultCallback(authResultListener, this, 12));

        // With a stored token, the screen shows an "authorizing" message and disables the backup
        // buttons until authResultListener reports back through SettingActionTask. When there is
        // no token but cloud use is on and Firebase still has a signed-in user, only the re-authentication
        // button is offered. Backup, restore and remove are hidden with GONE (8).
        if (!Intrinsics.areEqual(AppState.firebaseTokenId, "")) {
            ActivitySettingBinding binding17 = this.binding;
            if (binding17 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding17.firebaseEmailTextview.setText(getString(R.string.msg_authorization_ing));
            setButtonsEnabled(false);
            // The sign-in result arrives in authResultListener, whose SettingActionTask follow-ups
            // update the screen after the buttons were disabled here.
            googleSignInHolder.signInIfNeeded(this, AppState.firebaseTokenId, authResultListener);
        } else if (AppState.isUseFirebase) {
            // Set on the holder a few steps above, so the else branch below is only reached if
            // that assignment did not happen.
            FirebaseAuth firebaseAuth2 = googleSignInHolder.firebaseAuth;
            if (firebaseAuth2 != null) {
                if (firebaseAuth2.getCurrentUser() != null) {
                    ActivitySettingBinding binding18 = this.binding;
                    if (binding18 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding18.reAuthencationButton.setVisibility(View.VISIBLE);
                    ActivitySettingBinding binding19 = this.binding;
                    if (binding19 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding19.backupButton.setVisibility(8);
                    ActivitySettingBinding binding20 = this.binding;
                    if (binding20 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding20.restoreButton.setVisibility(8);
                    ActivitySettingBinding binding21 = this.binding;
                    if (binding21 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding21.removeBackupButton.setVisibility(8);
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("auth");
                throw null;
            }
        }
        ActivitySettingBinding binding22 = this.binding;
        if (binding22 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // Re-authentication, backup, restore and remove get their listeners with selectors 1 to 4
        // after their visibility is set, so hidden buttons keep listeners and work again once
        // shown.
        binding22.reAuthencationButton.setOnClickListener(new SettingClickListener(this, 1));

        ActivitySettingBinding binding23 = this.binding;
        if (binding23 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding23.backupButton.setOnClickListener(new SettingClickListener(this, 2));

        ActivitySettingBinding binding24 = this.binding;
        if (binding24 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding24.restoreButton.setOnClickListener(new SettingClickListener(this, 3));

        ActivitySettingBinding binding25 = this.binding;
        if (binding25 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding25.removeBackupButton.setOnClickListener(new SettingClickListener(this, 4));
        // Runs last so the switches reflect AppState as it stands after the setup above.
        refreshSwitches();
    }
    /**
     * Copies AppState flags into the switches. App lock counts as on only when isUsePasscode is
     * set and appLockPasscode is non-empty. Example: isUsePasscode true with appLockPasscode ""
     * leaves the passcode switch off, which clears isUseBioAuth and dims the account-auth
     * controls.
     */
    public final void refreshSwitches() {
        ActivitySettingBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        Switch maskedOtpCodeSwitch = binding.maskedOtpCodeSwitch;
        maskedOtpCodeSwitch.setChecked(AppState.isMaskedOtpCode);

        ActivitySettingBinding binding2 = this.binding;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding2.usePasscodeSwitch.setChecked(AppState.isUsePasscode
                && !Intrinsics.areEqual(AppState.appLockPasscode, ""));

        ActivitySettingBinding binding4 = this.binding;
        if (binding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // The account-auth switch depends on the passcode switch, so this reads the state just set
        // on the previous step; changing the order would base it on the old state.
        if (!binding4.usePasscodeSwitch.isChecked()) {
            // This changes the shared flag but does not save it; it is persisted only if a later
            // saveSettings call runs.
            AppState.isUseBioAuth = false;
            ActivitySettingBinding binding5 = this.binding;
            if (binding5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding5.accountAuthSwitch.setEnabled(false);
            ActivitySettingBinding binding6 = this.binding;
            if (binding6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // Alpha 0.3 marks the account-auth row as unavailable; the else branch restores 1.0
            // along with enabling the switch.
            binding6.accountAuthSwitch.setAlpha(0.3f);
            ActivitySettingBinding binding7 = this.binding;
            if (binding7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding7.accountAuthTxt1.setAlpha(0.3f);
            ActivitySettingBinding binding8 = this.binding;
            if (binding8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding8.accountAuthTxt2.setAlpha(0.3f);
        } else {
            ActivitySettingBinding binding9 = this.binding;
            if (binding9 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding9.accountAuthSwitch.setEnabled(true);
            ActivitySettingBinding binding10 = this.binding;
            if (binding10 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding10.accountAuthSwitch.setAlpha(1.0f);
            ActivitySettingBinding binding11 = this.binding;
            if (binding11 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding11.accountAuthTxt1.setAlpha(1.0f);
            ActivitySettingBinding binding12 = this.binding;
            if (binding12 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding12.accountAuthTxt2.setAlpha(1.0f);
        }
        ActivitySettingBinding binding13 = this.binding;
        if (binding13 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // Set after the passcode check, so when the passcode is off this shows the cleared flag,
        // and the switch is off and disabled.
        binding13.accountAuthSwitch.setChecked(AppState.isUseBioAuth);

        ActivitySettingBinding binding14 = this.binding;
        if (binding14 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding14.useAutohideSwitch.setChecked(AppState.isUseAutoHide);

        ActivitySettingBinding binding15 = this.binding;
        if (binding15 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding15.useFirebaseSwitch.setChecked(AppState.isUseFirebase);

        // The Firebase area is shown or hidden from the flag, matching the switch set just above.
        if (AppState.isUseFirebase) {
            ActivitySettingBinding binding16 = this.binding;
            if (binding16 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding16.filebaseArea.setVisibility(View.VISIBLE);
        } else {
            ActivitySettingBinding binding17 = this.binding;
            if (binding17 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding17.filebaseArea.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Rebuilds AppState.otpKeyList and the cloudClient view model from the JSON string under
     * "firebaseOtp" in the "StoredData" preferences (mode 0, private). An empty string leaves both
     * lists as they are.
     */
    public final void loadFromStorage() {
        final Context applicationContext = this;
        AppData.firebaseOtp = String.valueOf(
                applicationContext.getSharedPreferences("StoredData", 0).getString("firebaseOtp", ""));
        if (!Intrinsics.areEqual(AppData.firebaseOtp, "")) {
            logDebug(">>> readFromStored firebaseOtp");
            try {
                // The array is parsed before the lists are cleared, so malformed JSON throws into
                // the outer catch and leaves the existing entries in place.
                JSONArray jsonArray = new JSONArray(AppData.firebaseOtp);
                AppState.otpKeyList.clear();
                ElnoRenViewModel elnoRenVM = AppState.cloudClient;
                if (elnoRenVM != null) {
                    elnoRenVM.clear();
                }
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    // getJSONObject is outside the inner try, so an element that is not an object
                    // ends the loop through the outer catch and keeps only the entries loaded so
                    // far.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // The inner try lets one bad entry be logged and skipped while the rest still
                    // load.
                    try {
                        OtpAccount otpAccount = new OtpAccount(jsonObject);
                        // Each loaded entry is marked with appear = 1 and gets scaleIcon at the
                        // current maxIconSize before it goes into the list. saveToStorage
                        // applies the same two steps.
                        otpAccount.appear = 1;
                        otpAccount.scaleIcon(AppState.maxIconSize);
                        AppState.otpKeyList.add(otpAccount);
                        ElnoRenViewModel elnoRenViewModel = AppState.cloudClient;
                        if (elnoRenViewModel != null) {
                            // The view model gets a separate OtpAccount built again from
                            // jsonObject, so the appear and scaleIcon changes made to the list
                            // entry are not applied to that object.
                            elnoRenViewModel.insert(OtpKeyUtils.helper.toElnoRen(new OtpAccount(jsonObject)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        logDebug(">>> readFromStored Exception e=" + e);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                logDebug(">>> readFromStored Exception e=" + e);
            }
        }
    }
    /**
     * Serializes AppState.otpKeyList into AppData.firebaseOtp and the "firebaseOtp" preference.
     * Each entry gets appear = 1 and is scaled to maxIconSize in place before toJson, so saving
     * changes the live list objects too. An empty list stores "[]", which loadFromStorage then
     * parses into empty lists.
     */
    public final void saveToStorage() {
        JSONArray jsonArray = new JSONArray();
        final Iterator<OtpAccount> it = AppState.otpKeyList.iterator();
        while (it.hasNext()) {
            OtpAccount next = it.next();
            next.appear = 1;
            next.scaleIcon(AppState.maxIconSize);
            jsonArray.put(next.toJson());
        }
        final String otpsJson = jsonArray.toString();
        Intrinsics.checkNotNullExpressionValue(otpsJson, "otps.toString()");
        AppData.firebaseOtp = otpsJson;
        logDebug(">>> saveToStored firebaseOtp");
        final Context applicationContext = this;
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("StoredData", 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("firebaseOtp", AppData.firebaseOtp);
        // commit writes synchronously, so the value is stored when this method returns; its
        // boolean result is not checked.
        edit.commit();
    }
    @Override
    public final void onResume() {
        super.onResume();
        FirebaseAuth firebaseAuth = googleSignInHolder.firebaseAuth;
        if (firebaseAuth == null) {
            Intrinsics.throwUninitializedPropertyAccessException("auth");
            throw null;
        }
        if (firebaseAuth.getCurrentUser() != null) {
            AppState.isUseFirebase = true;
            AppState.accessor.saveSettings(this);
        }
    }

    /**
     * Maps AppState.uiMode to a radio button: 32 checks dark, 16 checks light, and any other
     * value, such as 0, checks auto.
     */
    public final void selectUiModeRadio() {
        int mode = AppState.uiMode;
        if (mode == 32) {
            ActivitySettingBinding binding = this.binding;
            if (binding != null) {
                binding.radioUimode.check(R.id.radio_uimode_dark);
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        } else if (mode == 16) {
            ActivitySettingBinding binding3 = this.binding;
            if (binding3 != null) {
                binding3.radioUimode.check(R.id.radio_uimode_light);
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        } else {
            ActivitySettingBinding binding5 = this.binding;
            if (binding5 != null) {
                binding5.radioUimode.check(R.id.radio_uimode_auto);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        }
    }

    public final void launchFilePicker() {
        Intent filePickerIntent = new Intent("android.intent.action.OPEN_DOCUMENT");
        filePickerIntent.addCategory("android.intent.category.OPENABLE");
        filePickerIntent.setType("application/*");
        filePickerIntent.putExtra("android.intent.extra.TITLE", "otpTokens.pem");
        documentLauncher.launch(filePickerIntent);
    }
    /**
     * Signs the holder out, clears the cloud flag, account id and token, saves settings, and then
     * posts SettingActionTask 1 to update the screen. After this, onCreate's token check sees an
     * empty token on the next start.
     */
    public final void signOutAccount() {
        CloudBackupManager dataFirebase = googleSignInHolder;
        dataFirebase.signOut();

        AppState.isUseFirebase = false;
        AppState.firebaseAccountId = "";
        AppState.firebaseTokenId = "";
        AppState.accessor.saveSettings(this);
        runOnUiThread(new SettingActionTask(this, 1));
    }

    /**
     * Starts PasscodeActivity for a 6-digit code, and the result returns through passcodeLauncher.
     * "passcode_applock" adds the title and the new-passcode subtitle. "passcode_appunlock" also
     * passes the current passcode and the bio-auth flag. Any other mode sends only digits and
     * mode.
     */
    public final void launchPasscode(String mode) {
        Intent intent = new Intent(this, PasscodeActivity.class);
        intent.putExtra("digits", 6);
        if (Intrinsics.areEqual(mode, "passcode_applock")) {
            intent.putExtra("title", getString(R.string.txt_passcode));
            intent.putExtra("subtitle", getString(R.string.msg_new_passcode_for_applock));
        } else if (Intrinsics.areEqual(mode, "passcode_appunlock")) {
            intent.putExtra("title", getString(R.string.txt_passcode));
            intent.putExtra("subtitle", getString(R.string.msg_new_passcode_for_remove_applock));
            intent.putExtra("passcode", AppState.appLockPasscode);
            intent.putExtra("usebio", AppState.isUseBioAuth);
        }
        intent.putExtra("mode", mode);
        passcodeLauncher.launch(intent);
    }

    /**
     * Enables or disables the backup, restore and remove buttons together. Backup also needs at
     * least one account: with 0 accounts and enabled true, it stays unclickable at 0.5 alpha but
     * becomes visible. Disabling changes only clickability and alpha, so buttons hidden with GONE
     * stay hidden.
     */
    public final void setButtonsEnabled(boolean enabled) {
        int size = AppState.otpKeyList.size();
        if (size > 0) {
            ActivitySettingBinding binding = this.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding.backupButton.setClickable(enabled);
            ActivitySettingBinding binding2 = this.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding2.backupButton.setAlpha(enabled ? 1.0f : 0.5f);
        } else {
            ActivitySettingBinding binding3 = this.binding;
            if (binding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding3.backupButton.setClickable(false);
            ActivitySettingBinding binding4 = this.binding;
            if (binding4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding4.backupButton.setAlpha(0.5f);
        }
        if (enabled) {
            ActivitySettingBinding binding5 = this.binding;
            if (binding5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding5.backupButton.setVisibility(View.VISIBLE);
        }
        ActivitySettingBinding binding6 = this.binding;
        if (binding6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding6.restoreButton.setClickable(enabled);
        ActivitySettingBinding binding7 = this.binding;
        if (binding7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding7.restoreButton.setAlpha(enabled ? 1.0f : 0.5f);
        if (enabled) {
            ActivitySettingBinding binding8 = this.binding;
            if (binding8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding8.restoreButton.setVisibility(View.VISIBLE);
        }
        ActivitySettingBinding binding9 = this.binding;
        if (binding9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding9.removeBackupButton.setClickable(enabled);
        ActivitySettingBinding binding10 = this.binding;
        if (binding10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding10.removeBackupButton.setAlpha(enabled ? 1.0f : 0.5f);
        if (enabled) {
            ActivitySettingBinding binding11 = this.binding;
            if (binding11 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding11.removeBackupButton.setVisibility(View.VISIBLE);
        }
    }

    @Deprecated
    public static String pendingAction = "";
    /**
     * On API 30 and later only all-files access counts; below that both the write and the read
     * permission must be granted, and either one alone gives false.
     */
    public final boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 30) {
            return Environment.isExternalStorageManager();
        }
        boolean write = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean read = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        return write && read;
    }
    /**
     * Records the action first so that either result path can resume it.
     */
    public final void requestStoragePermission(String action) {
        pendingAction = action;

        if (Build.VERSION.SDK_INT >= 30) {
            try {
                Log.d("PERMISSION_TAG", "requestPermission: try");
                Intent intent = new Intent();
                // The per-app settings screen is targeted with a package URI; if launching it
                // throws, the catch opens the general all-files-access screen without a URI.
                intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                intent.setData(uri);
                storagePermissionLauncher.launch(intent);

            } catch (Exception e) {
                Log.e("PERMISSION_TAG", "requestPermission: ", e);
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                storagePermissionLauncher.launch(intent);
            }
        } else {
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            // Request code 7777 is the only one onRequestPermissionsResult acts on; the order of
            // this array fixes the result indexes, 0 for write and 1 for read.
            ActivityCompat.requestPermissions(this, permissions, 7777);
        }
    }
    /**
     * Resumes the pending action only when both permissions in request 7777 are granted; a denial
     * shows a message. Other request codes go only to the superclass.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 7777) {
            // An empty result array, as when the request is interrupted, returns without resuming
            // or showing anything.
            if (!(!(grantResults.length == 0))) return;
            boolean write = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean read = grantResults[1] == PackageManager.PERMISSION_GRANTED;

            if (write && read) {
                Log.d("PERMISSION_TAG", "onRequestPermissionsResult: External Storage Permission granted");

                if (Intrinsics.areEqual(pendingAction, "backupToPEMFile")) {
                    showBackupDialog();
                } else if (Intrinsics.areEqual(pendingAction, "restoreFromPemFile")) {
                    launchFilePicker();
                }
            } else {
                Log.d("PERMISSION_TAG", "onRequestPermissionsResult: External Storage Permission denied...");
                showMessage("External Storage Permission denied...");
            }
        }
    }
    /**
     * Static and takes the activity as a parameter. On API 30 and later it checks all-files access
     * again before resuming pendingAction. Below 30 it resumes without checking any permission.
     */
    public static void onStorageResult(final SettingActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "this$0");

        Log.d("PERMISSION_TAG", "storageActivityResultLauncher: ");

        if (Build.VERSION.SDK_INT >= 30) {
            if (Environment.isExternalStorageManager()) {

                Log.d("PERMISSION_TAG", "storageActivityResultLauncher: Manage External " +
                        "Storage Permission is granted");

                if (Intrinsics.areEqual(pendingAction, "backupToPEMFile")) {
                    activity.showBackupDialog();
                } else if (Intrinsics.areEqual(pendingAction, "restoreFromPemFile")) {
                    activity.launchFilePicker();
                }
            } else {
                Log.d("PERMISSION_TAG", "storageActivityResultLauncher: Manage External Storage " +
                        "Permission is denied....");
                activity.showMessage("Manage External Storage Permission is denied...");
            }
        } else {
            if (Intrinsics.areEqual(pendingAction, "backupToPEMFile")) {
                activity.showBackupDialog();
            } else if (Intrinsics.areEqual(pendingAction, "restoreFromPemFile")) {
                activity.launchFilePicker();
            }
        }
    }
    /**
     * Dismisses the waiting dialog, then asks for the encryption passphrase twice in a vertical
     * layout with 20 dp side padding. The two fields use password input so the text is masked.
     */
    public final void showBackupDialog() {
        dismissWaitingOnUiThread();

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.txt_backup));
        builder.setMessage(getString(R.string.msg_you_want_backup_pem));

        TextView msgView = new TextView(this);
        EditText passField = new EditText(this);
        EditText confirmField = new EditText(this);

        msgView.setText(R.string.txt_msg_of_encrypt_passphrase);
        msgView.setPadding((int) dpToPx(4), 0, (int) dpToPx(4), 0);

        passField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        passField.setHint(R.string.txt_input_encrypt_passphrase);
        confirmField.setHint(R.string.txt_input_confirm_passphrase);

        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding((int) dpToPx(20), 0, (int) dpToPx(20), 0);
        container.addView(msgView);
        container.addView(passField);
        container.addView(confirmField);

        builder.setView(container);
        // The positive and negative buttons first get shared DialogDismissListener handlers; the
        // positive one is replaced after show.
        builder.setPositiveButton(getString(R.string.button_yes), DialogDismissListener.dismissSetting0);
        builder.setNegativeButton(getString(R.string.button_no), DialogDismissListener.dismissSetting1);

        final AlertDialog dialog = builder.create();
        // getButton returns the buttons only after show(), so the colors and the positive listener
        // must be set after this line.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resolveThemeColor(R.attr.colorPrimaryVariant));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(resolveThemeColor(R.attr.colorPrimaryVariant));

        // Setting the listener on the button itself replaces the dialog's default click handling,
        // so the dialog does not close by itself. PassphraseBackupListener receives both fields,
        // the activity and the dialog, so closing the dialog is left to that listener.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new PassphraseBackupListener(passField, confirmField, this, dialog));
    }
}
