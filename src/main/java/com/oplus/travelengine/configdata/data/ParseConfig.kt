/*
 * Bundles the key names for reading latitude, longitude, address and POI values, scoped to a
 * package and its activities.
 */
package com.oplus.travelengine.configdata.data

/**
 * 配置解析参数
 */
data class ParseConfig(
    var uniqueName : String?,
    /**
     * 配置适用的包名
     */
    var packageName : String?,
    /**
     * 配置生效的包活动路径如 com.coloros.safecenter.permission.PermissionAddTrustActivity
     */
    var activityAbsolutePath : String?,

    /**
     * 类型
     */
    var coordinateType : String?,

    /**
     * 要读取的Key,如 coordinatePO.lat
     */
    var latKeyName : String?,

    /**
     * 要读取的Key,如 coordinatePO.lon
     */
    var lonKeyName : String?,

    var parsePath : String?,

    /**
     * 地址名称
     */
    var addressKeyName : String?,

    /**
     * 关联到pois的值
     */
    var poiKeyName : String?,
    var fallback : Boolean = false
) {
    /**
     * activityAbsolutePath 按逗号拆分后的路径列表
     */
    fun getRealActivityPaths() : List<String>?{
        // Null gives null and an empty string gives [""]; parts are not trimmed, so "a, b" yields
        // "a" and " b".
        return activityAbsolutePath?.split(",")
    }
}
