/*
 * Loads two config assets into the config reader on a background thread and lets other threads
 * block until that load ends. The thread starts when the object is first touched. loadFromAssets
 * reads and processes the rus and perception assets, then notifyLock sets mLoaded and wakes every
 * waiter on lock, which waitLoaded loops on. Separately, notifyDataUpdate calls the listeners
 * registered under a key.
 */
package com.oplus.travelengine.configdata

import android.content.Context
import base.core.foundation.app.AppContextHolder
import com.oplus.textintent.common.utils.LogUtil as Logger
import shared.travel.engine.config.listener.DataUpdateListener
import shared.travel.engine.config.reader.ConfigReader
import java.util.concurrent.CopyOnWriteArrayList

object ConfigData {
    /**
     * Set inside notifyLock's synchronized block and checked inside waitLoaded's, both on lock,
     * which makes the change visible to waiting threads.
     */
    private var mLoaded: Boolean = false
    private val lock = Object()
    private val mDataUpdateListenerMap : MutableMap<String, MutableList<DataUpdateListener>> by lazy { mutableMapOf() }

    init {
        // Runs once at object initialisation, so the first access to ConfigData starts the load.
        startLoading() // 异步加载文件内容到内存中
    }
    private fun loadAsync() {
        loadFromAssets()
    }

    /**
     * 从assets中加载数据
     */
    private fun loadFromAssets() {
        Logger.debug("ConfigData", "Load from assets.")
        val context: Context = AppContextHolder.getContext()
        val localRusData = ConfigReader.readAsset(context, "app_travelengine_rus_config")
        Logger.verbose("ConfigData", "Local data: $localRusData")

        // 处理数据
        ConfigReader.processData(localRusData)

        val localPerceptionData = ConfigReader.readAsset(context, "app_travelengine_perception_config")
        ConfigReader.processData(localPerceptionData)

        // 解锁
        lock.notifyLock()
    }

    /**
     * 通知数据更新
     */
    fun notifyDataUpdate(key: String) {
        Logger.debug("ConfigData", "Notify data update, key: $key")
        val listenerList = getDataUpdateListenerMap()[key]
        listenerList?.let {
            for (listener in it) {
                listener.onDataUpdate()
            }
        }
    }

    /**
     * Registers a listener for the updates of the config named key.
     */
    fun registerDataUpdateListener(key: String, listener: DataUpdateListener) {
        synchronized(mDataUpdateListenerMap) {
            // Each key gets a CopyOnWriteArrayList, so notifyDataUpdate can iterate while another
            // thread adds a listener. Registering the same listener twice makes it fire twice.
            getDataUpdateListenerMap().getOrPut(key) { CopyOnWriteArrayList() }.add(listener)
        }
    }

    /**
     * Waits until the assets have been loaded: the lock that notifyLock wakes.
     */
    fun waitLoaded() {
        synchronized(lock) {
            // The loop returns at once if loading has already finished and re-checks the flag
            // after spurious wakeups.
            while (!mLoaded) {
                lock.wait()
            }
        }
    }

    /**
     * 异步加载底层数据
     */
    private fun startLoading() {
        Logger.debug("ConfigData", "Start load from assets. mLoaded: $mLoaded")
        Thread(Runnable {
            loadAsync()
        }).start()
    }

    /**
     * 标记加载完成，并唤醒所有等待该锁的线程
     */
    private fun Object.notifyLock() {
        synchronized(this) {
            Logger.debug("ConfigData", "Lock notify all.")
            // Setting the flag inside the same monitor, before notifyAll, means a waiter that
            // checks after this point never goes to sleep.
            mLoaded = true
            notifyAll()
        }
    }

    private fun getDataUpdateListenerMap(): MutableMap<String, MutableList<DataUpdateListener>> {
        return mDataUpdateListenerMap
    }
}
