// Stand-in for Google sign-in (play-services-auth cannot be resolved here). The account comes back
// from the sign-in activity as string extras "id", "email" and "idToken" of the result intent.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class GoogleSignIn {
    /** Accounts by the id token issued to them, for the Firebase Auth stand-in. */
    public static final Map<String, GoogleSignInAccount> issued = new HashMap<>();
    static GoogleSignInAccount signedIn;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("idToken") == null) {
            // Fails with IllegalStateException here; Google's task fails with an ApiException
            // instead.
            return Tasks.forException(new IllegalStateException("sign-in cancelled"));
        }
        signedIn = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"), data.getStringExtra("idToken"));
        issued.put(signedIn.getIdToken(), signedIn);
        return Tasks.forResult(signedIn);
    }
}
