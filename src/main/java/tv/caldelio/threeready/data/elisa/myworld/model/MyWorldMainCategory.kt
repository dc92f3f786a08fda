package tv.caldelio.threeready.data.elisa.myworld.model

import com.google.gson.annotations.SerializedName

import tv.caldelio.threeready.api.user.account.model.MainCategoryItem

/**
 * Represents a category retrieved from Elisa.
 */
class MyWorldMainCategory(

    @SerializedName("id")
    private val id: String?,

    @SerializedName("Name")
    private val name: String?,

    @SerializedName("KeywordType")
    private val type: String?,

    @SerializedName("SeriesCount")
    private val seriesCount: Int?,

    @SerializedName("TitleCount")
    private val titleCount: Int?

) : MainCategoryItem {

    override fun getId(): String? = id

    override fun getName(): String? = name

    override fun getType(): String? = type

    /**
     * @return True if there are any titles or series in the category, false otherwise.
     */
    fun hasTitlesOrSeries(): Boolean {
        // A missing count counts as zero, so a category whose counts are both null or zero reports
        // no content.
        return (seriesCount ?: 0) > 0 || (titleCount ?: 0) > 0
    }
}
