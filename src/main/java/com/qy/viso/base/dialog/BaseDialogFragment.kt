/*
 * Base DialogFragment that inflates a subclass layout, then runs onBeforeBind, bindView and
 * onAfterBind in that order in onViewCreated. It sizes the window in onStart. The overridden
 * cancel setters only store values, and onStart pushes them to the Dialog, so calls made inside
 * bindView still take effect. onStart applies either the bottom-sheet style or the constructor's
 * width, height and gravity with getAnimationStyle. show does nothing if the fragment is already
 * added; otherwise it sets DialogFragment's private shown flags by reflection and commits with
 * state loss allowed.
 */
package com.qy.viso.base.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.chat.moko.R

/**
 * 自定义dialog的dialogFragment基类。
 */
abstract class BaseDialogFragment(private var width: Int, private var height: Int, private var gravity: Int) : DialogFragment() {

    /**
     * -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the default dialog wraps its content and is
     * centred; subclasses pass -1 (MATCH_PARENT) to fill a dimension.
     */
    constructor() : this(-2, -2, Gravity.CENTER)

    /**
     * Assigned in onCreateView; reading it earlier throws.
     */
    lateinit var mContentView: View
    private val tag: String = this.javaClass.simpleName
    private var cancelable = true
    private var canceledOnTouchOutside = true

    abstract fun getLayoutId(): Int

    /**
     * 绑定界面
     * @param view contentView
     */
    abstract fun bindView(view: View, savedInstanceState: Bundle?)

    open fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean) {
        this.canceledOnTouchOutside = canceledOnTouchOutside
    }

    /**
     * 沿父类链查找[DialogFragment]类，用于通过反射设置其内部的显示标志。
     */
    private fun findDialogFragmentClass(c: Class<*>?): Class<*>? {
        if (c == null) {
            return null
        } else {
            // Matches on simple name while walking up through superclasses, and returns null once
            // the chain runs past Object.
            if (c.getSimpleName() == "DialogFragment") {
                return c
            }
            return findDialogFragmentClass(c.superclass)
        }
    }

    open fun configureWindow(style: (Window) -> Unit) {
        // Before the dialog or its window exists, this returns without calling style.
        val window = getDialog()?.getWindow() ?: return
        window.let { style(it) }
    }

    open fun showDialog(manager: FragmentManager) {
        this.show(manager, tag)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        getDialog()?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mContentView = inflater.inflate(getLayoutId(), container, false)
        return this.mContentView
    }

    override fun onStart() {
        super.onStart()

        getDialog()?.setCanceledOnTouchOutside(canceledOnTouchOutside)
        getDialog()?.setCancelable(cancelable)

        if (useBottomDialogStyle()) {
            setupBottomDialogWindow()
        }else{
            // Example: ContentDialogFragment passes (-1, -1), so its window fills the screen;
            // DynamicTipDialogFragment passes (-1, -2), so it spans the width and wraps its
            // height.
            configureWindow({
                it.attributes.width = width
                it.attributes.height = height
                it.attributes.gravity = gravity
                it.attributes.windowAnimations = getAnimationStyle()
                it.setBackgroundDrawableResource(android.R.color.transparent)
                // Reassigning goes through Window.setAttributes, which makes the window apply the
                // fields edited above.
                it.attributes = it.attributes
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //绑定view之前的回调
        onBeforeBind(view, savedInstanceState)
        bindView(view, savedInstanceState)
        //绑定view之后的回调
        onAfterBind(view, savedInstanceState)
    }

    open fun onAfterBind(contentView: View, savedInstanceState: Bundle?) {

    }

    open fun onBeforeBind(contentView: View, savedInstanceState: Bundle?) {

    }

    /**
     * DialogFragment's own setCancelable is not called here; onStart passes the stored value to
     * the Dialog.
     */
    override fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
    }

    override fun show(manager: FragmentManager, tag: String?) {
        //如果已经显示了，则不予
        if (isAdded) return
        // This override replaces DialogFragment.show without calling super, so it sets the two
        // flags that show itself would set before adding the fragment.
        var cls = findDialogFragmentClass(this::class.java)
        //通过反射将DialogFragment中的mDismissed置为false
        var field = cls?.getDeclaredField("mDismissed")
        field?.setAccessible(true)
        field?.set(this, false)
        //通过反射将DialogFragment中的mShownByMe置为true
        field = cls?.getDeclaredField("mShownByMe")
        field?.setAccessible(true)
        field?.set(this, true)

        val ft = manager.beginTransaction()
        ft.add(this, tag)
        // Lets show run after the host has saved its state, without throwing.
        ft.commitAllowingStateLoss()
    }

    /**
     * Ignores the constructor's width, height and gravity: full width, wrapped height, pinned to
     * the bottom, with BottomDialogAnim.
     */
    open fun setupBottomDialogWindow() {
        val window = getDialog()?.getWindow() ?: return
        window.setWindowAnimations(R.style.BottomDialogAnim)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.BOTTOM)
        window.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * Subclasses return true to have onStart use setupBottomDialogWindow.
     */
    open fun useBottomDialogStyle(): Boolean {
        return false
    }

    /**
     * 可以自己设置弹窗动画
     * */
    open fun getAnimationStyle(): Int {
        return android.R.style.Animation_Dialog
    }
}
