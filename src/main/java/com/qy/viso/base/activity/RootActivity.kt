/*
 * Base activity that wraps its context with the language manager, draws its layout under a
 * transparent status bar, plays slide-in and slide-out page animations, and watches the content
 * view's height. onCreate runs the window setup before super.onCreate and ImmersionBar after it.
 * It then stores the real display height and attaches a layout listener to android.R.id.content,
 * which onDestroy removes. The listener compares each new content height with the stored
 * screenHeight and calls onContentHeightChanged only when the two differ.
 */
package com.qy.viso.base.activity

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.chat.moko.R
import app.locale.LanguageManager
import com.gyf.immersionbar.ImmersionBar

/**
 * 适配各种沉浸式statusBar的根Activity
 * 包含手机最大长宽比、沉浸式等
 */
abstract class RootActivity : BaseAppCompatActivity() {

    /**
     * LIGHT clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR so status bar icons are light, and DARK sets it
     * so they are dark.
     */
    enum class StatusBarIconAndTextStyle {
        LIGHT,
        DARK
    }

    /**
     * Set in onCreate; onDestroy dereferences it with !!, so it must be assigned by then.
     */
    private var contentView: View? = null
    /**
     * Starts as the real display height, so the first layout pass reports a change unless the
     * content fills the whole display. For example, a display of 2340 with content laid out at
     * 2200 fires the callback with 2200.
     */
    private var screenHeight = 0

    private val layoutChangeListener = View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        val newHeight = bottom - top
        // 如果屏幕高度变化时，则回调 onContentHeightChanged
        if (newHeight != screenHeight) {
            screenHeight = newHeight
            onContentHeightChanged(newHeight)
        }
    }

    private fun setMaxAspectRatio() {
        val packageManager = packageManager
        // Any failure in the lookup gives null, and the safe call below then does nothing.
        val metaData = try { packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData } catch (e: Exception) { null }
        // Writes into the meta-data bundle that getApplicationInfo returned; nothing is written
        // when the app declares no meta-data.
        metaData?.putString("android.max_aspect", "2.1")
    }

    protected open fun setupTransparentStatusBar() {
        val window = window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val decorView = window.decorView
        // Assigning replaces every existing visibility flag, including the light-status-bar bit,
        // so content lays out beneath the status bar.
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        // Without this flag the status and navigation bar colours set below are not drawn.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.WHITE
        setStatusBarStyle(StatusBarIconAndTextStyle.LIGHT)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LanguageManager.getInstance().attachContext(newBase))
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.page_none, R.anim.page_slide_out_to_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Window flags are set before super.onCreate. ImmersionBar then applies its status
        // bar settings afterwards, so its values are the last ones applied.
        setMaxAspectRatio()
        setupTransparentStatusBar()

        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so its transparent bar and dark font override the LIGHT style
        // set in setupTransparentStatusBar.
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .init()
        overridePendingTransition(R.anim.page_slide_in_from_right, R.anim.page_none)
        contentView = window.decorView.findViewById(android.R.id.content)
        contentView!!.addOnLayoutChangeListener(layoutChangeListener)
        val point = Point()
        // getRealSize includes the system bar areas, unlike the plain display size.
        windowManager.defaultDisplay.getRealSize(point)
        screenHeight = point.y
    }

    override fun onDestroy() {
        super.onDestroy()
        contentView!!.removeOnLayoutChangeListener(layoutChangeListener)
    }

    protected fun onContentHeightChanged(newHeight: Int) {}



    /**
     * 设置状态栏图标和字体的颜色
     *
     * @param style 状态栏图标和字体的颜色，[StatusBarIconAndTextStyle.LIGHT] 浅色主题 和 [StatusBarIconAndTextStyle.DARK] 深色主题
     */
    fun setStatusBarStyle(style: StatusBarIconAndTextStyle) {
        val decorView = window.decorView
        if (style == StatusBarIconAndTextStyle.DARK) {
            decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // Checking first matters, because xor on an unset bit would set it and turn a LIGHT
            // request into dark icons.
            if (decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) {
                decorView.systemUiVisibility = decorView.systemUiVisibility xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }
}
