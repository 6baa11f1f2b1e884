// Stand-in for Flutter's generated plugin registrant: the app's Java side has no plugins.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {

    public static void registerWith( FlutterEngine flutterEngine) {
    }
}
