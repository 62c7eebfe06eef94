/*
 * Binds a list of OTP accounts to cards in a RecyclerView and keeps each card's code, countdown,
 * expiry label and icon current while it is on screen. Binding picks the visible box from the
 * account's mode string, resolves an icon, wires click listeners and starts a per-holder Timer
 * repeating every 500 ms, after which updateCode fills in the code. updateCode takes one of three
 * paths, QRS, push or plain HOTP/TOTP, and calls setCardState to enable or grey out the controls.
 * Tapping the code either reveals a masked code or copies it, and each tap re-arms a 15-second
 * hide timer on the holder. Swipes and drags edit items and lists at the same indexes.
 */
package app.otpkey.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.otp.OtpAccount
import app.otp.OtpCore
import com.valmeto.authenticator.R
import com.valmeto.sdk.jni.OTPKEY
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer

class OtpKeyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemTouchListener
{
	// Supplies resources, strings, the content resolver and system services; most lookups here are
	// skipped while it is null, but copyToClipboard and the expiry colour in updateCode use it
	// non-null.
	@JvmField var activity: Activity? = null
	// Read only in onBindViewHolder, so a change shows on a card only when that card is bound
	// again.
	var editMode: Boolean = false

	var items: ArrayList<OtpAccount> = arrayListOf()
	// Must match items index for index, because onItemSwiped and onItemMoved apply the same
	// position to both lists.
	var lists: ArrayList<OtpAccount> = arrayListOf()

	// None of these callbacks is called in this file; the click listener objects built in
	// onBindViewHolder get a reference to this adapter.
	@JvmField var onPushListener: ((OtpAccount) -> Unit)? = null

	@JvmField var onPushApproveListener: ((OtpAccount) -> Unit)? = null
	@JvmField var onCounterListener: ((OtpAccount) -> Unit)? = null
	@JvmField var onDeleteListener: ((OtpAccount) -> Unit)? = null
	@JvmField var onEditListener: ((OtpAccount) -> Unit)? = null
	@JvmField var onCodeTapListener: ((OtpAccount) -> Unit)? = null
	@JvmField var onQrsScanListener: ((OtpAccount) -> Unit)? = null
	@JvmField var onPushDenyListener: ((OtpAccount) -> Unit)? = null

	override fun getItemCount(): Int
	{
		return this.items.size
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
	{
		return OtpKeyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.otpkey_card, parent, false))
	}

	// A holder going to the pool stops its timers; binding it again starts them anew.
	override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder)
	{
		(viewHolder as OtpKeyViewHolder).refreshTimer?.cancel()
		// Each Timer has its own background thread, so a holder going back to the pool would keep
		// running tasks for its old account if these were not cancelled.
		viewHolder.hideTimer?.cancel()
	}

	// Every bind rewires all listeners and replaces the refresh timer, because a recycled holder
	// may arrive still bound to a different account.
	override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int)
	{
		val holder = viewHolder as OtpKeyViewHolder
		val otpKey = this.items[position]

		if (editMode)
			holder.editCardContainer.visibility = View.VISIBLE
		else
			holder.editCardContainer.visibility = View.GONE

		// The trailing number is passed unchanged to the listener object; the counter button uses
		// a different constructor overload with no number.
		holder.otpCodeView.setOnClickListener(OtpClickListener(otpKey, this, holder, 0))
		holder.qrsTextView.setOnClickListener(OtpClickListener(otpKey, this, holder, 1))
		holder.qrsButton.setOnClickListener(OtpClickListener(otpKey, this, holder, 2))
		holder.copyButton.setOnClickListener(OtpClickListener(otpKey, this, holder, 4))
		holder.counterButton.setOnClickListener(OtpClickListener(this, otpKey, holder))

		holder.deleteButton.setOnClickListener(OtpKeyClickListener(this, otpKey, 0))
		holder.modifyButton.setOnClickListener(OtpKeyClickListener(this, otpKey, 1))
		holder.pushYesButton.setOnClickListener(OtpKeyClickListener(otpKey, this, 2))
		holder.pushNoButton.setOnClickListener(OtpKeyClickListener(otpKey, this, 3))

		// cancel existing task
		if (holder.refreshTimer != null)
			holder.refreshTimer!!.cancel()

		// The first run has no delay, so the card is serviced at once and then twice a second.
		val updateRate = 500L // update every half second
		val task = DelayedUpdateTask(this, otpKey, holder)
		val timer = Timer()
		timer.schedule(task, 0L, updateRate)
		holder.refreshTimer = timer

		// QRS and push modes are prefixes of a semicolon-separated mode string, while totp and
		// hotp must match exactly; any other mode hides all four boxes.
		if (otpKey.mode?.startsWith("qrs;") == true)
		{
			holder.qrsBox.visibility = View.VISIBLE
			holder.pushBox.visibility = View.GONE
			holder.progressBox.visibility = View.GONE
			holder.counterBox.visibility = View.GONE
		}
		else if (otpKey.mode?.startsWith("push;") == true)
		{
			holder.qrsBox.visibility = View.GONE
			holder.pushBox.visibility = View.VISIBLE
			holder.progressBox.visibility = View.GONE
			holder.counterBox.visibility = View.GONE
		}
		else if (otpKey.mode == "totp")
		{
			holder.qrsBox.visibility = View.GONE
			holder.pushBox.visibility = View.GONE
			holder.progressBox.visibility = View.VISIBLE
			holder.counterBox.visibility = View.GONE
		}
		else if (otpKey.mode == "hotp")
		{
			holder.qrsBox.visibility = View.GONE
			holder.pushBox.visibility = View.GONE
			holder.progressBox.visibility = View.GONE
			holder.counterBox.visibility = View.VISIBLE
		}
		else
		{
			holder.qrsBox.visibility = View.GONE
			holder.pushBox.visibility = View.GONE
			holder.progressBox.visibility = View.GONE
			holder.counterBox.visibility = View.GONE
		}

		holder.issuerView.text = otpKey.issuer
		holder.accountView.text = otpKey.account

		// Stays false when decoding or loading fails, so the mipmap name lookup below is the
		// fallback for both image sources.
		var setIcon = false

		if (otpKey.icon != null && otpKey.icon!!.isNotEmpty())
		{
			if (otpKey.icon!!.startsWith("data:image/png;base64,"))
			{
				// Only a PNG data URI is decoded; the bitmap is scaled to AppState.maxIconSize
				// before it is shown.
				val iconBase64 = otpKey.icon!!.substring("data:image/png;base64,".length)
				val original = OtpKeyUtils.helper.decodeBase64Bitmap(iconBase64)

				if (original != null)
				{
					val resizedImage = OtpKeyUtils.helper.scaleBitmap(original, AppState.maxIconSize)

					holder.iconView.setImageBitmap(resizedImage)
					setIcon = true
				}
			}
			else if (otpKey.icon!!.startsWith("content://"))
			{
				// Needs the activity's content resolver; with no activity the bitmap stays null
				// and the name lookup below runs instead.
				val iconUri: Uri = Uri.parse(otpKey.icon)
				val contentResolver = this.activity?.contentResolver
				var original: Bitmap? = null

				if (contentResolver != null)
					original = OtpKeyUtils.helper.loadBitmap(contentResolver, iconUri)

				if (original != null)
				{
					val resizedImage = OtpKeyUtils.helper.scaleBitmap(original, AppState.maxIconSize)

					holder.iconView.setImageBitmap(resizedImage)
					setIcon = true
				}
			}

			if (!setIcon)
			{
				// getIdentifier returns 0 for an unknown name, and that case falls back to the
				// otpkey mipmap.
				var imageId: Int? = this.activity?.resources?.getIdentifier(otpKey.icon, "mipmap", this.activity?.packageName)

				if (imageId == null || imageId == 0)
				{
					imageId = this.activity?.resources?.getIdentifier("otpkey", "mipmap", this.activity?.packageName)
				}

				if (imageId != null)
					holder.iconView.setImageResource(imageId)
			}
		}
		else
		{
			// With no stored icon, the name comes from the issuer table, then from a mipmap named
			// after the lowercased issuer, then otpkey; issuer must be non-null here or the !!
			// throws.
			val c = this.activity
			var imageName = "otpkey"

			if (otpKey.icon != null && otpKey.icon!!.isNotEmpty())
			{
				imageName = otpKey.icon!!
			}
			else
			{
				val issuerInfo = OtpKeyUtils.helper.findAccountByIssuer(otpKey.issuer!!)

				if (issuerInfo != null)
				{
					imageName = issuerInfo.icon.toString()
				}
				else if (c != null && c.resources.getIdentifier(otpKey.issuer!!.lowercase(Locale.ROOT), "mipmap", c.packageName) != 0)
				{
					imageName = otpKey.issuer!!.lowercase(Locale.ROOT)
				}
			}

			var imageId: Int? = this.activity?.resources?.getIdentifier(imageName, "mipmap", this.activity?.packageName)

			// Unlike the branch above, a null id from a missing activity is not retried, and the
			// image is left unchanged.
			if (imageId != null && imageId == 0)
			{
				imageId = this.activity?.resources?.getIdentifier("otpkey", "mipmap", this.activity?.packageName)
			}

			if (imageId != null)
				holder.iconView.setImageResource(imageId)
		}

		// Forced, so the code is computed on bind even mid-period rather than waiting for the next
		// period boundary.
		this.updateCode(otpKey, holder, true)
	}

	// A tap on a masked code (or any forced tap) reveals it, a tap on a visible code copies it and
	// shows the copied string, and a tap while that string is showing does nothing.
	fun onCodeClicked(otpKey: OtpAccount, holder: OtpKeyViewHolder, forceVisible: Boolean)
	{
		val text = holder.otpCodeView.text.toString()

		// Masked text is all asterisks, so an asterisk in the label means the real code is still
		// hidden.
		if (forceVisible || text.contains("*"))
		{
			vibrate()

			holder.otpCodeView.text = holder.code
			// updateCode skips masking while appear is 100, so later refreshes keep showing the
			// code.
			otpKey.appear = 100

			// Recomputes the HOTP code from the current counter right away instead of waiting for
			// a period boundary.
			if (forceVisible && otpKey.mode == "hotp")
			{
				this.updateCode(otpKey, holder, true)
			}

			// restart the hide timer
			this.startHideTimer(holder, otpKey)
		}
		else if (text != this.activity?.getString(R.string.copied))
		{
			vibrate()

			// Copies holder.code, the real code, never the masked or copied text shown in the
			// label.
			copyToClipboard(holder.code)

			holder.otpCodeView.text = this.activity?.getString(R.string.copied) ?: null

			// restart the hide timer
			this.startHideTimer(holder, otpKey)
		}
	}

	// revealed true marks a card whose signData check failed; that state overrides isValid and
	// forces the greyed placeholder.
	fun setCardState(holder: OtpKeyViewHolder, isValid: Boolean)
	{
		if (!isValid || holder.revealed)
		{
			// holder.code is overwritten as well, so a copy in this state yields the placeholder
			// and not a stale code.
			holder.code = "xxxx-xxxx"

			holder.otpCodeView.text = "xxxx-xxxx"
			holder.otpCodeView.alpha = 0.4f
			holder.copyButton.alpha = 0.4f
			holder.otpCodeView.isEnabled = false
			holder.copyButton.isEnabled = false
			holder.pushYesButton.visibility = View.GONE
			holder.pushNoButton.visibility = View.GONE
			holder.pushExpireButton.visibility = View.VISIBLE
			holder.pushCertIcon.visibility = View.VISIBLE
		}
		else
		{
			holder.otpCodeView.alpha = 1f
			holder.copyButton.alpha = 1f
			holder.otpCodeView.isEnabled = true
			holder.copyButton.isEnabled = true
			holder.pushYesButton.visibility = View.VISIBLE
			holder.pushNoButton.visibility = View.VISIBLE
			holder.pushExpireButton.visibility = View.GONE
			holder.pushCertIcon.visibility = View.GONE
		}

		// Only the invalid state rewrites both expire labels to the invalid text; otherwise just
		// colours and icon alpha are reset, and updateCode sets the label text.
		if (holder.revealed)
		{
			holder.pushCertIcon.alpha = 0.4f
			holder.pushExpireButton.text = this.activity?.getString(R.string.text_invalid)
			holder.pushExpireButton.alpha = 0.4f
			holder.pushExpireButton.setTextColor(Color.RED)

			holder.qrsCertIcon.alpha = 0.4f
			holder.qrsExpireButton.text = this.activity?.getString(R.string.text_invalid)
			holder.qrsExpireButton.alpha = 0.4f
			holder.qrsExpireButton.setTextColor(Color.RED)
		}
		else
		{
			holder.pushCertIcon.alpha = 1.0f
			holder.qrsCertIcon.alpha = 1.0f

			this.activity?.let {
				holder.pushExpireButton.setTextColor(OtpKeyUtils.helper.getControlNormalColor(it))
				holder.qrsExpireButton.setTextColor(OtpKeyUtils.helper.getControlNormalColor(it))
			}
		}
	}

	// Keeps at most one pending hide task per holder: any earlier timer is cancelled and a
	// DelayedRefreshTask is scheduled once, 15 seconds out.
	fun startHideTimer(holder: OtpKeyViewHolder, otpKey: OtpAccount)
	{
		if (holder.hideTimer == null)
		{
			val hideCodeTask = DelayedRefreshTask(this, otpKey, holder)
			val timer = Timer()
			timer.schedule(hideCodeTask, 15000L)

			holder.hideTimer = timer
		}
		else
		{
			holder.hideTimer!!.cancel()

			val hideCodeTask = DelayedRefreshTask(this, otpKey, holder)
			val timer = Timer()
			timer.schedule(hideCodeTask, 15000L)

			holder.hideTimer = timer
		}
	}

	// Refreshes the countdown on every call, and with forceUpdate false rebuilds the code only on
	// the first second of a period; for QRS and push cards signData decides between the normal
	// view and the invalid state.
	@SuppressLint("SetTextI18n")
	fun updateCode(otpKey: OtpAccount, holder: OtpKeyViewHolder, forceUpdate: Boolean)
	{
		// Seconds left in the current period: with period 30 and the clock at 1000 s, 1000 % 30 =
		// 10, so 20 remain and the progress bar shows 10 of 30.
		val totpCountdown = (otpKey.period!! - (System.currentTimeMillis() / 1000) % otpKey.period!!)

		holder.progressText.text = "$totpCountdown"
		holder.progressBar.max = otpKey.period!!
		holder.progressBar.progress = otpKey.period!! - totpCountdown.toInt()

		var currentOtpCode: String

		if (otpKey.isQrs())
		{
			if (otpKey.signData(this.activity))
			{
				holder.revealed = false

				// The countdown equals the period only when the clock is an exact multiple of it,
				// so unforced calls fall through once per period.
				if (!forceUpdate) if (otpKey.period == null || totpCountdown.toInt() != otpKey.period!!)
					return

				if (otpKey.count != null && otpKey.count == 0L)
				{
					// The third mode field is divided by 1000 and later multiplied back for Date,
					// so a field of 90000 gives count 90; a non-numeric field throws
					// NumberFormatException.
					val modes = otpKey.mode!!.split(";")

					if (modes.size >= 3)
					{
						otpKey.count = modes[2].toLong() / 1000
					}
				}

				// QRS cards show no code text; the QRS button and label replace the code view and
				// copy button.
				holder.code = ""
				holder.otpCodeView.text = ""

				holder.copyButton.visibility = View.GONE
				holder.qrsButton.visibility = View.VISIBLE
				holder.otpCodeView.visibility = View.GONE
				holder.qrsTextView.visibility = View.VISIBLE

				val alpha: Float

				if (otpKey.isExpired())
				{
					holder.qrsExpireButton.text = "Expired"
					holder.qrsExpireButton.setTextColor(Color.RED)
					holder.qrsExpireButton.alpha = 0.4f

					holder.qrsButton.isEnabled = false
					holder.qrsButton.alpha = 0.4f

					holder.qrsTextView.isEnabled = false
					alpha = 0.4f
				}
				else
				{
					// count must be non-null here; zero or a negative value shows *** instead of a
					// date.
					if (otpKey.count!! > 0L)
					{
						val formatter = SimpleDateFormat("MMM dd yyyy", Locale.getDefault())

						try
						{
							val datetime = formatter.format(Date(otpKey.count!! * 1000L))

							holder.qrsExpireButton.text = "~ $datetime"
						}
						catch (e: Exception)
						{
							holder.qrsExpireButton.text = "***"
						}
					}
					else
					{
						holder.qrsExpireButton.text = "***"
					}

					// Warning colours: under 15 days one colour, under 30 another, so 20 days left
					// takes the second colour.
					val days = otpKey.daysLeft()

					when
					{
						days < 15 -> holder.qrsExpireButton.setTextColor(Color.parseColor("#AA0000"))
						days < 30 -> holder.qrsExpireButton.setTextColor(Color.parseColor("#999900"))
						else -> holder.qrsExpireButton.setTextColor(OtpKeyUtils.helper.getControlNormalColor(this.activity!!))
					}

					holder.qrsExpireButton.alpha = 1f

					holder.qrsButton.isEnabled = true
					holder.qrsButton.alpha = 1f

					holder.qrsTextView.isEnabled = true
					alpha = 1f
				}

				holder.qrsCertIcon.alpha = alpha
			}
			else
			{
				// certificate is invalid

				holder.revealed = true
				setCardState(holder, false)
			}
		}
		else if (otpKey.isPush())
		{
			val success = otpKey.signData(this.activity)

			if (success)
			{
				holder.revealed = false

				if (!forceUpdate) if (otpKey.period == null || totpCountdown.toInt() != otpKey.period!!)
					return

				val modes = otpKey.mode!!.split(";")

				// drop the push payload once its expiry time has passed
				if (otpKey.hasPushPayload())
				{
					// The sixth non-empty mode field is read as an absolute time in seconds: a
					// field of 1000 with the clock at 1200 s leaves −200, so the payload is
					// cleared and keys are reindexed.
					val payloadDuration = if (otpKey.isPush() && otpKey.mode!!.split(";").dropLastWhile { it.isEmpty() }.size >= 6)
						otpKey.mode!!.split(";").dropLastWhile { it.isEmpty() }[5] else null

					if (payloadDuration != null)
					{
						val ts = Timestamp(Date().time)
						val timeLeft = payloadDuration.toLong() - ts.time / 1000

						if (timeLeft < 0L)
						{
							otpKey.setPushPayload(null)

							AppState.accessor.reindexKeys()
						}
					}
				}

				// Checked again because the expiry step above may just have cleared the payload.
				if (otpKey.hasPushPayload())
				{
					val code = otpKey.getPushResponse()

					// The 512 is the value the non-push branch maps SHA512 to; the push response
					// is the secret.
					val currentCode = OtpCore
						.getInstance(this.activity)
						.totpCode2(
							code,
							512,
							otpKey.digits!!,
							otpKey.period!!
						)

					if (currentCode == null)
					{
						holder.code = "Invalid"
						holder.otpCodeView.text = "Invalid"
					}
					else
					{
						// Splits the code after four characters, so 12345678 shows as 1234-5678; a
						// code shorter than four characters throws.
						val part1 = currentCode.substring(0, 4)
						val part2 = currentCode.substring(4)

						holder.code = "$part1-$part2"
						holder.otpCodeView.text = holder.code
					}

					// Push codes skip the masking used for HOTP/TOTP and are always shown in full.
					setCardState(holder, true)
				}
				else
				{
					setCardState(holder, false)
				}

				if (otpKey.count != null && otpKey.count == 0L)
				{
					if (modes.size >= 3)
					{
						otpKey.count = modes[2].toLong() / 1000
					}
				}

				holder.qrsButton.visibility = View.GONE
				holder.copyButton.visibility = View.VISIBLE
				holder.otpCodeView.visibility = View.VISIBLE
				holder.qrsTextView.visibility = View.GONE

				val alpha: Float

				// When expired, the copy button and code view are greyed and disabled, and push
				// approve and deny are left as setCardState set them.
				if (otpKey.isExpired())
				{
					holder.pushExpireButton.text = "Expired"
					holder.pushExpireButton.setTextColor(Color.RED)
					holder.pushExpireButton.alpha = 0.4f

					holder.copyButton.isEnabled = false
					holder.copyButton.alpha = 0.4f

					holder.otpCodeView.isEnabled = false
					holder.otpCodeView.alpha = 0.4f
					alpha = 0.4f
				}
				else
				{
					if (otpKey.count!! > 0L)
					{
						val formatter = SimpleDateFormat("MMM dd yyyy", Locale.getDefault())

						try
						{
							val datetime = formatter.format(Date(otpKey.count!! * 1000L))

							holder.pushExpireButton.text = "~ $datetime"
						}
						catch (e: Exception)
						{
							holder.pushExpireButton.text = "***"
						}
					}
					else
					{
						holder.pushExpireButton.text = "***"
					}

					val days = otpKey.daysLeft()

					when
					{
						days < 15 -> holder.pushExpireButton.setTextColor(Color.parseColor("#AA0000"))
						days < 30 -> holder.pushExpireButton.setTextColor(Color.parseColor("#999900"))
						else -> holder.pushExpireButton.setTextColor(OtpKeyUtils.helper.getControlNormalColor(this.activity!!))
					}

					holder.pushExpireButton.alpha = 1f
					alpha = 1f
				}

				holder.pushCertIcon.alpha = alpha
			}
			else
			{
				// certificate is invalid

				holder.revealed = true
				setCardState(holder, false)
			}
		}
		else
		{
			// Plain accounts never set revealed to true, so they cannot reach the invalid card
			// state.
			if (!forceUpdate) if (otpKey.period == null || totpCountdown.toInt() != otpKey.period!!)
				return

			// Despite its name, this holds the algorithm selector passed to the code generators:
			// SHA1 gives 1, SHA256 256, SHA512 512, and any other name 0.
			val digits = when (otpKey.algorithm)
			{
				"SHA1" -> 1
				"SHA256" -> 256
				"SHA512" -> 512
				else -> 0
			}

			var otpCodeString: String? = null
			val otpCore = OtpCore.getInstance(this.activity)

			if (otpKey.mode == "hotp")
			{
				val secret = otpKey.secret
				val codeDigits = otpKey.digits!!
				val keyCount = otpKey.count!!

				// HOTP is computed only with a known algorithm and 1 to 16 digits; otherwise the
				// code stays null and shows as Invalid.
				if (secret != null && (digits == 1 || digits == 256 || digits == 512) && codeDigits >= 1 && codeDigits <= 16)
				{
					otpCodeString = OTPKEY().hotpCode(secret, digits, codeDigits, keyCount)
				}
			}
			else
			{
				otpCodeString = otpCore
					.totpCode2(
						otpKey.secret,
						digits,
						otpKey.digits!!,
						otpKey.period!!
					)
			}

			// A null result from either generator becomes the literal Invalid, which is also what
			// a copy would put on the clipboard.
			currentOtpCode = otpCodeString ?: "Invalid"

			holder.code = currentOtpCode

			if (AppState.isMaskedOtpCode && (otpKey.appear == null || otpKey.appear != 100))
			{
				// Pads zero to the code's length and swaps each zero for an asterisk, so a
				// six-character code shows ******; onCodeClicked relies on the asterisks.
				holder.otpCodeView.text = String.format("%0" + currentOtpCode.length + "d", 0)
					.replace("0", "*")
			}
			else
			{
				holder.otpCodeView.text = holder.code
			}

			// A recycled holder may still carry the invalid state of a push or QRS card.
			holder.revealed = false
			setCardState(holder, true)

			// Shows the stored counter as is; nothing in this method increments it.
			holder.counterButton.text = "${otpKey.count}"

			holder.copyButton.visibility = View.VISIBLE
			holder.qrsButton.visibility = View.GONE
			holder.otpCodeView.visibility = View.VISIBLE
			holder.qrsTextView.visibility = View.GONE
		}
	}

	// Removes the same index from both lists before notifying, so they stay aligned; a shorter
	// lists throws IndexOutOfBoundsException.
	override fun onItemSwiped(position: Int)
	{
		this.items.removeAt(position)
		this.lists.removeAt(position)

		notifyItemRemoved(position)
	}

	// Remove then insert at toPosition moves one entry and shifts those between; from 0 to 2 turns
	// A,B,C into B,C,A in both lists.
	override fun onItemMoved(fromPosition: Int, toPosition: Int)
	{
		val origin = this.items[fromPosition]
		this.items.removeAt(fromPosition)
		this.items.add(toPosition, origin)
		val originalOtpKey = this.lists[fromPosition]
		this.lists.removeAt(fromPosition)
		this.lists.add(toPosition, originalOtpKey)
		notifyItemMoved(fromPosition, toPosition)
	}

	// The cast is to a non-null type, so calling this with no activity set throws instead of doing
	// nothing.
	fun copyToClipboard(copiedText: String?)
	{
		val clipboard = this.activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
		val clip = ClipData.newPlainText("Copied", copiedText)
		clipboard.setPrimaryClip(clip)
	}

	// Uses a nullable cast, so with no activity or no vibrator it returns quietly; otherwise a 10
	// ms one-shot pulse.
	fun vibrate()
	{
		val v = this.activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?

		if (v != null)
		{
			v.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE))
		}
	}

	// Holds the view lookups for one card and the per-card timer, reveal and code state that
	// updateCode and the click handlers share.
	class OtpKeyViewHolder(view: View) : RecyclerView.ViewHolder(view)
	{
		val editCardContainer: LinearLayout
		val iconView: ImageView
		val issuerView: TextView
		val accountView: TextView
		@JvmField var otpCodeView: TextView
		/* qrs */
		var qrsTextView: TextView
		/* progress */
		val progressBox: RelativeLayout
		var progressText: TextView
		var progressBar: ProgressBar
		/* counter */
		val counterBox: RelativeLayout
		/* push */
		val pushBox: RelativeLayout
		/* qrs */
		val qrsBox: RelativeLayout
		/* quick remove */
		val deleteButton: ImageButton
		/* edit button */
		val modifyButton: ImageButton
		/* copy button */
		val copyButton: ImageButton
		/* counter button */
		val counterButton: Button
		/* push expire button */
		val pushExpireButton: Button
		/* push icon */
		val pushCertIcon: ImageView
		/* push yes button */
		val pushYesButton: Button
		/* push no button */
		val pushNoButton: Button
		/* qrs button */
		val qrsButton: ImageButton
		/* qrs expire button */
		val qrsExpireButton: Button
		/* qrs icon */
		val qrsCertIcon: ImageView

		/**
		 * Replaced on each bind and cancelled on recycle; runs the repeating DelayedUpdateTask.
		 */
		var refreshTimer: Timer? = null
		/**
		 * Owned by startHideTimer, which cancels the old one before scheduling a new one.
		 */
		var hideTimer: Timer? = null
		/**
		 * True after signData fails; setCardState reads it to keep the card in the invalid state.
		 */
		var revealed = false

		/**
		 * The real code, kept apart from otpCodeView's text, which may be masked, the copied
		 * message or the placeholder.
		 */
		@JvmField var code: String = ""

		init
		{
			val otpCard: LinearLayout = view.findViewById(R.id.otpCard)
			val editCard1: LinearLayout = view.findViewById(R.id.editCard1)

			editCardContainer = view.findViewById(R.id.editCard2)

			iconView = view.findViewById(R.id.icon_imageview)
			issuerView = view.findViewById(R.id.issuer_textview)
			accountView = view.findViewById(R.id.account_textview)
			otpCodeView = view.findViewById(R.id.otpcode_textview)
			/* qrs */
			qrsTextView = view.findViewById(R.id.qrs_textview)
			/* progress box */
			progressBox = view.findViewById(R.id.progressBox)
			/* counter box */
			counterBox = view.findViewById(R.id.counterBox)
			/* push box */
			pushBox = view.findViewById(R.id.pushBox)
			/* qrs box */
			qrsBox = view.findViewById(R.id.qrsBox)
			/* progress text */
			progressText = view.findViewById(R.id.progressText)
			/* progress bar */
			progressBar = view.findViewById(R.id.progress)
			/* delete button */
			deleteButton = view.findViewById(R.id.delete_button)
			/* edit button */
			modifyButton = view.findViewById(R.id.modify_button)
			/* copy button */
			copyButton = view.findViewById(R.id.copy_button)
			/* counter button */
			counterButton = view.findViewById(R.id.counterButton)
			/* push expire button */
			pushExpireButton = view.findViewById(R.id.pushExpireButton)
			/* push certificate icon */
			pushCertIcon = view.findViewById(R.id.pushCertIconView)
			/* push yes button */
			pushYesButton = view.findViewById(R.id.pushYesButton)
			/* push no button */
			pushNoButton = view.findViewById(R.id.pushNoButton)
			/* qrs button */
			qrsButton = view.findViewById(R.id.qrs_button)
			/* qrs expire button */
			qrsExpireButton = view.findViewById(R.id.qrsExpireButton)
			/* qrs certificate icon */
			qrsCertIcon = view.findViewById(R.id.qrsCertIconView)
		}
	}
}
