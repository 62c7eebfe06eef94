/*
 * Runs one of several updates to the main screen as a Runnable, chosen by kind. The updates
 * restore the list weights, dim the list behind a cover view, restart auto-hide, hide or show the
 * search keyboard, or remove the cover. Kinds 3 and 4 both refresh the OTP list after changing the
 * keyboard.
 */
package app.otpkey.ui

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.valmeto.authenticator.MainActivity

class MainUiTask(
    val activity: MainActivity,
    val kind: Int
) : Runnable {
    override fun run() {
        with(activity) {
            when (kind) {
                0 -> {
                    // Kinds 0 and 2 apply weight 1.0, while the else branch applies 0.0.
                    applyListWeights(1.0f)
                }

                1 -> {
                    // Dim the list and show the cover view.
                    binding.otpKeyListView.alpha = 0.1f
                    binding.coverView.alpha = 0.8f
                    binding.coverView.visibility = View.VISIBLE
                }

                2 -> {
                    // Restart auto-hide if enabled, otherwise restore the list.
                    run {
                        // Kind 2 follows the AppState setting, so the auto-hide timer restarts
                        // only when it is enabled.
                        if (AppState.isUseAutoHide) {
                            startAutoHideTimer()
                        } else {
                            applyListWeights(1.0f)
                        }
                    }
                }

                3 -> {
                    // Hide the keyboard, then refresh the list.
                    binding.searchEdittext.apply {
                        val imm =
                            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        // Flag 0 asks for the keyboard to be hidden with no extra condition, using
                        // the search field's window token.
                        imm.hideSoftInputFromWindow(windowToken, 0)
                    }
                    refreshOtpList()
                }

                4 -> {
                    binding.searchEdittext.apply {
                        // 入力欄にキーボードを表示
                        requestFocus()
                        // Selecting all the text lets the next typed query replace the old one.
                        selectAll()
                        val imm =
                            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        // showSoftInput acts on a focused view, so requestFocus has to come first.
                        imm.showSoftInput(binding.searchEdittext, 0)
                    }
                    refreshOtpList()
                }

                else -> {
                    // まずはUIを戻す
                    binding.otpKeyListView.alpha = 1.0f
                    binding.coverView.visibility = View.GONE
                    applyListWeights(0.0f)
                }
            }
        }
    }
}
