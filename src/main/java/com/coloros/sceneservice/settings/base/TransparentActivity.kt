/*
 * Transparent activity that shows its panel only once both the enter animation has finished and
 * the statement has been accepted. Whichever of onEnterAnimationComplete and onStatementAccepted
 * happens second calls showPanelInner. showPanelInner also refuses after a state restore and uses
 * panelShown so that showPanel runs once. Subclasses supply showPanel, and the theme_type intent
 * extra can switch the theme to the auto style.
 */
package com.coloros.sceneservice.settings.base

import android.content.res.Resources
import android.os.Bundle
import com.coloros.sceneservice.settings.BaseActivity
import com.coloros.sceneservice.settings.personal.ThemeType
import base.core.foundation.app.util.IntentUtil
import com.oplus.textintent.common.utils.LogUtil
import scene.shared.settings.ui.panel.DismissCallback
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 透明Activity，进场动画完成且声明已同意后才显示面板。
 */
open class TransparentActivity : BaseActivity(), DismissCallback {

    /**
     * Starts as ThemeType.themeType and is replaced in onCreate by the intent extra, which falls
     * back to that same value.
     */
    private var themeType = ThemeType.themeType
    /**
     * Atomic flags let the check-and-set in showPanelInner admit only one caller.
     */
    private val animationCompleted = AtomicBoolean(false)
    private val panelShown = AtomicBoolean(false)
    private var restored = false

    override fun finishSilently() {
        finish()
        // Zero animations mean finishing shows no exit transition.
        overridePendingTransition(0, 0)
    }

    /**
     * 在Activity刚创建的时候转场动画未完成，所以不能在onStatementAccept中直接显示，因为此时直接显示会跳过进场动画
     */
    override fun onStatementAccepted() {
        LogUtil.i(TAG, "onStatementAccept mAnimationCompleted =  ${animationCompleted.get()}")

        // If the animation is still running, onEnterAnimationComplete shows the panel later
        // instead.
        if (animationCompleted.get()) {
            showPanelInner()
        }
    }

    override fun getTheme(): Resources.Theme {
        val theme = super.getTheme()
        // Reads the field, so a call made before onCreate uses the initial ThemeType.themeType
        // value.
        if (ThemeType.auto == themeType) {
            theme.applyStyle(2131820913, true)
        }
        return theme
    }

    /**
     * Hook for subclasses; empty here.
     */
    open fun showPanel() {
    }

    fun showPanelInner() {
        if (!statementAccept.get()) {
            LogUtil.d(TAG, "showPanelInner: statement is not accepted.")
            return
        }
        // restored is never reset, so a restored instance never shows the panel through this path.
        if (restored) {
            //由于Activity在restore后再resumed时转场动画已经执行完成了，所以不能直接show，否则没有进场动画效果
            LogUtil.d(TAG, "showPanelInner: is restore.")
            return
        }

        // The false-to-true compareAndSet ensures showPanel runs at most once, even when both
        // callbacks arrive.
        if (panelShown.compareAndSet(false, true)) {
            showPanel()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        themeType = IntentUtil.getIntExtra(
            intent, "theme_type", ThemeType.themeType
        )
        LogUtil.d(TAG, "onCreate themeType = $themeType")

        // 关闭转场动画
        overridePendingTransition(0, 0)
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        // Set before the statement check so that a later onStatementAccepted sees it.
        animationCompleted.set(true)

        LogUtil.d(TAG, "onEnterAnimationComplete mStatementAccepted =  ${statementAccept.get()}")
        if (statementAccept.get()) {
            showPanelInner()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        LogUtil.d(TAG, "onRestoreInstanceState() called with: savedInstanceState = $savedInstanceState")
        restored = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        LogUtil.d(TAG, "onSaveInstanceState() called with: outState = $outState")
    }

    private companion object {
        private const val TAG = "TransparentActivity"
    }
}
