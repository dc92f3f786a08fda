/*
 * Adds an optional extra content layout and a single branded button to the settings list page.
 * Subclasses supply the button title, the click action and an optional container layout.
 * onCreateView inflates that layout into the content container and takes the button, then
 * onViewCreated sets its text, listener, colors and starting enabled state.
 */
package tv.caldelio.threeready.ui.settings.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.config.model.LayoutConfig
import tv.caldelio.threeready.ui.R
import tv.caldelio.threeready.ui.generic.helper.ViewUtils
import tv.caldelio.threeready.ui.generic.view.FontTextView

abstract class SettingsBaseListWithContainerFragment : SettingsBaseListFragment() {

    /**
     * Assigned in onCreateView; reading it before that throws because it is lateinit.
     */
    private lateinit var button: FontTextView

    private var inflatedContainer: ViewGroup? = null

    abstract fun buttonTitle(): String
    abstract fun getContainerLayout(): Int?
    abstract fun onButtonClick()

    override fun getLayout(): Int {
        return R.layout.settings_main_with_container_and_button
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)?.also { root ->
            getContainerLayout()?.let { layout ->
                val contentContainer: ViewGroup =
                    root.rootView.findViewById(R.id.settings_content_container)
                // Skips inflating when the container found is the same object as the one filled
                // last time, so the extra layout is not added twice to one container.
                if (inflatedContainer !== contentContainer) {
                    inflater.inflate(layout, contentContainer)
                    inflatedContainer = contentContainer
                }
            }

            button = view.findViewById(R.id.settings_button)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initButton()
    }

    private fun initButton() {
        button.text = buttonTitle()
        button.setOnClickListener { onButtonClick() }

        val layoutConfig = Components.get(LayoutConfig::class.java)

        button.background = ViewUtils.createFontBrandingColorStateList(
            button.context,
            layoutConfig
        )
        button.setTextColor(layoutConfig.fontColor)

        // Runs after the listener and colors are set, so subclasses decide the starting state
        // through enableButtonByDefault.
        setButtonEnabled(enableButtonByDefault())
    }

    protected fun setButtonEnabled(isEnabled: Boolean) {
        button.isEnabled = isEnabled
    }

    /**
     * Subclasses override this to start with the button disabled and enable it later through
     * setButtonEnabled.
     */
    protected open fun enableButtonByDefault(): Boolean {
        return true
    }
}
