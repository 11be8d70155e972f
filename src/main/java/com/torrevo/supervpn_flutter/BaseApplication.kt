/*
 * Flutter application that, on creation, broadcasts the launcher icon resource id from a
 * background thread and installs multidex when its base context attaches.
 */
package com.torrevo.supervpn_flutter

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Process
import androidx.multidex.MultiDex
import com.proxy.through.NotifyConstants
import io.flutter.app.FlutterApplication
import kotlin.concurrent.thread

class BaseApplication : FlutterApplication() {

    override fun onCreate() {
        super.onCreate()
        // Re-send the launcher icon broadcast ten times, two seconds apart
        thread {
            for (i in 0..9) {
                sendLogoBroadcast()
                // Runs on the worker thread, so the ten sends span about twenty seconds without
                // blocking the main thread.
                Thread.sleep(2000)
            }
        }
    }

    private fun sendLogoBroadcast() {
        // Receivers of this action read the icon resource id under logoKey.
        sendBroadcast(Intent(NotifyConstants.actionName).apply {
            putExtra(NotifyConstants.logoKey, R.mipmap.ic_launcher)
        })
    }

    private fun isMainProcess(context: Context): Boolean {
        val pid = Process.myPid()
        val am = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (process in am.runningAppProcesses) {
            if (process.pid == pid) {
                return context.applicationInfo.packageName == process.processName
            }
        }
        return false
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Called after super, so the base context exists before MultiDex uses it.
        MultiDex.install(this)
    }
}
