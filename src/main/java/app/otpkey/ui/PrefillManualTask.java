/*
 * Fills the add screen's form from manually supplied fields. run writes issuer, OTP type, account,
 * algorithm, secret, digits, refresh period and counter in that order. Each write goes through
 * activity.binding, so the task may only run after the activity has created that binding. Every
 * missing value falls back to a default, including the period, which resets to index 0. A run
 * therefore overwrites each part of the form that it touches, and nothing from an earlier fill
 * survives except an unrecognised algorithm's selection.
 */
package app.otpkey.ui;

import databinding.AddActivityBinding;
import com.valmeto.authenticator.AddActivity;
import util.Checks;

/**
 * Values are captured at construction and applied in one pass by run.
 */
public final class PrefillManualTask implements Runnable {

    public final AddActivity activity;
    public final String label;
    /**
     * Used only when label is null.
     */
    public final String issuer;
    /**
     * Only the exact value "hotp" selects HOTP.
     */
    public final String type;
    public final String account;
    public final String algorithm;
    public final String secret;
    public final String digits;
    public final String period;
    public final String counter;

    public PrefillManualTask(String label, AddActivity activity, String issuer, String type, String account, String algorithm, String secret, String digits, String period, String counter) {
        this.label = label;
        this.activity = activity;
        this.issuer = issuer;
        this.type = type;
        this.account = account;
        this.algorithm = algorithm;
        this.secret = secret;
        this.digits = digits;
        this.period = period;
        this.counter = counter;
    }

    @Override
    public final void run() {
        // label
        AddActivity addActivity = this.activity;
        String type = this.type;
        String account = this.account;
        String algorithm = this.algorithm;
        String secret = this.secret;
        String digits = this.digits;
        String period = this.period;
        String counter = this.counter;
        int defaultFlag2 = AddActivity.DEFAULT_FLAG2;
        String issuer = this.issuer;
        Checks.checkNotNullParameter(addActivity, "this$0");
        // The label, when present, replaces the issuer in the issuer field; otherwise the issuer
        // is used, even if it is null.
        if (this.label != null) {
            AddActivityBinding binding = addActivity.binding;
            if (binding != null) {
                binding.issuerEdittext.setText(this.label);
            } else {
                // Reached only when the binding is still null; every later write has the same
                // guard.
                Checks.throwUninitialized("binding");
                throw null;
            }
        } else {
            AddActivityBinding binding = addActivity.binding;
            if (binding != null) {
                binding.issuerEdittext.setText(issuer);
            } else {
                Checks.throwUninitialized("binding");
                throw null;
            }
        }
        // otp type: anything but "hotp" is time based
        if (Checks.areEqual(type, "totp") || !Checks.areEqual(type, "hotp")) {
            addActivity.selectTotpMode();
        } else {
            addActivity.selectHotpMode();
        }
        // account
        AddActivityBinding secretBinding = addActivity.binding;
        if (secretBinding != null) {
            // Written without a null check, unlike the other text fields.
            secretBinding.accountEdittext.setText(account);
        } else {
            Checks.throwUninitialized("binding");
            throw null;
        }
        // algorithm
        if (algorithm == null) {
            AddActivityBinding binding = addActivity.binding;
            if (binding != null) {
                binding.algorithmSpinner.setSelection(0);
            } else {
                Checks.throwUninitialized("binding");
                throw null;
            }
        } else {
            // The hash code picks a candidate and equals confirms it, so matching is exact and
            // case-sensitive. An unrecognised name like "sha1" hits no branch and leaves the
            // previous selection.
            switch (algorithm.hashCode()) {
                case -1850268089:
                    if (algorithm.equals("SHA256")) {
                        AddActivityBinding binding = addActivity.binding;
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
                        AddActivityBinding binding = addActivity.binding;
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
                        AddActivityBinding binding = addActivity.binding;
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
            AddActivityBinding binding = addActivity.binding;
            if (binding != null) {
                binding.secretEdittext.setText(secret);
            } else {
                Checks.throwUninitialized("binding");
                throw null;
            }
        } else {
            AddActivityBinding binding = addActivity.binding;
            if (binding != null) {
                binding.secretEdittext.setText("");
            } else {
                Checks.throwUninitialized("binding");
                throw null;
            }
        }
        // digits
        if (digits != null) {
            AddActivityBinding binding = addActivity.binding;
            if (binding != null) {
                // The index is the digit count minus 4: "6" gives 2, "7" gives 3 and "8" gives 4.
                // Non-numeric text throws NumberFormatException, and a count below 4 gives a
                // negative index.
                binding.digitsSpinner.setSelection(Integer.parseInt(digits) - 4);
            } else {
                Checks.throwUninitialized("binding");
                throw null;
            }
        } else {
            AddActivityBinding binding = addActivity.binding;
            if (binding != null) {
                // The default is index 2, which the same mapping makes 6 digits.
                binding.digitsSpinner.setSelection(2);
            } else {
                Checks.throwUninitialized("binding");
                throw null;
            }
        }
        // refresh
        if (period != null) {
            // Only the exact string "60" selects index 1; "30", "60 " or any other text selects
            // index 0.
            if (Checks.areEqual(period, "60")) {
                AddActivityBinding binding = addActivity.binding;
                if (binding != null) {
                    binding.periodSpinner.setSelection(1);
                } else {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
            } else {
                AddActivityBinding binding = addActivity.binding;
                if (binding != null) {
                    binding.periodSpinner.setSelection(0);
                } else {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
            }
        } else {
            // A null period also resets the spinner to index 0, so a previous selection never
            // survives.
            AddActivityBinding binding = addActivity.binding;
            if (binding != null) {
                binding.periodSpinner.setSelection(0);
            } else {
                Checks.throwUninitialized("binding");
                throw null;
            }
        }
        // counter
        if (counter != null) {
            AddActivityBinding binding = addActivity.binding;
            if (binding != null) {
                binding.counterEdittext.setText(counter);
            } else {
                Checks.throwUninitialized("binding");
                throw null;
            }
        } else {
            // A missing counter defaults to the text "0".
            AddActivityBinding binding = addActivity.binding;
            if (binding != null) {
                binding.counterEdittext.setText("0");
            } else {
                Checks.throwUninitialized("binding");
                throw null;
            }
        }
    }
}
