/*
 * Wraps a CoroutineLiveData target so that coroutine code can publish values or whole LiveData
 * sources to it. Every write is switched to the context given here.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.lifecycle

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LiveDataScopeImpl<T>(
    var target: CoroutineLiveData<T>,
    context: CoroutineContext
) : LiveDataScope<T> {

    /**
     * Dispatchers.Main.immediate is added last, so it replaces any dispatcher already in the given
     * context.
     */
    val coroutineContext: CoroutineContext = context + Dispatchers.Main.immediate

    override val latestValue: T?
        get() = target.value

    override suspend fun emitSource(source: LiveData<T>): DisposableHandle =
        withContext(coroutineContext) { target.emitSource(source) }

    override suspend fun emit(value: T) {
        withContext(coroutineContext) {
            target.clearSource()
            target.value = value
        }
    }
}
