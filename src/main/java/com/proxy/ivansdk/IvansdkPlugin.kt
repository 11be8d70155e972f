/*
 * Flutter plugin entry point: on attach it builds four channel handlers, and each handler
 * registers itself on the engine's messenger in its constructor. As a result, Dart calls on
 * "ivan", "ivan/event", "through", "ping/method" and "ping/event" work only after attach.
 */
package com.proxy.ivansdk

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin

class IvansdkPlugin : FlutterPlugin {

    private lateinit var ivanMethodChannel: IvanMethodChannel
    private lateinit var context: Context
    private lateinit var pingEventChannel: PingEventChannel
    private lateinit var ivanEventChannel: IvanEventChannel
    private lateinit var throughMethodChannel: ThroughMethodChannel
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The application context outlives activities, so the handlers may keep it.
        context = flutterPluginBinding.applicationContext
        ivanMethodChannel = IvanMethodChannel(context, flutterPluginBinding.binaryMessenger)
        ivanEventChannel = IvanEventChannel(flutterPluginBinding.binaryMessenger)
        throughMethodChannel = ThroughMethodChannel(
            context,
            flutterPluginBinding.binaryMessenger
        )
        pingEventChannel = PingEventChannel(flutterPluginBinding.binaryMessenger)

    }


    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }
}
