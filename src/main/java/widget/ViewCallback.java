package widget;

import android.view.View;

public interface ViewCallback {
    void onViewAttached(View view);

    /**
     * Takes no view; only onViewAttached receives one.
     */
    void onReset();
}
