package shared.travel.engine.config.listener

/**
 * Told when a travel-engine config it is registered for has been parsed again.
 */
fun interface DataUpdateListener {
    /**
     * Carries no data, so a listener must read any values it needs itself.
     */
    fun onDataUpdate()
}
