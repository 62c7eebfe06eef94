/*
 * Reacts to the add screen's type spinner. While the activity is in standard mode, position 0
 * switches the form to TOTP entry and every other position switches it to HOTP.
 */
package app.otpkey.ui;

import android.view.View;
import android.widget.AdapterView;

import com.valmeto.authenticator.AddActivity;

public final class AddSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final AddActivity activity;

    public AddSpinnerListener(AddActivity addActivity) {
        this.activity = addActivity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Outside standard mode every selection is ignored.
        if (this.activity.isStandardMode) {
            if (position == 0) {
                this.activity.selectTotpMode();
            } else {
                this.activity.selectHotpMode();
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
