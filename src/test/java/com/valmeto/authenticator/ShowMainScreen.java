/*
 * Fills the app with one TOTP and one HOTP account before start, waits until both cards are laid
 * out, and prints the screen's header texts and one line per card. It then renders the window's
 * decor view into an ARGB bitmap and writes it out as a PNG.
 */
package com.valmeto.authenticator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import elnoren.Credential;

/**
 * The README's start command: stores two example accounts, starts the app from its manifest,
 * prints what the main screen shows and saves a picture of it as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowMainScreen {
    @Test
    public void show() throws Exception {
        AppRun.store(new Credential(0, "GitHub", "alice@example.com", "JBFHX9CSUMMI2IFV", "SHA1", 6, 30, "totp", 0L, "", 1, 0));
        AppRun.store(new Credential(1, "Example", "bob", "GEZDGNBVGY3TQOJQ", "SHA256", 8, 30, "hotp", 3L, "", 1, 1));
        try (ActivityController<MainActivity> c = AppRun.start()) {
            MainActivity a = c.get();
            RecyclerView list = a.findViewById(R.id.otp_key_list_view);
            AppRun.idleUntil(() -> list.getChildCount() == 2);
            System.out.println(text(a, R.id.app_mode_text_view) + " " + text(a, R.id.version_text_view));
            for (int i = 0; i < list.getChildCount(); i++) {
                View card = list.getChildAt(i);
                // A card whose progress text is hidden or empty, as with the hotp account, is
                // printed with its counter button's text instead of seconds.
                System.out.println(text(card, R.id.issuer_textview) + " | " + text(card, R.id.account_textview)
                        + " | " + text(card, R.id.otpcode_textview) + " | " + (text(card, R.id.progressText).isEmpty()
                        ? "counter " + text(card, R.id.counterButton) : text(card, R.id.progressText) + " s"));
            }
            View root = a.getWindow().getDecorView();
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            // The path is relative to the working directory, and the target folder must already
            // exist, or FileOutputStream throws.
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: target/main-screen.png");
        }
    }

    private static String text(View parent, int id) {
        View v = parent.findViewById(id);
        // A missing, hidden or non-text view gives an empty string, so a printed line never fails
        // over a part the card does not show.
        return v instanceof TextView && v.isShown() ? ((TextView) v).getText().toString() : "";
    }

    private static String text(MainActivity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }
}
