/*
 * Drives the welcome screen under Robolectric with configUrl on a local MockWebServer: launch runs
 * it to resume, answer settles its permission request, and idle steps the main looper 10 ms at a
 * time. Background results are awaited in real time by waitFor and read from started intents, log
 * lines, table rows and preferences.
 */
package io.legado.app.ui.welcome

import android.content.Intent
import android.net.ConnectivityManager
import android.view.KeyEvent
import android.view.View
import io.legado.app.App
import io.legado.app.data.appDb
import io.legado.app.help.AppConfig
import io.legado.app.utils.defaultSharedPreferences
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit.MILLISECONDS

@RunWith(RobolectricTestRunner::class)
class WelcomeActivity2Test {

    /**
     * The cast holds because the test application is App, whose onCreate built appDb and
     * configPreferences.
     */
    private val app = RuntimeEnvironment.getApplication() as App
    private val server = MockWebServer()
    private val main = listOf("io.legado.app.ui.main.MainActivity")
    private val start = app.packageManager.getLaunchIntentForPackage(app.packageName)

    @Before
    fun setUp() {
        (server.dispatcher as QueueDispatcher).setFailFast(true) // 404 unless a config is served
        app.defaultSharedPreferences.edit().putString("configUrl", server.url("/").toString()).commit()
        // AppConfig is one object per process and loadB lives only in memory, so it is reset here
        // by hand.
        AppConfig.loadB = false
        ShadowChoreographer.setPaused(true) // frames follow the clock, so a fade can be seen midway
    }

    /**
     * setup() runs create, start, postCreate, resume and visible; the controller is returned for
     * pause, resume and destroy.
     */
    private fun launch(intent: Intent? = start) =
        Robolectric.buildActivity(WelcomeActivity2::class.java, intent).setup()

    /**
     * Delivers the result as the system would, 0 for granted and -1 for denied, and returns how
     * many permissions were asked; it throws if no request was made.
     */
    private fun answer(activity: WelcomeActivity2, grant: Boolean = true) = shadowOf(activity).lastRequestedPermission.run {
        if (grant) shadowOf(app).grantPermissions(*requestedPermissions)
        activity.onRequestPermissionsResult(requestCode, requestedPermissions, IntArray(requestedPermissions.size) { if (grant) 0 else -1 })
        requestedPermissions.size
    }

    /**
     * idle(1000) is 100 steps of 10 ms; a remainder under 10 ms is dropped.
     */
    private fun idle(ms: Int) = repeat(ms / 10) { ShadowLooper.idleMainLooper(10, MILLISECONDS) }

    private fun waitFor(condition: () -> Boolean) {
        for (i in 1..250) if (!condition()) Thread.sleep(20)
        assertTrue(condition())
    }

    /**
     * Drains the started intents; each pop yields the newest, so reversing gives start order, and
     * a later call sees only newer starts.
     */
    private fun started(activity: WelcomeActivity2) =
        generateSequence { shadowOf(activity).nextStartedActivity?.component?.className }.toList().asReversed()

    private fun events() = ShadowLog.getLogsForTag("MobclickAgent").map { it.msg }

    /**
     * First column of each row, sorted on it, which is the primary key in these tables; this reads
     * past the DAOs.
     */
    private fun rows(table: String) = appDb.openHelper.writableDatabase.query("select * from $table order by 1").use {
        generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList()
    }

    @Test
    fun startFadesThenOpensMainScreenEvenWhenDeniedAndBackIsSwallowed() {
        val activity = launch().get()
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // Back's default handler would call startTracking and set FLAG_START_TRACKING, so a zero
        // flag shows that onKeyDown consumed Back itself.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertEquals(0, back.flags and KeyEvent.FLAG_START_TRACKING) // default not reached
        assertEquals(2, answer(activity, false)) // storage, not phone state
        idle(1000)
        assertTrue(activity.binding.ivBook.alpha in 0.01f..0.99f)
        assertFalse(activity.isFinishing)
        idle(1000)
        assertEquals(main, started(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun broughtToFrontFinishesAtOnce() {
        val front = launch(Intent(start).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).get()
        assertTrue(front.isFinishing)
        assertNull(shadowOf(front).lastRequestedPermission)
        // Both counts are non-negative, so a sum of 0 after 300 ms means no config fetch and no
        // counted launch.
        Thread.sleep(300)
        assertEquals(0, server.requestCount + AppConfig.readTimes)
    }

    @Test
    fun jumpWhilePausedWaitsForResumeAndDefaultToReadOpensReaderToo() {
        app.defaultSharedPreferences.edit().putBoolean("defaultToRead", true).commit()
        val controller = launch()
        answer(controller.get())
        // While paused, nothing may start during 2 s of looper time; on resume MainActivity, then
        // ReadBookActivity, must start.
        controller.pause()
        idle(2000)
        assertEquals(listOf<String>(), started(controller.get()))
        controller.resume()
        assertEquals(main + "io.legado.app.ui.book.read.ReadBookActivity", started(controller.get()))
    }

    @Test
    fun housekeepingCountsLaunchAndClearsExpiredRows() {
        val now = System.currentTimeMillis()
        // One cache with a deadline 99999 ms ahead and one 9 ms past; only 'old' should be
        // cleared.
        appDb.openHelper.writableDatabase.execSQL("insert into caches values ('new', ${now + 99999}), ('old', ${now - 9})")
        // 'old' is stamped 86 400 009 ms back, one day and 9 ms; the test expects it deleted and
        // 'new' kept.
        appDb.openHelper.writableDatabase.execSQL("insert into searchBooks values ('new', $now), ('old', ${now - 86_400_009})")
        launch()
        // Polls in real time without looper idling until searchBooks is trimmed and readTimes has
        // gone from 0 to 1.
        waitFor { rows("searchBooks") == listOf("new") && AppConfig.readTimes == 1 }
        assertEquals(listOf("new"), rows("caches"))
    }

    @Test
    fun servedConfigIsStoredAndABadBodyChangesNothing() {
        // Served names map to other keys: share_text to shareText, downloadUrl to
        // KEY_APK_DOWNLOADURL, openAD to KEY_OPEN_AD, and times to readTimesLimit in the default
        // preferences.
        server.enqueue(MockResponse().setBody("""{"share_text":"hi","downloadUrl":"u","openAD":false,
            "ad_intervals_time":5,"ad_time_out":7,"times":5000}"""))
        server.enqueue(MockResponse().setBody("""{"times":"not a number"}"""))
        launch()
        waitFor { AppConfig.readTimesLimit == 5000 }
        // Types count in this equality: KEY_AD_INTERVALS_TIME must be stored as a Long and
        // KEY_AD_TIME_OUT as an Int.
        val stored = mapOf("shareText" to "hi", "KEY_APK_DOWNLOADURL" to "u", "KEY_OPEN_AD" to false,
            "KEY_AD_INTERVALS_TIME" to 5L, "KEY_AD_TIME_OUT" to 7)
        assertEquals(stored, app.configPreferences.all)
        launch()
        waitFor { server.requestCount == 2 }
        Thread.sleep(300)
        assertEquals(stored, app.configPreferences.all)
        assertNull(AppConfig.importBookSource)
    }

    @Test
    fun bundledSourcesAreFilteredAndImportedOnce() {
        server.enqueue(MockResponse().setBody("""{"loadB":true}"""))
        launch()
        waitFor { AppConfig.importBookSource == "v8010" }
        assertEquals(listOf("https://a.example", "https://b.example"), rows("book_sources")) // c to f: keywords
    }

    private fun launchWithAd(open: Boolean, intent: Intent? = start) = app.configPreferences.edit().putBoolean("KEY_OPEN_AD", open).commit().let {
        AppConfig.readTimes = 101 // past 100000 / 1000
        launch(intent)
    }

    @Test
    fun splashAdShowsAndOpensMainScreenOnCloseUnlessDestroyed() {
        val activity = launchWithAd(true).get()
        assertEquals(3, answer(activity)) // with READ_PHONE_STATE
        idle(100)
        assertEquals(View.VISIBLE, activity.binding.rlBottom.visibility)
        // Tapping the ad's view reports onAdClick; idle(5000) then reaches the ad's timed close,
        // after which MainActivity starts.
        activity.binding.spreadlayout.getChildAt(0).performClick()
        idle(5000)
        assertEquals(main, started(activity))
        assertEquals(listOf("requestTencentSpreadAd", "onAdDisplay", "onAdClick", "onAdClose"), events())
        // A second ad launch is destroyed while showing; 6 s later onAdDisplay is still the last
        // event, so its pending close never ran.
        val destroyed = launchWithAd(true)
        idle(100)
        assertEquals(1, destroyed.get().binding.spreadlayout.childCount)
        destroyed.destroy()
        idle(6000)
        assertEquals("onAdDisplay", events().last())
    }

    @Test
    fun noNetworkFetchesNoConfigAndAdFailsOrAdsOffFallBackToTheFade() {
        // With no active network the ad fails at once, and no config request may be made.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val failed = launchWithAd(true).get()
        answer(failed)
        idle(100)
        assertEquals(main, started(failed))
        val plain = launchWithAd(false, Intent(start).putExtra("AllowJump", false)).get()
        idle(2000)
        assertEquals(View.GONE, plain.binding.spreadlayout.visibility)
        assertEquals(listOf<String>(), started(plain)) // AllowJump false: finishes only
        assertTrue(plain.isFinishing)
        assertEquals(0, server.requestCount)
    }
}
