package tv.caldelio.threeready.data.elisa.vod.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Same data as a plain person; only the director flag differs. It has its own creator, so a
 * director read back from a parcel is still a director.
 */
class DirectorElisa : PersonElisa {
    constructor(name: String?) : super(name)

    private constructor(parcel: Parcel) : super(parcel)

    override fun isDirector(): Boolean {
        return true
    }

    companion object CREATOR : Parcelable.Creator<DirectorElisa> {
        override fun createFromParcel(source: Parcel): DirectorElisa {
            return DirectorElisa(source)
        }

        override fun newArray(size: Int): Array<DirectorElisa?> {
            return arrayOfNulls(size)
        }
    }
}
