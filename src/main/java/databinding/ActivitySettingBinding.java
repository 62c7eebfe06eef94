package databinding;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of activity_setting, looked up by SettingActivity.
 */
public final class ActivitySettingBinding {
    public final ConstraintLayout root;
    /**
     * These are android.widget.Switch, not the AppCompat or Material switch.
     */
    public final Switch accountAuthSwitch;
    public final TextView accountAuthTxt1;
    public final TextView accountAuthTxt2;
    public final ImageButton addButton;
    public final ImageButton backButton;
    public final Button backupButton;
    public final LinearLayout filebaseArea;
    public final TextView firebaseEmailTextview;
    public final Switch maskedOtpCodeSwitch;
    public final Button pemBackupButton;
    public final Button pemRestoreButton;
    public final RadioGroup radioUimode;
    public final RadioButton radioUimodeAuto;
    public final RadioButton radioUimodeDark;
    public final RadioButton radioUimodeLight;
    public final Button reAuthencationButton;
    public final Button removeBackupButton;
    public final Button restoreButton;
    /**
     * This is the AppCompat Toolbar, not the platform android.widget.Toolbar.
     */
    public final Toolbar toolbar;
    public final Switch useAutohideSwitch;
    public final Switch useFirebaseSwitch;
    public final Switch usePasscodeSwitch;

    /**
     * Twenty-three positional arguments, and several share a type (Switch, Button, TextView,
     * RadioButton), so swapping two of them still compiles. Call sites must pass them in field
     * order.
     */
    public ActivitySettingBinding(ConstraintLayout root, Switch accountAuthSwitch,
            TextView accountAuthTxt1, TextView accountAuthTxt2, ImageButton addButton,
            ImageButton backButton, Button backupButton, LinearLayout filebaseArea,
            TextView firebaseEmailTextview, Switch maskedOtpCodeSwitch, Button pemBackupButton,
            Button pemRestoreButton, RadioGroup radioUimode, RadioButton radioUimodeAuto,
            RadioButton radioUimodeDark, RadioButton radioUimodeLight, Button reAuthencationButton,
            Button removeBackupButton, Button restoreButton, Toolbar toolbar,
            Switch useAutohideSwitch, Switch useFirebaseSwitch, Switch usePasscodeSwitch) {
        // Every field is final and set once here, without null checks.
        this.root = root;
        this.accountAuthSwitch = accountAuthSwitch;
        this.accountAuthTxt1 = accountAuthTxt1;
        this.accountAuthTxt2 = accountAuthTxt2;
        this.addButton = addButton;
        this.backButton = backButton;
        this.backupButton = backupButton;
        this.filebaseArea = filebaseArea;
        this.firebaseEmailTextview = firebaseEmailTextview;
        this.maskedOtpCodeSwitch = maskedOtpCodeSwitch;
        this.pemBackupButton = pemBackupButton;
        this.pemRestoreButton = pemRestoreButton;
        this.radioUimode = radioUimode;
        this.radioUimodeAuto = radioUimodeAuto;
        this.radioUimodeDark = radioUimodeDark;
        this.radioUimodeLight = radioUimodeLight;
        this.reAuthencationButton = reAuthencationButton;
        this.removeBackupButton = removeBackupButton;
        this.restoreButton = restoreButton;
        this.toolbar = toolbar;
        this.useAutohideSwitch = useAutohideSwitch;
        this.useFirebaseSwitch = useFirebaseSwitch;
        this.usePasscodeSwitch = usePasscodeSwitch;
    }
}
