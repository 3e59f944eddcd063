/*
 * Reports the device's connectivity to callers. getNetWorkState returns one of the add-on
 * utility's state strings, getNetWorkType returns a label from the TYPE_ constants, and the two
 * Boolean checks say whether a network is connected and whether the active one is validated. On
 * API 30 and above, getNetWorkState combines isNetworkConnected, isWifiValid and the airplane-mode
 * global setting; below that it uses the add-on's getErrorString. Every member queries
 * ConnectivityManager on each call and keeps no state.
 */
package com.oplus.textintent.network.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager

import com.heytap.addon.util.OplusNetworkUtil
import com.oplus.textintent.common.utils.LogUtil

object NetworkUtil {

    private const val TAG = "ColorNetworkUtil"

    private const val TYPE_2G = "2G"

    private const val TYPE_3G = "3G"

    private const val TYPE_4G = "4G"

    private const val TYPE_5G = "5G"

    private const val TYPE_WIFI = "wifi"

    private const val TYPE_UNKNOWN = "UNKNOWN"
    /**
     * 获取当前的网络状态
     */
    @JvmStatic
    fun getNetWorkState(context: Context): Int {
        // On API 30 and above the state is derived locally. Connected and validated gives the OK
        // string, connected but not validated gives the no-network string, and a disconnected
        // device is split by the airplane-mode flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (isNetworkConnected(context)) {
                return if (isWifiValid(context)) {
                    OplusNetworkUtil.NETWORK_CONNECT_OK_STR
                } else {
                    OplusNetworkUtil.NO_NETWORK_CONNECT_STR
                }
            } else {
                // AIRPLANE_MODE_ON is read with a default of 0, so a missing setting counts as off
                // and yields the no-network string.
                return if (Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
                    OplusNetworkUtil.AIRPLANE_MODE_ON_STR
                } else {
                    OplusNetworkUtil.NO_NETWORK_CONNECT_STR
                }
            }
        } else {
            val state = try {
                OplusNetworkUtil.getErrorString(context, null)
            } catch (e: Throwable) {
                OplusNetworkUtil.NETWORK_CONNECT_OK_STR
            }
            LogUtil.d(TAG, "getNetWorkState, state is : $state")
            return state
        }
    }

    /**
     * 判断手机当前的网络类型（2G/3G/4G/5G/wifi/UNKNOWN）
     */
    @JvmStatic
    fun getNetWorkType(context: Context?): String {
        // The result stays UNKNOWN in several cases: a null context, no connectivity service, no
        // active or connected network, a transport other than Wi-Fi or mobile, or a mobile subtype
        // not listed below (HSPA, for example, gives UNKNOWN rather than 3G).
        var netWorkType = TYPE_UNKNOWN
        val connectivityManager: ConnectivityManager? = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        connectivityManager?.let {
            val networkInfo = connectivityManager.activeNetworkInfo
            if (networkInfo != null && networkInfo.isConnected) {
                when {
                    networkInfo.type == ConnectivityManager.TYPE_WIFI -> {
                        netWorkType = TYPE_WIFI
                    }
                    networkInfo.type == ConnectivityManager.TYPE_MOBILE -> {
                        when (networkInfo.subtype) {
                            TelephonyManager.NETWORK_TYPE_GPRS,
                            TelephonyManager.NETWORK_TYPE_EDGE -> netWorkType = TYPE_2G

                             TelephonyManager.NETWORK_TYPE_UMTS -> netWorkType = TYPE_3G

                             TelephonyManager.NETWORK_TYPE_LTE -> netWorkType = TYPE_4G

                             TelephonyManager.NETWORK_TYPE_NR -> netWorkType = TYPE_5G
                        }
                    }
                }
            }
        }
        return netWorkType
    }

     /**
     * 判断网络是否可用（不区分WIFI和流量网络）
     */
    @JvmStatic
    fun isNetworkConnected(context: Context): Boolean {
        // Returns the active network's isConnected value; with no service or no active network it
        // logs and returns false.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val state = false
        if (cm != null) {
            val networkInfo = cm.activeNetworkInfo
            if (networkInfo != null) {
                return networkInfo.isConnected
            }
        }
        LogUtil.d(TAG, "network status:$state")
        return state
    }

    /**
     * 检查当前网络是否已通过验证
     **/
    @JvmStatic
    fun isWifiValid(context: Context): Boolean {
        // Checks NET_CAPABILITY_VALIDATED on the active network whatever its transport, so a
        // validated mobile network also returns true.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (cm != null) {
            val network = cm.activeNetwork
            if (network != null) {
                val capabilities = cm.getNetworkCapabilities(network)
                if (capabilities != null) {
                    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                }
            }
        }
        LogUtil.i(TAG,"isWifiValid, wifi is not valid!")
        return false
    }
}
