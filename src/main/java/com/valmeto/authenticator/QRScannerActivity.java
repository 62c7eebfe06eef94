/*
 * Shows a barcode scanner screen and returns the scanned text to the caller. onCreate inflates the
 * layout and checks that the required views exist. It wires the buttons to QrScannerClickListener,
 * and it disables the camera-flip and flashlight buttons when the device cannot support them. A
 * CaptureManager runs the scan and sends back a result that also carries the otpKey_id from the
 * launching intent. The later lifecycle, permission and state callbacks are passed on to that
 * manager, and the torch callbacks keep torchOn current.
 */
package com.valmeto.authenticator;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;

import databinding.QrScannerBinding;

import java.util.LinkedHashMap;
import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

import app.otpkey.ui.BaseOtpActivity;
import app.otpkey.ui.QrScannerClickListener;

public final class QRScannerActivity extends BaseOtpActivity implements DecoratedBarcodeView.TorchListener {
	public static final int INITIAL_MODE = 0;
	/**
	 * This field is set to true by onTorchOn and false by onTorchOff, following the torch state
	 * the barcode view reports.
	 */
	public boolean torchOn;
	public QrScannerBinding binding;
	public CaptureManager barcodeCapture;
	public DecoratedBarcodeView barcodeView;
	public ViewfinderView viewfinderView;

	public QRScannerActivity() {
		new LinkedHashMap<>();
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each requireChild call below throws if its view is missing, even where the result is
		// dropped, so the layout must contain all of those IDs.
		View root = getLayoutInflater().inflate(R.layout.activity_qrscanner, null, false);
		requireChild(root, R.id.appBar);
		ImageButton backButton = requireChild(root, R.id.back_button);
		LinearLayout bottomArea = requireChild(root, R.id.bottom_area);
		ImageButton cameraFlipButton = requireChild(root, R.id.camera_flip_button);
		// This lookup does not throw, so the layout may lack flashlight_layout.
		LinearLayout flashlightLayout = ViewBindings.findChildViewById(root, R.id.flashlight_layout);
		requireChild(root, R.id.imageView);
		ImageButton infoBoxDown = requireChild(root, R.id.info_box_down);
		requireChild(root, R.id.info_box_txt);
		ImageButton infoBoxUp = requireChild(root, R.id.info_box_up);
		ImageButton switchFlashlight = requireChild(root, R.id.switch_flashlight);
		Toolbar toolbarView = requireChild(root, R.id.toolbar);
		requireChild(root, R.id.toolbarText);
		requireChild(root, R.id.zxing_barcode_scanner);
		// The layout's root must be a ConstraintLayout, or this cast throws ClassCastException.
		binding = new QrScannerBinding((ConstraintLayout) root, backButton, bottomArea, cameraFlipButton,
				infoBoxDown, infoBoxUp, switchFlashlight, toolbarView);
		setContentView(root);
		setSupportActionBar(binding.toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
		}

		// Every button shares one listener class, and each gets this activity and a different code
		// from 0 to 4.
		binding.backButton.setOnClickListener(new QrScannerClickListener(this, 0));
		binding.infoBoxDown.setOnClickListener(new QrScannerClickListener(this, 1));
		binding.infoBoxUp.setOnClickListener(new QrScannerClickListener(this, 2));

		// findViewById returns null when the ID is not in the hierarchy, which is why the uses
		// below check for null.
		barcodeView = findViewById(R.id.zxing_barcode_scanner);
		if (barcodeView != null) {
			barcodeView.setTorchListener(this);
		}
		viewfinderView = findViewById(R.id.zxing_viewfinder_view);

		// With fewer than two cameras there is nothing to flip to, so the button gets no listener
		// and is dimmed to 30% opacity.
		if (Camera.getNumberOfCameras() < 2) {
			binding.cameraFlipButton.setEnabled(false);
			binding.cameraFlipButton.setAlpha(0.3f);
		} else {
			binding.cameraFlipButton.setOnClickListener(new QrScannerClickListener(this, 3));
		}

		// The flashlight button is handled the same way: without a camera flash it is disabled and
		// dimmed.
		if (!getApplicationContext().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			binding.switchFlashlight.setEnabled(false);
			binding.switchFlashlight.setAlpha(0.3f);
		} else {
			binding.switchFlashlight.setOnClickListener(new QrScannerClickListener(this, 4));
		}

		barcodeCapture = new CaptureManager(this, barcodeView) {
			// The account a QRS scan is for goes back with the scanned text.
			@Override
			protected void returnResult(BarcodeResult rawResult) {
				// The launching intent's otpKey_id goes back with the scan; it is -1 when the
				// caller sent none.
				setResult(RESULT_OK, resultIntent(rawResult, null).putExtra("otpKey_id", getIntent().getIntExtra("otpKey_id", -1)));
				closeAndFinish();
			}
		};
		// Scan options come from the intent, and the saved state is restored when the activity is
		// recreated.
		barcodeCapture.initializeFromIntent(getIntent(), savedInstanceState);
		// Passing false means no dialog is shown when camera permission is missing.
		barcodeCapture.setShowMissingCameraPermissionDialog(false, "");
		barcodeCapture.decode();

		Random r = new Random();
		// The alpha is 100 of 255, about 39% opaque, and the RGB changes on each creation; for
		// example argb(100, 12, 200, 45).
		int maskColor = Color.argb(
				100, r.nextInt(256), r.nextInt(256), r.nextInt(256));

		if (viewfinderView != null) {
			viewfinderView.setMaskColor(maskColor);
		}
		if (viewfinderView != null) {
			viewfinderView.setLaserVisibility(true);
		}
	}

	// Finds a view of the inflated layout, failing with the missing resource name when it is absent.
	@SuppressWarnings("unchecked")
	private static <T extends View> T requireChild(View root, int id) {
		// The cast to T is unchecked, so asking for the wrong view type throws ClassCastException
		// at the caller's assignment.
		T child = ViewBindings.findChildViewById(root, id);
		if (child == null) {
			// getResourceName gives the full name, in the form package:id/name, which makes the
			// error name the missing view.
			throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
		}
		return child;
	}

	@Override
	public final void onTorchOn() {
		torchOn = true;
	}

	@Override
	public final void onTorchOff() {
		torchOn = false;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		if (barcodeCapture != null) {
			barcodeCapture.onDestroy();
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// The call throws if barcodeView was not found; the view handles the key first, and the
		// default handling runs only when the view does not consume it.
		Intrinsics.checkNotNull(barcodeView);
		return barcodeView.onKeyDown(keyCode, event)
				|| super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Each of these forwards is skipped when the capture manager was never created.
		if (barcodeCapture != null) {
			barcodeCapture.onPause();
		}
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Intrinsics.checkNotNullParameter(permissions, "permissions");
		Intrinsics.checkNotNullParameter(grantResults, "grantResults");
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (barcodeCapture != null) {
			// The permission result is forwarded so the manager can start or abandon the camera
			// after the user answers.
			barcodeCapture.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (barcodeCapture != null) {
			barcodeCapture.onResume();
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		Intrinsics.checkNotNullParameter(outState, "outState");
		super.onSaveInstanceState(outState);
		if (barcodeCapture != null) barcodeCapture.onSaveInstanceState(outState);
	}
}
