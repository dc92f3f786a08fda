/*
 * Base presenter for series detail pages, built on the `BaseDetailPresenter` hooks. When a holder
 * is created, it colours the description with the layout font colour. On bind, the base bind runs
 * first and then the series description is filled in. `bindDescriptionView` is a shared helper for
 * subclasses: when an item has no description it falls back to a directors and actors credit
 * block. On every path it wires the "more" tap to open the item's description page and log a
 * button event.
 */
package tv.caldelio.threeready.ui.details.presenter

import android.content.Context
import android.text.TextUtils
import android.view.View
import tv.caldelio.threeready.api.generic.helper.StringUtils
import tv.caldelio.threeready.api.generic.helper.StringUtilsKotlin
import tv.caldelio.threeready.api.generic.model.ContentItem
import tv.caldelio.threeready.api.logger.Event
import tv.caldelio.threeready.api.logger.Log
import tv.caldelio.threeready.api.logger.events.ApplicationDetail
import tv.caldelio.threeready.api.logger.events.ApplicationEvent
import tv.caldelio.threeready.api.tv.model.Series
import tv.caldelio.threeready.ui.generic.view.MoreEllipseTextView

/**
 * Base class for series detail presenters.
 */
abstract class BaseSeriesDetailPresenter<THolder : BaseSeriesDetailPresenter.ViewHolder, TSeries : Series>(
    context: Context
) : BaseDetailPresenter<THolder, TSeries>(context) {

    /**
     * Runs once per created holder, after the base setup; the safe call skips the tint when no
     * description view is returned.
     */
    override fun onViewHolderCreated(holder: THolder) {
        super.onViewHolderCreated(holder)

        holder.descriptionView?.setTextColor(layoutConfig.fontColor);
    }

    /**
     * The base binding runs first; the description view is then set from the series item.
     */
    public override fun onBindHolder(holder: THolder, item: TSeries) {
        super.onBindHolder(holder, item)

        // Update description text view.
        updateSeriesDescription(holder, item)
    }

    /**
     * Open so subclasses can replace it; text that passes the blank check is shown as is,
     * otherwise the view becomes GONE and takes no layout space.
     */
    protected open fun updateSeriesDescription(holder: THolder, item: TSeries?) {
        if (!StringUtils.isBlank(item?.description)) {
            holder.descriptionView.visibility = View.VISIBLE
            holder.descriptionView.text = item?.description
        } else {
            holder.descriptionView.visibility = View.GONE
        }
    }

    /**
     * Generic over `ContentItem`, so a subclass can bind the description from an item other than
     * its `TSeries`; there are three outcomes: description text, hidden view, or credit block.
     */
    protected fun <T:ContentItem> bindDescriptionView(
        holder: THolder,
        item: T?
    ) {
        val descriptionView = holder.descriptionView

        if (!StringUtils.isBlank(item?.description)) {
            descriptionView.visibility = View.VISIBLE
            descriptionView.text = item?.description
        } else if (item?.directorsName.isNullOrEmpty() && item?.actorsName.isNullOrEmpty()) {
            descriptionView.visibility = View.GONE
        } else {
            // Starts empty so a missing list adds nothing to the concatenation, e.g. directors
            // ["A", ""] with null actors gives the directors line, then "\n", then empty text.
            var directors: CharSequence? = ""
            if (item?.directorsName != null) {
                // Empty names are dropped before the prefix is applied; the prefix is the
                // translator value for the key plus a trailing space.
                directors = StringUtilsKotlin.applyBoldPrefixToList(
                    item.directorsName!!.filter { it.isNotEmpty() },
                    "${translator["SCREEN_MORE_INFO_DIRECTORS"]} "
                )
            }

            var actors: CharSequence? = ""
            if (item?.actorsName != null) {
                actors = StringUtilsKotlin.applyBoldPrefixToList(
                    item.actorsName!!.filter { it.isNotEmpty() },
                    "${translator["SCREEN_MORE_INFO_ACTORS"]} "
                )
            }

            descriptionView.text
            // Joins directors and actors with a newline; `TextUtils.concat` keeps any spans the
            // helper produced.
            descriptionView.text = TextUtils.concat(directors, "\n", actors)
            descriptionView.visibility = View.VISIBLE
            holder.descriptionView.forceShowExpandIcon = false
        }

        // Set on every path, including when the view is hidden; a tap opens the description page
        // for this item and logs `ButtonClick` with track id "button_more".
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
     * Holder type that `THolder` must extend; it adds nothing to the base holder.
     */
    abstract class ViewHolder(view: View) : BaseDetailPresenter.ViewHolder(view)
}
