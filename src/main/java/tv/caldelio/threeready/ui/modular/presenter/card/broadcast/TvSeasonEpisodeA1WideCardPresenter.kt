/*
 * Binds a broadcast episode to a wide card layout with its own holder, adding a description and a
 * time line to the parent card. Each update method runs the parent's version first and then
 * applies its own text, color and visibility, so its values are the ones shown.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.broadcast

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import tv.caldelio.threeready.api.generic.helper.StringUtils
import tv.caldelio.threeready.api.tv.model.Broadcast
import tv.caldelio.threeready.ui.R
import tv.caldelio.threeready.ui.generic.helper.LocaleTimeUtils
import tv.caldelio.threeready.ui.generic.presenter.BasePresenter
import tv.caldelio.threeready.ui.generic.view.ordered.icons.TvEpisodeLockIconTypeHandler

/**
 * Presenter for showing a tv series Episode a1 card.
 */
class TvSeasonEpisodeA1WideCardPresenter<THolder : TvSeasonEpisodeA1WideCardPresenter.Companion.ViewHolder>(context : Context?, onItemClickListener: BasePresenter.OnItemClickListener<Broadcast>)
    : TvSeasonEpisodeA1CardPresenter<THolder>(context, onItemClickListener) {

    override fun onCreateViewHolder(parent: ViewGroup?): THolder {
        val inflater = LayoutInflater.from(context)
        // The cast is unchecked because of type erasure; the object created is always the
        // companion ViewHolder, whatever THolder is.
        @Suppress("UNCHECKED_CAST")
        return ViewHolder(
            inflater.inflate(
                R.layout.broadcast_wide_card,
                parent,
                false
            )
        ) as THolder
    }

    override fun updateTitle(holder: THolder, item: Broadcast) {
        holder.titleView.text = item.getTitleWithEpisode(translator, item.title, " ")
    }

    override fun updateDescription(holder: THolder, item: Broadcast?) {
        super.updateDescription(holder, item)

        // A blank description, or a null item, hides the view with GONE so that it takes no space
        // in the card.
        if (!StringUtils.isBlank(item?.description)) {
            holder.descriptionTextView.visibility = View.VISIBLE
            // Set text color
            holder.descriptionTextView.setTextColor(layoutConfig.fontColor)
            holder.descriptionTextView.text = item?.description
        } else {
            holder.descriptionTextView.visibility = View.GONE
        }
    }

    override fun updateMetadata(holder: THolder, item: Broadcast?) {
        super.updateMetadata(holder, item)

        // The time is written only when both start and end are non-zero; otherwise the text stays
        // as the parent call left it.
        if (item != null && item.start != 0L && item.end != 0L) {
            // Set text color
            holder.metadataTextView.setTextColor(layoutConfig.fontColor)
            holder.metadataTextView.text = LocaleTimeUtils.getDetailsBroadcastTime(item, translator, localeSettings)
        }

        // Update set lock icon
        holder.iconsContainer?.removeAllViews()
        // Clearing the container first keeps a reused holder from showing icons that were added
        // for an earlier item.
        holder.iconsContainer?.update(TvEpisodeLockIconTypeHandler::class.java, item)
    }

    companion object {
        /**
         * Extends the parent holder with the description and metadata views of the wide layout.
         */
        open class ViewHolder(view: View) : BroadcastA1CardPresenter.ViewHolder(view) {
            val descriptionTextView: TextView = view.findViewById(R.id.broadcast_a1_description)
            val metadataTextView: TextView = view.findViewById(R.id.broadcast_a1_metadata)
        }
    }
}
