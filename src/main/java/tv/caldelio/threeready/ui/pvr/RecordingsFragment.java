/*
 * Recordings sub-page of the modular page system that keeps itself current by listening for
 * recording changes. newInstance packs the page config, parent title and total element count into
 * the fragment arguments. One ChangeNotifier subscription stays open from the first view creation
 * until onDestroy, so changes made while another fragment is on top are still seen. reloadPage
 * then decides what to refresh from the fragment currently shown. On tablets the background gets a
 * middle gradient and is shifted before the page is drawn.
 */
package tv.caldelio.threeready.ui.pvr;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.page.PageConfig;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.notification.ChangeNotifier;
import tv.caldelio.threeready.ui.details.fragment.ProgramEpisodeDetailFragment;
import tv.caldelio.threeready.ui.details.fragment.ProgramSingleDetailFragment;
import tv.caldelio.threeready.ui.generic.BaseFragment;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.modular.fragment.ModularSubPageFragment;

public class RecordingsFragment extends ModularSubPageFragment {

    public static final String PAGE_ID = "RECORDINGS";

    private final Navigator navigator = Components.get(Navigator.class);

    private Disposable recordingChangeDisposable;

    public static RecordingsFragment newInstance(PageConfig pageConfig, String parentTitle, int totalElements) {
        RecordingsFragment fragment = new RecordingsFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("PAGE_CONFIG", pageConfig);
        arguments.putString("PARENT_TITLE", parentTitle);
        arguments.putInt("TOTAL_ELEMENTS", totalElements);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The subscription outlives the view and is only disposed in onDestroy, so this check
        // stops a second subscription when the view is created again. A debounce of 500 ms turns a
        // burst of changes, such as three notifications 100 ms apart, into one reload 500 ms after
        // the last one.
        if (recordingChangeDisposable == null || recordingChangeDisposable.isDisposed()) {
            // Subscribe for recording changes.
            recordingChangeDisposable = ChangeNotifier.observe(ChangeNotifier.recordingUri())
                    .debounce(500, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(data -> reloadPage(),
                            ex -> Log.e(TAG, ex));
        }
    }

    private void reloadPage() {
        BaseFragment fragment = navigator.getContentFragment();

        // When this fragment is the one on screen, its modules are reloaded in place.
        if (fragment instanceof RecordingsFragment) {
            getModularPageView().reloadModules();
        } else if (fragment instanceof ProgramEpisodeDetailFragment || fragment instanceof ProgramSingleDetailFragment) {
            // When a program detail page is on top, only the back-stack fragments up to this class
            // are reloaded.
            ViewUtils.reloadAllFragmentsFromBackStackUntil(RecordingsFragment.class);
        } else {
            // Any other fragment on top reloads itself as well, after the back stack.
            ViewUtils.reloadAllFragmentsFromBackStackUntil(RecordingsFragment.class);
            fragment.reloadFragment();
        }
    }

    @Override
    protected void displayNeededPage() {
        // Apply page template.
        if (DeviceUtils.isTablet(getContext())) {
            // Tablet layout: the background gets a start margin of 340 dp, converted to pixels for
            // the device density, set before super draws the page.
            backgroundView.addMiddleGradient(true);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backgroundView.getLayoutParams();
            params.setMarginStart(ViewUtils.dpToPx(getContext(), 340.0F));
            backgroundView.setLayoutParams(params);
        }
        super.displayNeededPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxUtils.disposeSafely(recordingChangeDisposable);
    }
}
