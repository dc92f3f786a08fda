package tv.caldelio.threeready.ui.settings.fragments

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.rxjava3.disposables.Disposable

import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.config.model.LayoutConfig
import tv.caldelio.threeready.api.drm.model.DrmDevice
import tv.caldelio.threeready.api.generic.helper.RxUtils
import tv.caldelio.threeready.ui.R
import tv.caldelio.threeready.ui.generic.helper.ViewUtils
import tv.caldelio.threeready.ui.generic.view.FontTextView
import tv.caldelio.threeready.ui.settings.DeviceChangedCallback
import tv.caldelio.threeready.ui.settings.DeviceListAdapter

/**
 * Displays a device management view
 */
abstract class SettingsManageDevicesFragment : SettingsBaseFragment(), DeviceChangedCallback {

    var recyclerView: RecyclerView? = null

    var hint1: FontTextView? = null
    var hint2: FontTextView? = null

    var customButton: FontTextView? = null
    var adapter: DeviceListAdapter? = null

    /**
     * This holds only the most recent subscription. A new updateDeviceList call overwrites it
     * without disposing the previous one.
     */
    protected var disposable: Disposable? = null
    /**
     * This holds the latest device list that the device-change callback edits in place.
     */
    var cachedDevices: MutableList<DrmDevice>? = null
    var cachedMaxDeviceCount: Int? = null
    var lastModifiedDeviceId: String? = null

    override fun getLayout(): Int {
        return R.layout.settings_manage_devices
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hint1 = view.findViewById<FontTextView>(R.id.font_hint_1_text_view)
        hint2 = view.findViewById<FontTextView>(R.id.font_hint_2_text_view)

        customButton = view.findViewById(R.id.font_custom_button)
        recyclerView = view.findViewById(R.id.device_recycler_view)

        initHints(hint1, hint2)
        initCustomButton()

        // Loading starts before the layout manager is set. Subclasses must not rely on the
        // RecyclerView being laid out inside updateDeviceList.
        updateDeviceList(true)

        recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        hint1?.setTextColor(Components.get(LayoutConfig::class.java).fontColor)
        hint2?.setTextColor(Components.get(LayoutConfig::class.java).fontColor)
    }

    private fun initCustomButton() {
        customButton?.apply {
            val buttonText = getCustomButtonText()
            if (buttonText != null) {
                text = buttonText
                setOnClickListener { doOnCustomButtonClicked() }
                setTextColor(Components.get(LayoutConfig::class.java).fontColor)
                background = ViewUtils.createFontBrandingColorStateList(context, Components.get(
                    LayoutConfig::class.java
                ))
                // With auto-enable, the button starts disabled until the subclass enables it once
                // the list has loaded. Otherwise it is usable immediately.
                isEnabled = !enableCustomButtonAfterListIsLoaded()
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    /**
     * set items for recycler view
     * @param devices to be set
     * @param removedIndex for item that was removed
     * @param addedIndex for item that was added
     */
    protected fun setListItems(devices: List<DrmDevice>?, removedIndex: Int? = null, addedIndex: Int? = null) {
        // A null list is ignored, so the adapter and the current rows keep their last state.
        devices ?: return

        var currentAdapter = adapter

        // If it is the first set, create the adapter otherwise set new values
        if (currentAdapter == null) {
            // The adapter is built lazily on the first non-null list. If getAdapter returns null,
            // nothing is attached and the next call tries to create it again.
            getAdapter(context, this)?.apply {
                adapter = this
                setItems(devices)
            }

            recyclerView?.adapter = adapter
        } else {
            currentAdapter.setItems(devices)

            // A removal index takes precedence over an insertion index. Negative or absent indices
            // fall through to a full refresh.
            if (removedIndex != null && removedIndex >= 0) {
                adapter?.notifyItemRemoved(removedIndex)
            } else if (addedIndex != null && addedIndex >= 0) {
                adapter?.notifyItemInserted(addedIndex)
            } else {
                // Reassigning the adapter after a full refresh makes the RecyclerView rebind every
                // row, not just notify.
                adapter?.notifyDataSetChanged()
                recyclerView?.adapter = adapter
            }
        }
    }

    /**
     * When the fragment is destroyed the disposable is also disposed
     */
    override fun onDestroy() {
        super.onDestroy()
        // The subscription is released in onDestroy, not onDestroyView, so a callback may still
        // touch views after the view is gone.
        RxUtils.disposeSafely(disposable)
    }

    /**
     * executes retry action after authentication data was updated (e.g. because device was removed)
     */
    open fun executeRetryAction() {}

    /**
     * set header and hint text fields.
     * @param hint1 hint 1 of hints to be set
     * @param hint2 hint 2 of hints to be set
     */
    abstract fun initHints(hint1: FontTextView?, hint2:FontTextView?)

    /**
     * @return DeviceListAdapter to be set
     */
    abstract fun getAdapter(context: Context?, callback: DeviceChangedCallback): DeviceListAdapter?

    /**
     * the action which happens triggered by the Custom Click Button
     */
    abstract fun doOnCustomButtonClicked()

    /**
     *
     * @return the Text for the Custom Click Button or NULL. If NULL is returned it won't be visible.
     */
    abstract fun getCustomButtonText():String?

    /**
     * Method that decides if the CustomButton is auto-enabled when the List Items were populated.
     */
    abstract fun enableCustomButtonAfterListIsLoaded():Boolean

    /**
     * Loads the device list and shows it on the recycler view
     * @param initialStep indicate whether the execution is triggered manually (false) or on fragment's initialization
     * (true).
     */
    abstract fun updateDeviceList(initialStep:Boolean)

    /**
     * The menu is never shown on device management screens.
     */
    override fun getMenuState(): Boolean {
        return false
    }
}
