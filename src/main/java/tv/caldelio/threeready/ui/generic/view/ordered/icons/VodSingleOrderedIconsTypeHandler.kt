package tv.caldelio.threeready.ui.generic.view.ordered.icons

import tv.caldelio.threeready.api.vod.model.VodItem
import tv.caldelio.threeready.ui.R

/**
 * Handler for getting the list of vod ordered icons for vod single item.
 */
class VodSingleOrderedIconsTypeHandler : BaseOrderedIconsTypeHandler<VodItem>() {

    /**
     * Both icons share order 1, so when an item is both 4K and 8K their relative placement depends
     * on the base handler.
     */
    override fun init(item: VodItem) {
        // 4K Icon
        add(1, R.drawable.ic_4k, item.is4K)

        // 8K Icon
        add(1, R.drawable.ic_8k, item.is8K)
    }
}
