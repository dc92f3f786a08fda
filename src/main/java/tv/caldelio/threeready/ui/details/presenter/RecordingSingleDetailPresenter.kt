package tv.caldelio.threeready.ui.details.presenter

import android.content.Context
import android.widget.TextView
import io.reactivex.rxjava3.core.Observable
import tv.caldelio.threeready.api.generic.model.OnFinishedListener
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter

/**
 * Presenter for the detail page of a single recorded program.
 */
open class RecordingSingleDetailPresenter(
    context: Context,
    eventId: String
) : ProgramSingleDetailPresenter(context, eventId) {

    /**
     * Returns the same primary actions unchanged and never touches the favorite button.
     */
    override fun updateFavorite(
        favoriteButton: TextView?,
        primaryActions: ArrayObjectAdapter,
        type: Int,
        itemId: String,
        listener: OnFinishedListener
    ): Observable<ArrayObjectAdapter> {
        // Favorites are not updated for recorded content.
        return Observable.just(primaryActions)
    }
}
