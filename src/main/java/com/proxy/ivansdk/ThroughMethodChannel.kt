/*
 * Serves ThroughMgr init and run on the "through" method channel, but only in the main process; in
 * other processes, and for unknown names, calls get notImplemented.
 */
package com.proxy.ivansdk

import android.content.Context
import com.proxy.through.ThroughMgr
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 中转sdk初始化，运行，任务接收器创建
 */
class ThroughMethodChannel(context: Context, binaryMessenger: BinaryMessenger) :
    MethodChannel.MethodCallHandler {
    private val methodChannel = MethodChannel(binaryMessenger, "through")
    var context: Context = context


    init {
        methodChannel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (!Utils.isMainProcess(context)) {
            return result.notImplemented()
        }
        when (call.method) {
            "throughMgrInit" -> {
                // sn and version are read by name and passed on, as null when absent; run uses the
                // stored context.
                ThroughMgr.init(call.argument<String>("sn"), call.argument<String>("version"))
            }
            "throughMgrRun" -> ThroughMgr.run(context)
            else -> return result.notImplemented()
        }
        // Both known calls answer null once they return.
        result.success(null)
    }
}
