/*
 * Exposes IvanVpn and ThroughMgr calls to Dart on the "ivan" method channel. Each incoming call is
 * matched by name, its named arguments are read from the call and passed straight on, and the
 * reply goes back through the same Result. The handler checks no order between init, the setters
 * and startProxy; each call runs as it arrives.
 */
package com.proxy.ivansdk

import android.content.Context
import android.util.Log
import com.proxy.ivan.IvanConnectMode
import com.proxy.ivan.IvanVpn
import com.proxy.through.ThroughMgr
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class IvanMethodChannel(context: Context, binaryMessenger: BinaryMessenger) :
    MethodChannel.MethodCallHandler {
    private val methodChannel = MethodChannel(binaryMessenger, "ivan")
    /**
     * Application context given by the plugin; it is used for the process check and passed to init
     * and ThroughMgr.run.
     */
    var context: Context = context


    init {
        methodChannel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Calls from any process other than the main one are answered with notImplemented.
        if (!Utils.isMainProcess(context)) {
            return result.notImplemented()
        }
        // The two version getters reply with their value; every other known method replies null
        // once it has run.
        when (call.method) {
            "init" -> IvanVpn.getInstance().init(context)
            "getVersionCode" -> return result.success(IvanVpn.getInstance().versionCode)
            "getVersionName" -> return result.success(IvanVpn.getInstance().versionName)
            "setImei" -> IvanVpn.getInstance().setImei(call.argument<String>("imei"))
            "setOem" -> IvanVpn.getInstance().setOem(call.argument<String>("oem"))
            "setDeviceType" -> IvanVpn.getInstance().setDeviceType(call.argument<String>("deviceType"))
            "setDeviceSn" -> IvanVpn.getInstance().setDeviceSn(call.argument<String>("devicesSn"))
            "setSessionID" -> IvanVpn.getInstance().setSessionID(call.argument<String>("sessionId"))
            "setDisAllowedPackages" -> IvanVpn.getInstance()
                .setDisAllowedPackages(call.argument<String>("disAllowedPackages"))
            "setAllowedPackages" -> IvanVpn.getInstance()
                .setAllowedPackages(call.argument<String>("allowedPackages"))
            "setConnectMode" -> {
                // Mode 1 selects the normal VPN mode and 2 the V2Ray mode; any other value or a
                // missing argument changes nothing, yet the call still gets the null success
                // reply.
                when (call.argument<Int>("mode")) {
                    1 -> IvanVpn.getInstance().setConnectMode(IvanConnectMode.VPN_NORMAL_MODE)
                    2 -> IvanVpn.getInstance().setConnectMode(IvanConnectMode.V2RAY_MODE)
                }
            }
            "startProxy" -> IvanVpn.getInstance().startProxy(call.argument<String>("ip"),call.argument<String>("uuid"),call.argument<String>("uid"),call.argument<String>("pwd"))
            "stopProxy" -> {
                // A failure while stopping is logged under the IvanPlugin tag and swallowed, so
                // Dart still receives the null success.
                try {
                    IvanVpn.getInstance().stopProxy()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("IvanPlugin", e.toString())
                }
            }
            // The codec sends a number that fits 32 bits as Int, a larger one as Long.
            "setUid" -> IvanVpn.getInstance().setUid(call.argument<Number>("uid")?.toLong())
            "setVipTime" -> IvanVpn.getInstance().setVipTime(call.argument<Number>("vipTime")?.toLong())
            "setLogEnable" -> IvanVpn.getInstance().setLogEnable(call.argument<Boolean>("enable"))
            "throughMgrInit" -> {
                ThroughMgr.init(call.argument<String>("sn"), call.argument<String>("version"))
            }
            "throughMgrRun" -> ThroughMgr.run(context)
            else -> return result.notImplemented()
        }
        result.success(null)
    }
}
