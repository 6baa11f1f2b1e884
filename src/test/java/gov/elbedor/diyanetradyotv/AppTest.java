/*
 * Drives the app under Robolectric as the Dart side would. A local HTTP server serves files from
 * stubs/stream and counts the requests. Each test builds MainActivity, sends channel calls through
 * the messenger and then runs the activity it started. Playback is judged by whether the player
 * keeps fetching during fetches' one-second window.
 */
package gov.elbedor.diyanetradyotv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.*;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import io.flutter.plugin.common.*;

import java.net.InetSocketAddress;
import java.nio.file.*;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith( RobolectricTestRunner.class)
public class AppTest {

    /**
     * Incremented on the server's thread and read and reset on the test thread, hence atomic.
     */
    static final AtomicInteger fetched = new AtomicInteger();
    static String url;

    @BeforeClass
    public static void serve() throws Exception {
        HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0), 0);
        server.createContext( "/", exchange -> {
            fetched.incrementAndGet();
            // Length 0 means a chunked response, so the file streams without knowing its size.
            exchange.sendResponseHeaders( 200, 0);
            // The request path is appended to stubs/stream, so /playlist.m3u8 reads
            // stubs/stream/playlist.m3u8, and every other path maps the same way.
            Files.copy( Path.of( "stubs/stream" + exchange.getRequestURI()), exchange.getResponseBody());
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/playlist.m3u8";
    }

    /** Runs the main looper for a second; returns what was fetched since the last call. */
    static int fetches() throws InterruptedException {
        // Twenty rounds of 50 ms give the player's threads real time, while the paused main looper
        // is idled by the same amount so its posted work runs.
        for (int i = 0; i < 20; i++) {
            Thread.sleep( 50);
            shadowOf( Looper.getMainLooper()).idleFor( Duration.ofMillis( 50));
        }
        return fetched.getAndSet( 0);
    }

    static void exempt( boolean exempt) {
        shadowOf( RuntimeEnvironment.getApplication().getSystemService( PowerManager.class)).setIgnoringBatteryOptimizations( "gov.elbedor.diyanetradyotv", exempt);
    }

    /** As the Dart side, a first call, then method with url and ad; opens the screen that MainActivity starts, if any. */
    static ActivityController<?> open( String method, String url, String ad) throws Exception {
        // Drains fetches left by earlier tests so later counts start at zero.
        fetches();
        MainActivity main = Robolectric.buildActivity( MainActivity.class).setup().get();
        BinaryMessenger dart = main.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // The assertion requires that no handler is set on stream_activity before the ready call.
        assertFalse( dart.send( "stream_activity", null, null));
        dart.send( "gov.elbedor.diyanetradyotv", new MethodCall( "ready", null), null);
        dart.send( "stream_activity", new MethodCall( method, Map.of( "url", url, "ad", ad)), null);
        Intent intent = shadowOf( main).getNextStartedActivity();
        // setup runs the started activity through its lifecycle with the intent, so its onCreate
        // sees the extras; the result is null when MainActivity started nothing.
        return intent == null ? null : Robolectric.buildActivity( Class.forName( intent.getComponent().getClassName()).asSubclass( Activity.class), intent).setup();
    }

    static ActivityController<?> radio( boolean exempt) throws Exception {
        exempt( exempt);
        return open( "startRadioActivity", url, "Kuran Radyo");
    }

    @Test
    public void bridgeOpensScreens() throws Exception {
        // An unknown method must open no screen.
        assertNull( open( "other", url, "Kuran Radyo"));
        assertEquals( url, ((RadioActivity) radio( false).get()).getIntent().getStringExtra( "url"));
    }

    @Test
    public void tvPlaysWithTitle() throws Exception {
        assertEquals( "Elbedor TV", ((TvActivity) open( "startTvActivity", url, "Elbedor TV").get()).getTitle());
        assertTrue( fetches() > 0);
    }

    @Test
    public void radioPlaysShowsLogoAndHoldsLocks() throws Exception {
        ActivityController<?> radio = radio( true);
        assertTrue( fetches() > 0);
        assertTrue( radio.get().findViewById( R.id.imageViewKuranRadyo).isShown());
        assertFalse( radio.get().findViewById( R.id.imageViewElbedorRadyo).isShown());
        assertTrue( WakeLocker.wakeLock.isHeld() && WakeLocker.wifiLock.isHeld());
        radio.get().onBackPressed();
        radio.pause().stop().destroy();
        // After back and a full teardown, both locks must be released and no service started.
        assertFalse( WakeLocker.wakeLock.isHeld() || WakeLocker.wifiLock.isHeld());
        assertNull( shadowOf( radio.get()).getNextStartedService());
    }

    @Test
    public void buttonPausesAndResumes() throws Exception {
        ImageView button = radio( true).get().findViewById( R.id.radioControllerButton);
        fetches();
        button.performClick();
        assertEquals( R.drawable.playbutton, shadowOf( button.getDrawable()).getCreatedFromResId());
        assertEquals( 0, fetches());
        button.performClick();
        assertEquals( R.drawable.pausebutton, shadowOf( button.getDrawable()).getCreatedFromResId());
        assertTrue( fetches() > 0);
    }

    @Test
    public void radioAsksForBatteryExemption() throws Exception {
        Activity radio = radio( false).get();
        Intent request = shadowOf( radio).getNextStartedActivityForResult().intent;
        // Each round cancels the system request and clicks one dialog button; neither may start
        // playback.
        for (int button : new int[] { android.R.id.button1, android.R.id.button2 }) {
            shadowOf( radio).receiveResult( request, Activity.RESULT_CANCELED, null);
            ShadowDialog.getLatestDialog().findViewById( button).performClick();
            assertEquals( 0, fetches());
        }
        // A second request for result, made during the loop, must carry code 11, and by the end
        // the screen must be finishing.
        assertEquals( 11, shadowOf( radio).getNextStartedActivityForResult().requestCode);
        assertTrue( radio.isFinishing());
    }

    @Test
    public void servicePlaysWhileScreenIsStopped() throws Exception {
        ActivityController<?> radio = radio( true).pause().stop();
        Intent started = shadowOf( radio.get()).getNextStartedService();
        fetches();
        // Robolectric only records startService, so the service is built by hand from that intent;
        // its foreground notification must be titled with the ad.
        assertEquals( "Kuran Radyo", shadowOf( Robolectric.buildService( RadioPlayerService.class, started).create().startCommand( 0, 1).get()).getLastForegroundNotification().extras.getString( Notification.EXTRA_TITLE));
        assertTrue( fetches() > 0);
        radio.restart().resume();
        // Coming back to the screen must stop that same service.
        assertEquals( started, shadowOf( radio.get()).getNextStoppedService());
    }

    /** The app's start as its host (README). */
    @RunWith( RobolectricTestRunner.class)
    public static class Start {

        @Test
        public void start() throws Exception {
            exempt( true);
            // Method, url and ad come from system properties, so the run opens whichever screen
            // they name.
            ActivityController<?> screen = open( System.getProperty( "method"), System.getProperty( "url"), System.getProperty( "ad"));
            // Five rounds keep the player fetching for about five seconds before the screen is
            // reported.
            for (int i = 0; i < 5; i++)
                fetches();
            System.out.println( screen == null ? "No screen opened." : screen.get().getLocalClassName() + " opened with " + screen.get().getIntent().getExtras());
        }
    }
}
