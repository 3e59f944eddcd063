/*
 * Runs a daily, hour-limited IoT device scan and delivers the devices it finds through a delayed
 * recognition task. isSupportService branches on the what code: one code stops scanning, and the
 * other may post scanRunnable on the main looper ten seconds later. That runnable initializes
 * IotDiscoveryManager once with a listener and starts a scan. Each non-empty discovery response
 * replaces the shared companion device list and schedules a task 300 ms out. handleDelayedTask
 * later reads that list under its lock and packs it into a Bundle both as JSON and as a proto
 * bean; the list and the init flag live in the companion, so all instances share them.
 */
package com.coloros.sceneengine.recognition.service.iot

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import com.coloros.service.common.schedule.ScheduleTask
import com.coloros.service.common.utils.WifiUtils
import com.heytap.smarthome.api.scan.entity.DiscoveryBoWrapper
import com.heytap.smarthome.api.scan.entity.DiscoveryWrapper
import base.core.foundation.app.AppContextHolder
import scene.shared.base.common.config.SceneConfig
import scene.shared.base.common.location.LocationService
import scene.shared.base.common.util.CollectionUtils
import com.oplus.textintent.common.utils.GsonUtil as JsonUtil
import com.oplus.textintent.common.utils.LogUtil
import scene.shared.engine.proto.ProtoBundleHelper
import scene.shared.engine.recognition.service.RecognitionBundleHelper
import scene.shared.engine.recognition.service.RecognitionService
import scene.shared.engine.recognition.service.iot.IotDiscoveryListener
import scene.shared.engine.recognition.service.iot.IotDiscoveryManager
import scene.shared.engine.result.model.RecognitionResult
import java.util.Calendar
import java.util.HashMap

/**
 * 智能中心服务
 */
class SmartHomeService(serviceId: String) : RecognitionService(serviceId) {
    /**
     * State shared by every instance: sDeviceArrayList is also the lock for each read and write of
     * itself, and sHasInitIot is volatile so a write on one thread is visible to reads on any
     * other.
     */
    companion object {
        private const val TAG = "SmartHomeService"
        private const val SP_SMART_HOME = "smart_home"
        /**
         * Holds the DAY_OF_YEAR of the last day a scan was posted; the default 0 never matches,
         * since DAY_OF_YEAR starts at 1.
         */
        private const val KEY_DAY = "notify_smart_home_day"
        /**
         * Bundle key for the JSON form of the device list, written in handleDelayedTask.
         */
        private const val KEY_SMART_HOME = "key_smart_home_device_list"
        private const val ONE_SECOND = 1000L
        /**
         * Milliseconds between a discovery response and the trigger time of the task it schedules.
         */
        private const val SCHEDULE_DELAY_TIME = 300L
        @Volatile
        private var sHasInitIot = false
        private val sDeviceArrayList = ArrayList<DiscoveryBoWrapper>()
    }
    /**
     * Returns the same key whatever havValidRegister holds.
     */
    override fun getDeviceListKey(havValidRegister: Int): Int {
        return 30028
    }
    /**
     * 场景id
     */
    private var sceneId = 0
    private val context: Context = AppContextHolder.get()
    /**
     * A single stored Runnable lets stopScan remove a pending post with removeCallbacks, which
     * matches only this same instance.
     */
    private val scanRunnable = Runnable { runScanDelayed() }
    /**
     * Bound to the main looper, so the delayed scan runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Records sceneId for later scheduling and returns null on every path, because both handled
     * codes act only through side effects and any other what value is ignored.
     */
    override fun isSupportService(sceneId: Int, what: Int, bundle: Bundle?): List<Bundle>? {
        LogUtil.d(TAG, "isSupportService: $sceneId")
        this.sceneId = sceneId
        // 定位服务关闭的情况下不提供智能家居的数据
        if (LocationService.isDisable()) {
            LogUtil.d(TAG, "location service disable, return")
            return null
        }
        // 30037 stops a running scan; 30033 may post a delayed scan.
        when (what) {
            30037 -> return handleLeaveHomeScene()
            30033 -> return sendSmartHomeNotify()
        }
        return null
    }
    /**
     * 构建延迟扫描任务
     */
    private fun createDiscoveryTask(sceneId: Int, triggerTime: Long): ScheduleTask {
        // handleDelayedTask never reads the task it is given, so the task's only role is to carry
        // the trigger time.
        return ScheduleTask("discovery", sceneId, triggerTime)
    }
    /**
     * 处理延迟任务，返回扫描到的设备。
     */
    @SuppressLint("UseSparseArrays")
    override fun handleDelayedTask(sceneId: Int, task: ScheduleTask?): RecognitionResult? {
        LogUtil.d(TAG, "handleDelayedTask")
        this.sceneId = sceneId
        val recognitions: HashMap<Int, Bundle> = HashMap()
        // 发送扫描到的设备及延迟任务id
        val bundle = Bundle()
        // The task id is 40035_ followed by the current time in milliseconds, so each call gets a
        // distinct id.
        RecognitionBundleHelper.putTaskId(bundle, "40035_${System.currentTimeMillis()}")
        // Holding the list's lock stops a discovery response from clearing or refilling the list
        // while it is being serialized.
        synchronized(sDeviceArrayList) {
            LogUtil.d(TAG, "handleDelayedTask sDeviceArrayList.size = ${sDeviceArrayList.size}")
            for (discoveryBoWrapper in sDeviceArrayList) {
            }

            if (sDeviceArrayList.size <= 0) {
                LogUtil.d(TAG, "handleDelayedTask after filter sDeviceArrayList is null.")
                // An empty list gives a result marked false with no bundles.
                return RecognitionResult(this.sceneId, false, null)
            }
            try {
                // JSON
                val json = DiscoveryBoWrapperJson()
                // The wrapper points at the shared list itself, so the list is serialized while
                // the lock is still held.
                json.setMDiscoveryBoWrappers(sDeviceArrayList)
                bundle.putString(KEY_SMART_HOME, JsonUtil.toJson(json))
                // proto
                val smartHomeBean = SmartHomeBean()
                // The proto form keeps only the manufacturer, category and icon of each device, in
                // list order.
                for (discoveryBoWrapper in sDeviceArrayList) {
                    val singleInfo = SmartHomeBean.SmartHomeSingleInfo()
                    singleInfo.setManufacturerName(discoveryBoWrapper.discoveryBo.manufacturerName)
                    singleInfo.setCategoryName(discoveryBoWrapper.discoveryBo.categoryName)
                    singleInfo.setIconUrl(discoveryBoWrapper.discoveryBo.icon)
                    smartHomeBean.mSmartHomeInfo.add(singleInfo)
                }
                ProtoBundleHelper.putSmartHomeBean(bundle, smartHomeBean)
            } catch (e: Exception) {
                LogUtil.w(TAG, "handleDelayedTask e = ${e.message}")
                return null
            }

        }
        // On success, both keys map to the same bundle.
        recognitions.put(30028, bundle)
        recognitions.put(30033, bundle)
        return RecognitionResult(this.sceneId, true, recognitions)
    }
    /**
     * 离家时停止扫描
     */
    private fun handleLeaveHomeScene(): List<Bundle>? {
        val hasInitIot = sHasInitIot
        LogUtil.d(TAG, "handleLeaveHomeScene: sHasInitIot = $hasInitIot")
        if (sHasInitIot) {
            stopScan()
        }
        return null
    }
    /**
     * 每天最多触发一次延迟扫描
     */
    private fun sendSmartHomeNotify(): List<Bundle>? {
        val sharedPreferences = context.getSharedPreferences(SP_SMART_HOME, Context.MODE_PRIVATE)
        val calendar = Calendar.getInstance()
        val day = calendar.get(Calendar.DAY_OF_YEAR).toLong()
        // Example: if the stored day is 120 and today is day 120, nothing is posted; on day 121
        // the check passes.
        if (day == sharedPreferences.getLong(KEY_DAY, 0)) {
            LogUtil.d(TAG, "isSupportService: today had notify.")
            return null
        }
        if (!isSupportHour(calendar)) {
            LogUtil.d(TAG, "isSupportService: hour is not support.")
            return null
        }
        // stopScan removes this post if it has not run yet.
        handler.postDelayed(scanRunnable, 10 * ONE_SECOND)
        // The day is stored right after posting, so even a scan that later finds nothing or fails
        // blocks a second post on the same day.
        val editor = sharedPreferences.edit()
        editor.putLong(KEY_DAY, day)
        editor.apply()
        return null
    }
    private fun runScanDelayed() {
        LogUtil.d(TAG, "postDelayed before scanDeviceList")
        scanDeviceList()
    }
    /**
     * 是否是当前时间段。
     */
    private fun isSupportHour(calendar: Calendar): Boolean {
        val currentHours = calendar.get(Calendar.HOUR_OF_DAY)
        val startHour = SceneConfig.getSmartHomeStartHour()
        val endHour = SceneConfig.getSmartHomeEndHour()
        LogUtil.d(TAG, "isSupportHour currentHours = $currentHours,startHour = $startHour,endHour = $endHour")
        // The end hour is excluded: with start 8 and end 22, hours 8 through 21 pass and 22 fails;
        // if end is not after start, no hour passes.
        return (currentHours in startHour..(endHour-1))
    }
    /**
    * 初始化IoT发现并开始扫描设备。
    */
    private fun scanDeviceList() {
        try {
            LogUtil.d(TAG, "scanDeviceList start")
            // Init runs only while the flag is clear, which stopScan and onDiscoveryEnd reset;
            // startScan runs on every call either way.
            if (!sHasInitIot) {
                LogUtil.d(TAG, "scanDeviceList init iot!")
                IotDiscoveryManager.init(object : IotDiscoveryListener {
                    override fun onDiscoveryResponse(discoveryWrapper: DiscoveryWrapper?) {
                        if (discoveryWrapper == null) {
                            LogUtil.d(TAG,"onDiscoveryResponse: discoveryWrapper is null.")
                            return
                        }
                        val discoveredDevices = discoveryWrapper.listDevices
                        if (CollectionUtils.isEmpty(discoveredDevices)) {
                            LogUtil.e(TAG, "onDiscoveryResponse no devices")
                            return
                        }
                        // Wifi and the hour are checked again when a response arrives, since both
                        // can change after the scan began; failing either tears the scan down.
                        if (WifiUtils.isWifiConnected(AppContextHolder.get()) && isSupportHour(Calendar.getInstance())) {
                            synchronized(sDeviceArrayList) {
                                try {
                                    LogUtil.d(TAG, "discoveryDevices")
                                    // The list is replaced rather than merged, so it holds only
                                    // the latest response.
                                    sDeviceArrayList.clear()
                                    sDeviceArrayList.addAll(discoveredDevices)
                                    // Each accepted non-empty response schedules another delayed
                                    // task 300 ms out.
                                    if (sDeviceArrayList.size > 0 && isSupportHour(Calendar.getInstance())) {
                                        scheduleScan()
                                    } else {
                                        LogUtil.d(TAG, "onDiscoveryResponse: device list is empty, or not support hour.")
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        } else {
                            LogUtil.d(TAG, "onDiscoveryResponse: wifi not connected or is not support hour.")
                            stopScan()
                        }
                    }
                    // A failure is tolerated while wifi is up and the hour is in range; otherwise
                    // scanning is torn down.
                    override fun onDiscoveryFail() {
                        val isWifiConnect = WifiUtils.isWifiConnected(AppContextHolder.get())
                        LogUtil.w(TAG, "onDiscoveryFail isWifiConnect = $isWifiConnect")
                        if (isWifiConnect && isSupportHour(Calendar.getInstance())) {
                            return
                        }
                        stopScan()
                    }
                    // A config failure and a stop both call retry and leave the init flag set.
                    override fun onDiscoveryGetConfigFail() {
                        LogUtil.d(TAG, "onDiscoveryGetConfigFail")
                        IotDiscoveryManager.retry()
                    }
                    // Clearing the flag lets the next scanDeviceList call initialize again with a
                    // new listener.
                    override fun onDiscoveryEnd() {
                        LogUtil.d(TAG, "onDiscoveryEnd destroy")
                        IotDiscoveryManager.destroy()
                        sHasInitIot = false
                    }
                    override fun onDiscoveryStop() {
                        IotDiscoveryManager.retry()
                    }
                })
                sHasInitIot = true
            }
            IotDiscoveryManager.startScan()
            LogUtil.d(TAG, "scanDeviceList end")
        } catch (throwable: Throwable) {
            LogUtil.w(TAG, "scanDeviceList error = $throwable")
        }
    }
    private fun scheduleScan() {
        val triggerTime = System.currentTimeMillis() + SCHEDULE_DELAY_TIME
        // Uses the sceneId stored by the latest isSupportService or handleDelayedTask call.
        addScheduleTask(createDiscoveryTask(sceneId, triggerTime))
    }
    /**
     * Full teardown: it stops, destroys, clears the init flag and drops any pending delayed scan,
     * so the next scan initializes again.
     */
    private fun stopScan() {
        LogUtil.d(TAG, "stopScan: ")
        IotDiscoveryManager.stopScan()
        IotDiscoveryManager.destroy()
        sHasInitIot = false
        handler.removeCallbacks(scanRunnable)
    }

    /**
     * Holder whose single field carries the device list into the JSON string.
     */
    @Keep
    class DiscoveryBoWrapperJson {
        private var mDiscoveryBoWrappers = ArrayList<DiscoveryBoWrapper>()

        fun getMDiscoveryBoWrappers(): ArrayList<DiscoveryBoWrapper> {
            return mDiscoveryBoWrappers
        }

        fun setMDiscoveryBoWrappers(discoveryBoWrappers: ArrayList<DiscoveryBoWrapper>) {
            mDiscoveryBoWrappers = discoveryBoWrappers
        }
    }
}
