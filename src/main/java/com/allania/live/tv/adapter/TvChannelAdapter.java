/*
 * Fills a RecyclerView grid with one tile per channel. Each tile shows the channel's name and a
 * logo that Picasso loads from the channel's image address. Tapping a tile starts the adapter's
 * target screen and passes the channel's about value in the "numOfSongs" extra. The public
 * constructor always targets TvActivity. The package-level constructor lets a subclass pick
 * another screen and pass a list of a TvChannel subtype. The list is kept as given, so position
 * and count are read from it at bind time.
 */
package com.allania.live.tv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allania.live.tv.TvActivity;
import com.allania.live.tv.model.TvChannel;
import com.squareup.picasso.Picasso;

import java.util.List;

import king.tamil.tv.R;

public class TvChannelAdapter extends RecyclerView.Adapter<TvChannelAdapter.TileHolder>
{
    private final List<? extends TvChannel> channels;
    private final Context context;
    // the screen a tapped tile opens
    private final Class<?> channelActivity;

    public TvChannelAdapter(List<TvChannel> channels, Context context)
    {
        this(channels, context, TvActivity.class);
    }

    /**
     * Package-level, so only classes in this package, such as WebChannelAdapter, choose the target
     * screen.
     */
    TvChannelAdapter(List<? extends TvChannel> channels, Context context, Class<?> channelActivity)
    {
        this.channels = channels;
        this.context = context;
        this.channelActivity = channelActivity;
    }

    static class TileHolder extends RecyclerView.ViewHolder
    {
        final ImageView logo;
        final TextView name;

        TileHolder(View view)
        {
            super(view);
            logo = view.findViewById(R.id.logo);
            name = view.findViewById(R.id.name);
        }
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because the RecyclerView attaches the tile itself.
        return new TileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_tile, parent, false));
    }

    @Override
    public void onBindViewHolder(TileHolder holder, int position)
    {
        final TvChannel channel = channels.get(position);
        holder.name.setText(channel.getName());
        Picasso.with(context).load(channel.getImage()).into(holder.logo);
        // The listener is set again on every bind, so a recycled tile opens the channel it shows
        // now, not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(context, channelActivity);
                // Both screens read the address under this key, and the tests check the same key.
                intent.putExtra("numOfSongs", channel.getAbout());
                // This flag is required when the held context is not an Activity, for example the
                // application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return channels.size();
    }
}
