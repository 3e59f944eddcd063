/*
 * Runs a task under a formatted thread name, then restores the thread's previous name.
 */
package com.heytap.common.manager

import java.util.Locale

abstract class NamedRunnable(format: String, vararg args: Any) : Runnable {

    /**
     * Formatted once with Locale.US, so numbers don't follow the device locale.
     */
    val name: String = format(format, *args)

    private fun format(format: String, vararg args: Any): String {
        return String.format(Locale.US, format, *args)
    }

    override fun run() {
        val oldName = Thread.currentThread().name
        Thread.currentThread().name = name
        try {
            execute()
        } finally {
            // The finally block restores the name even if execute() throws, so pooled threads
            // don't keep it.
            Thread.currentThread().name = oldName
        }
    }

    abstract fun execute()
}
