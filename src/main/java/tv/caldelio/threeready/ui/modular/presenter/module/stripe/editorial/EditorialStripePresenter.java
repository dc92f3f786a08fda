/*
 * Shows a stripe module whose items are all drawn as editorial cards. A single selector, created
 * in the constructor, maps every ModuleItem to one shared EditorialA1CardPresenter, whatever
 * config is passed. The ViewHolder fills the base stripe's title, grid and placeholder fields from
 * the stripe layout, and tints the placeholder with the layout's loading color.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.stripe.editorial;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleItem;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.presenter.ClassPresenterSelector;
import tv.caldelio.threeready.ui.generic.presenter.PresenterSelector;
import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.module.stripe.StripeModulePresenter;

public class EditorialStripePresenter extends StripeModulePresenter<EditorialStripePresenter.ViewHolder> {
    private PresenterSelector presenterSelector;

    public EditorialStripePresenter(Context context, DataSourceLoader dataSourceLoader) {
        super(context, dataSourceLoader);

        // This is built once per stripe presenter, so every stripe it binds reuses the same card
        // presenter instance.
        presenterSelector = new ClassPresenterSelector()
                .addClassPresenter(ModuleItem.class, new EditorialA1CardPresenter(context));
    }

    @Override
    protected PresenterSelector getCardPresenterSelector(ModuleConfig config) {
        return presenterSelector;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.editorial_a1_stripe, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The base class's titleView, recyclerView and titlePlaceholder fields are assigned here from
     * this layout's own ids.
     */
    public class ViewHolder extends StripeModulePresenter.ViewHolder {
        protected ViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.editorial_a1_stripe_title);
            recyclerView = view.findViewById(R.id.editorial_a1_stripe_grid);
            titlePlaceholder = view.findViewById(R.id.title_placeholder);
            // The title placeholder takes the same loading color that LayoutConfig supplies for
            // card backgrounds, fetched through Components.
            Drawable placeHolder = this.view.getResources().getDrawable(R.drawable.placeholder_title);
            placeHolder.setTint(Components.get(LayoutConfig.class).getLoadingPlaceHolderColor());
            titlePlaceholder.setImageDrawable(placeHolder);
        }
    }
}
