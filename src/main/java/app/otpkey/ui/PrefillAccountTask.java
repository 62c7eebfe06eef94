/*
 * Fills the add screen's form from already parsed account fields and picks an icon from the uri.
 * run writes each part in turn: issuer, OTP type, account, algorithm, secret, digits, refresh
 * period, counter, and finally the icon name stored on the activity. Missing values fall back to
 * defaults, except the period, which is left as it was when null. Every write goes through
 * activity.binding, so the task may only run once the activity has created that binding.
 */
package app.otpkey.ui;

import databinding.AddActivityBinding;
import com.valmeto.authenticator.AddActivity;
import util.Checks;
import kotlin.text.StringsKt;

/**
 * All values are captured at construction and read once when run executes.
 */
public final class PrefillAccountTask implements Runnable {

    public final AddActivity activity;
    public final String label;
    public final String account;
    public final String algorithm;
    public final String secret;
    public final String digits;
    public final String period;
    public final String counter;
    /**
     * Used only to choose the icon; it is not written to any field of the form.
     */
    public final String uri;

    public PrefillAccountTask(String label, AddActivity activity, String account, String algorithm, String secret, String digits, String period, String counter, String uri) {
        this.label = label;
        this.activity = activity;
        this.account = account;
        this.algorithm = algorithm;
        this.secret = secret;
        this.digits = digits;
        this.period = period;
        this.counter = counter;
        this.uri = uri;
    }

    @Override
    public final void run() {
        // label
        String label = this.label;
        AddActivity activity = this.activity;
        String account = this.account;
        String algorithm = this.algorithm;
        String secret = this.secret;
        String digits = this.digits;
        String period = this.period;
        String counter = this.counter;
        String uri = this.uri;
        int defaultFlag2 = AddActivity.DEFAULT_FLAG2;
        Checks.checkNotNullParameter(activity, "this$0");
        // A non-null label wins over the activity's own issuer value.
        if (label != null) {
            AddActivityBinding binding = activity.binding;
            if (binding != null) {
                binding.issuerEdittext.setText(label);
            } else {
                // Reached only when activity.binding is still null; every field write below has
                // the same guard.
                Checks.throwUninitialized("binding");
                throw null;
            }
        } else {
            AddActivityBinding binding = activity.binding;
            if (binding != null) {
                binding.issuerEdittext.setText(activity.issuer);
            } else {
                Checks.throwUninitialized("binding");
                throw null;
            }
        }
        // otp type: anything but "hotp" is time based
        if (Checks.areEqual(activity.mode, "totp") || !Checks.areEqual(activity.mode, "hotp")) {
            activity.selectTotpMode();
        } else {
            activity.selectHotpMode();
        }
        // account
        AddActivityBinding secretBinding = activity.binding;
        if (secretBinding != null) {
            // Written without a null check, unlike the other text fields.
            secretBinding.accountEdittext.setText(account);
        } else {
            Checks.throwUninitialized("binding");
            throw null;
        }
        // algorithm
        if (algorithm == null) {
            AddActivityBinding binding = activity.binding;
            if (binding != null) {
                binding.algorithmSpinner.setSelection(0);
            } else {
                Checks.throwUninitialized("binding");
                throw null;
            }
        } else {
            // Matching is exact and case-sensitive: SHA1 maps to 0, SHA256 to 1 and SHA512 to 2.
            // Any other name, such as "sha256" or "MD5", matches no case and leaves the spinner
            // where it was.
            switch (algorithm.hashCode()) {
                case -1850268089:
                    if (algorithm.equals("SHA256")) {
                        AddActivityBinding binding = activity.binding;
                        if (binding != null) {
                            binding.algorithmSpinner.setSelection(1);
                            break;
                        } else {
                            Checks.throwUninitialized("binding");
                            throw null;
                        }
                    } else {
                        break;
                    }
                case -1850265334:
                    if (algorithm.equals("SHA512")) {
                        AddActivityBinding binding = activity.binding;
                        if (binding != null) {
                            binding.algorithmSpinner.setSelection(2);
                            break;
                        } else {
                            Checks.throwUninitialized("binding");
                            throw null;
                        }
                    } else {
                        break;
                    }
                case 2543909:
                    if (algorithm.equals("SHA1")) {
                        AddActivityBinding binding = activity.binding;
                        if (binding != null) {
                            binding.algorithmSpinner.setSelection(0);
                            break;
                        } else {
                            Checks.throwUninitialized("binding");
                            throw null;
                        }
                    } else {
                        break;
                    }
            }
        }
        // secret
        if (secret != null) {
            AddActivityBinding binding = activity.binding;
            if (binding != null) {
                binding.secretEdittext.setText(secret);
            } else {
                Checks.throwUninitialized("binding");
                throw null;
            }
        } else {
            AddActivityBinding binding = activity.binding;
            if (binding != null) {
                binding.secretEdittext.setText("");
            } else {
                Checks.throwUninitialized("binding");
                throw null;
            }
        }
        // digits
        if (digits != null) {
            AddActivityBinding binding = activity.binding;
            if (binding != null) {
                // The index is the digit count minus 4, so "6" gives 2 and "8" gives 4.
                // Non-numeric text throws NumberFormatException, and a count below 4 gives a
                // negative index.
                binding.digitsSpinner.setSelection(Integer.parseInt(digits) - 4);
            } else {
                Checks.throwUninitialized("binding");
                throw null;
            }
        } else {
            AddActivityBinding binding = activity.binding;
            if (binding != null) {
                // Null digits select index 2, which by the same mapping is 6 digits.
                binding.digitsSpinner.setSelection(2);
            } else {
                Checks.throwUninitialized("binding");
                throw null;
            }
        }
        // refresh
        if (period != null) {
            if (Checks.areEqual(period, "60")) {
                AddActivityBinding binding = activity.binding;
                if (binding != null) {
                    binding.periodSpinner.setSelection(1);
                } else {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
            } else {
                AddActivityBinding binding = activity.binding;
                if (binding != null) {
                    binding.periodSpinner.setSelection(0);
                } else {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
            }
        }
        // counter
        if (counter != null) {
            AddActivityBinding binding = activity.binding;
            if (binding != null) {
                binding.counterEdittext.setText(counter);
            } else {
                Checks.throwUninitialized("binding");
                throw null;
            }
        } else {
            AddActivityBinding binding = activity.binding;
            if (binding != null) {
                // A missing counter shows the text "0".
                binding.counterEdittext.setText("0");
            } else {
                Checks.throwUninitialized("binding");
                throw null;
            }
        }
        // icon
        String iconName = "otpkey_access";
        // If uri is null, the outcome depends on how StringsKt handles null; the
        // checks here do not guard it.
        if (StringsKt.startsWith(uri, "OTPKEY.Access.", false)) {
            activity.iconName = iconName;
            activity.updateIcon(iconName);
        } else {
            // Substring checks run in the order Windows, macOS, Linux and stop at the first hit.
            // For example, "x.Linux:y" gives notebook_account_linux, and a uri with none of them
            // gives notebook_account. All checks are case-sensitive.
            if (StringsKt.contains(uri, ".Windows:", false)) {
                iconName = "notebook_account_windows";
            } else if (StringsKt.contains(uri, ".macOS:", false)) {
                iconName = "notebook_account_macos";
            } else if (StringsKt.contains(uri, ".Linux:", false)) {
                iconName = "notebook_account_linux";
            } else {
                iconName = "notebook_account";
            }
            // The name is stored on the activity before updateIcon runs, so both hold the same
            // value.
            activity.iconName = iconName;
            activity.updateIcon(iconName);
        }
    }
}
