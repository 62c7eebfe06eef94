/*
 * Collects the fields of one OTP credential in a form and hands them to the launching activity as
 * an Intent result with RESULT_OK. onCreate binds every view and reads any incoming credential
 * from the intent extras; the "issuer" extra switches the screen into editing. It then fills and
 * pre-selects the spinners and wires the buttons, the issuer text watcher and the icon frame. The
 * credential fields, iconName and isStandardMode are shared state: onCreate and the watcher set
 * them, updateIcon reads and rewrites iconName, and submit reads them all to build the result.
 * Spinner positions map to values by fixed offsets, so the adapter arrays in onCreate and the
 * conversions in submit must stay in step.
 */
package com.valmeto.authenticator;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.otpkey.ui.AddActivityClickListener;
import app.otpkey.ui.AddActivityResultCallback;
import app.otpkey.ui.AddClickListener;
import app.otpkey.ui.AddSpinnerListener;
import app.otpkey.ui.AppState;
import app.otpkey.ui.BaseOtpActivity;
import app.otpkey.ui.OtpKeyUtils;

import databinding.AddActivityBinding;


import kotlin.text.StringsKt;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import elnoren.OtpKeyData;

/**
 * An activity that can be used to add a new account or to modify an existing
 * one. The entered values are handed back to the caller as the activity result.
 */
public final class AddActivity extends BaseOtpActivity {
    public static final int DEFAULT_FLAG2 = 0;

    /**
     * View holder built in onCreate only after every required view is found; the view-reading
     * methods all go through it, so they must not run before onCreate has set it.
     */
    public AddActivityBinding binding;

    /**
     * Credential fields copied from the launch intent when editing; for push and qrs credentials,
     * where the form is disabled, submit sends these stored values back unchanged.
     */
    public String issuer;
    public String account;
    public String secret;
    public String algorithm;
    /**
     * Digit count and period in seconds, defaulting to 6 and 30; onCreate turns digits into a
     * spinner position as digits - 4.
     */
    public int digits;
    public int period;
    /**
     * Identifiers of the edited credential, left at -1 when adding; submit puts them into the
     * result only while editing.
     */
    public int credentialId;
    public int credentialIndex;
    /**
     * Raw mode string from the intent: "totp" and "hotp" select the standard modes, the prefixes
     * "push;" and "qrs;" lock the form, and anything else is shown as TOTP.
     */
    public String mode;
    /**
     * HOTP counter, written into the counter field when a standard credential is edited.
     */
    public long counter;
    /**
     * Set to true only when the launch intent carries an "issuer" extra.
     */
    public boolean isEditing;
    public String iconName;
    /**
     * When false, submit ignores the disabled spinners and fields and returns the stored
     * credential values instead.
     */
    public boolean isStandardMode;

    /**
     * Both launchers are created as field initialisers, so they are registered during
     * construction, before the activity starts, as the AndroidX result API requires.
     */
    public final ActivityResultLauncher<Intent> imagePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new AddActivityResultCallback(this, 0));

    public final ActivityResultLauncher<Intent> scanLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new AddActivityResultCallback(this, 1));

    /**
     * Creates the activity with the default OTP settings.
     */
    public AddActivity() {
        // The -1 ids mark a credential that is not yet stored; onCreate overwrites these defaults
        // from the intent when editing.
        super();
        digits = 6;
        period = 30;
        credentialId = -1;
        credentialIndex = -1;
        isStandardMode = true;
    }

    /**
     * Sets up the views and fills them from the launching intent.
     *
     * @param outstate Saved instance state.
     */
    @Override
    public final void onCreate(final Bundle outstate) {
        super.onCreate(outstate);
        // Inflated without a parent; the root is cast to ConstraintLayout below and becomes the
        // content view.
        View view = getLayoutInflater().inflate(R.layout.activity_add, null, false);
        // ID of the view being looked up; reset to 0 once every view was found.
        int missingId;
        // Each lookup records its ID before searching, so breaking out of the block leaves
        // missingId naming the first view not found; some views are only checked for presence and
        // are not kept in the binding.
        bindViews:
        {
            missingId = R.id.account_edittext;
            EditText accountEdittext = ViewBindings.findChildViewById(view, R.id.account_edittext);
            if (accountEdittext == null) break bindViews;
            missingId = R.id.account_linearLayout;
            if (ViewBindings.findChildViewById(view, R.id.account_linearLayout) == null) break bindViews;
            missingId = R.id.account_textview;
            if (ViewBindings.findChildViewById(view, R.id.account_textview) == null) break bindViews;
            missingId = R.id.addButton;
            Button addButton = ViewBindings.findChildViewById(view, R.id.addButton);
            if (addButton == null) break bindViews;
            missingId = R.id.algorithm_linearLayout;
            if (ViewBindings.findChildViewById(view, R.id.algorithm_linearLayout) == null) break bindViews;
            missingId = R.id.algorithm_spinner;
            Spinner algorithmSpinner = ViewBindings.findChildViewById(view, R.id.algorithm_spinner);
            if (algorithmSpinner == null) break bindViews;
            missingId = R.id.algorithm_textview;
            if (ViewBindings.findChildViewById(view, R.id.algorithm_textview) == null) break bindViews;
            missingId = R.id.appBar;
            if (ViewBindings.findChildViewById(view, R.id.appBar) == null) break bindViews;
            missingId = R.id.back_button;
            ImageButton backButton = ViewBindings.findChildViewById(view, R.id.back_button);
            if (backButton == null) break bindViews;
            missingId = R.id.bottom_area;
            if (ViewBindings.findChildViewById(view, R.id.bottom_area) == null) break bindViews;
            missingId = R.id.confirmButton;
            Button confirmButton = ViewBindings.findChildViewById(view, R.id.confirmButton);
            if (confirmButton == null) break bindViews;
            missingId = R.id.constraintLayout;
            if (ViewBindings.findChildViewById(view, R.id.constraintLayout) == null) break bindViews;
            missingId = R.id.counter_edittext;
            EditText counterEdittext = ViewBindings.findChildViewById(view, R.id.counter_edittext);
            if (counterEdittext == null) break bindViews;
            missingId = R.id.counter_linearLayout;
            LinearLayout counterLinearLayout = ViewBindings.findChildViewById(view, R.id.counter_linearLayout);
            if (counterLinearLayout == null) break bindViews;
            missingId = R.id.counter_textview;
            if (ViewBindings.findChildViewById(view, R.id.counter_textview) == null) break bindViews;
            missingId = R.id.digits_linearLayout;
            if (ViewBindings.findChildViewById(view, R.id.digits_linearLayout) == null) break bindViews;
            missingId = R.id.digits_spinner;
            Spinner digitsSpinner = ViewBindings.findChildViewById(view, R.id.digits_spinner);
            if (digitsSpinner == null) break bindViews;
            missingId = R.id.digits_textview;
            if (ViewBindings.findChildViewById(view, R.id.digits_textview) == null) break bindViews;
            missingId = R.id.exportButton;
            Button exportButton = ViewBindings.findChildViewById(view, R.id.exportButton);
            if (exportButton == null) break bindViews;
            missingId = R.id.issuer_edittext;
            EditText issuerEdittext = ViewBindings.findChildViewById(view, R.id.issuer_edittext);
            if (issuerEdittext == null) break bindViews;
            missingId = R.id.issuer_icon_edit_textview;
            if (ViewBindings.findChildViewById(view, R.id.issuer_icon_edit_textview) == null) break bindViews;
            missingId = R.id.issuer_icon_frame;
            FrameLayout issuerIconFrame = ViewBindings.findChildViewById(view, R.id.issuer_icon_frame);
            if (issuerIconFrame == null) break bindViews;
            missingId = R.id.issuer_icon_imageview;
            ImageView issuerIconImageView = ViewBindings.findChildViewById(view, R.id.issuer_icon_imageview);
            if (issuerIconImageView == null) break bindViews;
            missingId = R.id.issuer_linearLayout;
            if (ViewBindings.findChildViewById(view, R.id.issuer_linearLayout) == null) break bindViews;
            missingId = R.id.issuer_textview;
            if (ViewBindings.findChildViewById(view, R.id.issuer_textview) == null) break bindViews;
            missingId = R.id.mode_linearLayout;
            if (ViewBindings.findChildViewById(view, R.id.mode_linearLayout) == null) break bindViews;
            missingId = R.id.mode_spinner;
            Spinner modeSpinner = ViewBindings.findChildViewById(view, R.id.mode_spinner);
            if (modeSpinner == null) break bindViews;
            missingId = R.id.mode_textview;
            if (ViewBindings.findChildViewById(view, R.id.mode_textview) == null) break bindViews;
            missingId = R.id.period_linearLayout;
            LinearLayout periodLinearLayout = ViewBindings.findChildViewById(view, R.id.period_linearLayout);
            if (periodLinearLayout == null) break bindViews;
            missingId = R.id.period_spinner;
            Spinner periodSpinner = ViewBindings.findChildViewById(view, R.id.period_spinner);
            if (periodSpinner == null) break bindViews;
            missingId = R.id.period_textview;
            if (ViewBindings.findChildViewById(view, R.id.period_textview) == null) break bindViews;
            missingId = R.id.qrscan_button;
            ImageButton qrscanButton = ViewBindings.findChildViewById(view, R.id.qrscan_button);
            if (qrscanButton == null) break bindViews;
            missingId = R.id.secret_edittext;
            EditText secretEdittext = ViewBindings.findChildViewById(view, R.id.secret_edittext);
            if (secretEdittext == null) break bindViews;
            missingId = R.id.secret_linearLayout;
            if (ViewBindings.findChildViewById(view, R.id.secret_linearLayout) == null) break bindViews;
            missingId = R.id.secret_textview;
            if (ViewBindings.findChildViewById(view, R.id.secret_textview) == null) break bindViews;
            missingId = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(view, R.id.titleText);
            if (titleText == null) break bindViews;
            missingId = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(view, R.id.toolbar);
            if (toolbar == null) break bindViews;
            ConstraintLayout root = (ConstraintLayout) view;
            binding = new AddActivityBinding(root, accountEdittext, addButton, algorithmSpinner,
                    backButton, confirmButton, counterEdittext, counterLinearLayout,
                    digitsSpinner, exportButton, issuerEdittext, issuerIconFrame,
                    issuerIconImageView, modeSpinner, periodLinearLayout, periodSpinner,
                    qrscanButton, secretEdittext, titleText, toolbar);
            // missingId is reset to 0 only after setContentView, so the check below throws
            // whenever any lookup failed.
            setContentView(root);
            missingId = 0;
        }
        if (missingId != 0) {
            // Fails at once with the full resource name of the missing view instead of failing
            // later on a null binding field.
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
        }
        // The presence of the "issuer" extra alone selects editing; any other missing extra gives
        // null for strings and the stated defaults (6, 30, 0, -1) for numbers.
        if (getIntent().hasExtra("issuer")) {
            issuer = getIntent().getStringExtra("issuer");
            account = getIntent().getStringExtra("account");
            secret = getIntent().getStringExtra("secret");
            algorithm = getIntent().getStringExtra("algorithm");
            digits = getIntent().getIntExtra("digits", 6);
            period = getIntent().getIntExtra("period", 30);
            mode = getIntent().getStringExtra("mode");
            counter = getIntent().getLongExtra("counter", 0);
            iconName = getIntent().getStringExtra("icon");
            credentialId = getIntent().getIntExtra("id", -1);
            credentialIndex = getIntent().getIntExtra("index", -1);
            isEditing = true;
        }
        // The screen title is shown through titleText, so the action bar's own title is turned
        // off.
        setSupportActionBar(binding.toolbar);
        ActionBar cab = getSupportActionBar();
        if (cab != null) {
            cab.setDisplayShowTitleEnabled(false);
        }
        binding.backButton.setOnClickListener(new AddClickListener(this, 0));
        binding.qrscanButton.
                setOnClickListener(new AddClickListener(this, 1));
        // Position 0 is TOTP and 1 is HOTP, the same positions that selectTotpMode and
        // selectHotpMode select.
        String[] modes = {
                getString(R.string.time_based_otp),
                getString(R.string.counter_based_otp)
        };
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, modes);

        binding.modeSpinner.setOnItemSelectedListener(new AddSpinnerListener(this));

        binding.modeSpinner.setAdapter(modeAdapter);
        // Positions 0, 1 and 2 are read back in submit as SHA1, SHA256 and SHA512, so this order
        // must not change on its own.
        String[] hashes = {
                getString(R.string.sha1),
                getString(R.string.sha256),
                getString(R.string.sha512)
        };
        ArrayAdapter<String> hashAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, hashes);

        binding.algorithmSpinner.setAdapter(hashAdapter);
        // Position equals digits minus 4, so "4" is at position 0 and "10" at position 6; submit
        // adds the 4 back.
        String[] digs = {
                "4", "5", "6", "7", "8", "9", "10"
        };
        ArrayAdapter<String> digitAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, digs);

        binding.digitsSpinner.setAdapter(digitAdapter);
        // With the default of 6 digits this selects position 2, the entry "6".
        binding.digitsSpinner.setSelection(digits - 4);
        // Position 1 means 60 seconds; submit reads any other position as 30.
        String[] pers = {
                "30", "60"
        };
        ArrayAdapter<String> periodAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, pers);

        binding.periodSpinner.setAdapter(periodAdapter);
        // If we are in editing mode, we need to pre-populate the fields and spinners.
        if (isEditing) {

            binding.issuerEdittext.setText(issuer);

            binding.accountEdittext.setText(account);

            binding.secretEdittext.setText(secret);
            // The mode decides which of the period and counter rows is visible; both select
            // methods also set isStandardMode back to true.
            if ("totp".equals(mode)) {
                binding.modeSpinner.setSelection(0);
                selectTotpMode();
            } else if ("hotp".equals(mode)) {
                binding.modeSpinner.setSelection(1);
                selectHotpMode();
            } else if (mode != null && mode.startsWith("push;")) {
                // A push credential gets a one-entry mode adapter in place of the TOTP/HOTP one,
                // plus fixed spinner selections.
                isStandardMode = false;
                // Setup non arbitrary algorithm, digits, and mode spinners.
                List<String> access = new ArrayList<>();
                access.add("Push Credential with Certificate");
                ArrayAdapter<String> adapterAccess = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, access);
                adapterAccess.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                binding.modeSpinner.setAdapter(adapterAccess);

                binding.modeSpinner.setSelection(0);

                // Selects position 2 of the hash list, position 4 of the digit list ("8") and
                // position 0 of the period list ("30"); these are for display only, since submit
                // returns the stored fields in this mode.
                binding.algorithmSpinner.setSelection(2);

                binding.digitsSpinner.setSelection(4);

                binding.periodSpinner.setSelection(0);
            } else if (mode != null && mode.startsWith("qrs;")) {
                // Same fixed setup as the push branch, with the qrs label.
                isStandardMode = false;
                // Setup non arbitrary algorithm, digits, and mode spinners.
                List<String> access = new ArrayList<>();
                access.add("QRS Credential with Certificate");
                ArrayAdapter<String> adapterAccess = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, access);
                adapterAccess.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                binding.modeSpinner.setAdapter(adapterAccess);

                binding.modeSpinner.setSelection(0);

                binding.algorithmSpinner.setSelection(2);

                binding.digitsSpinner.setSelection(4);

                binding.periodSpinner.setSelection(0);
            } else {
                // A null or unrecognised mode falls back to TOTP.
                binding.modeSpinner.setSelection(0);
                selectTotpMode();
            }
            // Restore the stored algorithm, digits, period and counter.
            if (isStandardMode) {
                // Only exact "SHA256" and "SHA512" map to positions 1 and 2; any other value, null
                // included, shows SHA1, and submit then returns SHA1.
                if ("SHA256".equals(algorithm)) {
                    binding.algorithmSpinner.setSelection(1);
                } else if ("SHA512".equals(algorithm)) {
                    binding.algorithmSpinner.setSelection(2);
                } else {
                    binding.algorithmSpinner.setSelection(0);
                }

                // For example, stored digits 8 select position 4.
                binding.digitsSpinner.setSelection(digits - 4);
                // Any period other than 60 keeps position 0 selected, so submit returns it as 30.
                if (period == 60) {

                    binding.periodSpinner.setSelection(1);
                }

                // Filled even in TOTP mode, where the counter row is invisible; submit still
                // parses and returns it.
                binding.counterEdittext.setText(
                        String.valueOf(counter));
            } else {

                // For push and qrs credentials every credential field except issuer and account is
                // locked, matching submit's use of the stored values.
                binding.secretEdittext.setEnabled(false);

                binding.modeSpinner.setEnabled(false);

                binding.algorithmSpinner.setEnabled(false);

                binding.digitsSpinner.setEnabled(false);

                binding.periodSpinner.setEnabled(false);

                binding.counterEdittext.setEnabled(false);
            }
        }
        // Show the add button if we are adding an account.
        if (!isEditing) {
            // Adding shows only the add button; editing shows the confirm and export buttons
            // instead.
            binding.addButton.setVisibility(View.VISIBLE);

            binding.confirmButton.setVisibility(View.GONE);

            binding.exportButton.setVisibility(View.GONE);

            binding.titleText.setText(getString(R.string.button_add));
        } else {
            // We are modifying an account.

            binding.addButton.setVisibility(View.GONE);

            binding.confirmButton.setVisibility(View.VISIBLE);

            binding.exportButton.setVisibility(View.VISIBLE);

            binding.titleText.setText(getString(R.string.button_modify));
        }
        // Set up the add, confirm and export buttons.
        binding.addButton.
                setOnClickListener(new AddClickListener(this, 2));

        binding.confirmButton.
                setOnClickListener(new AddClickListener(this, 3));

        binding.exportButton.
                setOnClickListener(new AddClickListener(this, 4));
        // Re-evaluates the icon after every issuer edit, so a custom icon lasts only while no
        // bundled or stored icon matches the issuer.
        binding.issuerEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public final void afterTextChanged(final Editable s) {
                // A custom icon is dropped once the issuer has an icon of its own.
                if (iconName != null && iconName.length() != 0) {

                    Editable text = binding.issuerEdittext.getText();
                    String issuerCompare = StringsKt.trim(text).toString();
                    // Looks up a stored account whose issuer matches the trimmed text.
                    OtpKeyData otpkeyData = OtpKeyUtils.helper.findAccountByIssuer(issuerCompare);
                    if (otpkeyData == null) {
                        // For example, the issuer " Example " becomes "example", which is then
                        // checked as a mipmap name.
                        String resource = issuerCompare.toLowerCase(Locale.ROOT);
                        if (getResources().getIdentifier(resource, "mipmap", getPackageName()) != 0) {
                            iconName = null;
                            // A bundled icon named after the issuer wins: iconName is cleared and
                            // the icon is redrawn through the UI-thread task.
                            runOnUiThread(new IconResetTask(AddActivity.this));
                        } else if (!iconName.startsWith("data:image/png;base64,")
                                && getResources().getIdentifier(iconName, "mipmap", getPackageName()) == 0) {
                            // A name that is no bundled icon is dropped; a picked image stays.
                            iconName = null;
                        }
                    } else {
                        // An icon stored on the matching account replaces the custom one, which is
                        // dropped and the icon redrawn.
                        String icon = otpkeyData.getIcon();
                        if (icon != null && icon.length() > 0) {
                            iconName = null;
                            runOnUiThread(new IconClearTask(AddActivity.this));
                        }
                    }
                } else {
                    // With no custom icon set, each edit redraws the icon from the current issuer
                    // text.
                    runOnUiThread(new IconRefreshTask(AddActivity.this));
                }
            }
        });

        // Tapping the icon frame is handled by its own listener.
        binding.issuerIconFrame.setClickable(true);

        binding.issuerIconFrame.setOnClickListener(new AddClickListener(this,5));
        // Draws the initial icon: the stored iconName when editing, otherwise one derived from the
        // still empty issuer text, falling back to the "otpkey" mipmap when no resource matches.
        updateIcon(null);
    }

    /**
     * Shows the issuer icon, either the stored custom icon or a bundled one.
     *
     * @param iconImageName the name of the mipmap resource to show, or null to
     *                      use the stored icon or the one matching the issuer.
     */
    public final void updateIcon(String iconImageName) {
        // Use the stored icon unless a specific icon name was requested.
        if (iconName != null && iconName.length() != 0
                && (iconImageName == null || iconImageName.length() == 0)) {
            // res stays 0 until the mipmap lookup below; the data and content branches return
            // early once their image loads.
            int res = 0;
            // Handle the case where the icon name is a base64 encoded image.
            if (iconName.startsWith("data:image/png;base64,")) {
                OtpKeyUtils.Helper imageHelper = OtpKeyUtils.helper;
                // Skips the 22-character "data:image/png;base64," prefix to get the encoded image.
                String encodedImage = iconName.substring(22);
                Bitmap selectedImage = imageHelper.decodeBase64Bitmap(encodedImage);
                if (selectedImage != null) {
                    // An image wider than AppState.maxIconSize is scaled down and re-encoded into
                    // iconName, so submit later returns the smaller image.
                    if (selectedImage.getWidth() > AppState.maxIconSize) {
                        selectedImage = imageHelper.scaleBitmap(selectedImage, AppState.maxIconSize);
                        iconName = "data:image/png;base64," +
                                imageHelper.encodeBitmapToBase64(selectedImage);
                    }

                    binding.issuerIconImageView.setImageBitmap(selectedImage);
                    // Success, no fallback needed.
                    return;
                }
            } else if (iconName.startsWith("content://")) {
                // A content URI is loaded through the ContentResolver; if loading yields null,
                // control falls through to the mipmap lookup.
                Uri imageUri = Uri.parse(iconName);
                OtpKeyUtils.Helper imageHelper = OtpKeyUtils.helper;
                ContentResolver contentResolver = getContentResolver();
                Bitmap selectedImage = imageHelper.loadBitmap(contentResolver, imageUri);
                if (selectedImage != null) {
                    // Scale the selected image down if it is too large.
                    if (selectedImage.getWidth() > AppState.maxIconSize) {
                        selectedImage = imageHelper.scaleBitmap(selectedImage, AppState.maxIconSize);
                    }

                    binding.issuerIconImageView.setImageBitmap(selectedImage);
                    // Storing the image as a data string means the result no longer depends on the
                    // picked URI; if encoding returns null, iconName keeps the URI.
                    String encodedImage = imageHelper.encodeBitmapToBase64(selectedImage);
                    if (encodedImage != null) {
                        iconName = "data:image/png;base64," + encodedImage;
                    }
                    // Success, no fallback needed.
                    return;
                }
            }
            // Try to find the icon resource by name.
            res = iconName != null && iconName.length() > 0
                    ? getResources().getIdentifier(iconName, "mipmap", getPackageName())
                    : 0;
            // Any name with no matching mipmap, including a data string or URI whose image failed
            // to load, shows the "otpkey" icon.
            if (res == 0) {
                res = getResources().getIdentifier("otpkey", "mipmap", getPackageName());
            }

            binding.issuerIconImageView.setImageResource(res);
        } else {
            int res;

            // An explicit name wins; otherwise the matching account's icon is used, otherwise the
            // lowercased trimmed issuer.
            Editable text = binding.issuerEdittext.getText();
            String issuerCompare = StringsKt.trim(text).toString();
            OtpKeyData otpkeyData = OtpKeyUtils.helper.findAccountByIssuer(issuerCompare);
            if (iconImageName == null || iconImageName.length() <= 0) {
                if (otpkeyData != null) {
                    // String.valueOf turns a null stored icon into the text "null", which is then
                    // looked up like any other name.
                    iconImageName = String.valueOf(otpkeyData.getIcon());
                } else {
                    iconImageName = issuerCompare.toLowerCase(Locale.ROOT);
                }
            }
            // The name is lowercased before lookup, e.g. "Example" becomes "example"; a zero
            // result triggers the fallback below.
            res = getResources().getIdentifier(iconImageName.toLowerCase(Locale.ROOT), "mipmap", getPackageName());
            if (res == 0) {
                res = getResources().getIdentifier("otpkey", "mipmap", getPackageName());
            }

            binding.issuerIconImageView.setImageResource(res);
        }
    }

    /**
     * Opens the image picker, asking for the storage permission first if needed.
     */
    public final void openImagePicker() {
        // Request permission to read the contents in external storage.
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_DENIED) {
            // Request code 1001 ties the answer to onRequestPermissionsResult, which calls this
            // method again when permission is granted.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1001);
        } else {
            // The ACTION_VIEW given here is replaced by the setAction call; CATEGORY_OPENABLE
            // limits the choices to content that can be opened as a stream.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            imagePickerLauncher.launch(intent);
            AppState.isFirstRun = true;
        }
    }

    /**
     * This method is called when the user requests a permission from the
     * system.
     *
     * @param requestCode The request code passed in requestPermissions
     * @param permissions The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     */
    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is for opening the image picker.
        if (requestCode == 1001) {
            // If the permission is granted, open the image picker.
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only the first grant result is checked, since one permission was requested; an
                // empty result array, as on a cancelled request, is treated as a denial.
                openImagePicker();
            } else {
                // Otherwise, show a warning message.
                String str = getString(R.string.permission_denied);
                // A denial only shows a message; the icon stays as it was.
                showMessage(str);
            }
        }
    }

    /**
     * Select the HOTP mode.
     */
    public final void selectHotpMode() {
        // Restores standard mode, because HOTP is one of the editable modes.
        isStandardMode = true;
        // INVISIBLE keeps the row's space in the layout; submit reads this row's visibility to
        // return "hotp", so the visibility itself records the mode.
        binding.periodLinearLayout.setVisibility(View.INVISIBLE);
        binding.counterLinearLayout.setVisibility(View.VISIBLE);
        // Keeps the mode spinner in step when the mode is selected from code.
        binding.modeSpinner.setSelection(1);
    }

    /**
     * Parses the string value of the issuer from the URI.
     *
     * @param uri URI string
     * @return the string value of the issuer in the URI
     */
    public final String parseIssuerFromUri(final String uri) throws
            UnsupportedEncodingException {
        // Drops the first 15 characters; a shorter string throws StringIndexOutOfBoundsException.
        final String str = uri.substring(15);
        // index is the first colon and queryIndex the first '?', each -1 when absent.
        int index = StringsKt.indexOf(str, ":", 0, false);
        final int queryIndex = StringsKt.indexOf(str, "?", 0, false);
        String substring;
        if (index == -1 && queryIndex > 0) {
            // Without a colon, the name is the text before '?', e.g. "Example?secret=X" gives
            // "Example".
            substring = str.substring(0, queryIndex);
        } else if (1 <= index && index < queryIndex) {
            // With a colon before '?', the text between them is used, e.g. "Example:alice?x" gives
            // "alice".
            substring = str.substring(index + 1, queryIndex);
        } else {
            // No '?', a leading colon, a colon after '?', or a '?' at position 0 without a colon
            // all yield "NONAME".
            return "NONAME";
        }
        // Percent escapes are decoded and '+' becomes a space, e.g. "My%20Bank" gives "My Bank".
        return URLDecoder.decode(substring, "UTF-8");
    }

    /**
     * Parses the string value of a query parameter from the URI.
     *
     * @param uri URI string
     * @param name Name of the query parameter
     * @return the string value of the query parameter in the URI
     */
    public final String getQueryParam(final String uri, final String name) throws UnsupportedEncodingException {
        // Only the text between the first and second '?' is searched; a uri with no '?' gives one
        // piece and the method returns null.
        final List<String> split = StringsKt.split(uri, new String[] {"?"}, false, 0);
        String value = null;

        if (split.size() > 1) {
            // Splits the query into pairs on '&', then each pair on '='.
            final Iterator<String> iterator = StringsKt.split(split.get(1), new String[] {"&"}, false, 0).iterator();
            while (iterator.hasNext()) {
                final List<String> split2 = StringsKt.split(iterator.next(), new String[] {"="}, false, 0);

                // The first pair whose key equals name exactly, case included, wins; a bare "name"
                // gives one piece and is skipped, while "name=" gives an empty value.
                if (split2.size() >= 2 && split2.get(0).equals(name)) {
                    // For example, the query "issuer=A%26B&digits=6" with name "issuer" gives
                    // "A&B".
                    value = URLDecoder.decode(split2.get(1), "UTF-8");
                    break;
                }
            }
        }

        // null when no pair matches.
        return value;
    }

    /**
     * Select the TOTP mode.
     */
    public final void selectTotpMode() {
        // Mirrors selectHotpMode: a visible period row is what makes submit return "totp".
        isStandardMode = true;
        binding.periodLinearLayout.setVisibility(View.VISIBLE);
        binding.counterLinearLayout.setVisibility(View.INVISIBLE);
        binding.modeSpinner.setSelection(0);
    }

    /**
     * Submit some user entered information to be handled by the parent activity.
     */
    public final void submit() {
        // Flags for an empty issuer, account and secret; the checks run in that order, and only
        // the first empty field is reported before the method returns.
        int statusCheckOne = 0;
        int statusCheckTwo = 0;
        int statusCheckThree = 0;

        Editable text1 = binding.issuerEdittext.getText();
        // Text made only of whitespace counts as empty.
        if (StringsKt.trim(text1).toString().length() == 0) {
            statusCheckOne = 1;
        }

        if (statusCheckOne != 0) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.issuer));
            builder.setMessage(getString(R.string.msg_please_enter_issuer));
            builder.setPositiveButton(getString(R.string.button_ok),
                    new AddActivityClickListener(this, 0));
            // getButton returns the button only once the dialog is shown, so the colour is set
            // after show().
            final AlertDialog dialog = builder.show();
            final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setTextColor(resolveThemeColor(R.attr.colorPrimaryVariant));
        } else {

            Editable text2 = binding.accountEdittext.getText();
            if (StringsKt.trim(text2).toString().length() == 0) {
                statusCheckTwo = 1;
            }

            if (statusCheckTwo != 0) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.account));
                builder.setMessage(getString(R.string.msg_please_enter_account));
                builder.setPositiveButton(getString(R.string.button_ok),
                        new AddActivityClickListener(this, 1));
                final AlertDialog dialog = builder.show();
                final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setTextColor(resolveThemeColor(R.attr.colorPrimaryVariant));
            } else {

                Editable text3 = binding.secretEdittext.getText();
                if (StringsKt.trim(text3).toString().length() == 0) {
                    statusCheckThree = 1;
                }

                if (statusCheckThree != 0) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.secret));
                    builder.setMessage(getString(R.string.msg_please_enter_secret));
                    builder.setPositiveButton(getString(R.string.button_ok),
                            new AddActivityClickListener(this, 2));
                    final AlertDialog dialog = builder.show();
                    final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    positiveButton.setTextColor(
                            resolveThemeColor(R.attr.colorPrimaryVariant));
                } else {
                    // All fields are filled, do the action below.
                    final Intent result = new Intent();

                    // Issuer, account and secret are all stored trimmed.
                    Editable text4 = binding.issuerEdittext.getText();
                    result.putExtra("issuer", StringsKt.trim(text4).toString());

                    Editable text5 = binding.accountEdittext.getText();
                    result.putExtra("account", StringsKt.trim(text5).toString());

                    Editable text6 = binding.secretEdittext.getText();
                    result.putExtra("secret", StringsKt.trim(text6).toString());
                    if (isStandardMode) {
                        String algValue;

                        // Position 1 gives SHA256, 2 gives SHA512 and anything else SHA1, matching
                        // the hash array in onCreate.
                        int currentClass = binding.algorithmSpinner.getSelectedItemPosition();
                        if (currentClass == 1) {
                            algValue = "SHA256";
                        } else {

                            currentClass = binding.algorithmSpinner.getSelectedItemPosition();
                            if (currentClass == 2) {
                                algValue = "SHA512";
                            } else {
                                algValue = "SHA1";
                            }
                        }

                        result.putExtra("algorithm", algValue);

                        // For example, position 4 gives 8 digits.
                        result.putExtra("digits", 4 + binding.digitsSpinner.getSelectedItemPosition());

                        // The mode follows the period row's visibility set by the select methods,
                        // not the mode spinner position.
                        result.putExtra("mode", binding.periodLinearLayout.getVisibility() == View.VISIBLE
                                ? "totp"
                                : "hotp");

                        // Position 1 gives 60; any other position gives 30.
                        result.putExtra("period", binding.periodSpinner.getSelectedItemPosition() == 1
                                ? 60 : 30);
                        long counterValue = 0;

                        // Empty or unparsable counter text, e.g. "12a" or a value beyond the long
                        // range, leaves the counter at 0.
                        Editable text7 = binding.counterEdittext.getText();
                        if (StringsKt.trim(text7).length() > 0) {
                            try {

                                Editable text8 = binding.counterEdittext.getText();
                                counterValue = Long.parseLong(StringsKt.trim(text8).toString());
                            } catch (Exception ignored) {
                            }
                        }
                        result.putExtra("counter", counterValue);
                    } else {
                        // Push and qrs credentials return the values received from the intent
                        // unchanged.
                        result.putExtra("algorithm", algorithm);
                        result.putExtra("digits", digits);
                        result.putExtra("mode", mode);
                        result.putExtra("period", period);
                        result.putExtra("counter", counter);
                    }
                    // Id and index are added only while editing; a new credential's result carries
                    // neither.
                    if (isEditing) {
                        result.putExtra("id", credentialId);
                        result.putExtra("index", credentialIndex);
                    }
                    // A null icon is sent as an empty string.
                    result.putExtra("icon", iconName != null
                            ? iconName
                            : "");
                    // The result is set before finish so that it reaches the caller when the
                    // activity closes.
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        }
    }
}
