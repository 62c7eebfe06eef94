/*
 * Handles clicks for the passcode pad with one listener instance per button, and mode picks that
 * button's action. Digit keys vibrate and pass their digit to onKeyPress, mode 4 sends DEL and
 * mode 0 opens the biometric prompt. Modes 2 and 5 close the screen unless the activity's mode is
 * apppasscode, and mode 2 also works as a clear key: with input present it sends CLR and shows a
 * toast instead of closing.
 */
package app.otpkey.ui;

import android.view.View;
import android.widget.Toast;

import com.valmeto.authenticator.PasscodeActivity;
import com.valmeto.authenticator.R;

import util.Checks;

/**
 * Keeps no input of its own; all entered text lives in the PasscodeActivity.
 */
public final class PasscodeKeyListener implements View.OnClickListener {
    /**
     * Digit mapping: 1 types 9, 3 types 0, 6 to 12 type 1 to 7, and any value above 12 types 8.
     */
    public final int mode;
    public final PasscodeActivity activity;

    @Override
    public final void onClick(View view) {

        // mode selects which key of the passcode pad this listener handles
        switch (this.mode) {
            // Unlike the key presses, this one doesn't vibrate.
            case 0:
            {
                PasscodeActivity pincode = activity;
                int i = PasscodeActivity.INITIAL_ZERO;
                Checks.checkNotNullParameter(pincode, "this$0");
                pincode.showBiometricPrompt();
                return;
            }
            case 1:
            {
                PasscodeActivity passcode = activity;
                int i = PasscodeActivity.INITIAL_ZERO;
                Checks.checkNotNullParameter(passcode, "this$0");
                passcode.vibrate();
                passcode.onKeyPress("9");
                return;
            }
            case 2:
            {
                PasscodeActivity pincode = activity;
                int i = PasscodeActivity.INITIAL_ZERO;
                Checks.checkNotNullParameter(pincode, "this$0");
                pincode.vibrate();
                // The current input decides the action: empty input closes the screen, and
                // non-empty input is cleared.
                String entered = pincode.getInput();
                if (Checks.areEqual(entered, "")) {
                    // In apppasscode mode the screen can't be dismissed this way, so the click
                    // does nothing more than vibrate.
                    if (!Checks.areEqual(pincode.getMode(), "apppasscode")) {
                        pincode.finish();
                        return;
                    }
                    return;
                }
                // Clears what was typed and shows a toast, so a second press on the now empty
                // input closes the screen.
                pincode.onKeyPress("CLR");

                String tmp = pincode.getString(R.string.msg_x_click_to_close);
                Checks.checkNotNullExpressionValue(tmp, "getString(R.string.msg_x_click_to_close)");
                // Duration 0 is LENGTH_SHORT and gravity 17 is CENTER, so the short toast appears
                // mid-screen.
                Toast toast = Toast.makeText(pincode, tmp, 0);
                toast.setGravity(17, 0, 0);
                toast.show();
                return;

            }
            case 3:
            {
                PasscodeActivity passcode = activity;
                int i = PasscodeActivity.INITIAL_ZERO;
                Checks.checkNotNullParameter(passcode, "this$0");
                passcode.vibrate();
                passcode.onKeyPress("0");
                return;
            }
            case 4:
            {
                PasscodeActivity passcode = activity;
                int i = PasscodeActivity.INITIAL_ZERO;
                Checks.checkNotNullParameter(passcode, "this$0");
                passcode.vibrate();
                passcode.onKeyPress("DEL");
                return;
            }
            case 5:
            {
                PasscodeActivity pincode = activity;
                int i = PasscodeActivity.INITIAL_ZERO;
                Checks.checkNotNullParameter(pincode, "this$0");

                // Vibrates only when it will actually close; in apppasscode mode the click gives
                // no feedback at all.
                if (!Checks.areEqual(pincode.getMode(), "apppasscode")) {
                    pincode.vibrate();
                    pincode.finish();
                    return;
                }
                return;
            }
            case 6:
            {
                PasscodeActivity passcode = activity;
                int i = PasscodeActivity.INITIAL_ZERO;
                Checks.checkNotNullParameter(passcode, "this$0");
                passcode.vibrate();
                passcode.onKeyPress("1");
                return;
            }
            case 7:
            {
                PasscodeActivity passcode = activity;
                int i = PasscodeActivity.INITIAL_ZERO;
                Checks.checkNotNullParameter(passcode, "this$0");
                passcode.vibrate();
                passcode.onKeyPress("2");
                return;
            }
            case 8:
            {
                PasscodeActivity passcode = activity;
                int i = PasscodeActivity.INITIAL_ZERO;
                Checks.checkNotNullParameter(passcode, "this$0");
                passcode.vibrate();
                passcode.onKeyPress("3");
                return;
            }
            case 9:
            {
                PasscodeActivity passcode = activity;
                int i = PasscodeActivity.INITIAL_ZERO;
                Checks.checkNotNullParameter(passcode, "this$0");
                passcode.vibrate();
                passcode.onKeyPress("4");
                return;
            }
            case 10:
            {
                PasscodeActivity passcode = activity;
                int i = PasscodeActivity.INITIAL_ZERO;
                Checks.checkNotNullParameter(passcode, "this$0");
                passcode.vibrate();
                passcode.onKeyPress("5");
                return;
            }
            case 11:
            {
                PasscodeActivity passcode = activity;
                int i = PasscodeActivity.INITIAL_ZERO;
                Checks.checkNotNullParameter(passcode, "this$0");
                passcode.vibrate();
                passcode.onKeyPress("6");
                return;
            }
            case 12:
            {
                PasscodeActivity passcode = activity;
                int i = PasscodeActivity.INITIAL_ZERO;
                Checks.checkNotNullParameter(passcode, "this$0");
                passcode.vibrate();
                passcode.onKeyPress("7");
                return;
            }
            // Any mode above 12 lands here and types 8.
            default:
            {
                PasscodeActivity passcode = activity;
                int i = PasscodeActivity.INITIAL_ZERO;
                Checks.checkNotNullParameter(passcode, "this$0");
                passcode.vibrate();
                passcode.onKeyPress("8");
                return;

            }
        }

    }

    /**
     * The mode is fixed at creation, since the field is final.
     */
    public PasscodeKeyListener(PasscodeActivity passcodeActivity, int mode) {
        this.mode = mode;
        this.activity = passcodeActivity;
    }
}
