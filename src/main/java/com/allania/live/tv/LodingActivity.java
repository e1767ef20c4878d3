/*
 * Shows a full-screen splash layout, then routes on connectivity. When
 * ConnectionChecker.isConnected reports a connection, MainActivity is started after a fixed delay
 * and the splash finishes. Otherwise a dialog that cannot be cancelled is shown, and its only
 * button finishes the splash.
 */
package com.allania.live.tv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import king.tamil.tv.R;

public class LodingActivity extends AppCompatActivity
{

    /**
     * Wait in milliseconds before MainActivity opens, so the splash stays up for 4 seconds after
     * onCreate.
     */
    private static int splashDelay = 4000;

    private void showNoInternetDialog()
    {
        new AlertDialog.Builder(this)
                .setTitle("No Internet Connection")
                .setMessage("Internet Connection is not available.")
                .setCancelable(false)
                .setPositiveButton("ok", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The dialog cannot be cancelled, so this button is the only way out, and
                        // it finishes without opening MainActivity.
                        finish();
                    }
                })
                .show();
    }

    private void openMainAfterDelay()
    {

        if (ConnectionChecker.isConnected(this)) {
            // The Handler is created during onCreate on the main thread, so the Runnable also runs
            // there and may start activities.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(LodingActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing takes the splash off the back stack, so Back in MainActivity does
                    // not return to it.
                    LodingActivity.this.finish();
                }
            }, splashDelay);
        } else {
            showNoInternetDialog();
        }



    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Remove the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Remove notification bar
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The title feature and fullscreen flag come before super.onCreate and setContentView
        // because requestWindowFeature throws once content has been added.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loding);

        openMainAfterDelay();
    }
}
