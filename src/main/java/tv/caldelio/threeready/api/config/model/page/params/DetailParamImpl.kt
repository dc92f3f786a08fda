/*
 * Wraps a BaseContentItem as a DetailParam that Android can parcel, writing only the item and
 * rebuilding it through CREATOR.
 */
package tv.caldelio.threeready.api.config.model.page.params

import android.os.Parcel
import android.os.Parcelable

import tv.caldelio.threeready.api.generic.model.BaseContentItem

/**
 * Generic implementation of the detail page parameter.
 * It only ensures that [item] attribute gets parcelled using [CREATOR].
 *
 */
data class DetailParamImpl(private val item: BaseContentItem)
    : DetailParam, Parcelable {
    override fun getItem(): BaseContentItem = item

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The item is written as a nested Parcelable, which createFromParcel reads back as its only
     * value.
     */
    override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
        dest.writeParcelable(item, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DetailParamImpl> = object : Parcelable.Creator<DetailParamImpl> {
            override fun createFromParcel(parcel: android.os.Parcel): DetailParamImpl {
                // Reads the item with this class's class loader, and the !! throws if the parcel
                // held null.
                return DetailParamImpl(parcel.readParcelable(DetailParamImpl::class.java.getClassLoader())!!)
            }

            override fun newArray(size: Int): Array<DetailParamImpl?> {
                return arrayOfNulls(size)
            }
        }
    }
}
