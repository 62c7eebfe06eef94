package com.valmeto.authenticator.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import ja.i0_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import elnoren.Credential
import elnoren.ElnoRenDao

@Database(entities = [Credential::class], version = 1)
abstract class ElnoRenDatabase : RoomDatabase() {
    abstract fun elnoRenDao(): ElnoRenDao

    companion object {
        @Volatile
        private var INSTANCE: ElnoRenDatabase? = null

        class ElnoRenDatabaseCallback(private val scope: CoroutineScope) : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                INSTANCE?.let { database ->
                    scope.launch(i0_2.b) { database.elnoRenDao().deleteAll() }
                }
            }
        }
    }
}
