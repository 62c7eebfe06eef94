/*
 * Declares a nested listener whose onResult reports a ConfirmEnrollListener value.
 */
package app.callback;

public interface ResultCallback<T> {
    interface ResultListener<T> {

        /**
         * 結果を通知する。
         *
         * @param confirmEnroll 通知する結果
         */
        public abstract void onResult(app.otpkey.observers.ConfirmEnrollListener confirmEnroll);

    }
}
