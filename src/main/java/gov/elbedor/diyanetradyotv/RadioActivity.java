/*
 * Plays one HLS radio stream while the screen is visible and hands playback to RadioPlayerService
 * while it is not. init reads the "url" and "ad" extras, copies them into serviceIntent and shows
 * the matching station logo. initPlayer then builds the player once the battery-optimization check
 * passes. onStop stops local playback and starts the service, and onResume restarts the player and
 * stops the service; isServiceRunning records which side owns playback.
 */
package gov.elbedor.diyanetradyotv;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class RadioActivity extends AppCompatActivity implements View.OnClickListener{

    private SimpleExoPlayer exoPlayer;
    private HlsMediaSource hlsMediaSource;
    private String url, ad;
    private AppCompatImageView radioControllerButton;
    /**
     * Starts true because initPlayer sets the player to play when ready, and playPause flips it
     * after each tap.
     */
    private boolean isPlaying = true;
    private WifiManager.WifiLock wifiLock;
    private Intent serviceIntent;
    /**
     * When true, onStop does not start the service, while onResume and onDestroy stop it. Back and
     * the dialog's cancel set it, so leaving the screen does not hand playback to the service.
     */
    private Boolean isServiceRunning = false;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        // Keeps the screen on while the activity is shown; the wake and Wi-Fi locks taken below
        // are released in onDestroy.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate( savedInstanceState);
        setContentView( R.layout.activity_radio);
        WakeLocker.wifiLockAcquire( this);
        WakeLocker.wakeLockAcquire( this);
        init();
    }

    private void init( ) {
        // Without extras nothing is set up, so serviceIntent and exoPlayer stay null and the
        // lifecycle methods skip them.
        if (getIntent().getExtras() != null) {
            url = getIntent().getExtras().getString("url");
            ad = getIntent().getExtras().getString("ad");
            serviceIntent = new Intent( this, RadioPlayerService.class);
            serviceIntent.putExtra( "url", url);
            serviceIntent.putExtra( "ad", ad);
            radioControllerButton = findViewById( R.id.radioControllerButton);
            radioControllerButton.setOnClickListener( this);
            AppCompatImageView elbedorLogo = findViewById( R.id.imageViewElbedorRadyo);
            AppCompatImageView kuranLogo = findViewById( R.id.imageViewKuranRadyo);
            AppCompatImageView risaletLogo = findViewById( R.id.imageViewRisaletRadyo);
            elbedorLogo.setVisibility( View.GONE);
            kuranLogo.setVisibility( View.GONE);
            risaletLogo.setVisibility( View.GONE);

            // All three logos start hidden and at most one is shown, the first whose station name
            // appears in ad; for example, "Kuran Radyo FM" shows only the Kuran logo.
            if (ad != null) {
                if (ad.contains( "Elbedor Radyo"))
                    elbedorLogo.setVisibility( View.VISIBLE);
                else if (ad.contains( "Kuran Radyo"))
                    kuranLogo.setVisibility( View.VISIBLE);
                else if (ad.contains( "Risalet Radyo"))
                    risaletLogo.setVisibility( View.VISIBLE);
            }
            initPlayer( url);
        }
    }

    private void initPlayer( String url) {
        // When the check returns false, no player is built here; onActivityResult calls this again
        // after the request with code 11 returns OK.
        if (Permissions.batteryOptimizationPermission(this)) {
            Uri uri = Uri.parse( url);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory( getApplicationContext(), Util.getUserAgent( getApplicationContext(), "Elbedor Radyo TV"));
            hlsMediaSource = new HlsMediaSource.Factory( dataSourceFactory).createMediaSource( uri);
            exoPlayer = new SimpleExoPlayer.Builder( getApplicationContext()).build();
            exoPlayer.prepare( hlsMediaSource);
            exoPlayer.setPlayWhenReady( true);
        }
    }

    private void playPause() {
        if (isPlaying) {
            // stop(false) keeps the media source, so the else branch can prepare the same
            // hlsMediaSource again, and play-when-ready is still true from initPlayer.
            exoPlayer.stop( false);
            radioControllerButton.setImageDrawable( ContextCompat.getDrawable( getApplicationContext(), R.drawable.playbutton));
        } else {
            exoPlayer.prepare( hlsMediaSource);
            radioControllerButton.setImageDrawable( ContextCompat.getDrawable( getApplicationContext(), R.drawable.pausebutton));
        }
        isPlaying = !isPlaying;
    }

    private void showBatteryPermissionResultDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder( this, R.style.AlertDialogStyle);
        builder.setMessage( "Radyonun sorunsuz bir şekilde arka planda çalışabilmesi için lütfen \"Arka planda çalışma izni\" verin.");
        // Not cancelable, so the user must choose: OK runs the permission check again, and cancel
        // closes the screen and sets the flag so onStop does not start the service.
        builder.setCancelable( false);
        builder.setPositiveButton( "TAMAM", ( dialogInterface, i) -> initPlayer( url));
        builder.setNegativeButton( "İPTAL", ( dialogInterface, i) -> {
            isServiceRunning = true;
            finish();
        });
        builder.create().show();
    }


    @Override
    public void onClick( View v) {
        if (v.getId() == R.id.radioControllerButton)
            playPause();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult( requestCode, resultCode, data);
        // 11: request code of the battery optimization permission request
        if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                Log.e( "TAG", "onActivityResult: " + "OK");
                initPlayer( url);
            }
            else {
                Log.e( "TAG", "onActivityResult: " + "CANCELLED");
                showBatteryPermissionResultDialog();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the flag so that the onStop that follows leaving does not start the background
        // service.
        isServiceRunning = true;
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (exoPlayer != null) {
            // Restarts the local player after onStop stopped it.
            if (!exoPlayer.isPlaying()) {
                exoPlayer.prepare(hlsMediaSource);
            }
        }
        // When returning from the background, the service started in onStop is stopped, so only
        // this player plays.
        if (isServiceRunning) {
            if (serviceIntent != null) {
                stopService( serviceIntent);
                isServiceRunning = false;
            }
        }
    }

    @Override
    protected void onStop() {
        // Local playback stops before the service starts with the same url and ad extras, so the
        // stream does not play twice.
        if (exoPlayer != null)
            exoPlayer.stop();
        if (!isServiceRunning) {
            if (serviceIntent != null) {
                Util.startForegroundService( this, serviceIntent);
                isServiceRunning = true;
            }
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (exoPlayer != null)
            exoPlayer.release();
        // Stops the service when the flag says it may be running, then releases the locks taken in
        // onCreate.
        if (isServiceRunning) {
            if (serviceIntent != null)
                stopService( serviceIntent);
        }
        WakeLocker.wifiLockRelease();
        WakeLocker.wakeLockRelease();
        super.onDestroy();
    }

}
