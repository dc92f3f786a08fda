package tv.caldelio.threeready.ui.epg.filters

import tv.caldelio.threeready.api.translation.Translator
import tv.caldelio.threeready.api.tv.model.TvChannel
import tv.caldelio.threeready.ui.epg.model.ChannelFilterSelectorModel

/**
 * Helper interface to describe the available channel filters for the EPG.
 */
interface ChannelFilter {
    val titleKey: String

    /**
     * Checks if the given channel matches the filter.
     */
    fun match(channel: TvChannel): Boolean

    /**
     * Filter which matches every available channel.
     */
    object NoFilter : ChannelFilter {
        override val titleKey: String
            get() = "EPG_CHANNELS_FILTER_LINEUP_DEFAULT"

        override fun match(channel: TvChannel) = true
    }

    /**
     * Filter which matches the user's favorite channels only.
     */
    object FavoriteFilter : ChannelFilter {
        override val titleKey: String
            get() = "EPG_CHANNELS_FILTER_LINEUP_FAVORITE"

        override fun match(channel: TvChannel) = channel.isFavorite
    }

    /**
     * Filter which matches only the user's entitled channels.
     */
    object EntitledFilter : ChannelFilter {
        override val titleKey: String
            get() = "EPG_CHANNELS_FILTER_LINEUP_ENTITLED"

        override fun match(channel: TvChannel) = channel.isEntitled
    }

    companion object {
        /**
         * Order matters: the first entry is the default filter, and selector models and available
         * filters keep this order.
         */
        private val FILTERS = listOf(
            NoFilter,
            EntitledFilter,
            FavoriteFilter
        )

        /**
         * Returns the list of all available filters which we can show.
         */
        fun getFilterModels(translator: Translator?): List<ChannelFilterSelectorModel> {
            // Falls back to the raw title key when there is no translator or it returns null, so
            // every filter always gets a non-null name.
            return FILTERS.map { filter ->
                ChannelFilterSelectorModel(
                    translator?.get(filter.titleKey) ?: filter.titleKey, filter
                )
            }
        }

        /**
         * @return The channel filter which will be shown once user opens the channel picker for the first time.
         */
        fun getDefaultFilter() : ChannelFilter {
            // Relies on FILTERS being non-empty and NoFilter being first.
            return FILTERS.first()
        }

        /**
         * Returns the list of filters which will match any of the given channels.
         */
        fun getFiltersFor(
            channels: List<TvChannel>,
            translator: Translator?
        ): List<ChannelFilterSelectorModel> {
            // One availability flag per filter, all false at the start; the flags are mutated in
            // place while scanning channels.
            val allFilters = getFilterModels(translator).toMutableList().map {
                FilterModelWithAvailability(it, false)
            }

            for (channel in channels) {
                // Only filters not yet proven available are tested against later channels.
                val remainingFilters = allFilters.filter { !it.available }
                if (remainingFilters.isEmpty()) {
                    // Stops scanning once every filter has matched at least one channel, so long
                    // lineups are not fully walked.
                    break
                }
                remainingFilters
                    .filter { it.filterModel.filter.match(channel) }
                    .forEach { it.available = true }
            }

            // Empty channels gives an empty list; otherwise the result keeps FILTERS order, e.g.
            // no favorites yields NoFilter then EntitledFilter.
            return allFilters.filter { it.available }.map { it.filterModel }
        }

        private data class FilterModelWithAvailability(
            var filterModel: ChannelFilterSelectorModel,
            var available: Boolean
        )
    }
}
