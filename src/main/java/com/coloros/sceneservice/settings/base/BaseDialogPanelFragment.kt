/*
 * Base panel that hosts a single content fragment obtained from createContentFragment. In h it
 * creates that fragment, sets the object returned by g() visible with a centered title taken from
 * the arguments and passes it to m, installs a touch listener through j that dismisses the parent
 * bottom sheet on ACTION_UP, and commits the content into the container id from b(). The title
 * travels through the arguments Bundle: setTitle writes it and setupToolbar reads it, so setTitle
 * must run before h for the title to appear.
 */
package com.coloros.sceneservice.settings.base

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.garberex.appcompat.dialog.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.dialog.panel.COUIPanelFragment
import com.garberex.appcompat.widget.COUIDraggableVerticalLinearLayout
import com.oplus.ointent.api.R

/**
 *Dialog grayPanel just only have a ContentFragment.
 *This content Fragment is provide to host.
 */
abstract class BaseDialogPanelFragment : COUIPanelFragment() {
    /**
     * Created once in h and handed out by contentFragment; null until h has run.
     */
    private var mContentFragment: Fragment? = null
    private var mDraggableLinearLayout: COUIDraggableVerticalLinearLayout? = null
    private var mLastClickTime: Long = 0

    override fun h(view: View) {
        mContentFragment = createContentFragment()
        setupToolbar()
        setupDismissTouch()
        showContentFragment()
        k {
            false
        }
    }
    open fun setupToolbar() {
        g().let {
            it.visibility = View.VISIBLE
            it.title = arguments?.getString("title")
            it.setIsTitleCenterStyle(true)
            m(it)
        }
    }
    abstract fun createContentFragment(): Fragment?
    val contentFragment: Fragment?
        get() {
            // Each read assigns this fragment's arguments to the content, so the content sees the
            // same Bundle, title included.
            mContentFragment?.arguments = arguments
            return mContentFragment
        }
    fun showContentFragment() {
        val contentFragment = contentFragment
        // Nothing is committed when createContentFragment returned null.
        if (contentFragment != null) {
            childFragmentManager.beginTransaction()
                .replace(b(), contentFragment)
                .commit()
        }
    }
    @SuppressLint("ClickableViewAccessibility")
    fun setupDismissTouch() {
        // Returns true for every event; only ACTION_UP triggers dismissal.
        j { _: View?, event: MotionEvent? ->
            if (event != null && event.actionMasked == MotionEvent.ACTION_UP) {
                dismissParentSheet()
            }
            true
        }
    }
    fun dismissParentSheet() {
        // Does nothing when the parent is not a COUIBottomSheetDialogFragment.
        if (parentFragment is COUIBottomSheetDialogFragment) {
            (parentFragment as COUIBottomSheetDialogFragment).dismiss()
        }
    }
    fun getDraggableLinearLayout(): COUIDraggableVerticalLinearLayout? {
        return mDraggableLinearLayout
    }
    fun setTitle(title: String) {
        // Creates the arguments when none exist, so a title can be set first.
        if (arguments == null) {
            arguments = Bundle()
        }
        arguments?.putString("title", title)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        // If rootView is null or lacks this view, the non-null cast throws.
        mDraggableLinearLayout =
            rootView?.findViewById<View>(R.id.coui_draggable_vertical_linear_layout) as COUIDraggableVerticalLinearLayout
        return rootView
    }
}
