/*
 * Starts ApiServer on port 80 and launches the app's launcher screen. After letting that screen's
 * timer run, it builds whatever screen the launcher started. It then waits for the web grid to
 * fill and prints the title and the tile names of both grids. The server is stopped in finally, so
 * a failed run does not keep the port bound.
 */
package com.allania.live.tv;

import static java.lang.Thread.sleep;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.ApiServer;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.time.Duration;

import king.tamil.tv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Not a test: starts the app from its launcher the way Android does, here in Robolectric (Android's host),
// against the backend stand-in, and prints what the main screen shows.
// Run: mvn -q test -Dtest=AppLauncher [-Dchannels=data file]
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AppLauncher
{
    @Test
    public void run() throws Exception
    {
        // The "channels" system property picks the data file; without it, stubs/channels.json is
        // served.
        HttpServer server = ApiServer.start(80, Path.of(System.getProperty("channels", "stubs/channels.json")));
        try {
            Application app = RuntimeEnvironment.getApplication();
            Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            // Four seconds of looper time lets the launcher screen's delayed start of the next
            // screen run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            // Under Robolectric a started activity is only recorded as an intent, so the next
            // screen is built here from that intent.
            Activity main = start(shadowOf(splash).getNextStartedActivity());
            ViewGroup tvGrid = main.findViewById(R.id.recycler);
            ViewGroup webGrid = main.findViewById(R.id.recycler3);
            // Waits up to 300 rounds of 50 ms of real sleep plus 20 ms of looper time, about 15 s
            // of real time, for the answers to arrive. It stops as soon as the web grid has a
            // tile.
            for (int i = 0; i < 300 && webGrid.getChildCount() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                sleep(50);
            }
            System.out.println("Title: " + main.getTitle());
            System.out.println("TV channels: " + names(tvGrid));
            System.out.println("Web channels: " + names(webGrid));
        } finally {
            server.stop(0);
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException
    {
        // The intent names its screen only by class name, so the class is loaded by reflection;
        // asSubclass throws ClassCastException if that class is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Started " + screen.getSimpleName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String names(ViewGroup grid)
    {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only tiles the grid has laid out are children, which is why the class asks for a
            // 2000dp-tall screen.
            names.append(i == 0 ? "" : ", ").append(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText());
        }
        return names.toString();
    }
}
