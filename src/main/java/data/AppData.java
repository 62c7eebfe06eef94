package data;

/**
 * The accounts as the JSON text kept under "firebaseOtp" in the "StoredData" preferences.
 */
public final class AppData {
    /**
     * One static copy that any class can overwrite.
     */
    public static String firebaseOtp = "";
}
