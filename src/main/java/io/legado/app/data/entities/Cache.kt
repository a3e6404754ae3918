/*
 * Room row in caches that CacheDao.clearDeadline deletes once deadline is past.
 */
package io.legado.app.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "caches")
data class Cache(
    @PrimaryKey
    val key: String = "",
    var deadline: Long = 0L
)
