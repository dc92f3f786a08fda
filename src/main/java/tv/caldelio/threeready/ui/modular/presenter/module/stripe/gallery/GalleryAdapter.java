package tv.caldelio.threeready.ui.modular.presenter.module.stripe.gallery;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.generic.model.BaseContentItem;
import tv.caldelio.threeready.ui.generic.presenter.BaseModularCardPresenter;
import tv.caldelio.threeready.ui.generic.presenter.Presenter;
import tv.caldelio.threeready.ui.generic.presenter.PresenterSelector;

/**
 * Gallery view pager adapter.
 * This handles adding and removing presenters to the pager.
 */
public class GalleryAdapter<T extends BaseContentItem> extends PagerAdapter {

    /**
     * Keyed by pager position rather than item index, because destroyItem only receives the
     * position.
     */
    private final SparseArray<BaseModularCardPresenter> presenters = new SparseArray<>();
    private final ModuleConfig moduleConfig;
    private final PresenterSelector presenterSelector;

    //list of items displayed in the view pager
    private List<T> items;

    protected GalleryAdapter(ModuleConfig moduleConfig, PresenterSelector presenterSelector) {
        this.moduleConfig = moduleConfig;
        this.presenterSelector = presenterSelector;
    }

    /**
     * Only items that have a card presenter are kept, copied into a fresh list. The pager is then
     * told to rebuild its pages.
     */
    public void setItems(List<T> items) {
        this.items = new ArrayList<>();
        for (T item : items) {
            if (presenterSelector.getPresenter(item) != null) {
                this.items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //creates an item view for the specified position
        BaseContentItem item = items.get(position % items.size());
        //get a presenter for the item and create a view holder for it
        BaseModularCardPresenter presenter = (BaseModularCardPresenter) presenterSelector.getPresenter(item);
        BaseModularCardPresenter.ViewHolder viewHolder = (BaseModularCardPresenter.ViewHolder) presenter.onCreateViewHolder(container);
        //save the presenter to the position so we can unbind it
        presenters.put(position, presenter);

        // Add card to the specified position
        container.addView(viewHolder.view);

        // Bind the created card to the given item
        presenter.onBindHolder(moduleConfig, viewHolder, item);
        // The view holder itself is the page key. isViewFromObject matches it against its view.
        return viewHolder;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        // With more than one item, the pager reports Integer.MAX_VALUE pages so swiping loops
        // endlessly. A single item gives one page with no wrapping.
        return items.size() > 1 ? Integer.MAX_VALUE : items.size();
    }

    /**
     * Number of items in the gallery module.
     */
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        //returns if the view and the object returned by instantiateItem is the same
        return ((Presenter.ViewHolder) object).view == view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The presenter is looked up by the same position instantiateItem stored, so the card is
        // unbound by whichever presenter bound it.
        BaseModularCardPresenter.ViewHolder viewHolder = (BaseModularCardPresenter.ViewHolder) object;
        //destroys the view, first unbind it from the presenter
        presenters.get(position).onUnbindHolder(moduleConfig, viewHolder);
        //then remove the view from the container
        container.removeView(viewHolder.view);
    }
}
