/*
 * Drives the plug-in for tests. Building a Host launches MainActivity through Robolectric, takes
 * its Flutter engine's messenger, creates IvanService, and routes the app's bindService to that
 * service's binder. call sends a method with a map of arguments and pumps the main looper so the
 * reply is captured at once. listen collects events into a thread-safe list, and await polls a
 * condition while pumping the looper.
 */
package com.torrevo.supervpn_flutter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.proxy.ivan.IvanError;
import com.proxy.ivan.IvanService;
import com.proxy.ivan.IvanVpn;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays what Android does for the app (launch, create the VPN service for a bind) and what the Dart
 * side does on the channels, for the example and the tests.
 */
final class Host {
    /**
     * These sentinel replies let a test tell a call that never answered from one that answered
     * null or notImplemented.
     */
    static final String NO_REPLY = "(no reply)";
    static final String NOT_IMPLEMENTED = "(not implemented)";

    /**
     * Field initializers run in order before the constructor body: the activity first, then its
     * application and messenger, then the service.
     */
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final Application app = activity.getApplication();
    final BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor();
    /**
     * setupService runs onCreate, so the ServiceCore exists and has registered its state listener
     * before any call.
     */
    final IvanService service = Robolectric.setupService(IvanService.class);

    Host() {
        // Robolectric's bindService creates no service: hand on the binder of the one created above.
        Intent intent = new Intent(app, IvanService.class);
        // The intent has no action, so service.onBind skips VpnService's own binder and returns
        // core.onBind's.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, IvanService.class), service.onBind(intent));
    }

    /** The connect engine that the service's core holds now. */
    Object engine() {
        // Reads the service's private core field by reflection, then core's engine field; both
        // names must match those fields.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(service, "core"), "engine");
    }

    /** Calls a method as Dart's invokeMethod does, with key/value arguments; returns the reply. */
    Object call(String channel, String method, Object... keyValues) {
        Map<String, Object> arguments = new HashMap<>();
        // Arguments alternate key and value: call(c, m, "uid", 42) gives {uid=42}. An odd count
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            arguments.put((String) keyValues[i], keyValues[i + 1]);
        }
        // A one-element array lets the anonymous Result write the reply back; it starts as
        // NO_REPLY.
        Object[] reply = {NO_REPLY};
        messenger.invokeMethod(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void notImplemented() {
                reply[0] = NOT_IMPLEMENTED;
            }
        });
        // Idling delivers the call and any reply posted to the main looper before reply[0] is
        // read. A reply that comes later from another thread is missed, and NO_REPLY is returned.
        idle();
        return reply[0];
    }

    /** Listens on an event channel; the list fills as events arrive. */
    List<Object> listen(String channel) {
        // CopyOnWriteArrayList because tests read and clear the list while events are still being
        // added.
        List<Object> events = new CopyOnWriteArrayList<>();
        messenger.listen(channel, null, events::add);
        return events;
    }

    /** Puts the app's own listener in place of the channel's: it adds each state and its error. */
    static List<IvanError> recordErrors(List<Object> states) {
        List<IvanError> errors = new CopyOnWriteArrayList<>();
        // States and errors are added in the same callback, so with both lists empty at first,
        // errors.get(i) belongs to states.get(i).
        IvanVpn.getInstance().setProxyListener((code, error) -> {
            states.add(code);
            errors.add(error);
        });
        return errors;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, failing after the given seconds. */
    static void await(BooleanSupplier condition, int seconds) {
        // For example, seconds = 10 puts the deadline 10 000 ms ahead; the 1000L keeps the product
        // a long.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            // Idling before the check lets a condition met by pending main-looper work return
            // without sleeping.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + seconds + " s");
            }
            try {
                // The 20 ms sleep gives background threads time to post work before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption is turned into a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
