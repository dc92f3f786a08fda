/*
 * Pairs a Boolean stream with the DataSourceMessage code that goes with it.
 */
package tv.caldelio.threeready.handler.user

import io.reactivex.rxjava3.core.Observable

import tv.caldelio.threeready.api.modular.model.DataSourceMessage

class MessageDataSourceItem(
    val observable:Observable<Boolean>,

    @DataSourceMessage
    val message:Int
)
