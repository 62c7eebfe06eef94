/*
 * Robolectric tests, run with native graphics so bitmaps hold real pixels. They check how scanned
 * otpauth URIs fill the add form and become stored accounts with working codes, and how odd or
 * malformed URIs are handled. They also check exporting an account as a URI, a QR image and
 * clipboard text. scan is shared with PushQrsTest: it opens the scanner from the form, works its
 * panel and back button, and then returns the given text as if it had been scanned.
 */
package com.valmeto.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanExportTest {
    @Before
    public void newProcess() {
        AppRun.reset();
    }

    /** Opens the scanner from the form's scan button and returns text as the scan result. */
    static void scan(AddActivity add, String text) throws Exception {
        add.findViewById(R.id.qrscan_button).performClick();
        Intent scanner = shadowOf(add).getNextStartedActivityForResult().intent;
        // The scanner activity is built only to exercise its controls. The scan text reaches the
        // form through receiveResult below, not through the scanner.
        try (ActivityController<QRScannerActivity> q = Robolectric.buildActivity(QRScannerActivity.class, scanner).setup()) {
            // Hiding the scan panel and showing it again brings its controls back.
            q.get().findViewById(R.id.info_box_down).performClick();
            q.get().findViewById(R.id.info_box_up).performClick();
            assertTrue(q.get().findViewById(R.id.switch_flashlight).isShown());
            q.get().findViewById(R.id.back_button).performClick();
            assertTrue(q.get().isFinishing());
        }
        // The result is sent for the same intent the form started, so the form takes it as the
        // answer to its own request. The two extras are the ones a ZXing scan result intent
        // carries.
        shadowOf(add).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        AppRun.idle();
    }

    static String field(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void scannedTotpUriIsStoredWithItsCode() throws Exception {
        try (ActivityController<MainActivity> c = AppRun.start()) {
            MainActivity main = c.get();
            main.findViewById(R.id.add_button).performClick();
            Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
            AccountsTest.form(c, started, a -> {
                try {
                    scan(a, "otpauth://totp/Example:alice@example.com?secret=JBFHX9CSUMMI2IFV&issuer=Example&digits=6&period=30");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                assertEquals("Example", field(a, R.id.issuer_edittext));
                assertEquals("alice@example.com", field(a, R.id.account_edittext));
                assertEquals("JBFHX9CSUMMI2IFV", field(a, R.id.secret_edittext));
                a.findViewById(R.id.addButton).performClick();
            });
            RecyclerView list = main.findViewById(R.id.otp_key_list_view);
            AppRun.idleUntil(() -> list.getChildCount() == 1);
            String code = CodesTest.code(list, "Example");
            // The step is Unix seconds divided by the 30-second period of the URI.
            long step = System.currentTimeMillis() / 1000 / 30;
            byte[] key = {'H', 'e', 'l', 'l', 'o', '!', (byte) 0xde, (byte) 0xad, (byte) 0xbe, (byte) 0xef};
            // The card may have made its code in the window before the test read the clock, so the
            // previous step is also accepted. For example, a code made at 59 s is step 1, while a
            // clock read at 60 s gives step 2.
            assertTrue(code.equals(CodesTest.rfcCode("SHA1", key, step, 6)) || code.equals(CodesTest.rfcCode("SHA1", key, step - 1, 6)));
        }
    }

    @Test
    public void scannedHotpAccessAndUnlabelledUrisFillTheForm() throws Exception {
        try (ActivityController<AddActivity> add = Robolectric.buildActivity(AddActivity.class).setup()) {
            scan(add.get(), "otpauth://hotp/Bank:carol?secret=GEZDGNBVGY3TQOJQ&issuer=Bank&algorithm=SHA256&digits=8&counter=5");
            assertEquals("Bank", field(add.get(), R.id.issuer_edittext));
            assertEquals("5", field(add.get(), R.id.counter_edittext));
            // The spinner positions follow the order of entries in the form's lists: hotp is at 1,
            // SHA256 is at 1 and 8 digits is at 4.
            assertEquals(1, ((Spinner) add.get().findViewById(R.id.mode_spinner)).getSelectedItemPosition());
            assertEquals(1, ((Spinner) add.get().findViewById(R.id.algorithm_spinner)).getSelectedItemPosition());
            assertEquals(4, ((Spinner) add.get().findViewById(R.id.digits_spinner)).getSelectedItemPosition());
        }
        try (ActivityController<AddActivity> add = Robolectric.buildActivity(AddActivity.class).setup()) {
            scan(add.get(), "otpauth://totp/Corp:dave?secret=JBFHX9CSUMMI2IFV&issuer=Corp&options=OTPKEY.Access.Windows:pc1");
            assertEquals("Corp", field(add.get(), R.id.issuer_edittext));
            assertEquals("dave", field(add.get(), R.id.account_edittext));
            // The OTPKEY.Access option in the URI picks the otpkey_access icon, even though the
            // URI is a plain totp one.
            assertEquals("otpkey_access", add.get().iconName);
        }
        try (ActivityController<AddActivity> add = Robolectric.buildActivity(AddActivity.class).setup()) {
            scan(add.get(), "otpauth://totp/?secret=JBFHX9CSUMMI2IFV");
            // An empty label gives the NOISSUER and NONAME placeholders in place of blank fields.
            assertEquals("NOISSUER", field(add.get(), R.id.issuer_edittext));
            assertEquals("NONAME", field(add.get(), R.id.account_edittext));
        }
        try (ActivityController<AddActivity> add = Robolectric.buildActivity(AddActivity.class).setup()) {
            // Text that is not an otpauth URI and has a stray '%' must be taken without an
            // exception. A label with a broken escape then leaves the issuer field empty.
            scan(add.get(), "100% sure");
            scan(add.get(), "otpauth://totp/Bad%:u?secret=JBFHX9CSUMMI2IFV");
            assertEquals("", field(add.get(), R.id.issuer_edittext));
            scan(add.get(), "otpauth://totp/Shop:x%2By%25z?secret=JBFHX9CSUMMI2IFV&issuer=Shop");
            // The label is percent-decoded exactly once: %2B becomes '+' and %25 becomes '%',
            // which turns x%2By%25z into x+y%z.
            assertEquals("x+y%z", field(add.get(), R.id.account_edittext));
        }
    }

    @Test
    public void exportedAccountDecodesBackAndCopiesItsUri() throws Exception {
        Intent edit = new Intent().putExtra("issuer", "Example").putExtra("account", "alice@example.com")
                .putExtra("secret", "JBFHX9CSUMMI2IFV").putExtra("algorithm", "SHA1").putExtra("digits", 6)
                .putExtra("period", 30).putExtra("mode", "totp").putExtra("id", 0).putExtra("index", 0);
        // The exported URI encodes '@' as %40 and puts its parameters in this fixed order: issuer,
        // secret, algorithm, digits, period.
        String uri = "otpauth://totp/Example:alice%40example.com?issuer=Example&secret=JBFHX9CSUMMI2IFV&algorithm=SHA1&digits=6&period=30";
        try (ActivityController<AddActivity> add = Robolectric.buildActivity(AddActivity.class, edit).setup()) {
            add.get().findViewById(R.id.exportButton).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppRun.idle();
            Intent export = shadowOf(add.get()).getNextStartedActivity();
            assertEquals(uri, export.getStringExtra("otpuri"));
            try (ActivityController<ExportActivity> e = Robolectric.buildActivity(ExportActivity.class, export).setup()) {
                // The QR bitmap's pixels are read back and decoded with ZXing's QRCodeReader, so
                // the image itself must carry the exact URI. This works only because of native
                // graphics mode.
                Bitmap qr = ((BitmapDrawable) ((ImageView) e.get().findViewById(R.id.qrcode_imageview)).getDrawable()).getBitmap();
                int[] pixels = new int[qr.getWidth() * qr.getHeight()];
                qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
                BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
                assertEquals(uri, new QRCodeReader().decode(image).getText());
                e.get().findViewById(R.id.copyTextButton).performClick();
                ClipboardManager clipboard = (ClipboardManager) e.get().getSystemService(Context.CLIPBOARD_SERVICE);
                assertEquals(uri, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
                // A storage request cut short delivers no results and counts as cancelled.
                e.get().onRequestPermissionsResult(1001, new String[0], new int[0]);
                assertTrue(!e.get().isFinishing());
            }
        }
        // A mode value that starts with push turns the export into a refusal message rather than
        // an export dialog.
        edit.putExtra("mode", "push;2048;0;1;x");
        try (ActivityController<AddActivity> add = Robolectric.buildActivity(AddActivity.class, edit).setup()) {
            add.get().findViewById(R.id.exportButton).performClick();
            assertEquals(add.get().getString(R.string.credential_card_cannot_be_export),
                    shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        }
    }
}
