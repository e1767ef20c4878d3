/*
 * Holds one channel as the API lists it: a display name, an "about" address that a tapped tile
 * passes on, and a logo image address, all fixed at construction.
 */
package com.allania.live.tv.model;

public class TvChannel
{
    private final String name;
    // the stream address
    private final String about;
    private final String image;

    public TvChannel(String name, String about, String image)
    {
        this.name = name;
        this.about = about;
        this.image = image;
    }

    public String getName()
    {
        return name;
    }

    public String getAbout()
    {
        return about;
    }

    public String getImage()
    {
        return image;
    }
}
