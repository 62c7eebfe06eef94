// Stand-in for a Firestore document snapshot (not served).
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    /**
     * Dotted field paths aren't resolved, unlike Firestore's.
     */
    public String getString(String field) {
        return data == null ? null : (String) data.get(field);
    }
}
