/*
 * Base type for panel content that also receives toolbar menu item clicks.
 */
package com.coloros.sceneservice.settings.base

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

abstract class BasePanelFragment : Fragment(), Toolbar.OnMenuItemClickListener
