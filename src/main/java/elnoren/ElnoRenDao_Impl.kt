/*
 * Implements the DAO with raw SQL on the Room database. Reads build each Credential from cursor
 * columns by position 0 to 11, in constructor order, so the table's column order must match it.
 * Every statement goes through write, which runs it inside a transaction.
 */
package elnoren

import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.withTransaction
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.Callable

/**
 * Room implementation of ElnoRenDao, written by hand as the annotation processor would.
 */
class ElnoRenDao_Impl(private val db: RoomDatabase) : ElnoRenDao {
    override fun getAllItems(): Flow<List<Credential>> =
        CoroutinesRoom.createFlow(db, false, arrayOf("elnoren_table"), Callable {
            db.query("SELECT * FROM elnoren_table ORDER BY oid", null).use { c ->
                List(c.count) {
                    // The cursor starts before the first row, and List calls this lambda count
                    // times in order, so each call advances one row before reading it.
                    c.moveToNext()
                    Credential(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getInt(5),
                        c.getInt(6), c.getString(7), c.getLong(8), c.getString(9), c.getInt(10), c.getInt(11))
                }
            }
        })

    override suspend fun insert(item: Credential) =
        write("INSERT OR REPLACE INTO elnoren_table VALUES (?,?,?,?,?,?,?,?,?,?,?,?)", *columns(item))

    /**
     * columns gives twelve values for the SET list and item.id a thirteenth for WHERE. Since oid
     * is set to the same id it matched, the row keeps its key.
     */
    override suspend fun update(item: Credential) = write(
        "UPDATE elnoren_table SET oid=?,issuer=?,account=?,secret=?,algorithm=?,digits=?,period=?,mode=?,count=?,icon=?,appear=?,`index`=? WHERE oid=?",
        *columns(item), item.id)

    override suspend fun delete(item: Credential) = write("DELETE FROM elnoren_table WHERE oid=?", item.id)

    override suspend fun deleteAll() = write("DELETE FROM elnoren_table")

    private fun columns(c: Credential): Array<Any?> =
        arrayOf(c.id, c.issuer, c.account, c.secret, c.algorithm, c.digits, c.period, c.mode, c.count, c.icon, c.appear, c.index)

    private suspend fun write(sql: String, vararg args: Any?) =
        db.withTransaction { db.openHelper.writableDatabase.execSQL(sql, args) }
}
