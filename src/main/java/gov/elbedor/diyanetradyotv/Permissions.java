package gov.elbedor.diyanetradyotv;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

public class Permissions {

    /** True when the app is exempt from battery optimizations; else asks for it with request code 11. */
    public static boolean batteryOptimizationPermission( Activity activity) {
        if (activity.getSystemService( PowerManager.class).isIgnoringBatteryOptimizations( activity.getPackageName()))
            return true;
        activity.startActivityForResult( new Intent( Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse( "package:" + activity.getPackageName())), 11);
        return false;
    }
}
