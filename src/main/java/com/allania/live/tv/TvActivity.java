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

import c.a.b.a.f0;
import c.a.b.a.j;
import c.a.b.a.o0.e;
import c.a.b.a.r0.l;
import c.a.b.a.s0.y;

import king.tamil.tv.R;

public class TvActivity extends AppCompatActivity
{
    f0 player;
    private com.google.android.exoplayer2.ui.c_2 playerView;
    private String videoUrl;
    private ImageView fullscreenButton;
    private boolean isFullscreen = false;
    private ProgressBar progressBar;

    @Override
    public void onBackPressed()
    {
        if (player != null)
        {
            player.a(false);
            player.b();
            player.a();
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

        videoUrl = getIntent().getExtras().getString("numOfSongs");

        fullscreenButton = findViewById(R.id.imageView_full_video_play);
        playerView = findViewById(R.id.player_view);
        progressBar = findViewById(R.id.progresbar_video_play);
        progressBar.setVisibility(View.VISIBLE);


        player = j.a(this, new c.a.b.a.q0.b_2());
        playerView.setPlayer(player);

        l dataSourceFactory = new l(this, y.a(this, getResources().getString(R.string.app_name)));

        e mediaSource = new e.b_2(dataSourceFactory).a(Uri.parse(videoUrl));
        player.a(mediaSource);

        player.a(true);

        player.a(new c.a.b.a.y.a_2() {

            @Override
            public void a(boolean playWhenReady, int playbackState) {
                if(playWhenReady){

                    progressBar.setVisibility(View.GONE);
                }

                super.a(playWhenReady, playbackState);
            }
        });
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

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
            player.a(false);
            player.b();
            player.a();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (player != null)
        {
            player.a(false);
        }
        super.onPause();
    }
}
