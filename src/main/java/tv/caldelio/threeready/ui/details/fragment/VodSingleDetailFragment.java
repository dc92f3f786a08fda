/*
 * Detail page for a single VOD item, created either from an item id or from a full item whose id
 * is then used. Whenever a view is built, it fetches the item by id from VodHandler on the io
 * scheduler and shows it on the main thread. The loaded item fills the first slot of the modular
 * page adapter, rendered by a VodSingleDetailPresenter, and its title goes to the action bar.
 * Tablets display the page before the load and phones after it. The load subscription is kept and
 * disposed in onDestroy.
 */
package tv.caldelio.threeready.ui.details.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.helper.LoggedSingleConsumer;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.vod.VodHandler;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.ui.details.presenter.VodSingleDetailPresenter;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;

/**
 * Vod single VODItem detail page.
 *
 */
public class VodSingleDetailFragment extends BaseSingleDetailFragment<VodItem> {

    /**
     * Argument keys for the two factories; only one of them is set per instance.
     */
    private static final String EXTRA_VOD_ID = "EXTRA_VOD_ID";
    private static final String EXTRA_VOD_MOVIE = "EXTRA_VOD_MOVIE";
    /**
     * Identifier returned from getModularPageId.
     */
    private static final String VOD_DETAIL_PAGE_ID = "VOD_DETAIL";

    private final VodHandler vodHandler = Components.get(VodHandler.class);

    Disposable loadItemDisposable;

    public static VodSingleDetailFragment newInstance(String itemId) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_VOD_ID, itemId);

        VodSingleDetailFragment fragment = new VodSingleDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static VodSingleDetailFragment newInstance(VodItem item) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_VOD_MOVIE, item);

        VodSingleDetailFragment fragment = new VodSingleDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A parcelled item takes priority, and its id becomes itemId. Otherwise itemId comes
            // from the id string, which may be null when that argument is missing.
            item = getArguments().getParcelable(EXTRA_VOD_MOVIE);
            if (item != null) {
                itemId = item.getId();
            } else {
                itemId = getArguments().getString(EXTRA_VOD_ID);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fetch runs only on first inflation or after a refresh request, so a reused view is
        // not reloaded.
        if (rootView == null || shouldRefresh.getAndSet(false)) {

            rootView = super.onCreateView(inflater, container, savedInstanceState);
            if (DeviceUtils.isTablet(getContext())) {
                // Tablets call the no-argument displayPage before the data arrives; phones call it
                // in onSuccess instead.
                displayPage();
            }

            // The item is fetched by id even when a full item was passed in, and the fetched item
            // then replaces it.
            vodHandler.getVodMovie(itemId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LoggedSingleConsumer<VodItem>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            loadItemDisposable = disposable;
                        }

                        @Override
                        public void onSuccess(VodItem vodItem) {
                            item = vodItem;
                            displayPage(item);

                            if (DeviceUtils.isPhone(getContext())) {
                                displayPage();
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            // A load failure is reported through the navigator's generic error
                            // display; the page stays as it was.
                            Components.get(Navigator.class).showGenericError(error);
                        }
                    });
        }

        return rootView;
    }

    protected void displayPage(VodItem vod) {
        if (vod != null) {
            // Replaces the adapter entry at index 0 with the item and registers a presenter for
            // the VodItem class.
            getModularPageView().getObjectAdapter().replace(0, vod);
            getModularPageView().getPresenterSelector().addClassPresenter(VodItem.class, new VodSingleDetailPresenter(getModularPageView().getContext()));

            actionBar.setText(vod.getTitle());
        }
        // Runs even when vod is null, so the preload step completes without an item.
        onPreloaded();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposes the load request if it is still pending when the fragment is destroyed.
        RxUtils.disposeSafely(loadItemDisposable);
    }

    @Override
    protected String getModularPageId() {
        return VOD_DETAIL_PAGE_ID;
    }
}
