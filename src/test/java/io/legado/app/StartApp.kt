/*
 * Under Robolectric, loads the class named by the launch intent, builds it up to resume, and
 * answers its last permission request with every permission granted. It then alternates real
 * sleeps with looper idling so that both background threads and delayed posts get to run before
 * the started intents are read.
 */
package io.legado.app

import android.app.Activity
import io.legado.app.utils.defaultSharedPreferences
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit.MILLISECONDS

/** The start, not a test: opens the launcher activity, allows all it asks, prints the screens that open. */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // A configUrl system property overrides the stored one; commit writes it before the
        // activity is built.
        System.getProperty("configUrl")?.let { app.defaultSharedPreferences.edit().putString("configUrl", it).commit() }
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        println("opened: ${type.name}")
        shadowOf(activity).lastRequestedPermission?.run {
            shadowOf(app).grantPermissions(*requestedPermissions)
            // An all-zero array is PERMISSION_GRANTED for each permission.
            activity.onRequestPermissionsResult(requestCode, requestedPermissions, IntArray(requestedPermissions.size))
        }
        // 100 rounds give 2 s of real time and 10 s of looper time.
        repeat(100) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(100, MILLISECONDS)
        }
        // nextStartedActivity pops the newest intent, so reversing prints them in start order.
        generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed()
            .forEach { println("opened: ${it.component?.className ?: it.action}") }
    }
}
