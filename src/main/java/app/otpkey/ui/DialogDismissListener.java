/*
 * Closes dialogs when one of their buttons is pressed. One stateless instance per use is kept as a
 * static constant, and its index picks the branch. Indexes 0–6 belong to the dismissAdd constants,
 * 7–13 to dismissBase, 14–15 to dismissMain, 16 to dismissOnly and 17–23 to dismissSetting. Every
 * branch except 17 and 21 calls dismiss() on the dialog; those two return without touching it.
 * Because the instances hold no reference to any activity, one object can be attached to dialogs
 * on any screen.
 */
package app.otpkey.ui;

import android.content.DialogInterface;

import com.valmeto.authenticator.AddActivity;
import com.valmeto.authenticator.MainActivity;
import com.valmeto.authenticator.SettingActivity;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    /**
     * dismissAdd0 to dismissAdd6 map to indexes 0 through 6 in order. Each of these branches only
     * dismisses.
     */
    public static final DialogDismissListener dismissAdd0 = new DialogDismissListener(0);
    public static final DialogDismissListener dismissAdd1 = new DialogDismissListener(1);
    public static final DialogDismissListener dismissAdd2 = new DialogDismissListener(2);
    public static final DialogDismissListener dismissAdd3 = new DialogDismissListener(3);
    public static final DialogDismissListener dismissAdd4 = new DialogDismissListener(4);
    public static final DialogDismissListener dismissAdd5 = new DialogDismissListener(5);
    public static final DialogDismissListener dismissAdd6 = new DialogDismissListener(6);
    /**
     * The main constants use 14 and 15 even though they are declared before the base ones at 7 to
     * 13. The index, not the declaration order, selects the branch.
     */
    public static final DialogDismissListener dismissMain0 = new DialogDismissListener(14);
    public static final DialogDismissListener dismissMain1 = new DialogDismissListener(15);
    /**
     * Index 16 dismisses without reading any other class's static field first.
     */
    public static final DialogDismissListener dismissOnly = new DialogDismissListener(16);
    /**
     * dismissBase0 to dismissBase6 take indexes 7 through 13, and each of those branches only
     * dismisses.
     */
    public static final DialogDismissListener dismissBase0 = new DialogDismissListener(7);
    public static final DialogDismissListener dismissBase1 = new DialogDismissListener(8);
    public static final DialogDismissListener dismissBase2 = new DialogDismissListener(9);
    public static final DialogDismissListener dismissBase3 = new DialogDismissListener(10);
    public static final DialogDismissListener dismissBase4 = new DialogDismissListener(11);
    public static final DialogDismissListener dismissBase5 = new DialogDismissListener(12);
    public static final DialogDismissListener dismissBase6 = new DialogDismissListener(13);
    /**
     * dismissSetting0 (17) and dismissSetting4 (21) land in branches that make no dismiss() call.
     * The other setting constants all dismiss.
     */
    public static final DialogDismissListener dismissSetting0 = new DialogDismissListener(17);
    public static final DialogDismissListener dismissSetting1 = new DialogDismissListener(18);
    public static final DialogDismissListener dismissSetting2 = new DialogDismissListener(19);
    public static final DialogDismissListener dismissSetting3 = new DialogDismissListener(20);
    public static final DialogDismissListener dismissSetting4 = new DialogDismissListener(21);
    public static final DialogDismissListener dismissSetting5 = new DialogDismissListener(22);
    /**
     * Index 23 has no case of its own, so it reaches the default branch, which dismisses.
     */
    public static final DialogDismissListener dismissSetting6 = new DialogDismissListener(23);
    /**
     * Fixed at construction. The public constructor accepts any int, and every value outside 0–22
     * falls to the default branch and dismisses.
     */
    public final int index;

    public DialogDismissListener(int i) {
        this.index = i;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the index matters here. The which argument (the pressed button's id) plays no part,
        // so positive, negative and neutral buttons behave alike.
        switch (this.index) {
            case 0: {
                int defaultFlag = AddActivity.DEFAULT_FLAG2;
                dialog.dismiss();
                return;
            }
            case 1: {
                int defaultFlag = AddActivity.DEFAULT_FLAG2;
                dialog.dismiss();
                return;
            }
            case 2: {
                int defaultFlag = AddActivity.DEFAULT_FLAG2;
                dialog.dismiss();
                return;
            }
            case 3: {
                int defaultFlag = AddActivity.DEFAULT_FLAG2;
                dialog.dismiss();
                return;
            }
            case 4: {
                int defaultFlag = AddActivity.DEFAULT_FLAG2;
                dialog.dismiss();
                return;
            }
            case 5: {
                int defaultFlag = AddActivity.DEFAULT_FLAG2;
                dialog.dismiss();
                return;
            }
            case 6: {
                int defaultFlag = AddActivity.DEFAULT_FLAG2;
                dialog.dismiss();
                return;
            }
            case 7: {
                int defaultFlag = BaseOtpActivity.DEFAULT_FLAG;
                dialog.dismiss();
                return;
            }
            case 8: {
                int defaultFlag = BaseOtpActivity.DEFAULT_FLAG;
                dialog.dismiss();
                return;
            }
            case 9: {
                int defaultFlag = BaseOtpActivity.DEFAULT_FLAG;
                dialog.dismiss();
                return;
            }
            case 10: {
                int defaultFlag = BaseOtpActivity.DEFAULT_FLAG;
                dialog.dismiss();
                return;
            }
            case 11: {
                int defaultFlag = BaseOtpActivity.DEFAULT_FLAG;
                dialog.dismiss();
                return;
            }
            case 12: {
                int defaultFlag = BaseOtpActivity.DEFAULT_FLAG;
                dialog.dismiss();
                return;
            }
            case 13: {
                int defaultFlag = BaseOtpActivity.DEFAULT_FLAG;
                dialog.dismiss();
                return;
            }
            case 14: {
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                dialog.dismiss();
                return;
            }
            case 15: {
                int defaultIndex = MainActivity.DEFAULT_INDEX;
                dialog.dismiss();
                return;
            }
            case 16: {
                dialog.dismiss();
                return;
            }
            case 17: {
                // Leaves the dialog as it is: no dismiss() call is made for this index.
                String action = SettingActivity.pendingAction;
                return;
            }
            case 18: {
                String action = SettingActivity.pendingAction;
                dialog.dismiss();
                return;
            }
            case 19: {
                String action = SettingActivity.pendingAction;
                dialog.dismiss();
                return;
            }
            case 20: {
                String action = SettingActivity.pendingAction;
                dialog.dismiss();
                return;
            }
            case 21: {
                // Like index 17, this branch makes no dismiss() call.
                String action = SettingActivity.pendingAction;
                return;
            }
            case 22: {
                String action = SettingActivity.pendingAction;
                dialog.dismiss();
                return;
            }
            default: {
                // Reached by index 23 and by any index without a case, including negative ones.
                String action = SettingActivity.pendingAction;
                dialog.dismiss();
                return;
            }
        }
    }
}
