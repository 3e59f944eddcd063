/*
 * Checks whether the current process, by its own pid and uid, holds the given permission.
 */
package com.heytap.common.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Process

fun checkPermission(context: Context, permission: String): Boolean {
    return context.checkPermission(
        permission,
        Process.myPid(),
        Process.myUid()
    ) == PackageManager.PERMISSION_GRANTED
}
