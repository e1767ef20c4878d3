/*
 * Tests MainActivity against ApiServer on port 80, with a channels file written per test into a
 * temporary folder. It covers five behaviours: the grids fill in order and tiles open their
 * screens; a foreign package name gives an error dialog; unknown lists give toasts; no server
 * gives the retry toast; and the ad dialog's close button appears late while two controls open the
 * chat link. Answers arrive asynchronously, so tests poll with idleUntil. The server is stopped
 * after each test so the next one can bind the port.
 */
package com.allania.live.tv;

import static java.lang.Thread.sleep;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import backend.ApiServer;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import king.tamil.tv.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// the main screen against the backend stand-in, serving a data file that each test writes
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Both the add-channel button and the help menu item must open exactly this address, compared
     * as a parsed Uri.
     */
    private static final String CHAT_LINK = "https://api.whatsapp.com/send?phone=000000000000&text=Add%20My%20Tv%20Channel%20In%20Your%20King%20Tamil%20Tv%20App";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;

    /**
     * Writes the file, then starts the server, then builds the activity, so the server already
     * answers when the activity requests.
     */
    private MainActivity startServing(String channels) throws Exception
    {
        // newFile throws if the name already exists, so each test may call this helper only once.
        Path data = folder.newFile("channels.json").toPath();
        Files.writeString(data, channels);
        server = ApiServer.start(80, data);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopServer()
    {
        // The server is null when a test never started it, as in noServerShowsFailedTryAgain.
        if (server != null) {
            server.stop(0);
        }
    }

    // loopj answers on the main looper
    private static void idleUntil(BooleanSupplier done) throws InterruptedException
    {
        // Waits up to 300 rounds of running queued tasks and sleeping 50 ms, about 15 s of real
        // time. The final 100 ms of looper time lets work posted just after the condition turned
        // true run.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String channel(String name, String about)
    {
        return "{\"name\": \"" + name + "\", \"about\": \"" + about + "\", \"image\": \"http://api.example/logos/" + name + ".png\"}";
    }

    /**
     * Two TV channels are listed under Home_list1 and one web page under Home_list3, for the
     * package name the app sends.
     */
    private static final String CHANNELS = "{\"packageName\": \"king.tamil.tv\", \"Home_list1\": ["
            + channel("News", "http://api.example/news.mp4") + ", " + channel("Music", "http://api.example/music.mp4") + "], "
            + "\"Home_list3\": [" + channel("Portal", "http://api.example/portal.html") + "]}";

    private static String tileName(RecyclerView grid, int position)
    {
        // findViewByPosition gives null for a tile that is not laid out, so only on-screen
        // positions work here.
        return ((TextView) grid.getLayoutManager().findViewByPosition(position).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void gridsFillInOrderAndTilesOpenTheirChannel() throws Exception
    {
        MainActivity main = startServing(CHANNELS);
        RecyclerView tvGrid = main.findViewById(R.id.recycler);
        RecyclerView webGrid = main.findViewById(R.id.recycler3);
        // Only the web grid is waited for; the TV grid checks below assume its answer came no
        // later.
        idleUntil(() -> webGrid.getAdapter() != null);
        assertEquals(2, tvGrid.getAdapter().getItemCount());
        assertEquals("News", tileName(tvGrid, 0));
        assertEquals("Music", tileName(tvGrid, 1));
        // The TV grid must lay its tiles out in three columns.
        assertEquals(3, ((GridLayoutManager) tvGrid.getLayoutManager()).getSpanCount());
        assertEquals(1, webGrid.getAdapter().getItemCount());
        assertEquals("Portal", tileName(webGrid, 0));
        assertEquals(View.GONE, main.findViewById(R.id.pro).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.pro3).getVisibility());

        // Clicking the second TV tile must open TvActivity with Music's address, and the web tile
        // must open WebActivity with the page address.
        tvGrid.getLayoutManager().findViewByPosition(1).performClick();
        assertOpened(TvActivity.class, "http://api.example/music.mp4");
        webGrid.getLayoutManager().findViewByPosition(0).performClick();
        assertOpened(WebActivity.class, "http://api.example/portal.html");
    }

    private static void assertOpened(Class<?> screen, String address)
    {
        // Each call takes the next started intent off the application's queue, so the checks
        // follow the click order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(address, intent.getStringExtra("numOfSongs"));
    }

    @Test
    public void anAppTheServerDoesNotServeGetsTheErrorDialog() throws Exception
    {
        // Changing only the package name makes ApiServer answer with the -2 error, whose message
        // must appear in the alert dialog.
        startServing(CHANNELS.replace("king.tamil.tv", "another.app"));
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("This app is not served here", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void otherErrorsShowAToastAndTheWebGridIsStillRequested() throws Exception
    {
        // With no lists, each request gets "Unknown method: " plus the method as JSON text; for
        // example, the primitive Home_list3 prints as "Home_list3" with its quotes. Both toasts
        // must appear, which shows that the first failure does not stop the second request.
        startServing("{\"packageName\": \"king.tamil.tv\"}");
        idleUntil(() -> ShadowToast.showedToast("Unknown method: \"Home_list3\""));
        assertTrue(ShadowToast.showedToast("Unknown method: \"Home_list1\""));
        assertTrue(ShadowToast.showedToast("Unknown method: \"Home_list3\""));
    }

    @Test
    public void noServerShowsFailedTryAgain() throws Exception
    {
        // No server is started, so the request cannot connect; the retry text must show and the
        // progress view must hide.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.failed_try_again), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.pro).getVisibility());
    }

    @Test
    public void adDialogCloseButtonShowsAfterADelayAndCloses() throws Exception
    {
        // served, so that loopj's retries (whose sleeps move Robolectric's clock) stay out of the delay
        startServing(CHANNELS);
        // The ad dialog is already open after setup, with its close button hidden.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View close = dialog.findViewById(R.id.cancel_btn);
        assertEquals(View.GONE, close.getVisibility());
        // 2600 ms of looper time must be enough for the button's delayed show to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void addMyChannelAndHelpOpenTheChatLink()
    {
        // No server is needed: both actions only start a view intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonad).performClick();
        assertChatLink(shadowOf(main).getNextStartedActivity());
        // clickMenuItem returns true only when the menu item was handled.
        assertTrue(shadowOf(main).clickMenuItem(R.id.nav_help));
        assertChatLink(shadowOf(main).getNextStartedActivity());
    }

    private static void assertChatLink(Intent intent)
    {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(CHAT_LINK), intent.getData());
    }
}
