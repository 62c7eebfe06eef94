// Stand-in for Firebase's FirebaseApp (not served): holds the application context once initialized.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private Context context;

    public static synchronized FirebaseApp initializeApp(Context context) {
        getInstance().context = context.getApplicationContext();
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) instance = new FirebaseApp();
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
