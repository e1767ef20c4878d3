/*
 * Shows text to the user through a held context. It uses a long toast that goes away by itself, or
 * a dialog that stays until its "ok" button closes it.
 */
package com.allania.live.tv.util;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class MessageHelper
{
    private final Context context;

    public MessageHelper(Context context)
    {
        this.context = context;
    }

    public void showMessage(String message)
    {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void showErrorMessage(String message)
    {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("ok", null)
                .show();
    }
}
