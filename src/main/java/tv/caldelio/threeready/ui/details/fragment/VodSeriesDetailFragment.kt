/*
 * Shows the details of a VOD series and its episodes. The series and optional episode ids are read
 * from the fragment arguments. When the view is first created, or a refresh has been flagged, the
 * complete series is loaded on an IO thread. On the main thread the page adapter then gets the
 * series at position 0 and a season/episode row at position 1, and presenters are registered for
 * both. Tapping an episode either plays it or opens a buy, rent or service-selection page,
 * depending on its offers.
 */
package tv.caldelio.threeready.ui.details.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.config.model.FeatureControl
import tv.caldelio.threeready.api.generic.helper.LoggedSingleConsumer
import tv.caldelio.threeready.api.generic.helper.RxUtils
import tv.caldelio.threeready.api.tv.model.Season
import tv.caldelio.threeready.api.vod.VodHandler
import tv.caldelio.threeready.api.vod.model.CompleteVodSeries
import tv.caldelio.threeready.api.vod.model.RentOffer
import tv.caldelio.threeready.api.vod.model.VodItem
import tv.caldelio.threeready.api.vod.model.VodSeries
import tv.caldelio.threeready.api.vod.model.episodeToSelect
import tv.caldelio.threeready.playback.generic.options.VodPlayOption
import tv.caldelio.threeready.ui.details.model.SeasonEpisodeRow
import tv.caldelio.threeready.ui.details.presenter.SeriesEpisodesRowPhonePresenter
import tv.caldelio.threeready.ui.details.presenter.SeriesEpisodesRowPresenter
import tv.caldelio.threeready.ui.details.presenter.SeriesEpisodesRowTabletPresenter
import tv.caldelio.threeready.ui.details.presenter.VodSeriesDetailPresenter
import tv.caldelio.threeready.ui.generic.Navigator
import tv.caldelio.threeready.ui.generic.button.RentAndSubscriptionButtonsBuilder
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils
import tv.caldelio.threeready.ui.generic.presenter.BasePresenter

/**
 * Fragment to display the details and the episodes of a VOD series.
 *
 * Subclass of [BaseSeriesDetailFragment].
 */
class VodSeriesDetailFragment : BaseSeriesDetailFragment<VodItem>() {

    /**
     * Holds the running series load so onDestroy can dispose it; each reload overwrites it.
     */
    private var loadSeriesInfoDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            episodeId = it.getString(EXTRA_EPISODE_ID)
            seriesId = it.getString(EXTRA_SERIES_ID)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The root view is reused across onCreateView calls; getAndSet(false) clears the refresh
        // flag, so one refresh request causes only one rebuild and reload.
        if (rootView == null || shouldRefresh.getAndSet(false)) {
            rootView = super.onCreateView(inflater, container, savedInstanceState)

            // If no VodHandler is registered, the chain short-circuits to null and nothing is
            // loaded or shown.
            Components.getOrNull(VodHandler::class.java)?.getVodSeries(seriesId)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : LoggedSingleConsumer<CompleteVodSeries<out VodItem>> {
                    override fun onSubscribe(d: Disposable) {
                        loadSeriesInfoDisposable = d
                    }

                    override fun onSuccess(series: CompleteVodSeries<out VodItem>) {
                        displayPage()
                        displayDetailsFor(series)
                    }

                    override fun onError(e: Throwable) {
                        Components.getOrNull(Navigator::class.java)?.showGenericError(e)
                    }
                })
        }
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        RxUtils.disposeSafely(loadSeriesInfoDisposable)
    }

    /**
     * Display the details of a series together with its seasons and episodes.
     */
    private fun displayDetailsFor(series: CompleteVodSeries<out VodItem>) {

        // An episode id from the arguments takes precedence; otherwise the series picks one, and
        // the id can still be null.
        if (episodeId == null) {
            episodeId = series.episodeToSelect?.id
        }
        series.setCurrentEpisode(episodeId)
        // The count-down runs whether or not an episode id was found.
        episodeSelected.countDown()

        // Slot 0 holds the series header, which VodSeriesDetailPresenter renders; slot 1 below
        // holds the seasons row.
        modularPageView?.objectAdapter?.replace(0, series)

        // The casts present the seasons as a List<Season<*>>, which is the type the row model
        // takes.
        val seasonEpisodeContainer = SeasonEpisodeRow((series as CompleteVodSeries<VodItem>).getSeasons<Season<VodItem>>() as List<Season<*>>)
        modularPageView?.objectAdapter?.add(1, seasonEpisodeContainer)

        val vodSeriesPresenter = VodSeriesDetailPresenter(context)
        modularPageView?.presenterSelector?.addClassPresenter(VodSeries::class.java, vodSeriesPresenter)
        // Episode list.
        val episodesRowPresenter: SeriesEpisodesRowPresenter<*> = if (DeviceUtils.isTablet(context)) {
            // Both presenters open on the current episode's season, or on season 0 when there is
            // no current episode.
            SeriesEpisodesRowTabletPresenter(
                context,
                vodSeriesPresenter,
                series.currentEpisode?.seasonNumber ?: 0,
                episodeId
            )
        } else {
            SeriesEpisodesRowPhonePresenter(
                context,
                vodSeriesPresenter,
                series.currentEpisode?.seasonNumber ?: 0,
                episodeId
            )
        }
        modularPageView?.presenterSelector?.addClassPresenter(SeasonEpisodeRow::class.java, episodesRowPresenter)
        episodesRowPresenter.setOnItemClickListener(BasePresenter.OnItemClickListener<VodItem> { itemView, vodItem ->
            if (vodItem.isEntitled) {
                // The clicked episode is remembered, and only the first generated play option is
                // used; if none is generated, nothing happens.
                episodeId = vodItem.id
                VodPlayOption.generatePlayOptions(vodItem)?.firstOrNull()?.let { playOption ->
                    Components.getOrNull(Navigator::class.java)?.showPlayer(playOption)
                }
            } else {
                // Only Transaction offers are collected here; the code assumes getOffers never
                // returns null.
                val rentOptions = RentAndSubscriptionButtonsBuilder.getOffers(
                    vodItem.variants,
                    arrayOf(RentOffer.OfferType.Transaction)
                )!!
                // Offers without a rental period can be bought.
                val hasTransaction = rentOptions.isNotEmpty() &&
                        rentOptions.any { it.rentalPeriod < 0 } &&
                        Components.get(FeatureControl::class.java).hasBuyTVod()
                // A transaction offer with a rental period of zero or more counts as a rental.
                val hasSvod = rentOptions.isNotEmpty() &&
                        rentOptions.any { it.rentalPeriod >= 0 }
                var hasSubscription = vodItem.isSubscribable
                // Subscription availability is re-derived from Subscription offers only when there
                // are no transaction offers; otherwise the item's isSubscribable flag stands.
                if (rentOptions.isEmpty()) {
                    hasSubscription = RentAndSubscriptionButtonsBuilder.getOffers(
                        vodItem.variants,
                        arrayOf(RentOffer.OfferType.Subscription)
                    )!!.isNotEmpty()
                }

                // The selection page opens when a rental exists alongside exactly one of buy or
                // subscription. Example: offers with periods -1 and 48, buy enabled and not
                // subscribable give hasSvod and hasTransaction but not hasSubscription, so this
                // branch is taken. With all three true, the buy page wins.
                if (((hasSubscription && hasSvod) || (hasTransaction && hasSvod)) && (!hasTransaction || !hasSubscription)) {
                    Components.getOrNull(Navigator::class.java)?.showServiceSelectionPage(vodItem)
                } else if (hasTransaction) {
                    Components.getOrNull(Navigator::class.java)?.showBuyOptionPage(vodItem, false)
                } else if (hasSvod) {
                    Components.getOrNull(Navigator::class.java)?.showRentOptionPage(vodItem, false)
                } else if (hasSubscription) {
                    Components.getOrNull(Navigator::class.java)?.showServiceSelectionPage(vodItem)
                }
            }
        })

        // The title and onPreloaded run only after the adapter and presenters are set up.
        actionBar.setText(series.title)
        onPreloaded()
    }

    /**
     * Identifier of this modular page.
     */
    override fun getModularPageId() = "SERIES_DETAIL"

    companion object {
        private const val EXTRA_EPISODE_ID = "EXTRA_EPISODE_ID"
        private const val EXTRA_SERIES_ID = "EXTRA_SERIES_ID"

        @JvmStatic
        fun getInstance(seriesId: String) = VodSeriesDetailFragment().apply {
            arguments = Bundle().apply {
                putString(EXTRA_SERIES_ID, seriesId)
            }
        }

        @JvmStatic
        fun getInstance(episode: VodItem) = VodSeriesDetailFragment().apply {
            arguments = Bundle().apply {
                putString(EXTRA_SERIES_ID, episode.seriesId)
                putString(EXTRA_EPISODE_ID, episode.id)
            }
        }
    }
}
