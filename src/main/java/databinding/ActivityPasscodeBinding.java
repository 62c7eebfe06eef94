package databinding;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;

/**
 * Views of activity_passcode, looked up by PasscodeActivity.
 */
public final class ActivityPasscodeBinding {
    public final ConstraintLayout root;
    public final TextView accountAuthentication;
    public final LinearLayout accountAuthenticationArea;
    public final ImageButton closeButton;
    /**
     * The ten digit buttons are named by the digit they hold, and the constructor takes them in
     * that order.
     */
    public final MaterialButton dialpad0, dialpad1, dialpad2, dialpad3, dialpad4;
    public final MaterialButton dialpad5, dialpad6, dialpad7, dialpad8, dialpad9;
    public final MaterialButton dialpadClear;
    public final MaterialButton dialpadDel;
    public final LinearLayout passcodeBox;
    public final TextView subtitleTextView;
    public final TextView titleTextView;

    /**
     * Nineteen positional arguments, many of them MaterialButton, so a swapped pair still
     * compiles; call sites must keep the field order.
     */
    public ActivityPasscodeBinding(ConstraintLayout root, TextView accountAuthentication,
            LinearLayout accountAuthenticationArea, ImageButton closeButton,
            MaterialButton dialpad0, MaterialButton dialpad1, MaterialButton dialpad2,
            MaterialButton dialpad3, MaterialButton dialpad4, MaterialButton dialpad5,
            MaterialButton dialpad6, MaterialButton dialpad7, MaterialButton dialpad8,
            MaterialButton dialpad9, MaterialButton dialpadClear, MaterialButton dialpadDel,
            LinearLayout passcodeBox, TextView subtitleTextView, TextView titleTextView) {
        // Nothing is checked for null here, so a missing view only fails when it is used.
        this.root = root;
        this.accountAuthentication = accountAuthentication;
        this.accountAuthenticationArea = accountAuthenticationArea;
        this.closeButton = closeButton;
        this.dialpad0 = dialpad0;
        this.dialpad1 = dialpad1;
        this.dialpad2 = dialpad2;
        this.dialpad3 = dialpad3;
        this.dialpad4 = dialpad4;
        this.dialpad5 = dialpad5;
        this.dialpad6 = dialpad6;
        this.dialpad7 = dialpad7;
        this.dialpad8 = dialpad8;
        this.dialpad9 = dialpad9;
        this.dialpadClear = dialpadClear;
        this.dialpadDel = dialpadDel;
        this.passcodeBox = passcodeBox;
        this.subtitleTextView = subtitleTextView;
        this.titleTextView = titleTextView;
    }
}
