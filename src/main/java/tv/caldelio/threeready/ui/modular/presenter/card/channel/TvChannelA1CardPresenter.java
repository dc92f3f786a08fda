/*
 * Renders an A1-size TV channel card by inflating `channel_a1_card` and caching its number, logo,
 * name and icon views in the holder. On bind it fills the channel number, the name and the icon
 * row, while the base class loads the logo. The base class's cover-load hooks toggle the name: it
 * is shown when the logo fails and hidden when the logo loads, so the name stands in for a missing
 * logo. Colors and the rounded background are applied once, when the holder is created, not on
 * every bind.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.channel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.tv.model.TvChannel;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.view.ordered.icons.ChannelOrderedIconsTypeHandler;
import tv.caldelio.threeready.ui.generic.view.ordered.icons.OrderedIconsContainer;

/**
 * Modular presenter responsible to render a A1 size channel.
 * <p>
 * This presenter is used to display the tv channel card in different context based
 * on its own implementation.
 */
public class TvChannelA1CardPresenter extends TvChannelCardPresenter<TvChannelA1CardPresenter.ViewHolder> {

    public TvChannelA1CardPresenter(Context context) {
        super(context);
    }

    @Override
    public float getCardWidth() {
        // `getDimension` turns the dimension resource into pixels for the current screen density,
        // and the result may be fractional.
        return context.getResources().getDimension(R.dimen.channel_a1_card_width);
    }

    @Override
    public float getCardHeight() {
        return context.getResources().getDimension(R.dimen.channel_a1_card_height);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // `attachToRoot` is false because the list attaches the view itself; `parent` is only used
        // to resolve layout params.
        View view = LayoutInflater.from(context).inflate(
                R.layout.channel_a1_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onViewHolderCreated(ViewHolder viewHolder, RecyclerView.RecycledViewPool poolView) {
        super.onViewHolderCreated(viewHolder, poolView);

        // When no layout config is present, the colors and background from the inflated layout
        // stay in effect.
        if (layoutConfig != null) {
            viewHolder.getTextView().setTextColor(layoutConfig.getFontColor());
            viewHolder.getTitleView().setTextColor(layoutConfig.getFontColor());

            // The radius comes from the resources of the current activity held by the `Navigator`,
            // not from `context`. The int cast drops any fractional pixels, so 8.75 becomes 8.
            int cornerRadius = (int) Components.get(Navigator.class)
                    .getActivity().getResources().getDimension(R.dimen.card_corner_radius);
            // This runs after the super call, so the rounded background replaces any background
            // set earlier in the chain.
            viewHolder.view.setBackground(ViewUtils.getRoundedBackground(layoutConfig.getChannelCardBackgroundColor(), cornerRadius));
        }
    }

    @Override
    protected void onCoverLoadFailed(ViewHolder viewHolder) {
        super.onCoverLoadFailed(viewHolder);
        // The channel name is the text fallback when no logo image could be shown.
        viewHolder.getTitleView().setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCoverLoadSuccess(ViewHolder viewHolder) {
        super.onCoverLoadSuccess(viewHolder);
        // Holders are reused, so each load result must reset visibility explicitly. Otherwise a
        // name made visible for a previous channel would linger over this logo.
        viewHolder.getTitleView().setVisibility(View.GONE);
    }

    @Override
    public void onBindHolder(ModuleConfig moduleConfig, ViewHolder viewHolder, TvChannel channel) {
        super.onBindHolder(moduleConfig, viewHolder, channel);

        // `String.valueOf` produces the text form, for example 12 becomes "12".
        viewHolder.getTextView().setText(String.valueOf(channel.getNumber()));
        viewHolder.getTitleView().setText(channel.getTitle());

        // The icon row picks and orders its icons through the channel-specific handler.
        viewHolder.getIconsView().update(ChannelOrderedIconsTypeHandler.class, channel);
    }

    /**
     * Looks up the child views once in the constructor, so the getters return cached references
     * instead of calling `findViewById` on every bind.
     */
    public static class ViewHolder extends TvChannelCardPresenter.ViewHolder {
        private TextView textView;
        private ImageView logoView;
        private TextView titleView;
        private OrderedIconsContainer iconsView;

        public ViewHolder(View view) {
            super(view);

            // This view shows the channel number, which the base contract exposes as
            // `getTextView`.
            textView = view.findViewById(R.id.channel_a1_text);
            logoView = view.findViewById(R.id.channel_a1_cover);
            titleView = view.findViewById(R.id.channel_a1_name);
            iconsView = view.findViewById(R.id.channel_a1_icons);
        }

        @Override
        public ImageView getLogoView() {
            return logoView;
        }

        @Override
        public TextView getTextView() {
            return textView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public OrderedIconsContainer getIconsView() {
            return iconsView;
        }
    }
}
