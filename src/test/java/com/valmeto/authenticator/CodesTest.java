/*
 * Checks the main list's cards against an independent HOTP/TOTP computation in rfcCode. A click on
 * the counter must advance a HOTP code, and the new counter must survive a restart. Closing the
 * screen must cancel the card timers. The file also covers masking and copying, cards for an
 * algorithm that is refused or a push key that cannot sign, and search. The helpers card, code and
 * listOf are shared with the other test classes: they find a card by its issuer text, read its
 * shown code, and wait until a given number of card views are attached.
 */
package com.valmeto.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.otpkey.ui.OtpKeyAdapter;
import elnoren.Credential;

@RunWith(RobolectricTestRunner.class)
public class CodesTest {
    @Before
    public void newProcess() {
        AppRun.reset();
    }

    // Base32 of the RFC 4226/6238 seeds "12345678901234567890" and "12345678901234567890123456789012"
    static final String SEED20 = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";
    static final String SEED32 = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZA";

    /**
     * Turns the plain ASCII seed into the raw key bytes, so tests can pass the readable seed
     * instead of decoding the base32 form.
     */
    static String rfcCode(String alg, String asciiSeed, long counter, int digits) throws Exception {
        return rfcCode(alg, asciiSeed.getBytes(StandardCharsets.US_ASCII), counter, digits);
    }

    /**
     * HMAC-based truncation: the counter is hashed as 8 bytes, the low 4 bits of the last hash
     * byte pick an offset o from 0 to 15, and the four bytes from o form a 31-bit number. That
     * number is reduced modulo 10^digits and zero-padded; for example, with 8 digits the format is
     * "%08d" and bin % 100000000.
     */
    static String rfcCode(String alg, byte[] key, long counter, int digits) throws Exception {
        Mac mac = Mac.getInstance("Hmac" + alg);
        mac.init(new SecretKeySpec(key, "RAW"));
        // ByteBuffer writes big-endian by default, which gives the 8-byte counter message the HMAC
        // needs.
        byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
        int o = h[h.length - 1] & 15;
        // Masking the first byte with 0x7f clears the sign bit, so bin is never negative and the
        // remainder below never gets a minus sign.
        int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
        return String.format("%0" + digits + "d", bin % (int) Math.pow(10, digits));
    }

    /**
     * Looks only at views that are attached now, so a card scrolled off screen gives null; this is
     * why the search test scrolls before looking up the last card.
     */
    static View card(RecyclerView list, String issuer) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (((TextView) v.findViewById(R.id.issuer_textview)).getText().toString().equals(issuer)) return v;
        }
        return null;
    }

    static String code(RecyclerView list, String issuer) {
        return ((TextView) card(list, issuer).findViewById(R.id.otpcode_textview)).getText().toString();
    }

    /**
     * Counts attached child views, not adapter items, so cards should not be more than the views
     * the screen lays out.
     */
    static RecyclerView listOf(ActivityController<MainActivity> c, int cards) throws InterruptedException {
        RecyclerView list = c.get().findViewById(R.id.otp_key_list_view);
        AppRun.idleUntil(() -> list.getChildCount() == cards);
        return list;
    }

    @Test
    public void cardsShowRfcCodesAndCounterAdvancesAndPersists() throws Exception {
        AppRun.store(new Credential(0, "Sha1", "a", SEED20, "SHA1", 8, 30, "totp", 0L, "", 1, 0));
        AppRun.store(new Credential(1, "Sha256", "b", SEED32, "SHA256", 8, 30, "totp", 0L, "", 1, 1));
        AppRun.store(new Credential(2, "Hotp", "c", SEED20, "SHA1", 6, 30, "hotp", 5L, "", 1, 2));
        try (ActivityController<MainActivity> c = AppRun.start()) {
            RecyclerView list = listOf(c, 3);
            // TOTP time step from wall-clock seconds over 30; the previous step is also accepted
            // because a 30 s boundary can pass between drawing the card and this check.
            long step = System.currentTimeMillis() / 1000 / 30;
            List<String> sha1 = Arrays.asList(rfcCode("SHA1", "12345678901234567890", step, 8), rfcCode("SHA1", "12345678901234567890", step - 1, 8));
            assertTrue(sha1.contains(code(list, "Sha1")));
            List<String> sha256 = Arrays.asList(rfcCode("SHA256", "12345678901234567890123456789012", step, 8), rfcCode("SHA256", "12345678901234567890123456789012", step - 1, 8));
            assertTrue(sha256.contains(code(list, "Sha256")));
            // 254676 is the HOTP value of the seed at the stored counter 5; after the click the
            // card must show the counter 6 value, 287922.
            assertEquals("254676", code(list, "Hotp"));
            card(list, "Hotp").findViewById(R.id.counterButton).performClick();
            AppRun.idleUntil(() -> code(list, "Hotp").equals("287922"));
            assertEquals("287922", code(list, "Hotp"));
            // Closing the screen stops the cards' timers.
            Timer timer = ((OtpKeyAdapter.OtpKeyViewHolder) list.getChildViewHolder(card(list, "Hotp"))).getRefreshTimer();
            c.pause().stop().destroy();
            assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
                public void run() {}
            }, 1));
        }
        // A fresh start reads only stored data, so the counter label "6" and the same code show
        // that the advance was saved.
        try (ActivityController<MainActivity> c = AppRun.start()) {
            RecyclerView list = listOf(c, 3);
            assertEquals("6", ((TextView) card(list, "Hotp").findViewById(R.id.counterButton)).getText().toString());
            assertEquals("287922", code(list, "Hotp"));
        }
    }

    @Test
    public void maskedCodeRevealsThenCopiesAndCopyButtonDropsTheDash() throws Exception {
        // commit writes synchronously before the screen starts, so the first bind already masks
        // the code.
        AppRun.app().getSharedPreferences("Preference", 0).edit().putBoolean("isMaskedOtpCode", true).commit();
        AppRun.store(new Credential(0, "Hotp", "c", SEED20, "SHA1", 6, 30, "hotp", 0L, "", 1, 0));
        try (ActivityController<MainActivity> c = AppRun.start()) {
            RecyclerView list = listOf(c, 1);
            TextView code = card(list, "Hotp").findViewById(R.id.otpcode_textview);
            // The mask has one asterisk per digit, six here.
            assertEquals("******", code.getText().toString());
            // First tap reveals the counter 0 value 755224; a second tap copies it and briefly
            // shows the copied text.
            code.performClick();
            assertEquals("755224", code.getText().toString());
            code.performClick();
            assertEquals(c.get().getString(R.string.copied), code.getText().toString());
            ClipboardManager clipboard = (ClipboardManager) c.get().getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("755224", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            // Clearing the clipboard first means the value checked next can only have come from
            // the copy button.
            clipboard.setText("");
            card(list, "Hotp").findViewById(R.id.copy_button).performClick();
            assertEquals("755224", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }
    }

    @Test
    public void refusedAlgorithmShowsInvalidAndSearchFiltersByIssuerOrAccount() throws Exception {
        AppRun.store(new Credential(0, "GitHub", "alice", SEED20, "SHA1", 6, 30, "totp", 0L, "", 1, 0));
        // MD5 is not an accepted algorithm, so this card shows "Invalid" instead of a code.
        AppRun.store(new Credential(1, "Mail", "bob@github.com", SEED20, "MD5", 6, 30, "totp", 0L, "", 1, 1));
        AppRun.store(new Credential(2, "Bank", "carol", SEED20, "SHA1", 6, 30, "totp", 0L, "", 1, 2));
        AppRun.store(new Credential(3, "Broken", "dan", "no key", "SHA1", 6, 30, "push;2048;0;1", 0L, "", 1, 3));
        try (ActivityController<MainActivity> c = AppRun.start()) {
            // Four accounts are stored, but the wait is for three attached views; the fourth, the
            // push card, is reached by scrolling.
            RecyclerView list = listOf(c, 3);
            assertEquals("Invalid", code(list, "Mail"));
            list.scrollToPosition(3);
            AppRun.idleUntil(() -> card(list, "Broken") != null);
            // A push card whose key cannot sign shows the placeholder instead of digits.
            assertEquals("xxxx-xxxx", code(list, "Broken"));
            // The holder of a push card that cannot sign, bound again to a TOTP account, shows its code.
            RecyclerView.ViewHolder recycled = list.getChildViewHolder(card(list, "Broken"));
            // Binding the same holder to position 0, a six-digit TOTP account, must replace the
            // placeholder with a real code.
            c.get().getOtpKeyAdapter().onBindViewHolder(recycled, 0);
            assertTrue(((TextView) recycled.itemView.findViewById(R.id.otpcode_textview)).getText().toString().matches("\\d{6}"));
            c.get().findViewById(R.id.search_button).performClick();
            EditText search = c.get().findViewById(R.id.search_edittext);
            assertEquals(View.VISIBLE, search.getVisibility());
            // The upper-case query matches one card by issuer and another by account text in a
            // different case, so two items remain.
            search.setText("GITHUB");
            AppRun.idleUntil(() -> list.getChildCount() == 2);
            assertEquals(2, list.getAdapter().getItemCount());
            c.get().findViewById(R.id.cancel_button).performClick();
            AppRun.idleUntil(() -> list.getChildCount() == 3);
            // Cancelling the search brings back all four adapter items, while still only three
            // views are attached.
            assertEquals(4, list.getAdapter().getItemCount());
        }
    }
}
