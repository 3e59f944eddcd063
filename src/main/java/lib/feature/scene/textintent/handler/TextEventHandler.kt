/*
 * Builds and shows one overlay card on the main thread for a detected text, using the icon and
 * title from DisplayData. The card closes from its buttons or from a TextIntentEvent with show
 * false. The open card lives in the companion field, so every handler instance and Closer work on
 * the same one. listen must run before closing events can reach the card.
 */
package lib.feature.scene.textintent.handler

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.coloros.sceneservice.R
import com.oplus.textintent.common.bean.DisplayData
import com.oplus.textintent.common.bean.TextContent
import com.oplus.textintent.common.utils.LogUtil
import com.oplus.textintent.network.utils.Tracker
import lib.feature.scene.textintent.event.TextIntentEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Shows the card of a detected share text over the current app: the target's icon and title, Open and
 * Close. Open runs the confirm action. One card at a time; TextIntentEvent(false) closes it.
 */
class TextEventHandler(private val context: Context) {

    /**
     * Returns without a card when displayData is null. All view work is posted to the main looper,
     * so handle may be called from any thread.
     */
    fun handle(textContent: TextContent, isActivityEnter: Boolean, displayData: DisplayData?, onConfirm: () -> Unit) {
        displayData ?: return
        LogUtil.d(TAG, "handle type:${textContent.type}, isActivityEnter:$isActivityEnter")
        main.post {
            // Dismisses the previous card first, so at most one card is on screen.
            card?.dismiss()
            val dialog = Dialog(context, R.style.TextIntentCard)
            dialog.setContentView(R.layout.text_intent_card)
            dialog.window?.apply {
                // This window type draws over other apps.
                setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                setGravity(Gravity.TOP)
            }
            dialog.findViewById<ImageView>(R.id.card_icon)?.setImageDrawable(displayData.icon)
            dialog.findViewById<TextView>(R.id.card_title)?.text = displayData.title
            dialog.findViewById<Button>(R.id.card_confirm)?.setOnClickListener {
                // The card closes before the confirm action runs.
                dialog.dismiss()
                onConfirm()
            }
            dialog.findViewById<Button>(R.id.card_close)?.setOnClickListener { dialog.dismiss() }
            // The identity check keeps a replaced card's dismissal from clearing the field that
            // now holds the newer card.
            dialog.setOnDismissListener { if (card === dialog) card = null }
            card = dialog
            dialog.show()
            // Set after show so the card spans the full width at its content height.
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            // the card is shown: report its show track
            displayData.traceUrl?.let { Tracker.putTimingWithCapsule(it, textContent.timingData) }
        }
    }

    /** Closes the card on TextIntentEvent(false). */
    object Closer {
        @Subscribe
        fun onEvent(event: TextIntentEvent) {
            // Posted because the card must only be touched on the main thread, and EventBus may
            // deliver the event on another thread.
            if (!event.show) main.post { card?.dismiss() }
        }
    }

    companion object {
        private const val TAG = "TextEventHandler"
        private val main = Handler(Looper.getMainLooper())
        private var card: Dialog? = null

        @JvmStatic
        fun listen() {
            // EventBus rejects a second registration of the same subscriber, so this check lets
            // listen be called more than once.
            if (!EventBus.getDefault().isRegistered(Closer)) EventBus.getDefault().register(Closer)
        }
    }
}
