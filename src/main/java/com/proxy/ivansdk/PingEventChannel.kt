/*
 * Pings the addresses Dart supplies and streams the combined result. A call to setIps or pingICMP
 * on "ping/method" stores the comma-separated list. Each later listen on "ping/event" runs Ping
 * over that list and emits one JSON array string of ip and delay entries, so the list must be set
 * before listening.
 */
package com.proxy.ivansdk

import android.os.Handler
import android.os.Looper
import android.util.Log
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class PingEventChannel(binaryMessenger: BinaryMessenger) : EventChannel.StreamHandler,
    MethodChannel.MethodCallHandler {
    private val eventChannel = EventChannel(binaryMessenger, "ping/event")
    private val methodChannel = MethodChannel(binaryMessenger, "ping/method")
    /**
     * Starts empty, so a listen before any setIps pings a single empty entry.
     */
    private var ips = ""
    private var count = 0  //总数
    private var cCount = 0 //回来的

    init {
        eventChannel.setStreamHandler(this)
        methodChannel.setMethodCallHandler(this)
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        Ping.pingIps(ips.split(",")) { ipInfo ->
            try {
                // The callback runs on a ping worker thread, and the event sink must be called on
                // the platform main thread, hence the post to the main looper.
                Handler(Looper.getMainLooper()).post {
                    events?.success(ipInfo)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.d("TAG", "e = ${e.printStackTrace()}")
            }
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "setIps" -> {
                ips = call.argument<String>("ips")!!
                count = ips.split(',').size
                cCount = 0
                Log.e("TAG", "setips")
            }
            "pingICMP" -> {
                ips = call.argument<String>("ips")!!
                count = ips.split(',').size
                cCount = 0
            }
            else -> return result.notImplemented()
        }
        result.success(null)
    }

    override fun onCancel(arguments: Any?) {
    }
}
