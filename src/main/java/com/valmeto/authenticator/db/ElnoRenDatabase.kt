/*
 * Declares the Room database of Credential rows and its DAO, with a shared INSTANCE slot and a
 * creation callback that empties the credential table on an IO coroutine.
 */
package com.valmeto.authenticator.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import elnoren.Credential
import elnoren.ElnoRenDao

@Database(entities = [Credential::class], version = 1)
abstract class ElnoRenDatabase : RoomDatabase() {
    abstract fun elnoRenDao(): ElnoRenDao

    companion object {
        @Volatile
        @JvmField var INSTANCE: ElnoRenDatabase? = null

        class ElnoRenDatabaseCallback(private val scope: CoroutineScope) : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                // The callback only clears the table if INSTANCE was already assigned when the
                // database was first created.
                INSTANCE?.let { database ->
                    scope.launch(Dispatchers.IO) { database.elnoRenDao().deleteAll() }
                }
            }
        }
    }
}
