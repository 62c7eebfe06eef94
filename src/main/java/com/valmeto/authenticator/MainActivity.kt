/*
 * Runs the main screen of the OTP key app: it lists keys, counts down an idle timer that hides and
 * locks them, and locks again whenever the activity is paused. onCreate loads saved settings from
 * SharedPreferences into AppState and parses the bundled key JSON into OtpKeyUtils.accounts. It
 * then builds an OtpKeyAdapter over the AppState lists and observes the view model's items through
 * ConfirmEnrollListener. Adapter callbacks lead to confirmation dialogs, launches through
 * activityLauncher, or view model updates, and each one first calls onReady to restart the idle
 * countdown. After the countdown, the list, its observers and the cache are cleared; onResume
 * observes again once no lock dialog is showing.
 */
package com.valmeto.authenticator

import android.Manifest
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelLazy
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.otp.OtpCore
import databinding.MainBinding
import app.otpkey.observers.ConfirmEnrollListener
import app.otpkey.ui.ActionClickListener
import app.otpkey.ui.AppState
import app.otpkey.ui.BaseOtpActivity
import app.otpkey.ui.OtpKeyUtils
import app.otpkey.ui.DialogDismissListener
import app.otpkey.ui.DialogUtil
import app.otpkey.ui.MainClickListener
import app.otpkey.ui.MainPermissionListener
import app.otpkey.ui.MainResultListener
import app.otpkey.ui.OtpKeyAdapter
import app.otpkey.ui.OtpKeyDialogListener
import app.otpkey.ui.OtpKeyListType
import app.otpkey.ui.PassphraseCallback
import app.otpkey.ui.PushDenyListener
import app.otpkey.ui.SwipeCallback
import kotlin.jvm.internal.Ref
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.valmeto.sdk.jni.OTPKEY
import elnoren.Credential
import elnoren.ElnoRenViewModel
import elnoren.ElnoRenViewModelFactory
import elnoren.OtpKeyData
import java.io.File
import java.io.IOException
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class MainActivity: BaseOtpActivity() {

    /**
     * Origin of the idle countdown. Only startAutoHideTimer resets it, and onReady calls that on
     * every scroll, tap and resume, so any interaction restarts the full interval.
     */
    var startTime = Date()
    /**
     * Idle limit in seconds, compared against whole seconds elapsed since startTime.
     */
    private val autohideSec  = (2 * 60).toLong()    // 120 = 2 min
    private var autoHideTimer: Timer? = null

    /**
     * Entry point for "user did something": with auto-hide on it restarts the timer and so resets
     * startTime; with it off it makes sure no timer is left running.
     */
    override fun onReady() {
        if (AppState.isUseAutoHide)
            startAutoHideTimer()
        else
            stopAutoHideTimer()
    }


    fun initFirebaseToken() {
        // The token arrives asynchronously, and its completion goes to MainResultListener with
        // selector 2. The two result launchers below use the same listener class with selectors 0
        // and 1.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(MainResultListener<Any>(this, 2))
    }


    fun startAutoHideTimer() {
        // Cancelling any earlier timer first keeps one timer at a time; otherwise an old timer
        // would keep ticking against the new startTime.
        stopAutoHideTimer()

        startTime = Date()
        // Timer runs its task on its own background thread, so everything that touches views is
        // posted with runOnUiThread.
        autoHideTimer = Timer(false)
        autoHideTimer?.schedule(object : TimerTask() {
            override fun run() {
                    runOnUiThread {
                        // Integer division floors to whole seconds. For example, 30.7 s idle gives
                        // 30, ratio 30/120 = 0.25, so the two progress strips get weights 0.25 and
                        // 0.75.
                        var idle_sec = (Date().time - startTime.time) / 1000
                        val ratio = idle_sec.toFloat() / autohideSec.toFloat()
                        applyListWeights(ratio)

                        // First reached when idle_sec hits 120 (ratio 1.0). The timer is stopped
                        // before locking so later ticks don't repeat the lock steps.
                        if (idle_sec >= autohideSec) {
                            stopAutoHideTimer()
                            runOnUiThread {
                                AppState.isLocked = true
                                val app:OtpKeyApplication = application as OtpKeyApplication
                                app.setAppState(false)

                                // Detaching the adapter empties the visible list, and dropping the
                                // observers keeps view model updates from refilling it while
                                // locked. onResume observes again later.
                                binding.otpKeyListView.adapter = null
                                getViewModel().items.removeObservers(this@MainActivity)
                                AppState.otpKeyList = arrayListOf()
                                AppState.filteredOtpKeyList = arrayListOf()

                                // Hides both countdown strips, since the countdown has ended.
                                binding.autohideTime1.visibility = View.GONE
                                binding.autohideTime2.visibility = View.GONE

                                // Cached files are deleted as part of locking.
                                val cache_dir = cacheDir
                                clearDirectory(cache_dir)

                                // The passcode dialog appears only when passcode use is on and a
                                // passcode is stored; the empty default counts as "no passcode".
                                // The content view is set back to the main layout before the
                                // dialog is shown.
                                if (AppState.isUsePasscode && AppState.appLockPasscode != "") {
                                    setContentView(binding.root)
                                    val dialog = DialogUtil.showPasscodeDialog(
                                        this@MainActivity,
                                        PassphraseCallback(this@MainActivity),
                                        true
                                    )
                                    dialog?.show()
                                }
                            }
                        }
                    }
            }
        }, 0L, 500L)        // starting immediately, every 500 ms
    }


    /**
     * Calling it with no timer does nothing. Nulling the field leaves the next startAutoHideTimer
     * starting from a clean state.
     */
    fun stopAutoHideTimer() {
        if (autoHideTimer != null) {
            autoHideTimer?.cancel()
            autoHideTimer = null
        }
    }


    /**
     * Locks on every pause, whether or not auto-hide is enabled. The timer is stopped first so no
     * tick runs while the activity is in the background.
     */
    override fun onPause() {
        stopAutoHideTimer()

        runOnUiThread {
            AppState.isLocked = true
            val app:OtpKeyApplication = application as OtpKeyApplication
            app.setAppState(false)

            // Both icon views are looked up by id; when a view isn't found, the ?. calls skip its
            // icon change.
            val cancel_btn: ImageView? = this@MainActivity.findViewById(R.id.cancel_button)
            cancel_btn?.setImageResource(R.drawable.ic_lock_close)

            val menu_btn: ImageView? = this@MainActivity.findViewById(R.id.setting_button)
            menu_btn?.setImageResource(R.drawable.ic_passcode)

            // Same passcode condition as the auto-hide lock, so a user with no stored passcode
            // only sees the lock icons.
            if (AppState.appLockPasscode != "" && AppState.isUsePasscode) {
                setContentView(binding.root)
                val dialog = DialogUtil.showPasscodeDialog(
                    this@MainActivity,
                    PassphraseCallback(this@MainActivity),
                    true
                )
                dialog?.show()
            }
        }

        super.onPause()
    }




    /**
     * While the adapter is in edit mode, Back behaves like tapping the edit button to leave that
     * mode; otherwise it asks before exiting.
     */
    override fun onBackPressed() {
        if (otpKeyAdapter?.editMode == true) {
            binding.editButton.performClick()     // process edit mode
        } else {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(getString(R.string.msg_exit))
                .setCancelable(true)
                .setPositiveButton(
                    getString(R.string.button_exit),
                    MainPermissionListener(this, 0)
                )
                .setNegativeButton(getString(R.string.button_no), DialogDismissListener(3))
            val alert = builder.create()
            alert.show()
            // AlertDialog buttons are only available after show(), which is why recolouring comes
            // after alert.show() here and in the other dialogs.
            val okButton: Button = alert.getButton(AlertDialog.BUTTON_POSITIVE)
            okButton.setTextColor(this.resolveThemeColor(R.attr.colorPrimaryVariant))
            val noButton: Button = alert.getButton(AlertDialog.BUTTON_NEGATIVE)
            noButton.setTextColor(this.resolveThemeColor(R.attr.colorPrimaryVariant))
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Instantiate Firebase Analytics
        Firebase.analytics

        // Called before the native version queries and the rest of setup.
        OtpCore.create(this)

        // Both versions come from the native OTPKEY binding and are only logged.
        val jnv = OTPKEY().jniVersion()
        val otpv = OTPKEY().otpVersion()
        logDebug(">>> jniVersion ${jnv}")
        logDebug(">>> otpVersion ${otpv}")

        // binding is lateinit; it must be set here before any listener, timer tick or onResume
        // reads it, or access throws.
        binding = MainBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        // Retrieve states stored from the SharedPreferences
        val pref: SharedPreferences = this.getSharedPreferences("Preference", 0)
        AppState.isMaskedOtpCode = pref.getBoolean("isMaskedOtpCode", false)
        AppState.isUsePasscode = pref.getBoolean("isUsePasscode", false)
        AppState.appLockPasscode = pref.getString("appLockPasscode", "").toString()
        AppState.isUseBioAuth = pref.getBoolean("isUseBioAuth", false)
        AppState.isUseAutoHide = pref.getBoolean("isUseAutoHide", false)
        AppState.isUseFirebase = pref.getBoolean("isUseFirebase", false)
        AppState.firebaseAccountId = pref.getString("firebaseAccountId", "").toString()
        AppState.firebaseTokenId = pref.getString("firebaseTokenId", "").toString()
        AppState.fcmTokenId = pref.getString("fcmTokenId", "").toString()
        AppState.backPassword = pref.getString("backPassword", "").toString()
        AppState.isSavePassword = pref.getBoolean("savePassword", false)
        AppState.isMD5pw = pref.getBoolean("isMD5pw", false)
        AppState.uiMode = pref.getInt("uiMode", 0)
        // First getViewModel call creates the view model lazily through the factory below.
        AppState.cloudClient = getViewModel()


        if (AppState.isFirstLaunch) {
            binding.appModeTextView.text = getString(R.string.txt_upgrade_mode)
        }

        // Clearing before reloading keeps a recreated activity from appending the bundled accounts
        // a second time.
        OtpKeyUtils.accounts.clear()

        val inputStream = resources.openRawResource(R.raw.otpkeydata)
        // A read failure is logged and yields null, leaving accounts empty rather than stopping
        // onCreate.
        val content = try {
            inputStream.bufferedReader(Charsets.UTF_8).use {it.readText()}
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }

        if (content != null) {
            val json = content
            // Gson can return null (for example on empty input), so the list is null-checked
            // before copying entries into OtpKeyUtils.accounts.
            val otpKeyDataMap = Gson().fromJson<List<OtpKeyData>?>(json, OtpKeyListType().type)
            otpKeyDataMap?.forEachIndexed { _, otpKeyData ->
                OtpKeyUtils.accounts.add(otpKeyData)
            }
        }

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Falls back to "Unknown" when the package lookup fails; the label gets a "V" prefix.
        var version: String? = "Unknown"
        try {
            version = applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
        }

        binding.versionTextView.text = "V" + "$version"

        // Handle clicks on the auto-hide screen
        binding.autohideScreen.setOnClickListener(MainClickListener(this, 0))

        // Create OtpKeyAdapter
        val adapter = OtpKeyAdapter()
        // The adapter is given the activity and the AppState filtered and full lists before the
        // RecyclerView receives it.
        otpKeyAdapter = adapter
        adapter.activity = this
        adapter.items = AppState.filteredOtpKeyList
        otpKeyAdapter?.lists = AppState.otpKeyList

        // The swipe callback wraps the adapter. The resulting ItemTouchHelper isn't attached to
        // the list here; it is handed to the edit button's listener.
        val callback = SwipeCallback(otpKeyAdapter!!)

        val ith = ItemTouchHelper(callback)


        binding.settingButton.setOnClickListener(MainClickListener(this, 1))
        binding.searchButton.setOnClickListener(MainClickListener(this, 2))
        binding.cancelButton.setOnClickListener(MainClickListener(this, 3))

        binding.searchEdittext.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(seq: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(seq: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(edt: Editable?) {
                    // Posting defers the refilter until the current text change has finished being
                    // dispatched.
                    binding.searchEdittext.post {
                        refreshOtpList()
                    }
                }
            }
        )

        // Selector numbers pick the behaviour inside the shared listener classes: 1 to 3 for
        // settings, search and cancel, 4 for add, 2 for the edit action.
        binding.editButton.setOnClickListener(ActionClickListener(this, ith, 2))
        binding.addButton.setOnClickListener(MainClickListener(this, 4))


        val layout = LinearLayoutManager(this)
        layout.orientation = LinearLayoutManager.VERTICAL


        binding.otpKeyListView.layoutManager = layout
        binding.otpKeyListView.adapter = otpKeyAdapter


        // Any scroll, including each offset change during a fling, counts as activity and restarts
        // the idle countdown.
        val scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                onReady()       // stop/start auto hide timer
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                onReady()       // stop/start auto hide timer
            }
        }

        binding.otpKeyListView.addOnScrollListener(scrollListener)


        // A mutable boolean holder shared with the observer across item emissions; onResume passes
        // a fresh one.
        val enrollState = Ref.BooleanRef()
        getViewModel().items.observe(this, ConfirmEnrollListener(this, enrollState, 11))



        // Each counter tap increments the key's counter and persists it, so the stored counter stays
        // in step with the codes shown.
        otpKeyAdapter?.onCounterListener = { otpKey ->
            onReady()
            updateCount++
            otpKey.count++
            val cloudCred:Credential = OtpKeyUtils.helper.toElnoRen(otpKey)
            getViewModel().update(cloudCred)
        }

        // A code tap does nothing except reset the idle countdown.
        otpKeyAdapter?.onCodeTapListener = { otpKey ->
            onReady()
        }

        // The scanner gets the key's id, issuer and account plus layout and string resource ids as
        // extras. Its result comes back through activityLauncher to MainResultListener selector 0.
        otpKeyAdapter?.onQrsScanListener = { otpKey ->            // QR scan for qrs
            onReady()
            vibrate()
            val intent = Intent(this, QRScannerActivity::class.java)
            logDebug(">>> scanQrsOtpKey id: ${otpKey.accountId}")
            intent.putExtra("otpKey_id", otpKey.accountId)
            intent.putExtra("otpKey_issuer", otpKey.issuer)
            intent.putExtra("otpKey_account", otpKey.account)
            intent.putExtra("toolbarText", R.id.toolbarText)
            intent.putExtra("info_box_txt_id", R.id.info_box_txt)
            intent.putExtra("info_box_txt_text", getString(R.string.scan_qrcode_qrs))
            activityLauncher.launch(intent)
        }


        otpKeyAdapter?.onPushApproveListener = { otpKey ->    // PUSH authentication
            onReady()
            vibrate()
            sendPushRequest(otpKey, "approvePUSH")
        }


        otpKeyAdapter?.onPushDenyListener = { otpKey ->        // Deny PUSH request
            onReady()
            vibrate()

            val push_instruction = otpKey.getPushPayloadLine(1)
            val push_denyMessage = getString(R.string.push_deny_message)
            val push_deny_del_message = getString(R.string.push_deny_del_message)

            if (otpKey.hasPushPayload()) {
                // Dialog only when the key has a push payload; otherwise Deny just resets the
                // timer and vibrates. The message lists the key's issuer and account.
                var msg_text = push_denyMessage + "\n\n"+ getString(R.string.issuer) + " : " + otpKey.issuer + "\n" + getString(R.string.account) + " : " + otpKey.account

                if (push_instruction == "enrollPUSH")
                    msg_text += "\n\n${push_deny_del_message}"


                val builder: AlertDialog.Builder = AlertDialog.Builder(this)

                builder.setTitle(getString(R.string.push_button_deny))
                builder.setMessage(msg_text)
                builder.setCancelable(true)
                builder.setPositiveButton(getString(R.string.button_yes), PushDenyListener(this, otpKey, push_instruction))
                builder.setNegativeButton(getString(R.string.button_no), DialogDismissListener(2))

                val alert = builder.create()
                alert.show()

                val okButton: Button = alert.getButton(AlertDialog.BUTTON_POSITIVE)
                // The destructive choice is coloured red and the cancel choice uses the theme
                // colour.
                okButton.setTextColor(getColor(R.color.DarkRed))

                val noButton: Button = alert.getButton(AlertDialog.BUTTON_NEGATIVE)
                noButton.setTextColor(resolveThemeColor(R.attr.colorPrimaryVariant))
            }
        }


        // Deletion happens only through the dialog's positive button, handled by
        // OtpKeyDialogListener with selector 3.
        otpKeyAdapter?.onDeleteListener = { otpKey ->    //  Delete Button
            onReady()

            val builder: AlertDialog.Builder = AlertDialog.Builder(this)

            builder.setTitle(R.string.delete_credential_card)
            builder.setMessage(getString(R.string.delete_message)
                    + "\n\n" + getString(R.string.issuer) + " : " + otpKey.issuer
                    + "\n" + getString(R.string.account) + " : " + otpKey.account)
            builder.setCancelable(true)
            builder.setPositiveButton(
                    getString(R.string.button_yes),
                    OtpKeyDialogListener(this, otpKey, 3)
            )
            builder.setNegativeButton(getString(R.string.button_no), DialogDismissListener(1))

            val alert = builder.create()
            alert.show()

            // Here the negative button gets the theme color and the positive one red.
            val noButton: Button = alert.getButton(AlertDialog.BUTTON_NEGATIVE)
            noButton.setTextColor(this.resolveThemeColor(R.attr.colorPrimaryVariant))

            val okButton: Button = alert.getButton(AlertDialog.BUTTON_POSITIVE)
            okButton.setTextColor(getColor(R.color.DarkRed))
        }


        // Every field of the key, including its secret, counter and list index, is passed to
        // AddActivity so the form opens prefilled. The result returns through activityLauncher.
        otpKeyAdapter?.onEditListener = { otpKey ->    //  Edit Button
            onReady()

            val intent = Intent(this, AddActivity::class.java)
            intent.putExtra("issuer", otpKey.issuer)
            intent.putExtra("account", otpKey.account)
            intent.putExtra("secret", otpKey.secret)
            intent.putExtra("algorithm", otpKey.algorithm)
            intent.putExtra("digits", otpKey.digits)
            intent.putExtra("period", otpKey.period)
            intent.putExtra("mode", otpKey.mode)
            intent.putExtra("counter", otpKey.count)
            intent.putExtra("icon", otpKey.icon)
            intent.putExtra("id", otpKey.accountId)
            intent.putExtra("index", otpKey.index)
            activityLauncher.launch(intent)
        }


        // Writes the key's current state back through the view model as a Credential.
        otpKeyAdapter?.onPushListener = { otpKey ->
            onReady()
            getViewModel().update(OtpKeyUtils.helper.toElnoRen(otpKey))
        }

        logDebug(">>> ${tag} initFCM")


        val tanalytix = Firebase.analytics
        // Turns analytics collection on for every launch, whatever is saved in preferences.
        tanalytix.setAnalyticsCollectionEnabled(true)

        val firebase = FirebaseMessaging.getInstance()

        firebase.setAutoInitEnabled(true)

        // From API 33, notifications need a runtime POST_NOTIFICATIONS grant. The token is fetched
        // at once only if the grant exists or the device is older. Otherwise a rationale dialog or
        // the system prompt comes first, whose result goes to MainResultListener selector 1.
        if (Build.VERSION.SDK_INT >= 33) {  // Permission check to call to firebase-messaging
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    val builder = AlertDialog.Builder(this)
                    builder.setMessage(getString(R.string.push_noti_permission_message))
                            .setCancelable(true)
                            .setPositiveButton(
                                    getString(R.string.button_ok),
                                    MainPermissionListener(this, 1)
                            )
                            .setNegativeButton(getString(R.string.button_nothk), DialogDismissListener(4))
                    val alert = builder.create()
                    alert.show()

                    val noButton: Button = alert.getButton(AlertDialog.BUTTON_NEGATIVE)
                    noButton.setTextColor(getColor(R.color.DarkRed))

                    val okButton: Button = alert.getButton(AlertDialog.BUTTON_POSITIVE)
                    okButton.setTextColor(resolveThemeColor(R.attr.colorPrimaryVariant))
                } else {
                    permissionRequestLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            } else {
                initFirebaseToken()
            }
        } else {
            initFirebaseToken()
        }

        val notiManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        logDebug(">>> ${tag} onCreate")
    }


    /**
     * onReady restarts the idle countdown each time the screen returns.
     */
    override fun onResume() {
        super.onResume()

        onReady()       // onResume: stop/start auto hide timer
        // A list that auto-hide emptied comes back once the app is unlocked with no lock dialog up.
        if (binding.otpKeyListView.adapter == null && DialogUtil.lockDialog?.isShowing != true)
            getViewModel().items.observe(this, ConfirmEnrollListener(this, Ref.BooleanRef(), 11))
        // Reapplies the current search filter so the list matches the search field on return.
        runOnUiThread { refreshOtpList() }
        logDebug(">>> ${tag} onResume")
    }


    // Taking the adapter off recycles every card, which stops its timers.
    override fun onDestroy() {
        binding.otpKeyListView.adapter = null
        super.onDestroy()
    }


    /**
     * With the search field visible, the trimmed text filters the list, so "  bank " filters by
     * "bank". When the field is hidden, null is passed to filterList. Requires onCreate to have
     * set the adapter, since the !! throws on null.
     */
    fun refreshOtpList() {
        if (binding.searchEdittext.visibility == View.VISIBLE) {
            // search operation
            val newValue = binding.searchEdittext.text.trim().toString()
            AppState.accessor.filterList(newValue)
        }
        else {
            AppState.accessor.filterList(null)
        }

        otpKeyAdapter!!.notifyDataSetChanged()
    }


    /**
     * The two strips split their row by weight: ratio r gives r to the first and 1 − r to the
     * second. At r = 0.5 they are equal, and at 1.0 the second has zero weight.
     */
    fun applyListWeights(ratio: Float) {
        val params2 = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT,
            ratio
        )

        binding.autohideTime1.layoutParams = params2

        val params3 = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT,
            1.toFloat() - ratio
        )

        binding.autohideTime2.layoutParams = params3
    }


    /**
     * Deletes everything inside dir, keeping dir itself.
     */
    private fun clearDirectory(dir: File) {
        // listFiles returns null if dir isn't a readable directory, and then nothing is deleted.
        dir.listFiles()?.forEach { it.deleteRecursively() }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    lateinit var binding: MainBinding
    /**
     * Builds ElnoRenViewModel on first access from the activity's ViewModelStore, using a factory
     * over the application's repository.
     */
    private val viewModel = ViewModelLazy(
        ElnoRenViewModel::class,
        { this@MainActivity.viewModelStore },
        {
            ElnoRenViewModelFactory((application as OtpKeyApplication).repository)
        },
        { this@MainActivity.defaultViewModelCreationExtras }
    )

    fun getViewModel(): ElnoRenViewModel = viewModel.value

    var otpKeyAdapter: OtpKeyAdapter? = null
    /**
     * Incremented once per counter tap.
     */
    var updateCount = 0
    @JvmField val tag = MainActivity::class.java.simpleName
    /**
     * registerForActivityResult must run before the activity is started, so both launchers are
     * property initializers that run during construction.
     */
    val activityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        MainResultListener(this, 0)
    )
    val permissionRequestLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
        MainResultListener(this, 1)
    )
}
