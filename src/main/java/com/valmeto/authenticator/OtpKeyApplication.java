/*
 * Holds the app-wide coroutine scope and lazily built database and repository, and tracks the lock
 * state. Nothing is opened at construction: the first repository.getValue() calls
 * database.getValue(), which runs DatabaseProvider. DatabaseProvider reuses the static
 * ElnoRenDatabase.INSTANCE if it is set, or builds a Room database and stores it there.
 * setAppState flips AppState.isLocked, and onCreate registers a ForegroundTracker for activity
 * lifecycle events.
 */
package com.valmeto.authenticator;

import android.app.Application;

import com.valmeto.authenticator.db.ElnoRenDatabase;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import elnoren.ElnoRenRepository;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.SupervisorKt;

import kotlin.jvm.internal.Intrinsics;

import app.otpkey.ui.AppState;
import app.otpkey.ui.DialogUtil;
import app.otpkey.ui.ForegroundTracker;
import java.util.ArrayList;

public final class OtpKeyApplication extends Application {
    /**
     * The SupervisorJob keeps one failed child coroutine from cancelling the others; the database
     * callback receives this scope.
     */
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null));

    public final Lazy<ElnoRenDatabase> database;
    public final Lazy<ElnoRenRepository> repository;

    {
        // Lazily builds or reuses the shared ElnoRenDatabase named "otpkey-otpitems", registering
        // a callback bound to the application scope.
        final class DatabaseProvider extends Lambda<ElnoRenDatabase> implements Function0<ElnoRenDatabase> {
            @Override
            public final ElnoRenDatabase invoke() {
                final ElnoRenDatabase.Companion Companion = ElnoRenDatabase.Companion;
                final CoroutineScope applicationScope = scope;
                // scope's initializer appears above this block, so it has already run and this
                // check passes.
                Intrinsics.checkNotNullParameter(applicationScope, "scope");
                // When a database was already stored, it is returned and no builder is created.
                ElnoRenDatabase instance = ElnoRenDatabase.INSTANCE;
                if (instance == null) {
                    synchronized (Companion) {
                        RoomDatabase.Builder<ElnoRenDatabase> builder = Room.databaseBuilder(OtpKeyApplication.this.getApplicationContext(),
                                ElnoRenDatabase.class, "otpkey-otpitems");
                        // When the stored schema version has no migration path, Room drops and
                        // recreates the tables, so the saved rows are lost.
                        builder.fallbackToDestructiveMigration();

                        ElnoRenDatabase.Companion.ElnoRenDatabaseCallback roomDbCallback =
                                new ElnoRenDatabase.Companion.ElnoRenDatabaseCallback(applicationScope);
                        builder.addCallback(roomDbCallback);

                        instance = builder.build();
                        // Publishing the instance lets later provider calls return it without
                        // building again.
                        ElnoRenDatabase.INSTANCE = instance;
                    }
                }
                return instance;
            }

            public DatabaseProvider() {
                // The zero is the lambda's arity; invoke takes no arguments.
                super(0);
            }
        }
        // Wrapped so the database is only opened on first database.getValue(), not during Application
        // construction.
        database = LazyKt.lazy(new DatabaseProvider());
    }

    {
        final class RepositoryProvider extends Lambda<ElnoRenRepository> implements Function0<ElnoRenRepository> {
            public RepositoryProvider() {
                super(0);
            }

            @Override
            public final ElnoRenRepository invoke() {
                // Reading database.getValue() here builds the database on first use of the
                // repository.
                return new ElnoRenRepository(database.getValue().elnoRenDao());
            }
        }
        repository = LazyKt.lazy(new RepositoryProvider());
    }

    /**
     * Records whether the app is unlocked and in use; false marks it locked, and true closes the
     * lock dialog.
     */
    public final void setAppState(boolean active) {
        // The lock flag is the inverse of active, so setAppState(false) sets isLocked to true.
        AppState.isLocked = !active;
        if (active) DialogUtil.dismissLockDialog();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The tracker receives lifecycle events from every activity in this process.
        registerActivityLifecycleCallbacks(new ForegroundTracker());
    }
}
