package scene.shared.settings.ui.panel

/**
 * A host that closes when its sheet is dismissed.
 */
interface DismissCallback {
    fun finishSilently()

    /**
     * By default a dismiss just closes the host. Override it to do more first.
     */
    fun onDismiss() {
        finishSilently()
    }
}
