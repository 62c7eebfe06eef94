/*
 * Handles taps for three kinds of button, chosen by kind, and the meaning of payload depends on
 * kind. Kind 0 copies a URI string to the clipboard after the export screen's temporary URIs are
 * deleted. Kind 1 shares a bitmap. Any other kind switches the main list's edit mode using the
 * given ItemTouchHelper. The target activity and the payload must match the kind, because each
 * branch casts them and a mismatch throws ClassCastException.
 */
package app.otpkey.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import com.valmeto.authenticator.ExportActivity
import com.valmeto.authenticator.MainActivity
import com.valmeto.authenticator.R

class ActionClickListener(
    val target: BaseOtpActivity,
    val payload: Any?,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val ea = target as ExportActivity
                val uriText = payload as String?
                with(ea) {
                    // Temporary URIs are deleted even when payload is null. In that case nothing
                    // is copied and no message is shown.
                    deleteTempUris()
                    uriText?.let {
                        vibrate()
                        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("SampleAuth", it)
                        clipboard.setPrimaryClip(clip)
                        val messageText = getString(R.string.was_copied_otpuri_as_text)
                        showMessage(messageText)
                    }
                }
            }

            1 -> {
                val ea = target as ExportActivity
                // This cast is non-nullable, so a null payload throws here, before any vibration.
                val newbmp = payload as Bitmap
                with(ea) {
                    vibrate()
                    shareBitmap(newbmp)
                }
            }

            else -> {
                val ma = target as MainActivity
                val touchHelper = payload as ItemTouchHelper
                with(ma) {
                    vibrate()
                    // otpKeyAdapter must be set, because the !! throws NullPointerException
                    // otherwise.
                    with(otpKeyAdapter!!) {
                        editMode = !editMode// 変更
                        // Entering edit mode attaches the drag helper to the list and stops the
                        // auto-hide timer. It also disables the add, setting and search buttons
                        // and dims them to 0.4 alpha.
                        if (editMode) {
                            binding.editButton.setColorFilter(resolveThemeColor(R.attr.colorSecondary))
                            touchHelper.attachToRecyclerView(binding.otpKeyListView)

                            stopAutoHideTimer()
                            binding.addButton.apply {
                                isEnabled = false
                                alpha = 0.4f
                            }
                            binding.settingButton.apply {
                                isEnabled = false
                                alpha = 0.4f
                            }
                            binding.searchButton.apply {
                                isEnabled = false
                                alpha = 0.4f
                            }
                            showMessage(getString(R.string.msg_turned_on_editmode))
                        } else {
                            // Leaving edit mode first reindexes the keys in AppState. It then
                            // re-enables the three buttons, clears the edit button's tint,
                            // detaches the drag helper by passing null, and calls onReady.
                            AppState.accessor.reindexKeys()

                            binding.addButton.apply {
                                isEnabled = true
                                alpha = 1.0f
                            }
                            binding.settingButton.apply {
                                isEnabled = true
                                alpha = 1.0f
                            }
                            binding.searchButton.apply {
                                isEnabled = true
                                alpha = 1.0f
                            }

                            binding.editButton.clearColorFilter()
                            touchHelper.attachToRecyclerView(null)
                            onReady()
                        }
                        // A full refresh follows either switch, so every row is rebound under the
                        // new editMode value.
                        otpKeyAdapter!!.notifyDataSetChanged()
                    }
                }
            }
        }
    }

}
