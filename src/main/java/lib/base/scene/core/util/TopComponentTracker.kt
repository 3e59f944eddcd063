package lib.base.scene.core.util

import android.content.ComponentName

/**
 * The activity in the foreground, as the app-switch source last reported it.
 */
object TopComponentTracker {
    /**
     * Volatile, so a read on any thread sees the latest reported component; null until the first
     * report.
     */
    @Volatile
    private var top: ComponentName? = null

    @JvmStatic
    fun getTopComponent(): ComponentName? = top

    @JvmStatic
    fun onActivityEnter(component: ComponentName?) {
        top = component
    }
}
