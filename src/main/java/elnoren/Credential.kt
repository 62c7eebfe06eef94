package elnoren

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One stored account, a row of elnoren_table.
 */
@Entity(tableName = "elnoren_table")
data class Credential(
    @PrimaryKey @ColumnInfo(name = "oid") @JvmField var id: Int,
    @JvmField var issuer: String?,
    @JvmField var account: String?,
    @JvmField var secret: String?,
    @JvmField var algorithm: String?,
    @JvmField var digits: Int,
    @JvmField var period: Int,
    @JvmField var mode: String?,
    @JvmField var count: Long,
    @JvmField var icon: String?,
    @JvmField var appear: Int,
    @JvmField var index: Int
)
