/*
 * Robolectric tests that take the app through enrolling PUSH and QRS credentials against a local
 * AuthServer, and then through approving, denying, expiring and removing them. The static helpers
 * drive the real screens. enroll goes from the main screen's add button through the add form and a
 * scanned QR, and confirms the dialog that follows. enrollUnanswered checks the waiting dialog and
 * the failure message when the server never replies. deliver hands a push message straight to
 * MessagingService, and answer presses a button on the newest alert dialog. AppRun.reset runs
 * before each test.
 */
package com.valmeto.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.otpkey.ui.AppState;
import authserver.AuthServer;

@RunWith(RobolectricTestRunner.class)
public class PushQrsTest {
    @Before
    public void newProcess() {
        AppRun.reset();
    }

    /** Enrolls from the QR the server shows, through the add screen's scanner, and accepts the certificate. */
    static void enroll(ActivityController<MainActivity> main, String qr) throws Exception {
        // The add button starts the form for a result, so its intent is read from the shadow's
        // queue and handed to AccountsTest.form, which opens the form with it.
        main.get().findViewById(R.id.add_button).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        AccountsTest.form(main, started, a -> {
            try {
                // The current dialog is kept so the wait below ends on any new dialog, found by
                // identity. The positive button is then pressed on that new dialog.
                AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
                ScanExportTest.scan(a, qr);
                AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                AppRun.idle();
            } catch (Exception e) {
                // Checked exceptions cannot leave the lambda, so they are rethrown as
                // AssertionError to fail the test.
                throw new AssertionError(e);
            }
        });
    }

    /** Enrolls against a server that takes the request and does not answer: the waiting dialog stays up meanwhile. */
    static void enrollUnanswered(String kind, int failure) throws Exception {
        // Port 0 picks a free loopback port, and the backlog of 1 lets the app's connection be
        // queued. Because accept is never called, the request is taken but never answered.
        try (ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             ActivityController<AddActivity> add = Robolectric.buildActivity(AddActivity.class).setup()) {
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            // The text has the same five-line layout as AuthServer.enrollmentQr: URL, "enroll"
            // plus kind, a hex value, account and key. Only the URL matters here.
            ScanExportTest.scan(add.get(), "http://127.0.0.1:" + held.getLocalPort() + "/\nenroll" + kind + "\n00\nzoe\nAA");
            // A dialog is showing but no new alert dialog has appeared, so what is up must be the
            // waiting dialog and not an error.
            assertTrue(ShadowDialog.getLatestDialog().isShowing() && ShadowAlertDialog.getLatestAlertDialog() == before);
            // Closing the socket drops the queued connection. The app's request then fails, and
            // its failure alert is what the next wait looks for.
            held.close();
            AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
            assertEquals(add.get().getString(failure), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }

    static void deliver(Map<String, String> data) throws InterruptedException {
        // onMessageReceived is called directly on a service built by Robolectric, in place of a
        // Firebase delivery. The idle afterwards lets the work it posts run.
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(data));
        AppRun.idle();
    }

    /**
     * The pressed dialog is returned so a caller can still inspect it after it is dismissed.
     */
    static AlertDialog answer(int button) throws InterruptedException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        AppRun.idle();
        return dialog;
    }

    static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void pushCredentialIsEnrolledApprovedDeniedRefusedWhenExpiredAndUnenrolled() throws Exception {
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        try (AuthServer server = new AuthServer(); ActivityController<MainActivity> c = AppRun.start()) {
            MainActivity main = c.get();
            AppRun.idle();
            // After start and one idle, AppState holds the same token that FirebaseMessaging
            // reports.
            assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), AppState.fcmTokenId);
            // The unanswered attempt runs first and must leave no card behind, because the wait
            // below expects exactly one card.
            enrollUnanswered("PUSH", R.string.msg_cannot_push_enrollment);
            enroll(c, server.enrollmentQr("PUSH", "alice"));
            RecyclerView list = main.findViewById(R.id.otp_key_list_view);
            AppRun.idleUntil(() -> list.getChildCount() == 1);
            // With a null authcode the message carries no authcode field, which completes the push
            // enrollment, as the completion dialog shows.
            deliver(server.enrollPush("alice", null));
            assertEquals(main.getString(R.string.msg_add_push_completed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

            deliver(server.push("pushAuth", "alice"));
            // Each pushAuth makes the server pick a new push token. The card then shows an 8-digit
            // code grouped as 4-4, such as 1234-5678.
            AppRun.idleUntil(() -> CodesTest.code(list, "Stand-in").matches("\\d{4}-\\d{4}"));
            assertTrue(CodesTest.code(list, "Stand-in").matches("\\d{4}-\\d{4}"));
            answer(AlertDialog.BUTTON_POSITIVE);
            // The toast text is the server's answer, which AuthServer.check builds as cmd plus "
            // verified".
            AppRun.idleUntil(() -> "approvePUSH verified".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(server.verified.contains("approvePUSH alice"));
            assertEquals("approvePUSH verified", ShadowToast.getTextOfLatestToast());

            deliver(server.push("pushAuth", "alice"));
            // The neutral button dismisses the request without sending anything; the wait that
            // follows shows that the card's deny button then becomes visible.
            answer(AlertDialog.BUTTON_NEUTRAL);
            AppRun.idleUntil(() -> CodesTest.card(list, "Stand-in").findViewById(R.id.pushNoButton).isShown());
            CodesTest.card(list, "Stand-in").findViewById(R.id.pushNoButton).performClick();
            // Confirming the deny dialog sends a deny request, so the server's list must then hold
            // exactly approve and then deny, in that order.
            answer(AlertDialog.BUTTON_POSITIVE);
            AppRun.idleUntil(() -> server.verified.contains("denyPUSH alice"));
            assertEquals("[approvePUSH alice, denyPUSH alice]", server.verified.toString());

            // With the first stored credential's count set to 1, the same push is turned away with
            // the unavailable message, and no dialog to answer appears.
            AppState.otpKeyList.get(0).count = 1L;
            deliver(server.push("pushAuth", "alice"));
            assertEquals(main.getString(R.string.message_unavailable_push_auth), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

            deliver(server.push("pushAuthUnenroll", "alice"));
            // Confirming the unenroll message removes the credential, and the list drops to no
            // cards.
            answer(AlertDialog.BUTTON_POSITIVE);
            AppRun.idleUntil(() -> list.getChildCount() == 0);
            assertEquals(0, list.getChildCount());
        }
    }

    @Test
    public void qrsCredentialIsEnrolledAndApprovesASiteQr() throws Exception {
        try (AuthServer server = new AuthServer(); ActivityController<MainActivity> c = AppRun.start()) {
            MainActivity main = c.get();
            enroll(c, server.enrollmentQr("QRS", "bob"));
            // No scan has been made yet, but the server has already verified one QRS approval, so
            // enrolling a QRS credential sends a signed request of its own.
            AppRun.idleUntil(() -> server.verified.contains("approveQRS bob"));
            assertEquals("[approveQRS bob]", server.verified.toString());
            RecyclerView list = main.findViewById(R.id.otp_key_list_view);
            AppRun.idleUntil(() -> list.getChildCount() == 1);
            View card = CodesTest.card(list, "Stand-in");
            // The expiry button of a still-valid certificate shows text that begins with "~ ".
            assertTrue(text(card, R.id.qrsExpireButton).startsWith("~ "));

            card.findViewById(R.id.qrs_button).performClick();
            Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
            ActivityController<QRScannerActivity> q = AppRun.open(c, QRScannerActivity.class, scanner);
            // There is no camera, so the scanner's private CaptureManager.returnResult is called
            // through reflection with a QR_CODE result that carries the site QR text.
            Method returnResult = CaptureManager.class.getDeclaredMethod("returnResult", BarcodeResult.class);
            returnResult.setAccessible(true);
            returnResult.invoke(q.get().barcodeCapture, new BarcodeResult(new Result(server.siteQr("bob"), null, null, BarcodeFormat.QR_CODE), null));
            AppRun.idle();
            assertTrue(q.get().isFinishing());
            AppRun.back(q, c, scanner);
            // The site QR approval is the second verified entry, with the same "approveQRS bob"
            // text as the one sent at enrollment.
            AppRun.idleUntil(() -> server.verified.size() == 2);
            assertEquals("[approveQRS bob, approveQRS bob]", server.verified.toString());

            main.findViewById(R.id.add_button).performClick();
            // The result is Base64 of text that is not JSON and is tagged with the first account's
            // id. The count staying at 2 shows that no request goes out for it.
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                    .putExtra("SCAN_RESULT", Base64.encodeToString("not json".getBytes(), Base64.NO_WRAP))
                    .putExtra("SCAN_RESULT_FORMAT", "QR_CODE").putExtra("otpKey_id", AppState.otpKeyList.get(0).accountId));
            AppRun.settle();
            assertEquals(2, server.verified.size());

            // The server reads validDays when it issues a certificate, so it must be set before
            // carol enrolls. With -2 the certificate's end date is now minus 2 × 86400000 ms,
            // already past.
            server.validDays = -2;
            enroll(c, server.enrollmentQr("QRS", "carol"));
            AppRun.idleUntil(() -> list.getChildCount() == 2);
            AppRun.idleUntil(() -> text(list.getChildAt(1), R.id.qrsExpireButton).equals("Expired"));
            assertEquals("Expired", text(list.getChildAt(1), R.id.qrsExpireButton));

            // The QR is made while the server is up and scanned after it has stopped. A refused
            // connection must give the same message as the unanswered case just before it.
            String qr = server.enrollmentQr("QRS", "dave");
            server.close();
            enrollUnanswered("QRS", R.string.msg_cannot_qrs_enrollment);
            try (ActivityController<AddActivity> add = Robolectric.buildActivity(AddActivity.class).setup()) {
                AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
                ScanExportTest.scan(add.get(), qr);
                AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
                assertEquals(add.get().getString(R.string.msg_cannot_qrs_enrollment),
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            }
        }
    }
}
