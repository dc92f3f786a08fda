/*
 * Binds a VOD season episode to a wide landscape card with its own holder, adding a description
 * view and lock icons to the parent card's binding. After the parent binding, a non-null item has
 * its description and metadata updated again, and each of those overrides runs the parent's
 * version before applying its own values.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.vod

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import tv.caldelio.threeready.api.generic.helper.StringUtils
import tv.caldelio.threeready.api.vod.model.VodItem
import tv.caldelio.threeready.ui.R
import tv.caldelio.threeready.ui.generic.presenter.BasePresenter
import tv.caldelio.threeready.ui.generic.view.ordered.icons.VodEpisodeLockIconTypeHandler

/**
 * Presenter for showing the title and description for a season episode item.
 */
class VodSeasonEpisodeA1WideCardPresenter<THolder : VodSeasonEpisodeA1WideCardPresenter.Companion.ViewHolder>(
    context : Context?,
    onItemClickListener: BasePresenter.OnItemClickListener<VodItem>
) : VodSeasonEpisodeA1CardPresenter<THolder>(context, onItemClickListener) {

    override fun onCreateViewHolder(parent: ViewGroup?): THolder {
        val inflater = LayoutInflater.from(context)
        // The cast is unchecked because of erasure; the holder built is always the companion
        // ViewHolder.
        @Suppress("UNCHECKED_CAST")
        return ViewHolder(
            inflater.inflate(
                R.layout.vod_a1_landscape_wide_card,
                parent,
                false
            )
        ) as THolder
    }

    override fun onBindHolder(holder: THolder, item: VodItem?, payLoads: List<Any?>?) {
        super.onBindHolder(holder, item, payLoads)

        if (item != null) {
            updateDescription(holder, item)
            updateMetadata(holder, item)
        }
    }

    override fun updateTitle(holder: THolder, item: VodItem?) {
        // A null item sets the title text to null.
        holder.titleView.text = item?.getTitleWithEpisode(translator, item.title, " ")
    }

    override fun updateDescription(holder: THolder, item: VodItem?) {
        super.updateDescription(holder, item)

        // A blank or missing description hides the view with GONE; otherwise the view is shown in
        // the configured font color.
        if (!StringUtils.isBlank(item?.description)) {
            holder.descriptionTextView.visibility = View.VISIBLE
            // Set text color
            holder.descriptionTextView.setTextColor(layoutConfig.fontColor)
            holder.descriptionTextView.text = item?.description
        } else {
            holder.descriptionTextView.visibility = View.GONE
        }
    }

    override fun updateMetadata(holder: THolder, item: VodItem?) {
        super.updateMetadata(holder, item)

        // Update set lock icon
        holder.iconsContainer?.removeAllViews()
        // Old icon views are removed first, so a recycled holder does not keep icons from its
        // previous item.
        holder.iconsContainer?.update(VodEpisodeLockIconTypeHandler::class.java, item)
    }

    companion object {
        /**
         * Adds the description view of the wide layout to the landscape card holder.
         */
        open class ViewHolder(view: View) : VodLandscapeCardPresenter.ViewHolder(view) {
            val descriptionTextView : TextView = view.findViewById(R.id.movie_a1_description)
        }
    }
}
