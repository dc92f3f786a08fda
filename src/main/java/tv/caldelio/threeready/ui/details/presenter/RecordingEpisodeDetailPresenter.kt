/*
 * Presenter for the detail page of a single recorded episode, building on
 * `RecordingSingleDetailPresenter`. It replaces the info row with a country and year line, up to
 * two genres and the broadcast time, then adjusts the bottom margin. It replaces the description
 * handling with a variant that shows only the item's own description, with no credits fallback.
 * That variant attaches the "more" listener only when text is shown.
 */
package tv.caldelio.threeready.ui.details.presenter

import android.content.Context
import android.text.TextUtils
import android.view.View
import kotlin.math.min
import tv.caldelio.threeready.api.generic.helper.StringUtils
import tv.caldelio.threeready.api.logger.Event
import tv.caldelio.threeready.api.logger.Log
import tv.caldelio.threeready.api.logger.events.ApplicationDetail
import tv.caldelio.threeready.api.logger.events.ApplicationEvent
import tv.caldelio.threeready.api.tv.model.Broadcast
import tv.caldelio.threeready.ui.generic.helper.LocaleTimeUtils
import tv.caldelio.threeready.ui.generic.view.MoreEllipseTextView

/**
 * Presenter for recorded single episode detail pages.
 */
class RecordingEpisodeDetailPresenter(
    context : Context,
    eventId: String
) : RecordingSingleDetailPresenter(context, eventId) {

    /**
     * Each of the three info views is only ever made VISIBLE here and never hidden, so it keeps
     * its earlier visibility when its data is missing.
     */
    override fun updateInfoRow(
        holder: ProgramSingleDetailPresenter.ViewHolder,
        item: Broadcast
    ) {
        val genresArray = ArrayList<String>()
        val productionCountriesArray = ArrayList<String>()
        var releaseCountry : String? = null
        val productionCountries = item.productionCountries
        if (productionCountries != null) {
            // Takes at most the first two countries, e.g. ["DE", "AT", "CH"] gives "DE, AT".
            for (i in 0 until min(productionCountries.size, 2)) {
                productionCountriesArray.add(productionCountries[i])
            }
            // An empty country list yields an empty string here, not null.
            releaseCountry = TextUtils.join(", ", productionCountriesArray)
        }
        val releaseYear = item.releaseYear
        // Country and year give e.g. "DE, AT 2019"; no year but a non-null country, even an empty
        // one, shows the country; a year with a null or empty country shows the year alone; with
        // neither, the view is left untouched.
        if (releaseYear != null && !releaseCountry.isNullOrEmpty()) {
            releaseCountry += " $releaseYear"
            holder.countryOfOrigin.text = releaseCountry
            holder.countryOfOrigin.visibility = View.VISIBLE
        } else if(releaseYear == null && releaseCountry != null) {
            holder.countryOfOrigin.text = releaseCountry
            holder.countryOfOrigin.visibility = View.VISIBLE
        } else if (releaseYear != null) {
            holder.countryOfOrigin.text = releaseYear
            holder.countryOfOrigin.visibility = View.VISIBLE
        }
        val genres = item.genres
        if (genres != null) {
            // Only the first two entries are examined and empty ones are skipped, so ["", "Drama",
            // "Comedy"] shows just "Drama"; `joinToString` uses ", " as the separator.
            for (i in 0 until min(genres.size,2)) {
                val genre = genres[i]
                if (!TextUtils.isEmpty(genre)) {
                    genresArray.add(genre)
                }
            }
            if (genresArray.isNotEmpty()) {
                holder.genres.text = genresArray.joinToString()
                holder.genres.visibility = View.VISIBLE
            }
        }
        // Zero in either `start` or `end` is treated as unset, and no time is shown.
        if(item.start != 0L && item.end != 0L){
            holder.dateTime.text = LocaleTimeUtils.getDetailsBroadcastTime(item, translator, localeSettings)
            holder.dateTime.visibility = View.VISIBLE
        }
        // Runs after the info views are set, so it sees their final visibility.
        updateBottomMargin(holder)
    }

    /**
     * Replaces the inherited description handling with the local variant below.
     */
    override fun updateDescription(holder: ProgramSingleDetailPresenter.ViewHolder, item: Broadcast) {
        bindDescriptionView(holder, item)
    }

    /**
     * Shows the description or hides the view; the listener is registered only when text is shown,
     * so a hidden view keeps whatever listener it already had.
     */
    private fun bindDescriptionView(
        holder: ProgramSingleDetailPresenter.ViewHolder,
        item: Broadcast
    ) {
        val descriptionView = holder.descriptionView

        if (!StringUtils.isBlank(item.description)) {
            descriptionView.visibility = View.VISIBLE
            descriptionView.text = item.description
            descriptionView.setOnMoreClickListener(object : MoreEllipseTextView.MoreClickListener {
                override fun onTextMoreClick() {
                    navigator.showDescriptionPage(item)
                    val event = Event(ApplicationEvent.ButtonClick)
                    event.addDetail(ApplicationDetail.TrackId, "button_more")
                    Log.event(event)
                }
            })
        } else {
            descriptionView.visibility = View.GONE
        }
    }
}
