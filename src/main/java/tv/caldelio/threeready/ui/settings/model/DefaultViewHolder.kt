/*
 * Draws a regular settings row from a SettingsRowObject. The constructor finds the optional child
 * views once and applies the config colors. Each bind then fills in text, icons, the click action,
 * the switch and the font weight. Holders are reused, so bind sets or resets each optional part on
 * every call instead of trusting what an earlier item left behind. The greyed-out subscription
 * that bind starts is kept in a field and released by clear.
 */
package tv.caldelio.threeready.ui.settings.model

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat

import com.devs.vectorchildfinder.VectorChildFinder

import io.reactivex.rxjava3.disposables.Disposable

import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.config.model.LayoutConfig
import tv.caldelio.threeready.api.config.model.local.FontType
import tv.caldelio.threeready.api.generic.helper.ColorUtils
import tv.caldelio.threeready.api.generic.helper.RxUtils
import tv.caldelio.threeready.ui.R
import tv.caldelio.threeready.ui.generic.Navigator
import tv.caldelio.threeready.ui.generic.helper.ViewUtils
import tv.caldelio.threeready.ui.settings.SettingsAdapter
import tv.caldelio.threeready.ui.settings.SettingsRowObject

class DefaultViewHolder(itemView: View) : SettingsAdapter.ViewHolder(itemView) {

    /**
     * Holds the subscription from the last bind whose item had a greyed-out stream.
     */
    var greyedOutDisposable: Disposable? = null

    var subtitle: AppCompatTextView? = null
    var icon: ImageView? = null
    var arrow: ImageView? = null
    var checkMark: ImageView? = null
    var switchCompat: SwitchCompat? = null

    /**
     * Any child view may be missing from the inflated layout, and findViewById then gives null;
     * the safe calls below skip that part. Title has no such guard, so it must exist.
     */
    init {
        subtitle = itemView.findViewById<AppCompatTextView>(R.id.settings_subtitle)
        icon = itemView.findViewById(R.id.settings_icon)
        arrow = itemView.findViewById(R.id.settings_arrow)
        checkMark = itemView.findViewById(R.id.settings_checkmark)
        switchCompat = itemView.findViewById(R.id.settings_switch_button)

        title = itemView.findViewById(R.id.settings_title)

        val layoutConfig = Components.get(LayoutConfig::class.java)
        // The check path of the vector is recolored only once here, so later binds just toggle its
        // visibility.
        val checkMarkDrawable =
            VectorChildFinder(itemView.context, R.drawable.ic_check_mark, checkMark)
                .findPathByName("check")

        ViewUtils.changeDrawableFillColor(checkMarkDrawable, layoutConfig.iconColor)

        title.setTextColor(layoutConfig.fontColor)
        subtitle?.setTextColor(layoutConfig.fontColor)
        // Bind casts this background to GradientDrawable, so the resource must stay a shape
        // drawable.
        itemView.setBackgroundResource(R.drawable.rounded_corner)
    }

    override fun bind(item: SettingsRowObject, layoutConfig: LayoutConfig) {
        title.text = item.title
        subtitle?.text = item.subtitle

        if (item.isGreyedOut != null) {
            // Each emission recolors the title. True gives the font color at 0.4 opacity, and
            // false or null gives the plain font color.
            greyedOutDisposable = item.isGreyedOut
                .subscribe { grey ->
                    val color = if (grey == true) ColorUtils.applyTransparencyToColor(layoutConfig.fontColor, 0.4f)
                    else layoutConfig.fontColor
                    title.setTextColor(color)
                }
        } else {
            // The new item has no stream, so the previous item's subscription is stopped and can
            // no longer recolor this reused row.
            greyedOutDisposable?.dispose()
        }

        arrow?.let {
            val arrowColor = layoutConfig.iconColor
            // Visibility follows hasArrow on every bind, but the arrow path is recolored even when
            // the arrow is hidden.
            arrow?.visibility = if (item.hasArrow()) View.VISIBLE else View.GONE
            val arrowDrawable =
                VectorChildFinder(it.context, R.drawable.ico_arrow_right_small, it).findPathByName("icon")
            ViewUtils.changeDrawableFillColor(arrowDrawable, arrowColor)
        }

        // With a resource id, the icon is tinted with iconColor and shown. Without one, it is
        // hidden.
        item.iconResourceId?.let {
            ViewUtils.setDrawableWithColor(icon, it, layoutConfig.iconColor)
            icon?.visibility = View.VISIBLE
        } ?: run {
            icon?.visibility = View.GONE
        }

        checkMark?.visibility = if (item.hasCheckMark()) View.VISIBLE else View.GONE

        // If neither target nor listener is set, the click listener from an earlier bind is
        // removed.
        when {
            // A target fragment wins when both it and a listener are set. The click opens that
            // page through the Navigator.
            item.targetFragment != null -> {
                itemView.setOnClickListener {
                    Components.get(Navigator::class.java)
                        .showSettingsPage(item.targetFragment)
                }
            }
            item.clickListener != null -> {
                itemView.setOnClickListener(item.clickListener)
            }
            else -> {
                itemView.setOnClickListener(null)
                itemView.isClickable = false
            }
        }

        val switchChangeListener = item.switchChangeListener

        switchCompat?.apply {
            // The old listener comes off first, so setting isChecked on this reused switch can't
            // fire the previous row's listener.
            this.setOnCheckedChangeListener(null)

            if (switchChangeListener != null) {
                this.visibility = View.VISIBLE
                this.isChecked = item.isSwitchStateOn
                this.setOnCheckedChangeListener(switchChangeListener)
            } else {
                this.visibility = View.GONE
            }
        }

        (itemView.background as GradientDrawable).setColor(layoutConfig.settingsListUnfocusedColor)

        // Both branches set the font type, because a reused holder could otherwise stay bold.
        if (item.isBold) {
            title.setFontType(FontType.BOLD)
        } else {
            title.setFontType(FontType.REGULAR)
        }
    }

    /**
     * Ends the greyed-out subscription when the holder is cleared.
     */
    override fun clear() {
        RxUtils.disposeSafely(greyedOutDisposable)
    }

}
