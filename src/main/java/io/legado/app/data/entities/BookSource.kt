/*
 * Room row in book_sources, keyed by bookSourceUrl; BookSourceGSONUtil builds lists of it from
 * JSON.
 */
package io.legado.app.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "book_sources")
data class BookSource(
    @PrimaryKey
    var bookSourceUrl: String = "",
    var bookSourceName: String = "",
    var bookSourceGroup: String? = null,
    var bookSourceComment: String? = null
)
