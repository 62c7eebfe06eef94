package com.valmeto.authenticator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import androidx.test.core.app.ApplicationProvider;

import com.valmeto.authenticator.db.ElnoRenDatabase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.otpkey.ui.AppState;
import app.otpkey.ui.DialogUtil;
import elnoren.Credential;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

/** Starts the app as Android does and waits for its background work. */
final class AppRun {
    /** Each test is a new process: the app's static state starts over with its files. */
    static void reset() {
        // Null makes the app build a new database on its files for this test.
        ElnoRenDatabase.INSTANCE = null;
        AppState.otpKeyList = new ArrayList<>();
        AppState.filteredOtpKeyList = new ArrayList<>();
        // Neither locked nor first run, so the main screen opens straight to the list.
        AppState.isLocked = AppState.isFirstRun = false;
        DialogUtil.lockDialog = null;
    }

    static OtpKeyApplication app() {
        return ApplicationProvider.getApplicationContext();
    }

    static ActivityController<MainActivity> start() {
        // A fixed device id, so anything derived from it is the same on every run.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Gives the app an external storage directory when none is reported.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) ShadowEnvironment.addExternalDir("storage");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Stores an account once the new database's creation callback has cleared it. */
    static void store(Credential credential) throws InterruptedException {
        Job job = JobKt.getJob(app().scope.getCoroutineContext());
        // Forces the database to be created now so its creation callback starts before the insert.
        app().database.getValue().getOpenHelper().getWritableDatabase();
        while (job.getChildren().iterator().hasNext()) Thread.sleep(5);
        // Waits until no child job of the app scope remains, otherwise the callback could clear
        // the new row; insert is a suspend call, so runBlocking waits for it.
        BuildersKt.runBlocking(Dispatchers.getIO(), (scope, cont) -> app().repository.getValue().insert(credential, cont));
    }

    /** Opens a screen over lower as Android does: lower pauses, the new one starts and resumes, lower stops. */
    static <T extends Activity> ActivityController<T> open(ActivityController<?> lower, Class<T> screen, Intent intent) {
        lower.pause();
        // Drops records of earlier starts so the next lookup sees only starts made from here on.
        shadowOf(lower.get()).clearNextStartedActivities();
        ActivityController<T> top = Robolectric.buildActivity(screen, intent).setup();
        lower.stop();
        return top;
    }

    /** Goes back from top as Android does: top pauses, lower restarts (given top's result if it asked) and resumes, top stops. */
    static void back(ActivityController<? extends Activity> top, ActivityController<? extends Activity> lower, Intent asked) {
        top.pause();
        lower.restart();
        // The result is read from top after it has finished.
        if (asked != null) shadowOf(lower.get()).receiveResult(asked, shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
        lower.resume();
        // Top is destroyed only after lower has resumed, as in the platform's own order.
        top.stop().destroy();
    }

    static long showingDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
    }

    static void idle() {
        // Advances the main looper by 20 ms of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets the app's short timers (200 ms) run out. */
    static void settle() throws InterruptedException {
        // 40 rounds give 800 ms of looper time, well past 200 ms, and the sleeps let background
        // threads run meanwhile.
        for (int i = 0; i < 40; i++) {
            idle();
            Thread.sleep(10);
        }
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds, 10 s of looper time and at least 5 s real; gives up silently,
        // leaving the following assert to fail.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // One more step so work posted by the final change also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
