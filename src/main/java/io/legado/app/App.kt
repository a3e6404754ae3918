/*
 * Application that, in onCreate, stores itself for instance(), opens the private "config"
 * preferences and builds the Room database into appDb; reading either before onCreate has run
 * throws.
 */
package io.legado.app

import android.app.Application
import android.content.SharedPreferences
import androidx.room.Room
import io.legado.app.data.AppDatabase
import io.legado.app.data.appDb

class App : Application() {

    lateinit var configPreferences: SharedPreferences

    override fun onCreate() {
        super.onCreate()
        app = this
        configPreferences = getSharedPreferences("config", MODE_PRIVATE)
        appDb = Room.databaseBuilder(this, AppDatabase::class.java, "legado.db").build()
    }

    companion object {
        private lateinit var app: App

        fun instance(): App = app
    }
}
