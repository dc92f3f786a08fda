package tv.caldelio.threeready.data.elisa.myworld.model

import org.itishka.gsonflatten.Flatten

/**
 * Class is representing the list of child categories to a given category.
 */
class ChildCategoriesResponse {

    @Flatten("Category::ChildCategories::Category")
    private val idMappingList: List<MyWorldMainCategory>? = null

    @Flatten("Category::Titles::Titles")
    val titleIds: List<MyWorldMainCategory>? = null

    @Flatten("Category::SeriesCollection::Series")
    val seriesIdList: List<MyWorldMainCategory>? = null

    /**
     * Takes the first non-null list in this order: child categories, then titles, then series. An
     * empty list still wins over the later ones.
     */
    val idList: List<MyWorldMainCategory>?
        get() = idMappingList ?: titleIds ?: seriesIdList
}
