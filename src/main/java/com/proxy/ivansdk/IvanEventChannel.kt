/*
 * Streams proxy state codes to Flutter over the "ivan/event" channel: once Dart starts listening,
 * an IvanVpn listener forwards each state code to the event sink and drops the accompanying error.
 */
package com.proxy.ivansdk

import com.proxy.ivan.IvanError
import com.proxy.ivan.IvanListener
import com.proxy.ivan.IvanVpn
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel

class IvanEventChannel(binaryMessenger: BinaryMessenger) : EventChannel.StreamHandler {
    private val eventChannel = EventChannel(binaryMessenger, "ivan/event")

    init {
        eventChannel.setStreamHandler(this)
    }

    /**
     * Every new listen installs a fresh listener bound to that listen's sink.
     */
    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        IvanVpn.getInstance()
            .setProxyListener(object : IvanListener {
                override fun proxyState(code: Int, error: IvanError?) {
                    events?.success(code)
                }
            })
    }

    override fun onCancel(arguments: Any?) {
    }
}
