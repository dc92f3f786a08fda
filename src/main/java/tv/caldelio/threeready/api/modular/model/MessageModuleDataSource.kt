package tv.caldelio.threeready.api.modular.model

/**
 * Module data source which holds only a static message.
 */
class MessageModuleDataSource(@DataSourceMessage val message: Int) : ModuleDataSource<Any> {
    /**
     * A message-only source never requests data, so it reports no range, no items and no title.
     */
    override fun getRequestRange(): Nothing? = null
    override fun getTotalItemsCount(): Int = 0
    override fun getItems(): List<Nothing> = emptyList()
    override fun getTitle(): Nothing? = null
}
