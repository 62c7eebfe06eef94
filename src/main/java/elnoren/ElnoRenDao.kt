/*
 * Room access to elnoren_table. getAllItems emits all rows in oid order and emits again after each
 * change to the table. insert replaces any row with the same oid, and update and delete match rows
 * by primary key.
 */
package elnoren

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ElnoRenDao {
    @Query("SELECT * FROM elnoren_table ORDER BY oid")
    fun getAllItems(): Flow<List<Credential>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: Credential)

    @Update
    suspend fun update(item: Credential)

    @Delete
    suspend fun delete(item: Credential)

    @Query("DELETE FROM elnoren_table")
    suspend fun deleteAll()
}
