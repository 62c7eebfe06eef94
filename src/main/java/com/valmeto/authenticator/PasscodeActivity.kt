/*
 * Shows a numeric passcode screen that either checks an entry against a stored value or takes a
 * new code twice to set it, and reports the outcome through setResult. Options arrive as intent
 * extras read once in onCreate. Key listeners feed onKeyPress, which edits input and calls
 * onPasscodeChanged; that method redraws the dots and acts once input reaches passcodeLength. The
 * mode field is shared state: passcode_applock and passcode_applock_confirm alternate through
 * helper runnables scheduled on 200 ms Timers and posted back with runOnUiThread. An optional
 * biometric prompt can finish the screen with the stored passcode instead.
 */
package com.valmeto.authenticator

import android.content.Intent
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings
import com.google.android.material.button.MaterialButton
import databinding.ActivityPasscodeBinding
import app.otpkey.ui.OtpKeyUtils
import app.otpkey.ui.PasscodeKeyListener
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executor

class PasscodeActivity : AppCompatActivity() {
    lateinit var binding: ActivityPasscodeBinding
    lateinit var biometricPrompt: BiometricPrompt

    /**
     * Number of dots and digits in use; onCreate clamps the digits extra into the range 4 to
     * maxPasscodeLength.
     */
    var passcodeLength = 6
    /**
     * Count of dot views gathered in onCreate and the upper bound for passcodeLength.
     */
    var maxPasscodeLength = 6
    var useBiometric = false

    /**
     * Holds maxPasscodeLength dot images in order; the helper runnables reset them through this
     * list.
     */
    val dotViews = ArrayList<ImageView>()
    /**
     * sha256Hex of the first entry during setup, compared with the second entry in confirm mode
     * and returned as code when they match.
     */
    var pendingCode = ""

    /**
     * Digits typed so far; onKeyPress never lets it grow past passcodeLength.
     */
    var input = ""
    /**
     * Steers onPasscodeChanged: passcode_applock and passcode_applock_confirm run setup, and
     * apppasscode hides the close button and blocks Back. It is also returned as the mode extra.
     */
    var mode = ""
    /**
     * Expected value from the passcode extra. A full entry passes when sha256Hex(input) equals it,
     * and an empty string skips both the check and the biometric prompt.
     */
    var passcode = ""

    companion object {
        const val INITIAL_ZERO = 0

        @JvmStatic
        fun showToast(activity: PasscodeActivity, message: String) {
            val toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)

            toast.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.activity_passcode, null, false)

        // Looks up a required child view; throws if it is missing.
        fun <T : View> requireChild(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val accountAuthentication = requireChild<TextView>(R.id.accountAuthentication)
        val accountAuthenticationArea =
            requireChild<LinearLayout>(R.id.accountAuthenticationArea)

        val close_button = requireChild<ImageButton>(R.id.closeButton)
        val key_0 = requireChild<MaterialButton>(R.id.dialpad_0)
        val key_1 = requireChild<MaterialButton>(R.id.dialpad_1)
        val key_2 = requireChild<MaterialButton>(R.id.dialpad_2)
        val key_3 = requireChild<MaterialButton>(R.id.dialpad_3)
        val key_4 = requireChild<MaterialButton>(R.id.dialpad_4)
        val key_5 = requireChild<MaterialButton>(R.id.dialpad_5)
        val key_6 = requireChild<MaterialButton>(R.id.dialpad_6)
        val key_7 = requireChild<MaterialButton>(R.id.dialpad_7)
        val key_8 = requireChild<MaterialButton>(R.id.dialpad_8)
        val key_9 = requireChild<MaterialButton>(R.id.dialpad_9)
        val key_clear = requireChild<MaterialButton>(R.id.dialpad_clear)
        val key_delete = requireChild<MaterialButton>(R.id.dialpad_del)
        // These results are discarded; the lookups only make onCreate throw when the layout lacks
        // the view.
        requireChild<LinearLayout>(R.id.dialpad_row1)
        requireChild<LinearLayout>(R.id.dialpad_row2)
        requireChild<LinearLayout>(R.id.dialpad_row3)
        requireChild<LinearLayout>(R.id.dialpad_row4)
        requireChild<ImageView>(R.id.passcode_0)
        requireChild<ImageView>(R.id.passcode_1)
        requireChild<ImageView>(R.id.passcode_2)
        requireChild<ImageView>(R.id.passcode_3)
        requireChild<ImageView>(R.id.passcode_4)
        requireChild<ImageView>(R.id.passcode_5)
        val passcode_box = requireChild<LinearLayout>(R.id.passcode_box)
        val subtitleTextView = requireChild<TextView>(R.id.subtitleTextView)
        val titleTextView = requireChild<TextView>(R.id.titleTextView)
        requireChild<LinearLayout>(R.id.topArea)

        // The binding is built by hand from the views found above, so it holds only these views.
        binding = ActivityPasscodeBinding(
            view as ConstraintLayout,
            accountAuthentication,
            accountAuthenticationArea,
            close_button,
            key_0,
            key_1,
            key_2,
            key_3,
            key_4,
            key_5,
            key_6,
            key_7,
            key_8,
            key_9,
            key_clear,
            key_delete,
            passcode_box,
            subtitleTextView,
            titleTextView,
        )
        setContentView(view)

        if (intent.hasExtra("digits")) {
            // Clamped to the range 4 to maxPasscodeLength: digits 3 becomes 4 and digits 9 becomes
            // 6. Without the extra, the length stays 6.
            passcodeLength = intent.getIntExtra("digits", 6)
            if (passcodeLength < 4) {
                passcodeLength = 4
            }
            if (passcodeLength > maxPasscodeLength) {
                passcodeLength = maxPasscodeLength
            }
        }

        if (intent.hasExtra("title")) {
            binding.titleTextView.text = intent.getStringExtra("title")
        }

        if (intent.hasExtra("subtitle")) {
            binding.subtitleTextView.text = intent.getStringExtra("subtitle")
        }

        if (intent.hasExtra("mode")) {
            // If the extra holds null, toString yields the text null, which matches no mode.
            mode = intent.getStringExtra("mode").toString()
        }

        if (intent.hasExtra("passcode")) {
            passcode = intent.getStringExtra("passcode").toString()
        }

        if (intent.hasExtra("usebio")) {
            useBiometric = intent.getBooleanExtra("usebio", false)
        }

        if (useBiometric) {
            binding.accountAuthenticationArea.visibility = View.VISIBLE
            binding.accountAuthentication.isClickable = true
            binding.accountAuthentication.setOnClickListener(PasscodeKeyListener(this, 0))

        } else {
            binding.accountAuthenticationArea.visibility = View.INVISIBLE
        }

        // findViewById works here only because setContentView ran above. Dot i is taken at
        // show_passcode_1 + i - 1, so those IDs must be consecutive.
        for (i in 1..maxPasscodeLength) {
            dotViews.add(findViewById(R.id.show_passcode_1 + i - 1))
        }

        for ((i, imageView) in dotViews.withIndex()) {
            // Dots past the passcode length are removed from the layout: a length of 4 hides the
            // dots at indexes 4 and 5.
            if (i >= passcodeLength) {
                imageView.visibility = View.GONE
            } else {
                imageView.visibility = View.VISIBLE
            }
        }

        if (mode == "apppasscode") {
            binding.closeButton.visibility = View.GONE
        }

        binding.closeButton.setOnClickListener(PasscodeKeyListener(this, 5))

        // 숫자 키패드 클릭 리스너 설정
        binding.dialpad1.setOnClickListener(PasscodeKeyListener(this, 6))
        binding.dialpad2.setOnClickListener(PasscodeKeyListener(this, 7))
        binding.dialpad3.setOnClickListener(PasscodeKeyListener(this, 8))
        binding.dialpad4.setOnClickListener(PasscodeKeyListener(this, 9))
        binding.dialpad5.setOnClickListener(PasscodeKeyListener(this, 10))
        binding.dialpad6.setOnClickListener(PasscodeKeyListener(this, 11))
        binding.dialpad7.setOnClickListener(PasscodeKeyListener(this, 12))
        binding.dialpad8.setOnClickListener(PasscodeKeyListener(this, 13))
        binding.dialpad9.setOnClickListener(PasscodeKeyListener(this, 1))
        binding.dialpadClear.setOnClickListener(PasscodeKeyListener(this, 2))
        binding.dialpad0.setOnClickListener(PasscodeKeyListener(this, 3))
        binding.dialpadDel.setOnClickListener(PasscodeKeyListener(this, 4))

        onPasscodeChanged()
        // The prompt appears only when there is a stored passcode to return on success.
        if (useBiometric && passcode != "")
            showBiometricPrompt()
    }


    fun vibrate() {
        // Gives a 10 ms one-shot pulse at default amplitude; nothing happens when no vibrator
        // service is returned.
        val v = getSystemService(VIBRATOR_SERVICE) as Vibrator?
        v?.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE))
    }

    fun onKeyPress(key: String) {
        // CLR and DEL are commands; any other key text is appended, so a digit typed when input is
        // full is ignored. Example: input 123 followed by DEL becomes 12.
        when (key) {
            "CLR" -> input = ""
            "DEL" -> if (input.isNotEmpty()) {
                input = input.substring(0, input.length - 1)
            }
            else -> if (input.length < passcodeLength) {
                input += key
            }
        }
        onPasscodeChanged()
    }

    fun onPasscodeChanged() {
        val len = input.length
        // Dot i shows circle_1 when i is less than the input length: with 2 digits typed, dots 0
        // and 1 are filled.
        for ((i, imageView) in dotViews.withIndex()) {
            imageView.setImageResource(if (i < len) R.drawable.circle_1 else R.drawable.circle_0)
        }

        // The checks below run only on the keypress that brings input up to passcodeLength.
        if (len == passcodeLength) {
            // check if either the passcode is correct or the matching is correct
            if (passcode != "") {
                // On a match, the app state is marked true and the mode is returned with the
                // hashed entry.
                if (passcode == OtpKeyUtils.helper.sha256Hex(input)) {
                    (application as OtpKeyApplication).setAppState(true)
                    val intent = Intent()
                    intent.putExtra("mode", mode)
                    intent.putExtra("code", OtpKeyUtils.helper.sha256Hex(input))
                    setResult(RESULT_OK, intent)
                    finish()
                } else {
                    // On a mismatch, the box shakes and input is cleared, but the dots stay filled
                    // until ClearDotsRunnable empties them 200 ms later.
                    val shake_anim = AnimationUtils.loadAnimation(this, R.anim.shake)
                    binding.passcodeBox.startAnimation(shake_anim)
                    input = ""
                    val mTimer = Timer("SettingUp", false)
                    mTimer.schedule(object : TimerTask() {
                        override fun run() {
                            // One task each: cancelling lets the timer's thread end.
                            mTimer.cancel()
                            // Timer threads must not touch views, so the dot reset is posted with
                            // runOnUiThread.
                            runOnUiThread(ClearDotsRunnable(this@PasscodeActivity))
                        }
                    }, 200)
                }
            }

            if (mode == "passcode_applock") {
                // First setup entry: its hash is kept and input is cleared. After 200 ms,
                // ConfirmModeRunnable empties the dots and switches to confirm mode.
                pendingCode = OtpKeyUtils.helper.sha256Hex(input)
                input = ""
                val mTimer = Timer("SettingUp", false)
                mTimer.schedule(object : TimerTask() {
                    override fun run() {
                        mTimer.cancel()
                        runOnUiThread(ConfirmModeRunnable(this@PasscodeActivity))
                    }
                }, 200)
            } else if (mode == "passcode_applock_confirm") {

                // When the second entry matches the first, the result is sent after 200 ms, so the
                // filled dots stay visible briefly.
                if (OtpKeyUtils.helper.sha256Hex(input) == pendingCode) {
                    val mTimer =
                        Timer("SettingUp", false)
                    mTimer.schedule(object : TimerTask() {
                        override fun run() {
                            mTimer.cancel()
                            val intent = Intent()
                            intent.putExtra("mode", mode)
                            // The confirmed code, which keys typed in the 200 ms do not change.
                            intent.putExtra("code", pendingCode)
                            setResult(RESULT_OK, intent)
                            finish()
                        }
                    }, 200)
                } else {
                    // On a mismatch, ResetApplockRunnable returns to passcode_applock, so both
                    // entries must be typed again.
                    input = ""
                    // shake
                    val shake_anim_applock = AnimationUtils.loadAnimation(this, R.anim.shake)
                    binding.passcodeBox.startAnimation(shake_anim_applock)
                    val mTimer =
                        Timer("SettingUp", false)
                    mTimer.schedule(object : TimerTask() {
                        override fun run() {
                            mTimer.cancel()
                            runOnUiThread(ResetApplockRunnable(this@PasscodeActivity))
                        }
                    }, 200)
                }
            }
        }
    }

    fun showBiometricPrompt() {
        // The callbacks run on the main thread through this executor, so they can update views and
        // show toasts directly.
        val executor: Executor = ContextCompat.getMainExecutor(this)
        biometricPrompt = BiometricPrompt(this@PasscodeActivity, executor, object :
            BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                // 사용자가 bio 인증을 취소하면 에러메시지를 표시하지 않고 종료한다.
                if (errorCode != BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    showToast(
                        this@PasscodeActivity,
                        getString(R.string.msg_auth_error) + " " + getString(R.string.msg_please_chk_auth) + "\n" + errString
                    )
                }
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                showToast(this@PasscodeActivity, getString(R.string.msg_auth_success))
                // 생체인식 성공 시 dots를 모두 채움
                for (imageView in dotViews) {
                    imageView.setImageResource(R.drawable.circle_1)
                }
                // FinishWithResultTask returns the stored passcode, not a typed code, as the
                // result.
                val mTimer = Timer("SettingUp", false)
                mTimer.schedule(FinishWithResultTask(this@PasscodeActivity), 200)
            }

            override fun onAuthenticationFailed() {
                // Called for a rejected biometric attempt while the prompt stays open, so the user
                // can try again.
                super.onAuthenticationFailed()
                showToast(this@PasscodeActivity, getString(R.string.msg_auth_failed))
            }
        })
        // This builder needs negative button text. Pressing that button reports
        // ERROR_NEGATIVE_BUTTON, which the error handler passes over silently, leaving the keypad
        // in use.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.msg_biologin_for_otpkey))
            .setSubtitle(getString(R.string.msg_auth_using_your_bio))
            .setNegativeButtonText(getString(R.string.msg_use_account_password))
            .build()
        biometricPrompt.authenticate(promptInfo)
    }

    // Back 버튼 이벤트를 처리하는 함수
    @Suppress("MissingSuperCall")
    override fun onBackPressed() {
        // Back deletes one digit while any are typed. With empty input it closes the screen,
        // except in apppasscode mode.
        if (input == "") {
            if (mode == "apppasscode") {
                // If using the set passcode task, disable the Back button.
            } else {
                finish()
            }
        } else {
            onKeyPress("DEL")
        }
    }
}
