/*
 * Shows the startup screen. The view is inflated with the configured background color, and once it
 * exists the welcome image from LayoutConfig is loaded into the logo view. When the view is
 * destroyed, the Glide request on the logo is cleared and the reference dropped. newInstance
 * builds the fragment with no arguments.
 */
package tv.caldelio.threeready.ui.startup.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide

import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.config.model.LayoutConfig
import tv.caldelio.threeready.api.logger.Log
import tv.caldelio.threeready.ui.R
import tv.caldelio.threeready.ui.generic.BaseFragment
import tv.caldelio.threeready.ui.generic.helper.ViewUtils

class SplashScreenFragment : BaseFragment() {

    private var startUpLogoView: ImageView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_splash_screen, container, false)
        view.setBackgroundColor(Components.get(LayoutConfig::class.java).backgroundColor)
        // Kept in a field so that onDestroyView can clear its image load.
        startUpLogoView = view.findViewById(R.id.startup_logo)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ViewUtils.loadImage(
            Components.get(LayoutConfig::class.java).welcomeBackground, startUpLogoView
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        startUpLogoView?.let {
            // Glide.with fails on a destroyed activity, so this is checked first. If the check
            // fails, the method logs and returns early, and startUpLogoView keeps its reference.
            if (activity != null && !requireActivity().isDestroyed) {
                Glide.with(requireActivity()).clear(it)
            } else {
                Log.e(TAG, "Activity is null or destroyed")
                return
            }
        }
        // Dropping the reference stops the fragment from holding the destroyed view.
        startUpLogoView = null
    }

    companion object {
        @JvmStatic
        fun newInstance(): SplashScreenFragment = SplashScreenFragment()
    }
}
