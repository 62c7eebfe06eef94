package app.compat;

import android.os.Build;

public final class PendingIntentFlags {
    public static final int mutableFlag;

    static {
        // Starts as the mutable flag and drops to 0 on releases below 31, except previews on 30
        // whose codename is one letter S to Z.
        int val = 33554432;
        if (Build.VERSION.SDK_INT < 31) {
            if (Build.VERSION.SDK_INT >= 30) {
                String codename = Build.VERSION.CODENAME;
                // Only preview builds whose codename is a single letter from S to Z keep the flag
                if (codename.length() != 1 || codename.charAt(0) < 'S' || codename.charAt(0) > 'Z') {
                    val = 0;
                }
            } else {
                val = 0;
            }
        }
        mutableFlag = val;
    }
}
