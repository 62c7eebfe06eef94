package androidx.lifecycle

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LiveDataScopeImpl<T>(
    var target: g_2<T>,
    context: CoroutineContext
) : LiveDataScope<T> {

    val coroutineContext: CoroutineContext = context + Dispatchers.Main.immediate

    override suspend fun emit(value: T) {
        // Switches to the main dispatcher (immediate) before touching the target, so both calls
        // run on the main thread.
        withContext(coroutineContext) {
            target.k()
            target.i(value)
        }
    }
}
