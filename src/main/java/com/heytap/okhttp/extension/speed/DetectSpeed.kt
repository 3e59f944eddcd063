package com.heytap.okhttp.extension.speed

/**
 * @Description: 速度探测信息
 */

data class DetectSpeed(
    // 下载速度
    val downSpeed: Long,
    // 上传速度
    val upSpeed: Long,
    // 下载访问时间间隔
    val downTimeInterval: Long,
    // 上传访问时间间隔
    val upTimeInterval: Long,
)
