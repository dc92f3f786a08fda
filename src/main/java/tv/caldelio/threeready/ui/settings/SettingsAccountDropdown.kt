/*
 * Builds a full-screen popup for the account section: a tinted overlay fills the window, and a
 * rounded panel holds four items for the user profile, the kids profile, more settings and
 * sign-out. The constructor inflates the layout, sizes the panel for the device type, paints the
 * backgrounds, wires each item's click action and the overlay's dismiss listener, and only then
 * sets the content view. Each item action runs its navigation step and then dismisses the popup.
 */
package tv.caldelio.threeready.ui.settings

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.core.graphics.ColorUtils

import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.config.model.ContentConfig
import tv.caldelio.threeready.api.config.model.LayoutConfig
import tv.caldelio.threeready.api.logger.Event
import tv.caldelio.threeready.api.logger.Log
import tv.caldelio.threeready.api.logger.events.ApplicationDetail
import tv.caldelio.threeready.api.logger.events.ApplicationEvent
import tv.caldelio.threeready.api.translation.Translator
import tv.caldelio.threeready.ui.R
import tv.caldelio.threeready.ui.generic.Navigator
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils
import tv.caldelio.threeready.ui.generic.helper.ViewUtils

/**
 * Popup window implementation for Settings -> Account section.
 */
class SettingsAccountDropdown(context: Context) : PopupWindow(context) {

    companion object {
        /**
         * Page ids that showPage matches against the ContentConfig page configs when a profile
         * item is tapped.
         */
        private const val HOME_MENU_ID = "HOME"
        private const val KIDS_MENU_ID = "KIDS"

        /**
         * The profile titles are drawn at half opacity, dimmer than the 0.7 used for the more and
         * sign-out titles.
         */
        private const val ALPHA_USER_SETTINGS = 0.5f
        private const val ALPHA_OTHER_SETTINGS = 0.7f

        /**
         * Alpha on the 0..255 scale of ColorUtils.setAlphaComponent, so 179/255 makes the black
         * overlay about 70% opaque.
         */
        private const val ALPHA_OVERLAY = 179
    }

    private val user: SettingsDropdownItem
    private val kids: SettingsDropdownItem
    private val more: SettingsDropdownItem
    private val signOut: SettingsDropdownItem
    private val overlayView: FrameLayout
    private val dropdown: LinearLayout

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.settings_account_dropdown, null)
        user = view.findViewById(R.id.settings_dropdown_user)
        kids = view.findViewById(R.id.settings_dropdown_kids)
        more = view.findViewById(R.id.settings_dropdown_more)
        signOut = view.findViewById(R.id.settings_dropdown_signout)
        overlayView = view.findViewById(R.id.account_dropdown_overlay)
        dropdown = view.findViewById(R.id.account_dropdown)

        // Tablets get a fixed-width panel pinned to the end edge, while other devices get a
        // wrap-content panel at the bottom of the full-screen overlay.
        dropdown.layoutParams.width = when {
            DeviceUtils.isTablet(context) -> context.resources.getDimensionPixelSize(R.dimen.settings_dropdown_width)
            else -> ViewGroup.LayoutParams.WRAP_CONTENT
        }
        (dropdown.layoutParams as FrameLayout.LayoutParams).gravity = when {
            DeviceUtils.isTablet(context) -> Gravity.END
            else -> Gravity.BOTTOM
        }

        // These helpers read the views looked up above, so they must run after those lookups and
        // before the view becomes the content view.
        initBackground(context)
        initItems()
        registerDismissOnTouchListener()
        contentView = view
    }

    private fun initBackground(context: Context) {
        val layoutConfig = Components.get(LayoutConfig::class.java)
        // Removing the popup's own background leaves the tinted overlay and the rounded panel as
        // the only visible backgrounds.
        setBackgroundDrawable(null)

        // Falls back to square corners (radius 0) when resources is null.
        val radius = context.resources?.getDimensionPixelSize(R.dimen.settings_dropdown_radius) ?: 0
        dropdown.background = ViewUtils.getRoundedBackground(layoutConfig.dropdownBackgroundColor, radius)
        overlayView.setBackgroundColor(
            ColorUtils.setAlphaComponent(
                layoutConfig.blackColor, ALPHA_OVERLAY
            )
        )

        // A full-size popup lets the overlay cover the whole window, so a tap anywhere outside the
        // panel reaches the dismiss listener.
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
    }

    private fun initItems() {
        val translator = Components.get(Translator::class.java)
        val userTitle = translator.get("SETTINGS_USER_PROFILE")
        user.setItemData(
            userTitle,
            R.drawable.ico_profile,
            ALPHA_USER_SETTINGS
        ) {
            // Navigation runs first and the popup is dismissed afterwards; if no page has this id,
            // only the dismissal happens.
            showPage(HOME_MENU_ID)
            dismiss()
        }
        val kidsTitle = translator.get("SETTINGS_KIDS_PROFILE")
        kids.setItemData(
            kidsTitle,
            R.drawable.ico_profile,
            ALPHA_USER_SETTINGS
        ) {
            showPage(KIDS_MENU_ID)
            dismiss()
        }
        val moreTitle = translator.get("SETTINGS_SECTION_TITLE")
        more.setItemData(
            moreTitle,
            null,
            ALPHA_OTHER_SETTINGS
        ) {
            showSettings()
            dismiss()
        }
        val signOutTitle = translator.get("SETTINGS_SIGNOUT")
        signOut.setItemData(
            signOutTitle,
            null,
            ALPHA_OTHER_SETTINGS
        ) {
            Components.get(Navigator::class.java).showLogoutAlert()
            dismiss()
        }
    }

    /**
     * Opens the settings screen and records a button-click event tagged with the track id
     * button_account.
     */
    private fun showSettings() {
        val navigator = Components.get(Navigator::class.java)
        navigator.showSettings()

        // Log button click.
        val event = Event(ApplicationEvent.ButtonClick)
        event.addDetail(ApplicationDetail.TrackId, "button_account")
        Log.event(event)
    }

    /**
     * Scans the configured pages for the first one whose id equals menuId, shows its fragment,
     * refreshes the main menu view and marker, then returns. For example, HOME stops at the first
     * page with id HOME even if later pages share that id, and an id with no match does nothing.
     */
    private fun showPage(menuId: String) {
        Components.get(ContentConfig::class.java).getPageConfigs().forEach {
            if (it.getId().equals(menuId)) {
                val navigator = Components.get(Navigator::class.java)
                navigator.showNavigationFragment(it)
                // When mainMenu is null, the menu refresh is skipped but the fragment is still
                // shown.
                navigator.getActivity().mainMenu?.updateMenuView()
                navigator.getActivity().mainMenu?.updateMainMenuItemMarker()
                return
            }
        }
    }

    private fun registerDismissOnTouchListener() {
        // Any touch on the overlay, starting with the first down event, dismisses the popup, and
        // returning false leaves the event unconsumed.
        overlayView.setOnTouchListener { _, _ ->
            dismiss()
            return@setOnTouchListener false
        }
    }

}
