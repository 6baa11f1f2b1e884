/*
 * Runs the radio stream as a foreground service. onStartCommand registers a low-importance "radio"
 * channel, shows a notification titled with the "ad" extra, then keeps the player that the static
 * play helper builds for the "url" extra. TvActivity uses the same helper. onDestroy releases the
 * player.
 */
package gov.elbedor.diyanetradyotv;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/** Plays the radio stream in the foreground while RadioActivity is stopped. */
public class RadioPlayerService extends Service {

    /**
     * Null until onStartCommand runs.
     */
    private SimpleExoPlayer exoPlayer;

    /** Plays the HLS stream at url with RadioActivity's player set-up. */
    static SimpleExoPlayer play( Context context, String url) {
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory( context, Util.getUserAgent( context, "Elbedor Radyo TV"));
        SimpleExoPlayer exoPlayer = new SimpleExoPlayer.Builder( context).build();
        exoPlayer.setMediaSource( new HlsMediaSource.Factory( dataSourceFactory).createMediaSource( Uri.parse( url)));
        // prepare starts loading the playlist, and playWhenReady makes playback begin once enough
        // is buffered, with no further call.
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady( true);
        return exoPlayer;
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId) {
        getSystemService( NotificationManager.class).createNotificationChannel( new NotificationChannel( "radio", "Radyo", NotificationManager.IMPORTANCE_LOW));
        // The notification names channel "radio", so this must come after the channel is created.
        startForeground( 1, new Notification.Builder( this, "radio").setSmallIcon( R.drawable.pausebutton).setContentTitle( intent.getStringExtra( "ad")).build());
        exoPlayer = play( getApplicationContext(), intent.getStringExtra( "url"));
        // The system does not recreate the service after killing it, so intent is always one
        // passed to startService.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        exoPlayer.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind( Intent intent) {
        return null;
    }
}
