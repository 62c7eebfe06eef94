package com.valmeto.authenticator;

import a1.p_2;

import android.app.Application;

import ba.a_2;

import ca.h_2;

import com.valmeto.authenticator.db.ElnoRenDatabase;

import ja.a0_2;
import ja.j1_2;

import java.util.ArrayList;

import oa.c_2;

import elnoren.DialogListeners;

import qa.o_2;

import t9.e_2;

import app.otpkey.ui.ForegroundTracker;

public final class OtpKeyApplication extends Application {
    public final c_2 scope = (c_2) a0_2.f(new j1_2(null));

    public final e_2 database;
    public final e_2 dao;

    {
        // Lazily builds or reuses the shared ElnoRenDatabase named "otpkey-otpitems", registering
        // a callback bound to the application scope.
        final class DatabaseProvider extends h_2 implements a_2 {
            @Override
            public final Object c() {
                final ElnoRenDatabase.Companion Companion = ElnoRenDatabase.Companion;
                final c_2 applicationScope = scope;
                o_2.j(applicationScope, "scope");
                ElnoRenDatabase instance = ElnoRenDatabase.INSTANCE;
                // The null check runs outside the lock and is not repeated inside it, so two
                // threads arriving together can each build a database; the later one overwrites
                // INSTANCE.
                if (instance == null) {
                    synchronized (Companion) {
                        p_2.a_2 builder = a1.o_2.a(OtpKeyApplication.this.getApplicationContext(),
                                ElnoRenDatabase.class, "otpkey-otpitems");
                        builder.i_3 = false;
                        builder.j = true;

                        ElnoRenDatabase.Companion.ElnoRenDatabaseCallback roomDbCallback =
                                new ElnoRenDatabase.Companion.ElnoRenDatabaseCallback(applicationScope);
                        if (builder.d_3 == null) {
                            builder.d_3 = new ArrayList();
                        }
                        // The callback is added before build() so it is attached when the database
                        // is first created or opened.
                        builder.d_3.add(roomDbCallback);

                        instance = (ElnoRenDatabase) builder.b();
                        ElnoRenDatabase.INSTANCE = instance;
                    }
                }
                return instance;
            }

            public DatabaseProvider() {
                super(0);
            }
        }
        // Wrapped so the database is only opened on first database.a(), not during Application
        // construction.
        database = new e_2(new DatabaseProvider());
    }

    {
        final class DaoProvider extends h_2 implements a_2 {
            public DaoProvider() {
                super(0);
            }

            @Override
            public final Object c() {
                // Forces the database open on first use, then wraps its DAO.
                return new DialogListeners(((ElnoRenDatabase) database.a()).elnoRenDao());
            }
        }
        dao = new e_2(new DaoProvider());
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ForegroundTracker());
    }
}
