/*
 * Renders the detail screen for one VOD item. It inflates the detail layout, fills an info row
 * with countries, release year, genres and duration, and builds the action buttons for play or
 * resume, rent, buy or subscription, trailer and favorite. When a holder is bound, the presenter
 * subscribes to purchase-change notifications so the buttons are rebuilt whenever the item's
 * purchase state changes. Loading the bookmark stores it on the holder and rebuilds the buttons
 * again, which can turn Play into Resume with progress. Both subscriptions are kept in fields and
 * disposed on unbind, and the trailer icon is tinted once per created holder.
 */
package tv.caldelio.threeready.ui.details.presenter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.devs.vectorchildfinder.VectorChildFinder

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import tv.caldelio.threeready.api.generic.helper.ColorUtils
import tv.caldelio.threeready.api.generic.helper.LoggedConsumer
import tv.caldelio.threeready.api.generic.helper.RxUtils
import tv.caldelio.threeready.api.logger.Event
import tv.caldelio.threeready.api.logger.Log
import tv.caldelio.threeready.api.logger.TAG
import tv.caldelio.threeready.api.logger.events.ApplicationDetail
import tv.caldelio.threeready.api.logger.events.ApplicationEvent
import tv.caldelio.threeready.api.notification.ChangeNotifier
import tv.caldelio.threeready.api.user.account.model.Bookmark
import tv.caldelio.threeready.api.vod.model.VodItem
import tv.caldelio.threeready.playback.generic.options.VodPlayOption
import tv.caldelio.threeready.ui.R
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter
import tv.caldelio.threeready.ui.generic.button.ActionButtonModel
import tv.caldelio.threeready.ui.generic.button.RentAndSubscriptionButtonsBuilder
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils
import tv.caldelio.threeready.ui.generic.helper.LocaleTimeUtils
import tv.caldelio.threeready.ui.generic.helper.ViewUtils
import tv.caldelio.threeready.ui.generic.view.FontTextView
import tv.caldelio.threeready.ui.generic.view.ordered.icons.VodSingleOrderedIconsTypeHandler

/**
 * The presenter for a VodItem ready to be rendered on the screen.
 */

class VodSingleDetailPresenter(context: Context) : BaseSingleDetailPresenter<VodSingleDetailPresenter.ViewHolder, VodItem>(context) {
    /**
     * Current bookmark-load subscription. It is disposed before each new load and on unbind, so
     * only the latest load can write to the holder.
     */
    private var loadBookmarkDisposable: Disposable? = null
    /**
     * Latest purchase-change subscription, captured in onSubscribe during onBindHolder and
     * disposed in onUnbindHolder.
     */
    private var purchaseDisposable: Disposable? = null

    /**
     * Tinted play icon shown above the textual trailer button. It stays null until
     * onViewHolderCreated has run.
     */
    private var trailerDrawable: Drawable? = null

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view: View = LayoutInflater.from(context)
                .inflate(R.layout.vod_details_overview, parent, false)
        return ViewHolder(view)
    }

    override fun onViewHolderCreated(holder: ViewHolder) {
        super.onViewHolderCreated(holder)

        // Load trailer drawable.
        val iconView = ImageView(context)
        // VectorChildFinder loads ico_play into a throwaway ImageView so its named paths can be
        // recolored. The drawable is read only after both paths are tinted.
        val vectorChildFinder = VectorChildFinder(context, R.drawable.ico_play, iconView)
        ViewUtils.changeDrawableFillColor(vectorChildFinder.findPathByName("icon_outer"), layoutConfig.iconColor)
        ViewUtils.changeDrawableFillColor(vectorChildFinder.findPathByName("icon_inner"), layoutConfig.iconColor)
        trailerDrawable = iconView.drawable

        // The trailer label uses the layout font color at 70% opacity.
        holder.trailerButton?.setTextColor(ColorUtils.applyTransparencyToColor(layoutConfig.fontColor, 0.7f))
    }

    override fun onBindHolder(holder: ViewHolder, item: VodItem) {
        super.onBindHolder(holder, item)

        // Update the buttons when the purchase state of the item changes.
        ChangeNotifier.observe(ChangeNotifier.purchasedUri(item.id))
                .subscribe(object : LoggedConsumer<Int> {
                    override fun onSubscribe(d: Disposable) {
                        purchaseDisposable = d
                    }

                    // The emitted value is ignored; any emission rebuilds every button for this
                    // item.
                    override fun onNext(id: Int) {
                        updateButtons(holder, item)
                    }
                })
    }

    override fun onUnbindHolder(holder: ViewHolder) {
        super.onUnbindHolder(holder)
        RxUtils.disposeSafely(loadBookmarkDisposable, purchaseDisposable)
    }

    /**
     * The button container comes first, followed by the description view.
     */
    override fun getMostBottomViews(holder: ViewHolder) = ArrayList<View>().apply {
        add(holder.buttonContainer)
        add(holder.descriptionView)
    }

    override fun updateOrderedIcons(holder: ViewHolder, item: VodItem) {
        holder.orderedIconsContainer?.update(VodSingleOrderedIconsTypeHandler::class.java, item)
    }

    override fun updateInfoRow(holder: ViewHolder, item: VodItem) {
        // Set country of origin.
        val countryOfOrigin = item.productionCountries
                ?.filterNotNull()
                ?.filter { it.isNotEmpty() }
                ?.take(2)
                ?.joinToString()

        val releaseYear = item.releaseYear

        // Both present gives "US, FR 2019", only countries gives "US, FR", and only a year gives
        // "2019". With neither, no branch runs and the view keeps its current text and visibility.
        when {
            releaseYear != null && !countryOfOrigin.isNullOrEmpty() -> {
                holder.countryOfOrigin.text = "$countryOfOrigin $releaseYear"
                holder.countryOfOrigin.visibility = View.VISIBLE
            }

            releaseYear == null && !countryOfOrigin.isNullOrEmpty() -> {
                holder.countryOfOrigin.text = countryOfOrigin
                holder.countryOfOrigin.visibility = View.VISIBLE
            }

            releaseYear != null -> {
                holder.countryOfOrigin.text = releaseYear
                holder.countryOfOrigin.visibility = View.VISIBLE
            }
        }

        // Set genres.
        item.genres?.asSequence()
                ?.filterNot { it.isNullOrEmpty() }
                ?.take(3)
                ?.toList()
                ?.takeIf { it.isNotEmpty() }
                ?.let { genre ->
                    holder.genres.text = genre.joinToString(prefix = "")
                    // Up to three non-empty genres are joined with ", ". If none remain, takeIf
                    // yields null and the view is left untouched.
                    holder.genres.visibility = View.VISIBLE
                }

        // Set duration for the program.
        if (item.duration > 0) {
            // Only a positive duration is shown. Zero or less leaves dateTime as it was.
            holder.dateTime.text = LocaleTimeUtils.getDuration(item.duration, translator)
            holder.dateTime.visibility = View.VISIBLE
        }

        // Runs after the info views may have changed visibility.
        updateBottomMargin(holder)
    }

    override fun updateProgressIndicator(holder: ViewHolder, vodItem: VodItem) {
        // Cancels any load still in flight, so a late result from an earlier call cannot overwrite
        // holder.bookmark.
        RxUtils.disposeSafely(loadBookmarkDisposable)
        // The fetch runs on the io scheduler and the result is handled on the main thread, because
        // it touches views. On failure the error is only logged and the previous bookmark stays.
        loadBookmarkDisposable = userAccountHandler.getVodBookmark(vodItem, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bookmark: Bookmark ->
                    holder.bookmark = bookmark
                    updateButtons(holder, vodItem)
                }
                ) { e: Throwable -> Log.e(TAG, "Failed to retrieve bookmark for VOD [" + vodItem.id + "]", e) }
    }

    override fun updateButtons(holder: ViewHolder, item: VodItem) {
        val isTablet = DeviceUtils.isTablet(context)

        // Generate play options.
        val buttons = ArrayObjectAdapter()
        // The watch button is added only when at least one play option exists. Clicking it always
        // opens the first option.
        val playOptions = VodPlayOption.generatePlayOptions(item)
        if (playOptions.isNotEmpty()) {
            val bookmark: Bookmark? = holder.bookmark
            // True only when a bookmark exists and reports isInProgress. That choice picks the
            // Resume label and feeds the progress value.
            val canResume = canResumeFromBookmark(holder)

            val text = if (canResume) translator.get("SCREEN_DETAIL_RESUME_BUTTON") else translator.get(
                "SCREEN_DETAIL_PLAY_BUTTON")

            buttons.add(ActionButtonModel.Builder()
                    .text(text)
                    .trackId("button_watch")
                    .setProgress(getProgressForActionButton(canResume, bookmark))
                    .clickListener { navigator.showPlayer(playOptions[0]) }
                    .build())
        }

        // Generate rent, buy and subscription buttons.
        RentAndSubscriptionButtonsBuilder.generatePurchaseButton(
                buttons,
                item,
                translator,
                {
                    navigator.showRentOptionPage(item, false)
                },
                {
                    navigator.showBuyOptionPage(item, false)
                },
                {
                    navigator.showServiceSelectionPage(item)
                })

        // Hide the textual trailer button by default.
        holder.trailerButton?.visibility = View.GONE

        // Watch trailer button
        if (item.hasTrailer()) {
            // Secondary button for tablets.
            if (isTablet) {
                // On tablets the trailer becomes a secondary action button that plays the first
                // preview variant.
                buttons.add(ActionButtonModel.Builder()
                        .isSecondaryButton(true)
                        .text(translator.get("SCREEN_DETAIL_TRAILER_BUTTON"))
                        .trackId("button_trailer")
                        .clickListener {
                            navigator.showTrailerPlayer(item, item.previewVariants[0])
                        }
                        .build())
            }

            // Textual button for non-tablet devices.
            else holder.trailerButton?.apply {
                text = translator.get("SCREEN_DETAIL_TRAILER_BUTTON")
                // The icon goes in the top slot; the arguments are start, top, end and bottom.
                setCompoundDrawablesRelativeWithIntrinsicBounds(null, trailerDrawable, null, null)
                setOnClickListener {
                    // This plain view logs its own ButtonClick event with the same track id the
                    // tablet button gets via trackId.
                    Event(ApplicationEvent.ButtonClick).apply {
                        addDetail(ApplicationDetail.TrackId, "button_trailer")
                    }.also { Log.event(it) }
                    navigator.showTrailerPlayer(item, item.previewVariants[0])
                }
                visibility = View.VISIBLE
            }
        }

        // Add/remove from favorite button.
        updateFavorite(
            holder.favoriteButton as TextView,
            buttons,
            1,
            item.id
        ) { updateButtons(holder, item) }
        .subscribe(object : LoggedConsumer<ArrayObjectAdapter?> {
            override fun onSubscribe(d: Disposable) {
                favoriteDisposable = d
            }

            override fun onNext(arrayObjectAdapter: ArrayObjectAdapter?) {
                if (arrayObjectAdapter != null) {
                    addActionButtons(holder, arrayObjectAdapter)
                }
            }

            override fun onError(e: Throwable) {
                Log.e(TAG, "onError: failed to check favorite state for movie id = ${item.id}")
            }
        })

        // Applies the buttons built so far. A later favorite emission applies its own adapter over
        // them.
        addActionButtons(holder, buttons)
    }

    /**
     * Returns false when no bookmark has loaded yet.
     */
    private fun canResumeFromBookmark(holder: ViewHolder) =
        holder.bookmark?.isInProgress() ?: false

    /**
     * The bottom margin is recomputed each time the button set changes.
     */
    private fun addActionButtons(holder: ViewHolder, arrayObjectAdapter: ArrayObjectAdapter) {
        updateActionButtons(holder, arrayObjectAdapter)
        updateBottomMargin(holder)
    }

    /**
     * UI holder used to render VOD details.
     */
    class ViewHolder(view: View) : BaseSingleDetailPresenter.ViewHolder(view) {

        /**
         * The field is nullable, and every use in this presenter goes through a safe call.
         */
        val trailerButton: FontTextView? = view.findViewById(R.id.detail_trailer_button)

        /**
         * Last bookmark loaded by updateProgressIndicator. While it is null, the watch button
         * reads Play.
         */
        var bookmark: Bookmark? = null
    }
}
