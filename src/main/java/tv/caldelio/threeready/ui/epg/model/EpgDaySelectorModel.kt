package tv.caldelio.threeready.ui.epg.model

/**
 * List adapter item model for the day selector.
 */
class EpgDaySelectorModel(
    val dayName: String,
    val timestamp: Long
) {
    /**
     * Adapters that call toString show the day name instead of the timestamp.
     */
    override fun toString() = dayName
}
