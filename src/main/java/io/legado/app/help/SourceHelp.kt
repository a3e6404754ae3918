/*
 * Saves book sources, replacing equal URLs; Room rejects this call on the main thread.
 */
package io.legado.app.help

import io.legado.app.data.appDb
import io.legado.app.data.entities.BookSource

object SourceHelp {

    fun insertBookSource(vararg bookSources: BookSource) {
        appDb.bookSourceDao.insert(*bookSources)
    }
}
