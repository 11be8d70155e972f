// Stand-in for the Flutter engine (not served by any registry): keeps each channel's handler and
// lets the Dart side call a method channel and listen on an event channel. No codec: arguments
// and replies pass as Java objects.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * A class that holds handlers as objects here; Flutter's BinaryMessenger is an interface that
 * carries ByteBuffer messages.
 */
public class BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();

    void setMessageHandler(String channel, Object handler) {
        handlers.put(channel, handler);
    }

    /** Dart's invokeMethod: an unknown channel gets notImplemented. */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        Object handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        ((MethodChannel.MethodCallHandler) handler).onMethodCall(new MethodCall(method, arguments), result);
    }

    /** Dart's receiveBroadcastStream().listen. */
    public void listen(String channel, Object arguments, EventChannel.EventSink events) {
        ((EventChannel.StreamHandler) handlers.get(channel)).onListen(arguments, events);
    }
}
