/*
 * Tells whether the calling process is the app's main one. It finds its own pid among the running
 * processes and compares that process's name with the package name.
 */
package com.proxy.ivansdk

import android.app.ActivityManager
import android.content.Context
import android.os.Process

object Utils {
    /**
     * True only in the app's own main process, whose name is the package name.
     */
    fun isMainProcess(context: Context): Boolean {
        val pid = Process.myPid()
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // If the pid isn't listed, or the process name carries a suffix such as ":remote", the
        // result is false.
        for (process in am.runningAppProcesses) {
            if (process.pid == pid) {
                return context.applicationInfo.packageName == process.processName
            }
        }
        return false
    }
}
