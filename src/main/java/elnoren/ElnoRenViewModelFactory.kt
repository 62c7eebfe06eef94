/*
 * Returns an ElnoRenViewModel cast to whatever class is asked for; the lazy repository is resolved
 * only when create runs.
 */
package elnoren

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ElnoRenViewModelFactory(private val repository: Lazy<ElnoRenRepository>) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ElnoRenViewModel(repository.value) as T
}
