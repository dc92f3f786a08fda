/*
 * Supplies the channel column of the programme guide: each row inflates item_epg_channel and binds
 * one TvChannel from a list held by reference. Binding loads the channel logo through Glide, falls
 * back to showing the channel title as text when the image fails, fills the icon strip and paints
 * a rounded background. Replacing the list through setItems redraws every row.
 */
package tv.caldelio.threeready.ui.epg.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

import tv.caldelio.threeready.api.tv.model.TvChannel;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.view.ordered.icons.ChannelOrderedIconsTypeHandler;
import tv.caldelio.threeready.ui.generic.view.ordered.icons.OrderedIconsContainer;

/**
 * Adapter class for the channel recycler view
 */
public class ChannelsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied; getItemCount and getItem read it directly, so it must not be
     * null once the adapter is attached.
     */
    private List<TvChannel> channelList;

    public ChannelsAdapter(List<TvChannel> channelList) {
        this.channelList = channelList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return setViewHolder(parent);
    }


    private RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
        return new EpgChannelViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_epg_channel , parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast below holds because onCreateViewHolder only ever creates EpgChannelViewHolder.
        TvChannel tvChannel = getItem(position);

        EpgChannelViewHolder channelViewHolder = (EpgChannelViewHolder) holder;
        channelViewHolder.bindData(tvChannel);
    }

    @Override
    public int getItemCount() {
        return channelList.size();
    }

    public TvChannel getItem(int position) {
        return channelList.get(position);
    }

    public void setItems(List<TvChannel> tvChannels) {
        // Swaps the reference and redraws all rows, since no per-item difference is computed.
        channelList = tvChannels;
        notifyDataSetChanged();
    }

    private static class EpgChannelViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run after super(itemView) returns, so itemView is already set when
         * these lookups execute.
         */
        private final ImageView channelLogoIv = itemView.findViewById(R.id.iec_iv_channel_logo);
        private final ViewGroup channelContainerVg = itemView.findViewById(R.id.iec_ll_channel_container);
        private final TextView channelName = itemView.findViewById(R.id.iec_iv_channel_name);
        private final OrderedIconsContainer iconsView;

        EpgChannelViewHolder(@NonNull View itemView) {
            super(itemView);
            iconsView = itemView.findViewById(R.id.channel_icons);
        }

        private void bindData(TvChannel tvChannel) {
            // The title is the logo's accessibility text whether or not the image loads.
            channelLogoIv.setContentDescription(tvChannel.getTitle());
            // Glide receives the TvChannel itself as the model. On failure the title text is shown
            // in place of the logo; on success it becomes INVISIBLE, which keeps its space in the
            // layout. Both callbacks return false so Glide still applies the transparent error
            // drawable or the loaded image, and clearOnDetach clears the request when the logo
            // view leaves the window.
            Glide.with(itemView.getContext())
                    .load(tvChannel)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                    Target<Drawable> target, boolean isFirstResource) {
                            channelName.setVisibility(View.VISIBLE);
                            channelName.setText(tvChannel.getTitle());
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target, DataSource dataSource,
                                                       boolean isFirstResource) {
                            channelName.setVisibility(View.INVISIBLE);
                            return false;
                        }
                    })
                    .error(android.R.color.transparent)
                    .into(channelLogoIv)
                    .clearOnDetach();

            // Runs on every bind so the icons follow whichever channel the recycled row now shows.
            iconsView.update(ChannelOrderedIconsTypeHandler.class, tvChannel, null);

            // Set rounded background
            int cornerRadius = (int) itemView.getContext().getResources().getDimension(R.dimen.epg_item_corner_radius);
            // A new rounded drawable is built on each bind from the corner-radius dimension and
            // the neutral dark foreground color.
            Drawable background = ViewUtils.getRoundedBackground(ContextCompat.getColor(itemView.getContext(), R.color.tools_neutral_dark_foreground_color), cornerRadius);
            channelContainerVg.setBackground(background);
        }
    }
}
