/*
 * Keeps one process-wide wifi lock and one partial wake lock in static fields, each created on its
 * first acquire. The release methods do nothing when a lock was never created or is not held, so
 * they can be called at any time.
 */
package gov.elbedor.diyanetradyotv;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

/** Reference-counted wifi and wake locks. */
public class WakeLocker {

    static WifiManager.WifiLock wifiLock;
    static PowerManager.WakeLock wakeLock;

    public static void wifiLockAcquire( Context context) {
        if (wifiLock == null)
            wifiLock = context.getApplicationContext().getSystemService( WifiManager.class).createWifiLock( WifiManager.WIFI_MODE_FULL_HIGH_PERF, "radio");
        wifiLock.acquire();
    }

    public static void wakeLockAcquire( Context context) {
        if (wakeLock == null)
            wakeLock = context.getSystemService( PowerManager.class).newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, "radio");
        // There is no timeout, so the lock stays held until wakeLockRelease.
        wakeLock.acquire();
    }

    public static void wifiLockRelease() {
        if (wifiLock != null && wifiLock.isHeld())
            wifiLock.release();
    }

    public static void wakeLockRelease() {
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }
}
