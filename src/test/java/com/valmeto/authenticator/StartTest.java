/*
 * Stores one TOTP credential before the app starts, then checks that the first card in the main
 * list shows its issuer.
 */
package com.valmeto.authenticator;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import elnoren.Credential;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void newProcess() {
        AppRun.reset();
    }

    @Test
    public void mainScreenListsStoredAccounts() throws Exception {
        AppRun.store(new Credential(0, "GitHub", "alice", "JBFHX9CSUMMI2IFV", "SHA1", 6, 30, "totp", 0L, "", 1, 0));
        try (ActivityController<MainActivity> c = AppRun.start()) {
            RecyclerView list = c.get().findViewById(R.id.otp_key_list_view);
            // The wait is on the adapter's item count. The card view is then read at position 0.
            AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 1);
            TextView issuer = list.getChildAt(0).findViewById(R.id.issuer_textview);
            assertEquals("GitHub", issuer.getText().toString());
        }
    }
}
