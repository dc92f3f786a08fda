/*
 * On each emitted Int, whose value it ignores, fetches the broadcast for eventId through TvHandler
 * on the io scheduler and delivers it on the main thread, where it becomes the fragment's item
 * before both icon updates read it.
 */
package tv.caldelio.threeready.ui.generic.fragment

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.generic.helper.LoggedSingleConsumer
import tv.caldelio.threeready.api.generic.model.ContentItem
import tv.caldelio.threeready.api.tv.TvHandler
import tv.caldelio.threeready.api.tv.model.CompleteBroadcast

/**
 * Reloads the broadcast details and refreshes the recording and ordered icons of the player.
 */
internal class UpdateTopButtonsConsumer(
    private val eventId: String,
    private val fragment: ContentPlayerFragment<ContentItem?>
) : Consumer<Int> {
    override fun accept(it: Int) {
        Components.get(TvHandler::class.java)
            .getBroadcastDetails(eventId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(LoggedSingleConsumer<CompleteBroadcast> { completeBroadcast: CompleteBroadcast ->
                if (fragment.isDetached || fragment.context == null) {
                    // Responses arriving after the fragment is detached or has lost its context
                    // are dropped without changing the fragment.
                    return@LoggedSingleConsumer
                }
                // A broadcast that is not a ContentItem sets the item to null, and both updates
                // below then receive null.
                fragment.item = completeBroadcast as? ContentItem
                fragment.updateRecordingButton(fragment.item)
                fragment.updateOrderedIcons(fragment.item)
            } as SingleObserver<CompleteBroadcast>)
    }
}
