/*
 * Person parsed from Elisa JSON by Gson, with a single name field and an optional picture
 * reference, exposed through the Person interface and passed between components as a Parcelable.
 * The whole name is reported as the first name, while last name and id are always empty. Parcel
 * writes and reads use the same order, name then image, and the protected parcel constructor lets
 * subclasses reuse that layout.
 */
package tv.caldelio.threeready.data.elisa.vod.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

import tv.caldelio.threeready.api.generic.model.Picture
import tv.caldelio.threeready.api.vod.model.Person
import tv.caldelio.threeready.data.elisa.image.model.ElisaPictureUrlAdapter
import tv.caldelio.threeready.data.elisa.image.model.PictureElisa

/**
 * Representation of a person.
 */
open class PersonElisa(
    @SerializedName("Name")
    private val name: String?,

    @JsonAdapter(ElisaPictureUrlAdapter::class)
    @SerializedName("Pic")
    private val image: String? = null
) : Person {

    constructor(name: String?) : this(name, null)

    override fun getFirstName(): String? = name

    override fun getLastName(): String = ""

    override fun getId(): String = ""

    override fun getPictures(): List<Picture?> {
        // Yields one picture tagged "Person" when an image is present, otherwise an empty list.
        return if (image != null) listOf(
            PictureElisa(
                image,
                "Person"
            )
        ) else emptyList()
    }

    protected constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(image)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PersonElisa> {
        override fun createFromParcel(source: Parcel): PersonElisa {
            return PersonElisa(source)
        }

        override fun newArray(size: Int): Array<PersonElisa?> {
            return arrayOfNulls(size)
        }
    }
}
