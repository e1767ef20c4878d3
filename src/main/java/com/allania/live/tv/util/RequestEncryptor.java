package com.allania.live.tv.util;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

// What the API is told of the app; Gson turns it into the request JSON
public class RequestEncryptor
{
    private final String packageName;

    public RequestEncryptor(Context context)
    {
        packageName = context.getPackageName();
    }

    // encodes the request JSON for the "data" field (Base64, as the API reads it)
    public static String encrypt(String json)
    {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
