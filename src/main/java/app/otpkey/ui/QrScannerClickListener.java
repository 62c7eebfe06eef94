/*
 * Handles taps on the QR scanner screen; the action code given at construction decides what a tap
 * does. Every action first triggers the activity's vibration. Action 0 cancels and closes the
 * screen, and actions 1 and 2 swap between two info panels. Action 3 flips between the front and
 * back cameras, and any other code toggles the torch based on the activity's torchOn flag.
 */
package app.otpkey.ui;

import android.view.View;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;
import com.valmeto.authenticator.QRScannerActivity;
import databinding.QrScannerBinding;
import util.Checks;

public final class QrScannerClickListener implements View.OnClickListener {

    public final QRScannerActivity activity;
    /**
     * Fixed per listener instance; values other than 0 to 3 all toggle the torch.
     */
    public final int action;

    public QrScannerClickListener(QRScannerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        QRScannerActivity activity = this.activity;
        switch (action) {
            case 0: {
                int initialMode = QRScannerActivity.INITIAL_MODE;
                Checks.checkNotNullParameter(activity, "this$0");
                activity.vibrate();
                // Result code 0 is Activity.RESULT_CANCELED, and no data is attached, so the
                // caller receives no scan result.
                activity.setResult(0, null);
                activity.finish();
                break;
            }
            case 1: {
                int initialMode = QRScannerActivity.INITIAL_MODE;
                Checks.checkNotNullParameter(activity, "this$0");
                activity.vibrate();
                // Each access re-reads activity.binding and fails through throwUninitialized if
                // the view has not been bound yet.
                QrScannerBinding scanPanelBinding = activity.binding;
                if (scanPanelBinding == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                // The scan panel and its controls are hidden while the alternate panel is shown.
                scanPanelBinding.infoBoxDown.setVisibility(View.GONE);
                QrScannerBinding altPanelBinding = activity.binding;
                if (altPanelBinding == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                altPanelBinding.infoBoxUp.setVisibility(View.VISIBLE);
                QrScannerBinding controlsBinding = activity.binding;
                if (controlsBinding == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                // Action 1 hides bottomArea and action 2 shows it again, so the two actions are
                // exact inverses of each other.
                controlsBinding.bottomArea.setVisibility(View.GONE);
                break;
            }
            case 2: {
                int initialMode = QRScannerActivity.INITIAL_MODE;
                Checks.checkNotNullParameter(activity, "this$0");
                activity.vibrate();
                QrScannerBinding altPanelBinding = activity.binding;
                if (altPanelBinding == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                // Going back shows the scan panel and its controls again.
                altPanelBinding.infoBoxUp.setVisibility(View.GONE);
                QrScannerBinding scanPanelBinding = activity.binding;
                if (scanPanelBinding == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                scanPanelBinding.infoBoxDown.setVisibility(View.VISIBLE);
                scanPanelBinding.bottomArea.setVisibility(View.VISIBLE);
                break;
            }
            case 3: {
                int initialMode = QRScannerActivity.INITIAL_MODE;
                Checks.checkNotNullParameter(activity, "this$0");
                activity.vibrate();
                DecoratedBarcodeView viewForSettings = activity.barcodeView;
                // barcodeView must already exist; checkNotNull fails otherwise.
                Checks.checkNotNull(viewForSettings);
                // The settings obtained here are edited and then handed back through
                // setCameraSettings.
                CameraSettings cameraSettings = viewForSettings.getCameraSettings();
                Checks.checkNotNullExpressionValue(cameraSettings, "barcodeScannerView!!.cameraSettings");
                DecoratedBarcodeView viewToPause = activity.barcodeView;
                Checks.checkNotNull(viewToPause);
                // The camera is paused before the id changes and resumed afterwards, so the new id
                // takes effect when the camera reopens.
                viewToPause.pause();
                // switch between the back camera (default or 0) and the front camera
                int cameraId = cameraSettings.getRequestedCameraId();
                // Example: -1 or 0 becomes 1, 1 becomes 0, and any other id, such as 2, also
                // becomes 0.
                cameraSettings.setRequestedCameraId((cameraId == 0 || cameraId == -1) ? 1 : 0);
                DecoratedBarcodeView viewToConfigure = activity.barcodeView;
                Checks.checkNotNull(viewToConfigure);
                viewToConfigure.setCameraSettings(cameraSettings);
                DecoratedBarcodeView viewToResume = activity.barcodeView;
                Checks.checkNotNull(viewToResume);
                viewToResume.resume();
                break;
            }
            default: {
                int initialMode = QRScannerActivity.INITIAL_MODE;
                Checks.checkNotNullParameter(activity, "this$0");
                activity.vibrate();
                // Only reads torchOn to pick the direction; with a null barcodeView the tap just
                // vibrates.
                boolean torchOn = activity.torchOn;
                DecoratedBarcodeView barcodeView = activity.barcodeView;
                if (!torchOn) {
                    if (barcodeView != null) {
                        barcodeView.setTorchOn();
                        break;
                    }
                } else if (barcodeView != null) {
                    barcodeView.setTorchOff();
                    break;
                }
                break;
            }
        }
    }
}
