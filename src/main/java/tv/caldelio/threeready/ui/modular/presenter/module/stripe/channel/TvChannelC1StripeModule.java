/*
 * Presents channels in a horizontally scrolling stripe of two rows. It keeps the stripe base's
 * holder setup but overrides the two factories that setup calls: a two-span horizontal grid
 * replaces the single-row linear layout, and a multiline offset decoration replaces the horizontal
 * one, using the same stripe spacing. The cards, layout and view ids are the same as in the
 * single-row channel stripe, with TvChannel and Placeholder items each mapped to a card presenter.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.stripe.channel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.generic.model.Placeholder;
import tv.caldelio.threeready.api.tv.model.TvChannel;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.decorator.MultilineOffsetDecoration;
import tv.caldelio.threeready.ui.generic.presenter.ClassPresenterSelector;
import tv.caldelio.threeready.ui.generic.presenter.Presenter;
import tv.caldelio.threeready.ui.generic.presenter.PresenterSelector;
import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.card.channel.TvChannelA1CardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.placeholder.ChannelPlaceholderCardPresenter;

/**
 * Two-row stripes with a item spacing between the items.
 *
 */
public class TvChannelC1StripeModule extends TvChannelStripeModule {

    private final PresenterSelector presenterSelector;

    public TvChannelC1StripeModule(Context context, DataSourceLoader dataSourceLoader) {
        super(context, dataSourceLoader);

        ClassPresenterSelector classPresenterSelector = new ClassPresenterSelector();
        classPresenterSelector.addClassPresenter(TvChannel.class, new TvChannelA1CardPresenter(context));
        classPresenterSelector.addClassPresenter(Placeholder.class, new ChannelPlaceholderCardPresenter(context));

        presenterSelector = classPresenterSelector;
    }

    @Override
    protected RecyclerView.ItemDecoration getRecyclerViewItemDecoration() {
        // Spacing comes from the same stripe dimension as the single-row stripe; only the
        // decoration class differs.
        return new MultilineOffsetDecoration(context, R.dimen.stripe_item_spacing);
    }

    @Override
    protected RecyclerView.LayoutManager getRecyclerViewLayoutManager() {
        // With horizontal orientation the two spans are rows, and items fill each column top to
        // bottom: items 0 and 1 form the first column, 2 and 3 the next. GridLayoutManager extends
        // LinearLayoutManager, so the snap helper attached by the base class still works out snap
        // distances for it.
        return new GridLayoutManager(context, 2, RecyclerView.HORIZONTAL, false);
    }


    @NonNull
    @Override
    public Presenter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup) {
        // Reuses the single-row channel layout; the two-row shape comes only from the layout
        // manager above.
        View view = LayoutInflater.from(context).inflate(R.layout.channel_a1_stripe, viewGroup, false);
        return new TvChannelC1StripeModule.ViewHolder(view);
    }

    @Override
    protected PresenterSelector getCardPresenterSelector(ModuleConfig moduleConfig) {
        return presenterSelector;
    }

    public static class ViewHolder extends TvChannelStripeModule.ViewHolder {

        protected ViewHolder(View v) {
            super(v);

            titleView = v.findViewById(R.id.channel_a1_stripe_title);
            recyclerView = v.findViewById(R.id.channel_a1_stripe_grid);
            titlePlaceholder = v.findViewById(R.id.title_placeholder);
            Drawable drawable = v.getResources().getDrawable(R.drawable.placeholder_title);
            drawable.setTint(Components.get(LayoutConfig.class).getLoadingPlaceHolderColor());
            titlePlaceholder.setImageDrawable(drawable);
        }
    }
}
