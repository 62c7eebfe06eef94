/*
 * Handles a dialog button for AddActivity. Indexes 0, 1 and 2 move focus to the issuer, account or
 * secret field. Any other index reads the form through the activity's binding, collects the values
 * as strings in a JSONObject, reads them back to build an otpauth URI, and opens ExportActivity
 * with that URI. The chosen hash name is also written to the activity's algorithm field, and any
 * throwable, checked ones included, is rethrown unchanged.
 */
package app.otpkey.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;

import com.valmeto.authenticator.AddActivity;
import com.valmeto.authenticator.ExportActivity;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import databinding.AddActivityBinding;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AddActivityClickListener implements DialogInterface.OnClickListener {

    public final AddActivity activity;
    /**
     * Chooses the branch in onClick: 0 to 2 pick a field to focus, and any other value builds and
     * exports the URI.
     */
    public final int buttonIndex;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            int digits;
            long counter;
            String period;
            switch (this.buttonIndex) {
                case 0: {
                    AddActivityBinding binding = (AddActivityBinding) this.activity.binding;
                    if (binding == null) {
                        // throwUninitializedPropertyAccessException always throws, so binding is
                        // non-null past this check; the same guard is repeated before every later
                        // binding read.
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                    }
                    binding.issuerEdittext.requestFocus();
                    break;
                }
                case 1: {
                    AddActivityBinding binding = (AddActivityBinding) this.activity.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                    }
                    binding.accountEdittext.requestFocus();
                    break;
                }
                case 2: {
                    AddActivityBinding binding = (AddActivityBinding) this.activity.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                    }
                    binding.secretEdittext.requestFocus();
                    break;
                }
                default: {
                    AddActivity act;
                    JSONObject otpKeyURIJson;
                    String issuerEncoded;
                    String nameEncoded;
                    boolean isTOTP;
                    Intent data;
                    act = this.activity;
                    data = new Intent(act, ExportActivity.class);
                    AddActivityBinding binding = (AddActivityBinding) act.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                    }
                    Editable text = binding.issuerEdittext.getText();
                    Intrinsics.checkNotNullExpressionValue(text, "binding.issuerEdittext.text");
                    // The issuer is trimmed and form-encoded, so "My Co" becomes "My+Co" and "@"
                    // becomes "%40"; the account below is handled the same way.
                    issuerEncoded = URLEncoder.encode(StringsKt.trim(text).toString(), "UTF-8");

                    binding = (AddActivityBinding) act.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                    }
                    text = binding.accountEdittext.getText();
                    Intrinsics.checkNotNullExpressionValue(text, "binding.accountEdittext.text");
                    nameEncoded = URLEncoder.encode(StringsKt.trim(text).toString(), "UTF-8");

                    binding = (AddActivityBinding) act.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                    }
                    // The secret is trimmed but not encoded, so it enters the URI as typed.
                    String secret = StringsKt.trim(binding.secretEdittext.getText()).toString();

                    binding = (AddActivityBinding) act.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                    }
                    // Spinner positions start at 0, so position 2 gives 6 digits and position 4
                    // gives 8.
                    digits = binding.digitsSpinner.getSelectedItemPosition() + 4;

                    // SHA1 is the fallback: position 1 selects SHA256, position 2 selects SHA512,
                    // and any other position keeps SHA1.
                    act.algorithm = "SHA1";
                    binding = (AddActivityBinding) act.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                    }
                    boolean is256 = binding.algorithmSpinner.getSelectedItemPosition() == 1;
                    boolean is512 = false;
                    if (is256) {
                        act.algorithm = "SHA256";
                    } else {
                        binding = act.binding;
                        if (binding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                        }
                        int algorithmIndex = binding.algorithmSpinner.getSelectedItemPosition();
                        if (algorithmIndex == 2) {
                            is512 = true;
                        }
                        if (is512) {
                            act.algorithm = "SHA512";
                        }
                    }

                    // Every value is stored as a string, so 6 digits is stored as "6" and is later
                    // appended to the URI as that text.
                    otpKeyURIJson = new JSONObject();
                    // Stays false unless the period row is visible or a put fails.
                    isTOTP = false;
                    try {
                        otpKeyURIJson.put("issuer", (Object)issuerEncoded);
                        otpKeyURIJson.put("name", (Object)nameEncoded); // name -> account
                        otpKeyURIJson.put("secret", (Object)secret);
                        otpKeyURIJson.put("digits", (Object)("" + digits));
                        otpKeyURIJson.put("algorithm", (Object)act.algorithm);
                        binding = act.binding;
                        if (binding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                        }
                        // The digits variable is reused to hold the visibility; its count is
                        // already stored above, so the URI still uses it. A value of 0 is
                        // View.VISIBLE, which marks the entry as time-based.
                        digits = binding.periodLinearLayout.getVisibility();
                        if (digits == 0) {
                            isTOTP = true;
                            binding = act.binding;
                            if (binding == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                            }
                            int n3 = binding.periodSpinner.getSelectedItemPosition();
                            // Only position 1 selects 60 seconds; every other position gives 30.
                            period = n3 != 1 ? "30" : "60";
                            otpKeyURIJson.put("period", (Object)period);

                        } else {
                            // HOTP: count
                            counter = 0L;
                            binding = act.binding;
                            if (binding == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                            }
                            text = binding.counterEdittext.getText();
                            Intrinsics.checkNotNullExpressionValue(text, "binding.counterEdittext.text");
                            // A blank counter field keeps 0, and text that does not parse as a
                            // long also falls back to 0; for example " 15 " gives 15 and "abc"
                            // gives 0.
                            if (StringsKt.trim(text).length() > 0) {
                                try {
                                    binding = (AddActivityBinding) act.binding;
                                    if (binding == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    }
                                    counter = Long.parseLong(StringsKt.trim(binding.counterEdittext.getText()).toString());
                                } catch (Exception e){
                                    counter = 0L;
                                }
                            }
                            otpKeyURIJson.put("counter", (Object)("" + counter));
                        }
                    } catch (JSONException e) {
                        // If any put fails, the URI is built on the time-based path, with the totp
                        // prefix and the period parameter.
                        isTOTP = true;
                    }

                    final var sb = new StringBuilder();
                    sb.append(isTOTP ? "otpauth://totp/" : "otpauth://hotp/");
                    sb.append(otpKeyURIJson.get("issuer"));
                    sb.append(':');
                    sb.append(otpKeyURIJson.get("name"));
                    sb.append((String) "?issuer=");

                    sb.append(otpKeyURIJson.get("issuer"));
                    sb.append((String) "&secret=");
                    sb.append(otpKeyURIJson.get("secret"));
                    sb.append((String) "&algorithm=");

                    sb.append(otpKeyURIJson.get("algorithm"));
                    sb.append((String) "&digits=");
                    sb.append(otpKeyURIJson.get("digits"));

                    // Exactly one of period or counter is appended, matching the prefix chosen
                    // above.
                    if (isTOTP) {
                        sb.append((String) "&period=");
                        sb.append(otpKeyURIJson.get("period"));
                    } else {
                        sb.append((String) "&counter=");
                        sb.append(otpKeyURIJson.get("counter"));
                    }

                    String otpUri2 = sb.toString();
                    // ExportActivity receives the finished URI under the "otpuri" extra key.
                    data.putExtra("otpuri", otpUri2);
                    act.startActivity(data);

                }
                break;
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws. Its RuntimeException return type only lets this line be
            // written as a throw, so the compiler treats the catch as ending here.
            throw AddActivityClickListener.<RuntimeException>sneakyThrow(thrown);
        }
    }

    public AddActivityClickListener(AddActivity activity, int buttonIndex) {
        this.buttonIndex = buttonIndex;
        this.activity = activity;
    }

    // Rethrows checked exceptions unchanged, without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked under erasure, so no cast happens at run time and the
        // throwable keeps its own type and stack trace.
        throw (T) thrown;
    }
}
