/*
 * Room database of three tables with one DAO each; App.onCreate builds it into appDb, and because
 * that builder does not allow main-thread queries, Room throws if these DAO calls run on the main
 * thread.
 */
package io.legado.app.data

import androidx.room.Dao
import androidx.room.Database
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RoomDatabase
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.Cache
import io.legado.app.data.entities.SearchBook

/** Opened by App.onCreate. */
lateinit var appDb: AppDatabase

@Database(entities = [BookSource::class, Cache::class, SearchBook::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract val bookSourceDao: BookSourceDao
    abstract val cacheDao: CacheDao
    abstract val searchBookDao: SearchBookDao
}

@Dao
interface BookSourceDao {
    /**
     * REPLACE overwrites the row with the same bookSourceUrl, so repeated imports keep one row per
     * URL.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg bookSource: BookSource)
}

@Dao
interface CacheDao {
    @Query("delete from caches where deadline < :now")
    fun clearDeadline(now: Long)
}

@Dao
interface SearchBookDao {
    @Query("delete from searchBooks where time < :time")
    fun clearExpired(time: Long)
}
