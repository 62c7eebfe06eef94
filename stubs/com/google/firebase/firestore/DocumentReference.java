// Stand-in for a Firestore document (not served): set, get and delete on the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    /**
     * Stores a shallow copy and completes at once, whereas Firestore's task completes after an
     * asynchronous write.
     */
    public Task<Void> set(Map<String, Object> data) {
        synchronized (db) {
            db.documents.put(path, new HashMap<>(data));
        }
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (db) {
            return Tasks.forResult(new DocumentSnapshot(db.documents.get(path)));
        }
    }

    public Task<Void> delete() {
        synchronized (db) {
            db.documents.remove(path);
        }
        return Tasks.forResult(null);
    }
}
