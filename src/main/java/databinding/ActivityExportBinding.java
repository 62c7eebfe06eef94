package databinding;

import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of activity_export, looked up by ExportActivity.
 */
public final class ActivityExportBinding {
    public final ConstraintLayout root;
    public final Button copyImageButton;
    public final Button copyTextButton;
    public final Button doneButton;
    public final ImageView qrcodeImageview;

    /**
     * Each view is stored as passed, with no null check, and the final fields never change
     * afterwards.
     */
    public ActivityExportBinding(ConstraintLayout root, Button copyImageButton, Button copyTextButton,
            Button doneButton, ImageView qrcodeImageview) {
        this.root = root;
        this.copyImageButton = copyImageButton;
        this.copyTextButton = copyTextButton;
        this.doneButton = doneButton;
        this.qrcodeImageview = qrcodeImageview;
    }
}
