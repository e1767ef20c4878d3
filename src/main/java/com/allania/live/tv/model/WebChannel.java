package com.allania.live.tv.model;

// a channel whose "about" is a page address
public class WebChannel extends TvChannel
{
    public WebChannel(String name, String about, String image)
    {
        super(name, about, image);
    }
}
