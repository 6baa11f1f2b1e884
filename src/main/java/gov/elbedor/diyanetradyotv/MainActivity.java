/*
 * Connects the Flutter UI to the native playback screens. When Dart calls the app-named channel, a
 * handler is set on a second channel, "stream_activity". Its startTvActivity and
 * startRadioActivity calls open TvActivity or RadioActivity, passing the given "url" and "ad"
 * strings as intent extras. The second channel only answers after at least one call has arrived on
 * the first.
 */
package gov.elbedor.diyanetradyotv;

import android.content.Intent;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {

    private static final String CHANNEL = "gov.elbedor.diyanetradyotv";

    @Override
    public void configureFlutterEngine( FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL).setMethodCallHandler(( call, result) -> {

            // Each call on the outer channel sets this handler again, replacing the earlier one on
            // the same channel name.
            new MethodChannel( getFlutterEngine().getDartExecutor().getBinaryMessenger(), "stream_activity").setMethodCallHandler(( call2, result2) -> {
                // The two checks are independent, and any other method name starts nothing.
                if (call2.method.equals( "startTvActivity")) {
                    String url = call2.argument("url");
                    String ad = call2.argument("ad");
                    Intent intent = new Intent( getApplicationContext(), TvActivity.class);
                    intent.putExtra( "url", url);
                    intent.putExtra( "ad", ad);
                    startActivity( intent);
                }
                if (call2.method.equals( "startRadioActivity")) {
                    String url = call2.argument("url");
                    String ad = call2.argument("ad");
                    Intent intent = new Intent(getApplicationContext(), RadioActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("ad", ad);
                    startActivity(intent);
                }
            });
        });
    }

}
