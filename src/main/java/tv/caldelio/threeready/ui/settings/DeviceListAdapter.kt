/*
 * Binds a list of DrmDevice entries into rounded cards for a RecyclerView, and leaves the row
 * texts, the tap action and two feature switches to subclasses. setItems stores the list, which
 * getItemCount and onBindViewHolder read. Each bind fills the rows, works out from
 * checkReplaceableFlag and isReplaceable whether the card is dimmed and inert, picks an icon and
 * shows or hides the trash can. Colours come from LayoutConfig through Components, and dialogs
 * opened by subclasses report back through getChangedListener.
 */
package tv.caldelio.threeready.ui.settings

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.devs.vectorchildfinder.VectorChildFinder
import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.config.model.LayoutConfig
import tv.caldelio.threeready.api.drm.ScreenType
import tv.caldelio.threeready.api.drm.model.DrmDevice
import tv.caldelio.threeready.ui.R
import tv.caldelio.threeready.ui.generic.dialog.BaseButtonDialog
import tv.caldelio.threeready.ui.generic.dialog.BaseDialogFragment
import tv.caldelio.threeready.ui.generic.helper.ViewUtils
import tv.caldelio.threeready.ui.generic.view.FontTextView
import tv.caldelio.threeready.ui.settings.DeviceListAdapter.Companion.ViewHolder

private const val OPACITY_DISABLED = 0.5f
private const val OPACITY_ENABLED = 1f

/* Adapter for the Registered and Concurrent stream device list */
abstract class DeviceListAdapter(
    val context: Context?, val deviceChangedCallback: DeviceChangedCallback
) : RecyclerView.Adapter<ViewHolder>()  {

    /**
     * This stays null until setItems runs, and getItemCount then reports an empty list.
     */
    private var items: List<DrmDevice>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.device_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val device = items?.get(position) ?: return
        val layoutConfig = Components.get(LayoutConfig::class.java)

        setupRows(holder, device)

        // Some Settings adapter doesn't use this feature, so the items' state will either be
        // active or inactive based on false value from the checkReplaceableFlag()
        val isDisabled = checkReplaceableFlag() && device.isReplaceable != true
        // The trash can appears only on enabled cards, and only when the subclass asks for it.
        val showTrashCanIcon = isDisabled.not() && displayTrashCanIcon()

        holder.baseCardView.background = getCardBackground()
        holder.baseCardView.alpha = if (isDisabled) OPACITY_DISABLED else OPACITY_ENABLED
        holder.baseCardView.setOnClickListener {
            if (checkReplaceableFlag() && device.isReplaceable != true) {
                return@setOnClickListener
            }

            if (!isDisabled) {
                doOnItemClicked(device)
            }
        }

        // Define which icon to display, otherwise display the default TV icon
        val resourceId = when (device.screenType?.lowercase()) {
            ScreenType.MOBILE.type -> R.drawable.ico_mobile
            ScreenType.TABLET.type -> R.drawable.ico_tablet
            ScreenType.COMPUTER.type -> R.drawable.ico_laptop
            ScreenType.STB.type -> R.drawable.ico_tv
            else -> R.drawable.ico_tv
        }
        ViewUtils.setDrawableWithColor(holder.deviceIcon, resourceId, layoutConfig.iconColor)

        holder.removeIcon.visibility = if(showTrashCanIcon) View.VISIBLE else View.GONE
        // Loads ico_trash into removeIcon and takes its path named icon so it can be filled with
        // the configured icon colour. This runs even when the icon is hidden.
        val trashCanIcon = VectorChildFinder(
            holder.removeIcon.context, R.drawable.ico_trash, holder.removeIcon
        ).findPathByName("icon")
        ViewUtils.changeDrawableFillColor(trashCanIcon, layoutConfig.iconColor)
    }

    /**
     * An empty second-row string collapses that row with GONE, so a subclass returns empty text to
     * get a single-line card.
     */
    private fun setupRows(
        holder: ViewHolder,
        device: DrmDevice
    ) {
        holder.firstRow.text = getFirstRow(device)
        holder.secondRow.text = getSecondRow(device)
        holder.secondRow.visibility =
            if (TextUtils.isEmpty(holder.secondRow.text)) View.GONE else View.VISIBLE
    }

    /**
     * After the default handling, only button id 0 forwards the device id to
     * deviceChangedCallback. Any other button does nothing more.
     */
    fun getChangedListener(deviceId: String?): BaseDialogFragment.DialogListener {
        return object : BaseDialogFragment.DialogListener {
            override fun onButtonClick(btnId: Int, dialog: BaseButtonDialog) {
                super.onButtonClick(btnId, dialog)
                // Button id 0 confirms the change
                when (btnId) {
                    0 -> {
                        deviceChangedCallback.notifyDeviceChanged(deviceId)
                    }
                }
            }
        }
    }

    /**
     * Builds a new rounded drawable on each bind from the configured card colour. The radius falls
     * back to 0 when the context's resources are unavailable.
     */
    private fun getCardBackground(): GradientDrawable {
        return ViewUtils.roundedCornerDrawable(
            context!!,
            Components.get(LayoutConfig::class.java).cardBackgroundColor,
            this.context?.resources?.getDimensionPixelOffset(R.dimen.rounded_device_item_radius)?.toFloat() ?: 0F
        )
    }

    fun setItems(items: List<DrmDevice>) {
        this.items = items
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    companion object {
        /**
         * Looks up the five card views once per holder. The text colours and the rounded
         * background are set here at creation, not on each bind.
         */
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var baseCardView: LinearLayout = itemView.findViewById(R.id.base_card_view)
            var deviceIcon: ImageView = itemView.findViewById(R.id.device_icon)
            var removeIcon: ImageView = itemView.findViewById(R.id.remove_icon)
            var firstRow: FontTextView = itemView.findViewById(R.id.first_row_text_view)
            var secondRow: FontTextView = itemView.findViewById(R.id.second_row_text_view)

            init {
                val config = Components.get(LayoutConfig::class.java)
                firstRow.setTextColor(config.fontColor)
                secondRow.setTextColor(config.fontColor)
                itemView.setBackgroundResource(R.drawable.rounded_corner)
            }
        }
    }

    /**
     * These are the subclass hooks: the two row texts, the tap action, whether isReplaceable gates
     * the card, and whether enabled cards show the trash can.
     */
    abstract fun getFirstRow(device: DrmDevice): String
    abstract fun getSecondRow(device: DrmDevice): String
    abstract fun doOnItemClicked(device: DrmDevice)
    abstract fun checkReplaceableFlag(): Boolean
    abstract fun displayTrashCanIcon(): Boolean
}
