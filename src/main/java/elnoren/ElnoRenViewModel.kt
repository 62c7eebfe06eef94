/*
 * Exposes the repository's items as LiveData and runs each write on viewModelScope, so running
 * writes are cancelled when the ViewModel is cleared.
 */
package elnoren

import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class ElnoRenViewModel(private val repository: ElnoRenRepository) : ViewModel() {
    val items = repository.getAllItems().asLiveData()

    fun insert(item: Credential) = viewModelScope.launch { repository.insert(item) }
    fun delete(item: Credential) = viewModelScope.launch { repository.delete(item) }
    fun update(item: Credential) = viewModelScope.launch { repository.update(item) }
    fun clear() = viewModelScope.launch { repository.dao.deleteAll() }
}
