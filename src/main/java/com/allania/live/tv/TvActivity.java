/*
 * Plays one media stream full screen with ExoPlayer. onCreate reads the stream address from the
 * launching intent, builds a player, and starts playback with a progress bar shown until playback
 * stops buffering. A button switches between portrait and landscape fullscreen. onPause only
 * pauses; Back and onDestroy stop and release the player.
 */
package com.allania.live.tv;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import king.tamil.tv.R;

public class TvActivity extends AppCompatActivity
{
    SimpleExoPlayer player;
    private PlayerView playerView;
    private String videoUrl;
    private ImageView fullscreenButton;
    /**
     * Tracks which state the toggle button shows: false means portrait with the enter icon.
     */
    private boolean isFullscreen = false;
    private ProgressBar progressBar;

    @Override
    public void onBackPressed()
    {
        // Playback is stopped and released before the activity closes so the stream does not keep
        // playing during the exit.
        if (player != null)
        {
            player.setPlayWhenReady(false);
            player.stop();
            player.release();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Remove the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Remove notification bar
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv);

        // The launching intent must carry extras with this key holding the stream address; without
        // extras, getExtras() returns null and this line throws.
        videoUrl = getIntent().getExtras().getString("numOfSongs");

        fullscreenButton = findViewById(R.id.imageView_full_video_play);
        playerView = findViewById(R.id.player_view);
        progressBar = findViewById(R.id.progresbar_video_play);
        progressBar.setVisibility(View.VISIBLE);


        // The player is built with a default track selector and attached to the view before the
        // media source is prepared.
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector(this)).build();
        playerView.setPlayer(player);

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getResources().getString(R.string.app_name)));

        // A progressive source reads the address as one plain stream, fetched through a data
        // source that sends the app name as its user agent.
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUrl));
        player.prepare(mediaSource);

        player.setPlayWhenReady(true);

        player.addListener(new Player.EventListener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The spinner is hidden once play is requested and the state is not buffering, for
                // example on READY; it is never shown again after a later rebuffer.
                if(playWhenReady && playbackState != Player.STATE_BUFFERING){

                    progressBar.setVisibility(View.GONE);
                }

                Player.EventListener.super.onPlayerStateChanged(playWhenReady, playbackState);
            }
        });
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Leaving fullscreen restores portrait and clears the fullscreen flag; entering
                // sets the flag and forces landscape, and the icon is swapped in each case.
                if(isFullscreen){
                    isFullscreen = false;
                    fullscreenButton.setImageDrawable(getResources().getDrawable(R.drawable.exo_controls_fullscreen_enter));
                    TvActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    TvActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                }else {
                    isFullscreen = true;
                    fullscreenButton.setImageDrawable(getResources().getDrawable(R.drawable.exo_controls_fullscreen_exit));
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    TvActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


                }
            }
        });



    }

    @Override
    protected void onDestroy() {
        if (player != null)
        {
            player.setPlayWhenReady(false);
            player.stop();
            player.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (player != null)
        {
            // Pausing without releasing lets playback resume from the same player if the activity
            // comes back.
            player.setPlayWhenReady(false);
        }
        super.onPause();
    }
}
