/*
 * Robolectric tests of account handling through the real screens. The main test adds three
 * accounts by running AddActivity through form, then edits, deletes and reorders them, reading the
 * visible rows with issuers. It then starts a new MainActivity to check that the order was kept.
 * The other two tests drive AddActivity alone: one picks an image as the icon, and one refuses an
 * empty secret.
 */
package com.valmeto.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import app.otpkey.ui.OtpKeyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Native graphics gives real bitmap encoding and real pixels, which the icon test reads back with
 * getPixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountsTest {
    @Before
    public void newProcess() {
        // Clears the database singleton and the app's static lists, so this test opens its own
        // database rather than one an earlier test left behind.
        AppRun.reset();
    }

    /** Runs AddActivity as the main screen started it, fills it with fill and hands its result back. */
    static void form(ActivityController<MainActivity> main, Intent started, java.util.function.Consumer<AddActivity> fill) throws Exception {
        // open pauses and stops main around creating AddActivity with the started intent. The wait
        // then runs background work until the form finishes itself, and back delivers its result
        // to main with that same intent.
        ActivityController<AddActivity> add = AppRun.open(main, AddActivity.class, started);
        fill.accept(add.get());
        AppRun.idleUntil(() -> add.get().isFinishing());
        AppRun.back(add, main, started);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Reads only the rows currently laid out as child views, not the adapter's data, joined by
     * spaces. Three rows give "GitHub Mail Bank", and none gives an empty string.
     */
    static String issuers(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(((TextView) list.getChildAt(i).findViewById(R.id.issuer_textview)).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void addEditDeleteAndReorderAccounts() throws Exception {
        try (ActivityController<MainActivity> c = AppRun.start()) {
            MainActivity main = c.get();
            RecyclerView list = main.findViewById(R.id.otp_key_list_view);
            for (String issuer : new String[] {"GitHub", "Mail", "Bank"}) {
                main.findViewById(R.id.add_button).performClick();
                // Consumes the intent the add click started for a result; if the click started
                // nothing, reading .intent fails here.
                Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
                assertEquals(AddActivity.class.getName(), started.getComponent().getClassName());
                form(c, started, a -> {
                    type(a, R.id.issuer_edittext, issuer);
                    type(a, R.id.account_edittext, issuer.toLowerCase() + "@example.com");
                    type(a, R.id.secret_edittext, "JBFHX9CSUMMI2IFV");
                    a.findViewById(R.id.addButton).performClick();
                });
            }
            // idleUntil gives up silently after 500 rounds, so if the rows never appear, it is the
            // following assert that fails.
            AppRun.idleUntil(() -> issuers(list).equals("GitHub Mail Bank"));
            assertEquals("GitHub Mail Bank", issuers(list));
            // No digits were chosen in the form, so the first row's code shows six characters
            // under the form's default.
            assertEquals(6, ((TextView) list.getChildAt(0).findViewById(R.id.otpcode_textview)).getText().length());

            main.findViewById(R.id.edit_button).performClick();
            // Index 1 is Mail, as the issuer extra checked next confirms.
            list.getChildAt(1).findViewById(R.id.modify_button).performClick();
            Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals("Mail", edit.getStringExtra("issuer"));
            form(c, edit, a -> {
                type(a, R.id.issuer_edittext, "Post");
                a.findViewById(R.id.confirmButton).performClick();
            });
            AppRun.idleUntil(() -> issuers(list).equals("GitHub Post Bank"));
            assertEquals("GitHub Post Bank", issuers(list));

            list.getChildAt(0).findViewById(R.id.delete_button).performClick();
            AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            // Deleting waits on a confirmation dialog; its positive button removes GitHub at row
            // 0.
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppRun.idleUntil(() -> issuers(list).equals("Post Bank"));
            assertEquals("Post Bank", issuers(list));

            // Swaps the two rows through the adapter; the new order is then awaited after
            // edit_button is pressed again.
            main.getOtpKeyAdapter().onItemMoved(0, 1);
            main.findViewById(R.id.edit_button).performClick();
            AppRun.idleUntil(() -> issuers(list).equals("Bank Post"));
        }
        // There is no reset here, so this new MainActivity reads the database the first one wrote
        // to; the kept order shows the move was stored.
        try (ActivityController<MainActivity> c = AppRun.start()) {
            RecyclerView list = c.get().findViewById(R.id.otp_key_list_view);
            AppRun.idleUntil(() -> list.getChildCount() == 2);
            assertEquals("Bank Post", issuers(list));
        }
    }

    @Test
    public void pickedImageBecomesTheAccountIcon() throws Exception {
        Bitmap red = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://com.example.photos/7.png");
        // The activity's content resolver will return these PNG bytes for the picked URI.
        shadowOf(AppRun.app().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        try (ActivityController<AddActivity> add = Robolectric.buildActivity(AddActivity.class).setup()) {
            add.get().findViewById(R.id.issuer_icon_frame).performClick();
            Intent picker = shadowOf(add.get()).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
            // Feeds the picked URI back as a successful result of the picker intent.
            shadowOf(add.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
            assertTrue(add.get().iconName.startsWith("data:image/png;base64,"));
            Bitmap icon = OtpKeyUtils.helper.decodeBase64Bitmap(add.get().iconName);
            // The 200 by 100 source comes back 120 pixels wide, so the stored icon is a scaled
            // copy.
            assertEquals(120, icon.getWidth());
            assertEquals(Color.RED, icon.getPixel(5, 5));
            // An issuer with no icon of its own keeps the picked image.
            type(add.get(), R.id.issuer_edittext, "Nowhere Co");
            assertTrue(add.get().iconName.startsWith("data:image/png;base64,"));
        }
    }

    @Test
    public void emptySecretIsRefusedWithItsDialog() throws Exception {
        try (ActivityController<AddActivity> add = Robolectric.buildActivity(AddActivity.class).setup()) {
            type(add.get(), R.id.issuer_edittext, "GitHub");
            type(add.get(), R.id.account_edittext, "alice");
            // No secret was typed, so this click must show the enter-secret dialog and leave the
            // form open.
            add.get().findViewById(R.id.addButton).performClick();
            ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
            assertNotNull(dialog);
            assertEquals(add.get().getString(R.string.msg_please_enter_secret), dialog.getMessage().toString());
            assertFalse(add.get().isFinishing());
        }
    }
}
