// Stand-in for the Flutter engine (not served by any registry): the app's base class, with nothing to add.
package io.flutter.app;

import android.app.Application;

/**
 * Has no onCreate, so no loader starts, unlike Flutter's.
 */
public class FlutterApplication extends Application {
}
