// Stand-in for Flutter's messenger and the Dart side: send hands a call to its channel's handler, if one is set.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {

    final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public boolean send( String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get( channel);
        if (handler != null)
            handler.onMethodCall( call, result);
        return handler != null;
    }
}
