/*
 * Launches a block on the IO dispatcher in a fresh scope with no parent, so only the returned Job
 * can cancel it.
 */
package io.legado.app.help.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object Coroutine {

    /** Runs [block] off the main thread. */
    fun async(block: suspend CoroutineScope.() -> Unit) =
        CoroutineScope(Dispatchers.IO).launch(block = block)
}
