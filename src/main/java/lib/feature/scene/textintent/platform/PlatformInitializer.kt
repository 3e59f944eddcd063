package lib.feature.scene.textintent.platform

import android.content.Context
import lib.feature.scene.textintent.handler.TextEventHandler

/**
 * Sets up what the card needs on newer platforms: the card listens for the events that close it.
 */
object PlatformInitializer {
    @JvmStatic
    fun initialize(context: Context) {
        // Calling this again does nothing more, since listen registers Closer only once.
        TextEventHandler.listen()
    }
}
