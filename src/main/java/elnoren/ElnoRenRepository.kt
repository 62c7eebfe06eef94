package elnoren

import kotlinx.coroutines.flow.Flow

/**
 * The accounts stored in the Room database, reached through its DAO.
 */
class ElnoRenRepository(val dao: ElnoRenDao) {
    /**
     * Every call goes straight to the DAO; nothing is cached here.
     */
    fun getAllItems(): Flow<List<Credential>> = dao.getAllItems()
    suspend fun insert(item: Credential) = dao.insert(item)
    suspend fun update(item: Credential) = dao.update(item)
    suspend fun delete(item: Credential) = dao.delete(item)
}
