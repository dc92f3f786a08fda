/*
 * Binds action buttons with the icon_button layout, showing a single icon at the start side.
 */
package tv.caldelio.threeready.ui.generic.button

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.Button

import tv.caldelio.threeready.ui.R

/**
 * Presenter class with icon button view
 */
class IconButtonPresenter(context: Context) :
    SecondaryButtonPresenter(context) {

    override fun getLayout(): Int = R.layout.icon_button

    override fun onBindHolder(holder: DefaultButtonPresenter.ViewHolder, model: ActionButtonModel) {
        val button: Button = holder.button
        // The left drawable wins when both are set. The right one is only a fallback, and if both
        // are null the icon is cleared.
        val drawable: Drawable? = model.leftDrawable ?: model.rightDrawable
        // The other three slots are passed as null, which removes any drawables set there before.
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
    }
}
