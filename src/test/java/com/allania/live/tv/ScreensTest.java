/*
 * Tests the splash, TV and web screens, each built by Robolectric, with time moved through the
 * main looper's idleFor. The splash must hand off to MainActivity after four seconds, or show an
 * offline dialog whose ok finishes it. TvActivity must play the address passed under numOfSongs,
 * hide its spinner, toggle full screen, and react to pause and back. WebActivity must load the
 * address, take the page title, show page video full screen, and stay hidden and empty when
 * offline.
 */
package com.allania.live.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static java.lang.Thread.sleep;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.android.exoplayer2.Player;

import java.time.Duration;

import king.tamil.tv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

// the splash, the TV player and the web page screens
@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
    private static final String ADDRESS = "http://api.example/streams/news24.mp4";

    private static void goOffline()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the offline case of ConnectionChecker.isConnected.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
    }

    private static Intent withAddress(Class<?> screen)
    {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("numOfSongs", ADDRESS);
    }

    @Test
    public void splashOpensMainAfterFourSecondsWhenConnected()
    {
        LodingActivity splash = Robolectric.buildActivity(LodingActivity.class).setup().get();
        // At 3.9 s of looper time the splash must still be open; 100 ms more, reaching 4 s, must
        // start MainActivity and finish the splash, which pins the delay to exactly that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOfflineShowsDialogWhoseOkFinishes()
    {
        // Offline must be set before the splash is built, since the dialog already exists right
        // after setup.
        goOffline();
        LodingActivity splash = Robolectric.buildActivity(LodingActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Connection", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Five seconds passes the 4 s mark, which shows that no timer starts MainActivity once ok
        // was pressed offline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.isFinishing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void tvPlaysTheAddressAndTogglesFullScreen() throws InterruptedException
    {
        ActivityController<TvActivity> controller = Robolectric.buildActivity(TvActivity.class, withAddress(TvActivity.class)).setup();
        TvActivity tv = controller.get();
        // The test reads the player field directly, so it needs that field to be visible in this
        // package.
        assertSame(tv.player, ((com.google.android.exoplayer2.ui.PlayerView) tv.findViewById(R.id.player_view)).getPlayer());
        assertEquals(Uri.parse(ADDRESS), tv.player.getCurrentMediaItem().playbackProperties.uri);
        assertTrue(tv.player.getPlayWhenReady());
        // the spinner hides at the player's next state change: here, the address failing to load
        View spinner = tv.findViewById(R.id.progresbar_video_play);
        // The address fails to load in real time, so the loop waits up to 100 rounds of 1 s of
        // looper time and 100 ms of sleep, about 10 s of real time.
        for (int second = 0; second < 100 && spinner.getVisibility() == View.VISIBLE; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            sleep(100);
        }
        assertEquals(View.GONE, spinner.getVisibility());

        View fullscreenButton = tv.findViewById(R.id.imageView_full_video_play);
        fullscreenButton.performClick();
        // The first click must show the exit icon, request landscape and set the fullscreen flag;
        // the second click must restore the enter icon, portrait, and a cleared flag.
        assertFullScreen(tv, true, R.drawable.exo_controls_fullscreen_exit, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        fullscreenButton.performClick();
        assertFullScreen(tv, false, R.drawable.exo_controls_fullscreen_enter, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Pausing must clear playWhenReady. After resuming, back must leave the player idle and
        // finish the screen.
        controller.pause();
        assertFalse(tv.player.getPlayWhenReady());
        controller.resume();
        tv.onBackPressed();
        assertEquals(Player.STATE_IDLE, tv.player.getPlaybackState());
        assertTrue(tv.isFinishing());
    }

    private static void assertFullScreen(TvActivity tv, boolean fullScreen, int icon, int orientation)
    {
        android.widget.ImageView button = tv.findViewById(R.id.imageView_full_video_play);
        // getCreatedFromResId tells which drawable resource the icon was set from.
        assertEquals(icon, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(orientation, tv.getRequestedOrientation());
        assertEquals(fullScreen, (tv.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void webLoadsTheAddressAndTakesThePageTitle()
    {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, withAddress(WebActivity.class)).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        assertEquals(ADDRESS, shadowOf(webView).getLastLoadedUrl());
        // Robolectric's WebView never calls its client, so onPageFinished is invoked here by hand.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, ADDRESS);
        assertEquals(View.GONE, web.findViewById(R.id.progressbar).getVisibility());
        // Robolectric's WebView titles a page with its address
        assertEquals(ADDRESS, web.getTitle().toString());
    }

    @Test
    public void webShowsAPageVideoFullScreenAndReturns()
    {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, withAddress(WebActivity.class)).setup().get();
        WebChromeClient chrome = shadowOf((WebView) web.findViewById(R.id.webView)).getWebChromeClient();
        View video = new View(web);
        // A one-element array, so the lambda can record that the callback ran.
        boolean[] hidden = {false};
        // The shown view must be attached to the window's decor view, with a poster given only
        // while it shows. Hiding must detach it, run the callback and drop the poster.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(web.getWindow().getDecorView(), video.getParent());
        assertNotNull(chrome.getDefaultVideoPoster());
        chrome.onHideCustomView();
        assertEquals(null, video.getParent());
        assertTrue(hidden[0]);
        assertEquals(null, chrome.getDefaultVideoPoster());
    }

    @Test
    public void webHidesThePageWhenOffline()
    {
        goOffline();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, withAddress(WebActivity.class)).setup().get();
        // Offline, the web view must be gone and no address loaded.
        assertEquals(View.GONE, web.findViewById(R.id.webView).getVisibility());
        assertEquals(null, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
