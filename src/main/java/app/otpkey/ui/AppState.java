/*
 * Keeps process-wide state in static fields: the full list of OTP accounts, a filtered copy for
 * display, user settings and an optional ElnoRenViewModel. The nested accessor works on those
 * fields. It finds an account by a push token, saves settings to the "Preference" shared
 * preferences, rebuilds the filtered list from a search query, and renumbers the accounts while
 * mirroring them into the ElnoRenViewModel. The filtered list is only derived from otpKeyList, so
 * filterList has to run again after otpKeyList changes.
 */
package app.otpkey.ui;

import android.app.Activity;
import android.content.SharedPreferences;

import app.otp.OtpAccount;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import elnoren.ElnoRenViewModel;
import util.Checks;
import search.TextMatcher;

public final class AppState {
    public static final AppStateAccessor accessor = new AppStateAccessor();
    public static ArrayList<OtpAccount> otpKeyList = new ArrayList<>();
    /**
     * Rebuilt from otpKeyList by filterList; nothing else in this file adds to it.
     */
    public static ArrayList<OtpAccount> filteredOtpKeyList = new ArrayList<>();
    public static boolean isFirstLaunch = true;
    public static boolean isMaskedOtpCode;
    public static boolean isUsePasscode;
    public static String appLockPasscode = "";
    public static boolean isUseBioAuth;
    public static boolean isUseAutoHide;
    public static boolean isUseFirebase;
    public static String firebaseAccountId = "";
    public static String firebaseTokenId = "";
    public static String fcmTokenId = "";
    public static String backPassword = "";
    public static boolean isSavePassword;
    public static boolean isMD5pw;
    public static int maxIconSize = 120;
    public static int uiMode;
    public static boolean isLocked;
    public static boolean isFirstRun;
    public static String pendingToken;
    public static ElnoRenViewModel cloudClient;

    public static final class AppStateAccessor {
        /**
         * Returns the first account whose first push payload line equals etoken. For push accounts
         * it also accepts a certificate, parsed from the algorithm field, whose decimal serial
         * number equals etoken. Returns null when no account matches.
         */
        public final OtpAccount findByEtoken(String etoken) {
            Checks.checkNotNullParameter(etoken, "etoken");
            int size = otpKeyList.size();
            for (int i = 0; i < size; i++) {
                Object item = otpKeyList.get(i);
                Checks.checkNotNullExpressionValue(item, "otpKeyList[i]");
                OtpAccount otpAccount = (OtpAccount) item;
                if (Checks.areEqual(otpAccount.getPushPayloadLine(0), etoken)) {
                    return otpAccount;
                }
                // Stays null for non-push accounts, or when no certificate can be parsed.
                String serialNumber = null;
                if (otpAccount.isPush()) {
                    X509Certificate certificate = Checks.parseCertificate(otpAccount.algorithm);
                    if (certificate != null) {
                        serialNumber = certificate.getSerialNumber().toString();
                    }
                }
                if (Checks.areEqual(serialNumber, etoken)) {
                    return otpAccount;
                }
            }
            return null;
        }

        public final void saveSettings(Activity activity) {
            Checks.checkNotNullParameter(activity, "activity");
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences sharedPreferences = activity.getSharedPreferences("Preference", 0);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            AppStateAccessor appStateAccessor = accessor;
            edit.putBoolean("isMaskedOtpCode", isMaskedOtpCode);
            edit.putBoolean("isUsePasscode", isUsePasscode);
            edit.putString("appLockPasscode", appLockPasscode);
            edit.putBoolean("isUseBioAuth", isUseBioAuth);
            edit.putBoolean("isUseAutoHide", isUseAutoHide);
            edit.putBoolean("isUseFirebase", isUseFirebase);
            edit.putString("firebaseAccountId", firebaseAccountId);
            edit.putString("firebaseTokenId", firebaseTokenId);
            edit.putString("fcmTokenId", fcmTokenId);
            edit.putString("backPassword", backPassword);
            edit.putBoolean("savePassword", isSavePassword);
            edit.putBoolean("isMD5pw", isMD5pw);
            // isFirstLaunch, maxIconSize, isLocked, isFirstRun, pendingToken and the account lists
            // are not written here.
            edit.putInt("uiMode", uiMode);
            // commit writes synchronously on the calling thread, and its success flag is not
            // checked.
            edit.commit();
        }

        public final void setBackPassword(String backPassword) {
            Checks.checkNotNullParameter(backPassword, "<set-?>");
            AppState.backPassword = backPassword;
        }

        public final void filterList(String query) {
            OtpAccount otpAccount;
            // Cleared first, so repeated calls do not pile up duplicates.
            AppState.filteredOtpKeyList.clear();
            int size = AppState.otpKeyList.size();
            for (int i = 0; i < size; i++) {
                Object item = AppState.otpKeyList.get(i);
                Checks.checkNotNullExpressionValue(item, "otpKeyList[i]");
                OtpAccount account = (OtpAccount) item;
                // A null or empty query keeps every account, in the original order.
                if (query == null || query.length() == 0) {
                    otpAccount = account;
                } else {
                    otpAccount = account;
                    // Otherwise an account stays when either its issuer or its account name
                    // matches the query through TextMatcher.
                    if (!TextMatcher.matches(account.issuer, query) && !TextMatcher.matches(account.account, query)) {
                        continue;
                    }
                }
                AppState.filteredOtpKeyList.add(otpAccount);
            }
        }

        /**
         * Empties the ElnoRenViewModel, then walks otpKeyList so each account's accountId equals
         * its list index. Each account's form converted by OtpKeyUtils.helper is inserted in that
         * same order.
         */
        public final void reindexKeys() {
            ElnoRenViewModel cloudClient = AppState.cloudClient;
            if (cloudClient != null) {
                cloudClient.clear();
            }
            int size = AppState.otpKeyList.size();
            for (int i = 0; i < size; i++) {
                Object item = AppState.otpKeyList.get(i);
                Checks.checkNotNullExpressionValue(item, "otpKeyList[i]");
                OtpAccount otpAccount = (OtpAccount) item;
                // appear is reset to 1 for every account; for example, the third account ends with
                // accountId 2.
                otpAccount.appear = 1;
                otpAccount.accountId = i;
                // cloudClient is read again on each pass. When it is null the accounts are still
                // renumbered, but nothing is inserted.
                ElnoRenViewModel currentClient = AppState.cloudClient;
                if (currentClient != null) {
                    currentClient.insert(OtpKeyUtils.helper.toElnoRen(otpAccount));
                }
            }
        }
    }
}
