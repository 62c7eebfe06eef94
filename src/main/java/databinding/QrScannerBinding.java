/*
 * Keeps the scanner screen's views as final fields, all supplied by the caller; the class inflates
 * and looks up nothing.
 */
package databinding;

import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of activity_qrscanner, looked up by QRScannerActivity.
 */
public final class QrScannerBinding {
    public final ConstraintLayout root;
    public final ImageButton backButton;
    public final LinearLayout bottomArea;
    public final ImageButton cameraFlipButton;
    public final ImageButton infoBoxDown;
    public final ImageButton infoBoxUp;
    public final ImageButton switchFlashlight;
    public final Toolbar toolbar;

    /**
     * Stores each argument unchecked, in declaration order. The four ImageButton parameters share
     * one type, so swapping them compiles but wires the wrong buttons.
     */
    public QrScannerBinding(ConstraintLayout root, ImageButton backButton, LinearLayout bottomArea,
            ImageButton cameraFlipButton, ImageButton infoBoxDown, ImageButton infoBoxUp,
            ImageButton switchFlashlight, Toolbar toolbar) {
        this.root = root;
        this.backButton = backButton;
        this.bottomArea = bottomArea;
        this.cameraFlipButton = cameraFlipButton;
        this.infoBoxDown = infoBoxDown;
        this.infoBoxUp = infoBoxUp;
        this.switchFlashlight = switchFlashlight;
        this.toolbar = toolbar;
    }
}
