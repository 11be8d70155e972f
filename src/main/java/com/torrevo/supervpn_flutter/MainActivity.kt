/*
 * Activity that hosts the Flutter UI, adding nothing to FlutterActivity.
 */
package com.torrevo.supervpn_flutter

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity() {


}
