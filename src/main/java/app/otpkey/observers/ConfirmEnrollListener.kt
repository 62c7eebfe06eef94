package app.otpkey.observers

import androidx.lifecycle.Observer
import app.otpkey.ui.AppState
import app.otpkey.ui.OtpKeyUtils
import com.valmeto.authenticator.MainActivity
import elnoren.Credential
import kotlin.jvm.internal.Ref

/**
 * Keeps AppState.otpKeyList and the main list in step with the accounts stored in the database.
 */
class ConfirmEnrollListener(val activity: MainActivity, val state: Ref.BooleanRef, val kind: Int) : Observer<List<Credential>> {
    override fun onChanged(value: List<Credential>) {
        // The list is rebuilt from scratch on every emission, so it mirrors the database exactly.
        // An empty list empties the shown accounts.
        AppState.otpKeyList.clear()
        value.forEach { AppState.otpKeyList.add(OtpKeyUtils.helper.toOtpKey(it)) }
        // The lists may have been replaced while the app was locked, so they are handed over again.
        activity.otpKeyAdapter?.let {
            it.lists = AppState.otpKeyList
            it.items = AppState.filteredOtpKeyList
            if (activity.binding.otpKeyListView.adapter == null) activity.binding.otpKeyListView.adapter = it
        }
        // This runs last, after the adapter holds the new lists.
        activity.refreshOtpList()
    }
}
