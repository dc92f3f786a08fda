package tv.caldelio.threeready.ui.modular.presenter.card.generic;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.ContentConfig;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.generic.contract.LocaleSettings;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.presenter.BasePresenter;
import tv.caldelio.threeready.ui.generic.presenter.Presenter;

/**
 * Base class for modular cards.
 */
public abstract class BaseCardPresenter<THolder extends BaseCardPresenter.ViewHolder, TItem> extends BasePresenter<THolder, TItem> {

    /**
     * This is the only optional dependency; the rest use Components.get and are required.
     */
    protected LayoutConfig layoutConfig = Components.getOrNull(LayoutConfig.class);
    protected Navigator navigator = Components.get(Navigator.class);
    protected LocaleSettings localeSettings = Components.get(LocaleSettings.class);
    protected Translator translator = Components.get(Translator.class);
    protected ContentConfig contentConfig = Components.get(ContentConfig.class);

    protected BaseCardPresenter(Context context) {
        super(context);
    }

    /**
     * Runs once per new holder, so the background colour is applied on creation rather than on
     * each bind.
     */
    @Override
    public void onViewHolderCreated(THolder viewHolder, RecyclerView.RecycledViewPool poolView) {
        super.onViewHolderCreated(viewHolder, poolView);

        setBackgroundColor(viewHolder);
    }

    /**
     * Set the configured background color on the card presenter layout holder.
     *
     * @param viewHolder Holder on which to set the background color.
     */
    public void setBackgroundColor(THolder viewHolder) {
        // This line dereferences layoutConfig without a null check, so a subclass that tolerates a
        // missing config has to override this method or the creation step.
        viewHolder.view.setBackgroundColor(layoutConfig.getCardBackgroundColor());
    }

    /**
     * @return The height of the displayed card in pixels.
     */
    public abstract float getCardHeight();

    /**
     * @return The width of the displayed card in pixels.
     */
    public abstract float getCardWidth();

    /**
     * The default stable id hashes the whole item, so items that are equal share an id; subclasses
     * narrow this to the item id.
     */
    @Override
    public long getStableId(TItem item) {
        return Objects.hash(item);
    }

    /**
     * Generic base class for view holders.
     */
    public static class ViewHolder extends Presenter.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }
}
