/*
 * Shows a list of past search terms, each row with a clock icon, the term text and a remove
 * button, all tinted from the layout configuration. Subclasses decide what a click does through
 * the two abstract callbacks: a row click reports the item to itemClicked and a remove click
 * reports it to itemRemoveClicked. The list is set through setItems, which only stores the
 * reference and does not notify the RecyclerView itself.
 */
package tv.caldelio.threeready.ui.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.devs.vectorchildfinder.VectorChildFinder

import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.config.model.LayoutConfig
import tv.caldelio.threeready.api.search.model.SearchTerm
import tv.caldelio.threeready.ui.R
import tv.caldelio.threeready.ui.generic.helper.ViewUtils
import tv.caldelio.threeready.ui.generic.view.FontTextView

/**
 * Adapter to show search history
 */
abstract class SearchHistoryAdapter(
        val context: Context
) : RecyclerView.Adapter<SearchHistoryAdapter.ViewHolder>() {
    /**
     * Stays null until setItems is called; until then the adapter reports zero rows.
     */
    private var items: List<SearchTerm>? = null

    /**
     * Called when holder clicked
     * @param item clicked item
     */
    abstract fun itemClicked(item: SearchTerm)

    /**
     * Called when search remove clicked
     * @param item clicked item
     */
    abstract fun itemRemoveClicked(item: SearchTerm)

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var baseView: LinearLayout
        var searchTerm: FontTextView
        var deleteButton: RelativeLayout
        var historyIcon: ImageView
        var removeIcon: ImageView

        // Views are looked up once per holder, and the term color is taken from LayoutConfig when
        // the holder is created, not on each bind.
        init {
            baseView = itemView.findViewById<View>(R.id.base_search_view) as LinearLayout
            searchTerm = itemView.findViewById<View>(R.id.history_text_view) as FontTextView
            deleteButton = itemView.findViewById<View>(R.id.remove_history_button) as RelativeLayout
            historyIcon = itemView.findViewById<View>(R.id.history_icon_view) as ImageView
            removeIcon = itemView.findViewById<View>(R.id.remove_history_icon) as ImageView

            val layoutConfig = Components[LayoutConfig::class.java]
            searchTerm.setTextColor(layoutConfig.fontColor)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.search_history_item, parent, false)
        return ViewHolder(itemView!!)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        items?.let { items ->
            // get item
            val item = items[position]
            if (item != null) {
                // set term to view
                holder.searchTerm.text = item.text

                // set delete listener
                holder.deleteButton.setOnClickListener { itemRemoveClicked(item) }

                // Listeners are set again on every bind and capture the current item, so a
                // recycled row reports the term it now shows.
                holder.baseView.setOnClickListener { itemClicked(item) }

                // set history icon
                ViewUtils.loadImageWithTint(
                    holder.historyIcon,
                    R.drawable.ico_clock,
                    Components[LayoutConfig::class.java].iconColor
                )

                // The close vector is loaded into a throwaway ImageView so that its path named
                // "icon" can be recolored, and the resulting drawable then becomes the remove
                // icon's background. A new ImageView and drawable are made on each bind.
                val tempImage = ImageView(context)
                VectorChildFinder(context, R.drawable.ico_close, tempImage)
                    .findPathByName("icon")
                    .also {
                        ViewUtils.changeDrawableFillColor(it, Components[LayoutConfig::class.java].iconColor)
                    }

                holder.removeIcon.background = tempImage.drawable
            }
        }
    }

    /** Set search history data
     * @param items history data
     */
    fun setItems(items: List<SearchTerm>) {
        this.items = items
    }

    override fun getItemCount(): Int {
        // A null list counts as zero items.
        return if (items == null) {
            0
        } else items!!.size
    }
}
