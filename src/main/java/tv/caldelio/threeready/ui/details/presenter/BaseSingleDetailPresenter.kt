/*
 * Base presenter for the detail page of a single `ContentItem`. On holder creation it dims the
 * favourite button by applying transparency to the font colour. On bind, the base bind runs and
 * then subtitle, ordered icons, IMDb rating, info row, description and progress are updated in
 * that fixed order. On unbind it hides the ordered icons so a recycled holder does not show the
 * previous item's icons. Its `ViewHolder` looks up the views by ID once and exposes them through
 * the base getters; two of them are nullable for layouts that lack them.
 */
package tv.caldelio.threeready.ui.details.presenter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tv.caldelio.threeready.api.generic.helper.ColorUtils
import tv.caldelio.threeready.api.generic.helper.StringUtils
import tv.caldelio.threeready.api.generic.helper.StringUtilsKotlin
import tv.caldelio.threeready.api.generic.model.ContentItem
import tv.caldelio.threeready.api.logger.Event
import tv.caldelio.threeready.api.logger.Log
import tv.caldelio.threeready.api.logger.events.ApplicationDetail
import tv.caldelio.threeready.api.logger.events.ApplicationEvent
import tv.caldelio.threeready.ui.R
import tv.caldelio.threeready.ui.generic.view.ContentMarkersView
import tv.caldelio.threeready.ui.generic.view.FontTextView
import tv.caldelio.threeready.ui.generic.view.MoreEllipseTextView
import tv.caldelio.threeready.ui.generic.view.ordered.icons.OrderedIconsContainer

/**
 * Base class for details presentation of a single content item.
 */
abstract class BaseSingleDetailPresenter<THolder: BaseSingleDetailPresenter.ViewHolder, TItem : ContentItem>(
    context: Context
) : BaseDetailPresenter<THolder, TItem>(context) {

    /**
     * The 0.7f factor is applied to the layout font colour through `ColorUtils`; the safe call
     * skips layouts without a favourite button.
     */
    override fun onViewHolderCreated(holder: THolder) {
        super.onViewHolderCreated(holder)

        holder.favoriteButton?.setTextColor(ColorUtils.applyTransparencyToColor(layoutConfig.fontColor, 0.7f))
    }

    /**
     * Each step reads only the item and holder; subclasses change individual steps by overriding
     * methods such as `updateInfoRow` and `updateDescription`.
     */
    override fun onBindHolder(holder: THolder, item: TItem) {
        super.onBindHolder(holder, item)

        // Update supporting text.
        updateSubtitle(holder, item)

        // Update ordered icons.
        updateOrderedIcons(holder, item)

        // Update imdb rating icon.
        updateImdbRating(holder, item.id)

        // Update info row (additional info like genre, dateTime text view content).
        updateInfoRow(holder, item)

        // Update description text view.
        updateDescription(holder, item)

        // Update progress indicator.
        updateProgressIndicator(holder, item)
    }

    /**
     * Clears icons shown during bind, so a reused holder starts without the previous item's icons;
     * the safe call covers layouts without the container.
     */
    override fun onUnbindHolder(holder: THolder) {
        super.onUnbindHolder(holder)

        holder.orderedIconsContainer?.hideAllIcons()
    }

    /**
     * Prefers `seriesTitle` and falls back to `title` when it is null; e.g. seriesTitle "X" with
     * title "Pilot" shows "X", and the episode title then appears in the subtitle.
     */
    override fun updateTitle(holder: THolder, item: TItem) {
        // Show series title instead of episode title.
        holder.titleView.text = item.seriesTitle ?: item.title
    }

    /**
     * Same three outcomes as `BaseSeriesDetailPresenter.bindDescriptionView`, but with a non-null
     * item; `let` with `?: ""` makes a null name list contribute empty text.
     */
    override fun updateDescription(holder: THolder, item: TItem) {
        val descriptionView = holder.descriptionView

        if (!StringUtils.isBlank(item.description)) {
            descriptionView.visibility = View.VISIBLE
            descriptionView.text = item.description
        } else if (item.directorsName.isNullOrEmpty() && item.actorsName.isNullOrEmpty()) {
            descriptionView.visibility = View.GONE
        } else {
            // E.g. a null `directorsName` with actors ["B"] gives an empty directors part, so the
            // text starts with the newline before the actors line.
            val directors: CharSequence = item.directorsName?.let { names ->
                StringUtilsKotlin.applyBoldPrefixToList(
                    names.filter { it.isNotEmpty() },
                    "${translator["SCREEN_MORE_INFO_DIRECTORS"]} "
                )
            } ?: ""
            val actors: CharSequence = item.actorsName?.let { names ->
                StringUtilsKotlin.applyBoldPrefixToList(
                    names.filter { it.isNotEmpty() },
                    "${translator["SCREEN_MORE_INFO_ACTORS"]} "
                )
            } ?: ""
            descriptionView.text
            descriptionView.text = TextUtils.concat(directors, "\n", actors)
            descriptionView.visibility = View.VISIBLE
            holder.descriptionView.forceShowExpandIcon = false
        }

        // Registered on every path, even when the view is GONE; a tap opens the description page
        // and logs the "button_more" click.
        descriptionView.setOnMoreClickListener(object : MoreEllipseTextView.MoreClickListener {
            override fun onTextMoreClick() {
                navigator.showDescriptionPage(item)
                val event = Event(ApplicationEvent.ButtonClick)
                event.addDetail(ApplicationDetail.TrackId, "button_more")
                Log.event(event)
            }
        })
    }

    /**
     * Shown only for items with a `seriesId`; the text comes from the item's
     * `getTitleWithSeasonEpisode` with the item title and a space separator, otherwise the view is
     * GONE.
     */
    private fun updateSubtitle(
        holder: ViewHolder,
        item: TItem
    ) {
        val subtitleView = holder.subtitleView
        if (item.seriesId != null) {
            subtitleView.text =
                item.getTitleWithSeasonEpisode(translator, item.title, " ")
            subtitleView.visibility = View.VISIBLE
        } else {
            subtitleView.visibility = View.GONE
        }
    }

    /**
     * Views are looked up once at construction; the non-null declared fields make a layout missing
     * one of these IDs fail when the holder is created.
     */
    abstract class ViewHolder(
        view: View
    ) : BaseDetailPresenter.ViewHolder(view) {
        private val coverView: ImageView =
            view.findViewById(R.id.detail_overview_cover)
        private val smallCoverView: ImageView =
            view.findViewById(R.id.detail_overview_small_cover)
        private val titleView: TextView =
            view.findViewById(R.id.detail_overview_title)
        private val subtitleView: TextView =
            view.findViewById(R.id.detail_overview_subtitle)
        private val contentMarkersView: ContentMarkersView =
            view.findViewById(R.id.detail_overview_content_marker)

        private val buttonContainer: RecyclerView =
            view.findViewById(R.id.detail_overview_buttons)

        private val descriptionView: MoreEllipseTextView =
            view.findViewById(R.id.detail_overview_description)

        /**
         * These overrides let the base presenter code reach the views resolved above.
         */
        override fun getCoverView(): ImageView = coverView
        override fun getSmallCoverView(): ImageView = smallCoverView
        override fun getTitleView(): TextView = titleView
        override fun getSubtitleView(): TextView = subtitleView
        override fun getContentMarkersView(): ContentMarkersView = contentMarkersView
        override fun getButtonContainer(): RecyclerView = buttonContainer
        override fun getDescriptionView(): MoreEllipseTextView = descriptionView

        /**
         * Nullable because a layout may not contain the container; callers use safe calls.
         */
        val orderedIconsContainer: OrderedIconsContainer? =
            view.findViewById(R.id.ordered_icons_container)

        /**
         * Nullable for the same reason; only the colour tint in `onViewHolderCreated` touches it
         * here.
         */
        val favoriteButton: FontTextView? = view.findViewById(R.id.detail_favorite_button)
    }
}
