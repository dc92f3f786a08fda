/*
 * Extension form of RxUtils.disposeSafely, callable on a nullable Disposable.
 */
@file:JvmName("RxUtilsKt")

package tv.caldelio.threeready.api.generic.helper

import io.reactivex.rxjava3.disposables.Disposable

fun Disposable?.disposeSafely() = RxUtils.disposeSafely(this)
