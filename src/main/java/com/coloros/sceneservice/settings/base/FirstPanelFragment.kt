/*
 * Panel variant whose toolbar adds cancel and save menu items. A click on either is forwarded to
 * the content fragment when that fragment is a BasePanelFragment, and the parent sheet is then
 * dismissed.
 */
package com.coloros.sceneservice.settings.base

import android.view.MenuItem
import android.view.View
import com.oplus.ointent.api.R

/**
 * The content fragment must be a BasePanelFragment to receive the save or cancel clicks.
 */
abstract class FirstPanelFragment : BaseDialogPanelFragment() {
    var mSaveItem: MenuItem? = null
    var mSearchViewItem: MenuItem? = null
    override fun setupToolbar() {
        g().let {
            it.visibility = View.VISIBLE
            it.title = arguments?.getString("title")
            it.setIsTitleCenterStyle(true)
            // Cancel, save and search items are all looked up from this inflated menu.
            it.inflateMenu(2131558401)
            val cancelItem = it.menu.findItem(R.id.menu_cancel)
            cancelItem.isEnabled = true
            // Cancel and save behave the same: forward the item, dismiss, and return true; content
            // that is not a BasePanelFragment is skipped, but the sheet still closes.
            cancelItem.setOnMenuItemClickListener { item ->
                val listener = contentFragment as? BasePanelFragment
                listener?.onMenuItemClick(item)
                dismissParentSheet()
                true
            }
            mSaveItem = it.menu.findItem(R.id.menu_save)
            mSaveItem!!.isEnabled = true
            mSaveItem!!.setOnMenuItemClickListener { item ->
                val listener = contentFragment as? BasePanelFragment
                listener?.onMenuItemClick(item)
                dismissParentSheet()
                true
            }
            // The search item is only stored; no listener is attached here.
            mSearchViewItem = it.menu.findItem(R.id.action_search)
            m(it)
        }
    }
}
