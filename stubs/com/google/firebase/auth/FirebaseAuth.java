// Stand-in for Firebase Auth (not served; sign-in services are not rebuilt): an id token issued by
// the Google sign-in stand-in signs its account in, any other token is refused.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    /**
     * Kept in memory only; Firebase Auth keeps the user across app restarts.
     */
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = GoogleSignIn.issued.get(credential.idToken);
        if (account == null) return Tasks.forException(new IllegalArgumentException("invalid id token"));
        FirebaseUser user = new FirebaseUser(account.getId(), account.getEmail());
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    public void signOut() {
        currentUser = null;
    }
}
