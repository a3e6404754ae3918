/*
 * Runs the launch screen: it starts background upkeep and a remote config fetch, asks for storage
 * permissions, then shows either a splash ad or a fade of the book image before moving to the main
 * screen. onCreate calls init, which launches coroutines for the launch counter, cache cleanup and
 * initConfig, then calls handlePermissionsAndAd. The permission callback picks requestAD or
 * doWelcomeAnimation, and both paths end in openActivity. openActivity, onResume and onPause share
 * the bCanJump flag, so the app leaves the screen only while it is in the foreground. initConfig
 * stores its results in preferences and AppConfig, where requestAD and later launches read them.
 */
package io.legado.app.ui.welcome

import android.Manifest
import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.example.permission.IResultCallback
import com.example.permission.PermissionHelper
import com.github.liuyueyi.quick.transfer.ChineseUtils
import com.gyf.immersionbar.ImmersionBar
import com.umeng.analytics.MobclickAgent
import com.yd.saas.base.interfaces.AdViewSpreadListener
import com.yd.saas.config.exception.YdError
import com.yd.saas.ydsdk.YdSpread
import io.legado.app.App
import io.legado.app.data.appDb
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.Config
import io.legado.app.databinding.ActivityWelcomeBinding
import io.legado.app.help.AppConfig
import io.legado.app.help.BookSourceGSONUtil
import io.legado.app.help.SourceHelp
import io.legado.app.help.coroutine.Coroutine
import io.legado.app.help.http.newCall
import io.legado.app.help.http.okHttpClient
import io.legado.app.help.http.text
import io.legado.app.ui.book.read.ReadBookActivity
import io.legado.app.ui.main.MainActivity
import io.legado.app.utils.GSON
import io.legado.app.utils.defaultSharedPreferences
import io.legado.app.utils.fromJsonObject
import io.legado.app.utils.getPrefBoolean
import io.legado.app.utils.startActivity
import io.legado.app.utils.viewbindingdelegate.viewBindingActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class WelcomeActivity2 : AppCompatActivity() {

    /**
     * Read from the AllowJump intent extra in init. When it is false, openActivity finishes
     * without opening MainActivity, so the user returns to whatever started this screen.
     */
    var bAllowJump: Boolean = false
    /**
     * Set to true by the first onResume and cleared by onPause. Suppose the ad closes while the
     * screen is paused: openActivity only sets this flag, and the next onResume sees true and
     * calls openActivity again, which then leaves.
     */
    private var bCanJump: Boolean = false
    var permissions: Array<String>? = null

    private var ydSpread: YdSpread? = null

    /**
     * This can be null. requestAD treats null as "ad off", and the !! calls in initConfig throw
     * inside its try, which skips the rest of the config.
     */
    val preferences: SharedPreferences? = App.instance().configPreferences
    val binding by viewBindingActivity(ActivityWelcomeBinding::inflate)

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When an existing instance is brought to the front, it finishes without starting the
        // launch work, but the bar styling and setContentView below still run.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
        } else {
            init()
        }
        ImmersionBar.with(this)
            .statusBarColor(android.R.color.transparent)
            .navigationBarColor(android.R.color.transparent)
            .init()
        setContentView(binding.root)
    }

    private fun init() {

        Coroutine.async {
            initTask()
        }
        Coroutine.async {
            // Removes cache rows whose deadline is earlier than now.
            appDb.cacheDao.clearDeadline(System.currentTimeMillis())
            if (getPrefBoolean("autoClearExpired", true)) {
                // With autoClearExpired on (the default), search results older than one day are
                // removed.
                appDb.searchBookDao.clearExpired(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1))
            }
            // The converted text is discarded. The call only makes ChineseUtils run once at
            // startup in the direction chosen by chineseConverterType: 1 for t2s, 2 for s2t, and
            // no call for any other value.
            when (AppConfig.chineseConverterType) {
                1 -> ChineseUtils.t2s("初始化")
                2 -> ChineseUtils.s2t("初始化")
                else -> null
            }
        }
        // This runs on IO alongside the permission request. requestAD reads KEY_OPEN_AD from
        // whatever has been stored by then, which may be a value from an earlier launch.
        // The preference configUrl, when set, replaces the built-in address.
        initConfig(defaultSharedPreferences.getString("configUrl", null) ?: "https://reader-config.example/config3_t.json")
        // If the extra is absent, jumping is allowed.
        bAllowJump = intent.getBooleanExtra("AllowJump", true)
        handlePermissionsAndAd()
    }

    // Counts this launch; the count decides READ_PHONE_STATE and the ad.
    private fun initTask() {
        AppConfig.readTimes = AppConfig.readTimes + 1
    }

    private fun requestPermissions(permissions: List<String>, onPermissionResult: (isGranted: Boolean, grantedPermissions: List<String>, rejectedPermissions: List<String>) -> Unit) {

        PermissionHelper.with(this).permissions(permissions)
            .request(object : IResultCallback {
                override fun onResult(isAllGrant: Boolean, grantedPermissions: MutableList<String>, rejectedPermissions: MutableList<String>) {
                    onPermissionResult(isAllGrant, grantedPermissions, rejectedPermissions)
                }
            })
    }

    private fun handlePermissionsAndAd() {
        val basePermissions = listOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // Integer division: with readTimesLimit 5000 the threshold is 5, so READ_PHONE_STATE, and
        // with it the ad path, begins on the sixth counted launch.
        val needReadPhoneState = AppConfig.readTimes > AppConfig.readTimesLimit / 1000
        val permissions = if (needReadPhoneState) {
            basePermissions + Manifest.permission.READ_PHONE_STATE
        } else {
            basePermissions
        }

        // The grant results are ignored, so the flow goes on even if every permission is refused.
        requestPermissions(permissions) { isGranted, grantedPermissions, rejectedPermissions ->
            if (needReadPhoneState) {
                try {
                    requestAD()
                } catch (e: Exception) {
                    e.printStackTrace()
                    doWelcomeAnimation()
                }
            } else {
                doWelcomeAnimation()
            }
        }
    }

    private fun startMainActivity() {
        startActivity<MainActivity>()
        // ReadBookActivity is started on top of MainActivity, so leaving the reader goes back to
        // the main screen.
        if (getPrefBoolean("defaultToRead", false)) {
            startActivity<ReadBookActivity>()
        }
        finish()
    }

    /**
     * 初始化配置
     */
    private fun initConfig(url: String) {
        // 创建协程上下文
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // With no active connection, nothing is fetched and the stored values from earlier
                // launches stay in place.
                if (!isNetWorkAvailable()) return@launch
                val body = okHttpClient.newCall {
                    url(url)
                }.text("utf-8")
                // If parsing fails or yields null, it stops before touching any preference or
                // AppConfig value.
                val config = GSON.fromJsonObject<Config>(body).getOrNull() ?: return@launch

                //分享语
                preferences!!.edit().putString("shareText", config.share_text).apply()
                //下载URL
                preferences!!.edit().putString("KEY_APK_DOWNLOADURL", config.downloadUrl).apply()
                // 是否开启广告功能
                preferences!!.edit().putBoolean("KEY_OPEN_AD", config.openAD).apply()
                // These two values are only written here. Nothing in this class reads them.
                preferences!!.edit().putLong("KEY_AD_INTERVALS_TIME", config.ad_intervals_time).apply()
                preferences!!.edit().putInt("KEY_AD_TIME_OUT", config.ad_time_out).apply()

                AppConfig.enable_ = config.enable_
                AppConfig.loadB = config.loadB
                // handlePermissionsAndAd may already have read the old limit during this launch,
                // so a new value can take effect only on a later launch.
                AppConfig.readTimesLimit = config.times

                // The import runs only while loadB is on and the marker is not yet "v8010". The
                // marker is written after the insert, so an exception before it means the import
                // is tried again on the next launch.
                if (AppConfig.importBookSource != "v8010" && AppConfig.loadB) {
                    val bookSourceKey = listOf("18", "色", "肉", "腐", "番茄", "听书", "听", "有声", "豆腐", "得间", "小米", "米读", "uc", "追书", "疯读", "速读", "漫", "漫画", "api", "喜马拉雅", "音频", "音", "app", "qq", "免费", "移动", "百度", "FM", "七猫", "优书", "抖音", "音乐", "刺猬猫", "酷我", "掌阅", "书旗", "晋江")

                    // The sources loaded from bookSource.json are filtered by the keywords above
                    // before insertion. A source whose name, group, URL or comment contains "api",
                    // ignoring case, is dropped, and a null group or comment counts as no match.
                    val bookSources = BookSourceGSONUtil.getRule(this@WelcomeActivity2, "bookSource.json")
                    val filteredBookSources = filterBookSources(bookSources, bookSourceKey)
                    SourceHelp.insertBookSource(*filteredBookSources.toTypedArray())
                    AppConfig.importBookSource = "v8010"
                }
            } catch (e: Exception) {
                // Network, parse and null-preference failures all end here. The launch flow does
                // not depend on this coroutine finishing.
                e.printStackTrace()
            }
        }
    }

    // 去掉名称、分组、地址或注释中含有任一关键词的书源
    fun filterBookSources(bookSources: List<BookSource>, keywords: List<String>) =
        bookSources.filter { bookSource ->
            keywords.none { keyword ->
                bookSource.bookSourceName.contains(keyword, ignoreCase = true) ||
                        bookSource.bookSourceGroup?.contains(keyword, ignoreCase = true) == true ||
                        bookSource.bookSourceUrl.contains(keyword, ignoreCase = true) ||
                        bookSource.bookSourceComment?.contains(keyword, ignoreCase = true) == true
            }
        }

    /**
     * Uses the deprecated activeNetworkInfo. It reports false when there is no active network or
     * it is not connected.
     */
    @Suppress("DEPRECATION")
    fun isNetWorkAvailable(): Boolean {
        val context = App.instance()
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager
        val networkInfo = manager.activeNetworkInfo
        return (networkInfo != null && networkInfo.isConnected)
    }

    fun requestAD() {
        // KEY_OPEN_AD is false unless a fetched config has stored true, so a first launch without
        // a saved config shows the animation.
        val openAD = preferences?.getBoolean("KEY_OPEN_AD", false) == true
        if (openAD) {
            requestTencentSpreadAd()
        } else {
            doWelcomeAnimation()
        }
    }

    // 开屏广告
    private fun requestTencentSpreadAd() {
        MobclickAgent.onEvent(this, "requestTencentSpreadAd")
        // The load listener shows the ad in spreadlayout. Both failure and close go through
        // openActivity, so both obey the foreground check.
        ydSpread = YdSpread.Builder(this)
            .setKey("YOUR_SPREAD_AD_KEY")
            .setSpreadLoadListener { ad ->
                ad.show(binding.spreadlayout)
            }
            .setSpreadListener(object : AdViewSpreadListener {
                override fun onAdDisplay() {
                    MobclickAgent.onEvent(this@WelcomeActivity2, "onAdDisplay")
                    // The bottom bar is shown only once an ad is actually displayed.
                    binding.rlBottom.visibility = View.VISIBLE
                }

                override fun onAdFailed(error: YdError) {
                    MobclickAgent.onEvent(this@WelcomeActivity2, "onAdFailed")
                    openActivity()
                }

                override fun onAdClose() {
                    MobclickAgent.onEvent(this@WelcomeActivity2, "onAdClose")
                    openActivity()
                }

                override fun onAdClick(info: String?) {
                    // A click only logs. If it takes the user away, onPause clears bCanJump and
                    // the close is handled on return.
                    MobclickAgent.onEvent(this@WelcomeActivity2, "onAdClick")
                }
            })
            .build()

        ydSpread?.requestSpread()
    }

    /**
     * 做一个渐变动画
     */
    fun doWelcomeAnimation() {
        // Hides the ad container and bottom bar, then fades ivBook from alpha 1 to 0.
        binding.spreadlayout.visibility = View.GONE
        binding.rlBottom.visibility = View.GONE

        ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(1000).apply {
            startDelay = 500
            addUpdateListener {
                binding.ivBook.alpha = it.animatedValue as Float
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Leaves once the fade has finished, 1500 ms after start().
                    openActivity()
                }

                // A cancelled fade never calls openActivity.
                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            start()
        }
    }

    private fun openActivity() {
        // The first call while bCanJump is false only arms the flag, and the next onResume
        // completes the jump.
        if (bCanJump) {
            Log.e("ad_demo", "bCanJump ==  true")
            if (bAllowJump) {
                Log.e("ad_demo", "bAllowJump ==  true")
                startMainActivity()
            }
            finish()
            // A fade transition replaces the default exit animation.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        } else {
            Log.e("ad_demo", "bCanJump ==  false")
            bCanJump = true
        }
    }

    /**
     * Unlike startMainActivity, this opens MainActivity with a fade and leaves this screen open.
     */
    private fun startBookshelfActivity() {
        startActivity(Intent(this@WelcomeActivity2, MainActivity::class.java))
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onResume() {
        super.onResume()
        // A jump that was deferred while paused is carried out here. On the first resume the flag
        // is still false, so it is only set.
        if (bCanJump) {
            openActivity()
        }
        bCanJump = true
    }

    override fun onPause() {
        super.onPause()
        // Stops openActivity from leaving while another screen or the ad's target is in front.
        bCanJump = false
    }

    /**
     * 屏蔽返回键
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed so the user cannot leave during the splash. Every other key, HOME
        // included, goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            // back
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 释放开屏广告
     */
    override fun onDestroy() {
        super.onDestroy()
        // It is called only if an ad request was built. On the animation path ydSpread is null.
        ydSpread?.destroy()
    }

}
