/*
 * Shares two lazily created executors app-wide: a ten-thread pool for concurrent tasks and a
 * single thread that runs tasks one at a time in submission order.
 */
package com.heytap.common.manager

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ThreadPoolManager {

    private val mFixedThreadExecutor: ExecutorService by lazy {
        Executors.newFixedThreadPool(10)
    }

    private val mSingleExecutor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    /**
     * This creates any executor not yet used; after shutdown, the default policy makes later
     * execute calls throw RejectedExecutionException.
     */
    fun close() {
        mFixedThreadExecutor.shutdown()
        mSingleExecutor.shutdown()
    }

    @Synchronized
    fun execute(runnable: NamedRunnable) {
        mFixedThreadExecutor.execute(runnable)
    }

    @Synchronized
    fun executeSingle(runnable: NamedRunnable) {
        mSingleExecutor.execute(runnable)
    }
}
