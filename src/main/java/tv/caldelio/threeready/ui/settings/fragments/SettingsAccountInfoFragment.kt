/*
 * Shows the account info settings page with an email row, shown only when an email is stored, and
 * a masked password row. Its button opens an account update web page for the stored subscription
 * in whatever activity handles ACTION_VIEW.
 */
package tv.caldelio.threeready.ui.settings.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler
import tv.caldelio.threeready.ui.settings.SettingsBuilder

class SettingsAccountInfoFragment : SettingsBaseListWithContainerFragment() {
    override fun getTitle(): String {
        return translator["SETTINGS_ACCOUNT_INFO"]
    }

    /**
     * Returning null makes the base class inflate nothing into its content container, so only the
     * list and the button show.
     */
    override fun getContainerLayout(): Int? {
        return null
    }

    override fun buttonTitle(): String {
        return translator["CHANGE_ACCOUNT_INFO_BUTTON"]
    }

    override fun onButtonClick() {
        // The subscription is read synchronously on the calling thread and appended directly to
        // the base URL, with no separator or encoding added.
        val url = Components.get(SharedPreferencesHandler::class.java).subscription
            .blockingGet().let { subscription ->
                return@let UPDATE_ACCOUNT_INFORMATION_URL + subscription
            }
        // If no activity can handle ACTION_VIEW for the URL, the tap is ignored.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
        }
    }

    override fun buildList(list: SettingsBuilder): SettingsBuilder {
        val email = Components.get(SharedPreferencesHandler::class.java).userEmail.blockingGet()

        // An empty stored email produces no email row, so the password row becomes the first
        // entry.
        if (email.isNotEmpty()) {
            list.addRow()
                .setTitle(translator["SETTINGS_ACCOUNT_INFO_EMAIL"])
                .setSubtitle(email)
                .isBold(true)
                .build()
        }

        list.addRow()
            .setTitle(translator["SETTINGS_ACCOUNT_INFO_PASSWORD"])
            .setSubtitle(DUMMY_PASSWORD)
            .isBold(true)
            .build()

        return list
    }

    companion object {
        private const val DUMMY_PASSWORD = "**********"
        private const val UPDATE_ACCOUNT_INFORMATION_URL = "https://accounts.example/itb/services/subscription/"
    }
}
