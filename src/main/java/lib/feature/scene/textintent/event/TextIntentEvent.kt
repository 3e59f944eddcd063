package lib.feature.scene.textintent.event

/**
 * EventBus event about the share-text card: show false closes a card that is open.
 */
data class TextIntentEvent(val show: Boolean)
