package com.allania.live.tv.adapter;

import android.content.Context;

import com.allania.live.tv.WebActivity;
import com.allania.live.tv.model.WebChannel;

import java.util.List;

// the same tiles as the TV grid; a tapped tile opens the page in WebActivity
public class WebChannelAdapter extends TvChannelAdapter
{
    public WebChannelAdapter(List<WebChannel> channels, Context context)
    {
        super(channels, context, WebActivity.class);
    }
}
