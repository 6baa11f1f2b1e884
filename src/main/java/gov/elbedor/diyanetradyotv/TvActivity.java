/*
 * Shows an HLS video stream on a SurfaceView with the player from RadioPlayerService.play. The
 * player is stopped when the screen stops, prepared again on restart and released on destroy.
 */
package gov.elbedor.diyanetradyotv;

import android.os.Bundle;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.SimpleExoPlayer;

/** Plays one HLS TV stream full screen, titled with the channel's name. */
public class TvActivity extends AppCompatActivity {

    private SimpleExoPlayer exoPlayer;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        SurfaceView surfaceView = new SurfaceView( this);
        // Keeps the display on while the surface is shown.
        surfaceView.setKeepScreenOn( true);
        setContentView( surfaceView);
        setTitle( getIntent().getStringExtra( "ad"));
        exoPlayer = RadioPlayerService.play( getApplicationContext(), getIntent().getStringExtra( "url"));
        exoPlayer.setVideoSurfaceView( surfaceView);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // stop in onStop drops the loaded media, so prepare reloads the stream, and playWhenReady
        // is still true from play, so playback resumes.
        exoPlayer.prepare();
    }

    @Override
    protected void onStop() {
        exoPlayer.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        exoPlayer.release();
        super.onDestroy();
    }
}
