/*
 * A Handler bound to an explicit Looper, with or without a callback, passing both straight to
 * Handler.
 */
package app.compat;

import android.os.Handler;
import android.os.Looper;

public class LooperHandler extends Handler {
    public LooperHandler(Looper looper) {
        super(looper);
    }

    public LooperHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }
}
