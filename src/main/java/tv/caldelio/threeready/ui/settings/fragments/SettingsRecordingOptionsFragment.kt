/*
 * Shows the recording storage quota as total, recorded and free times with a progress bar, and
 * offers a button that deletes all recordings. The views are bound in onCreateView and styled in
 * onViewCreated, which then shows zeroed content and starts the first quota load. Each quota
 * result goes through updateContent, which sets deletable, and that flag then decides whether the
 * button is enabled. Pressing the button opens a confirmation dialog, and confirming runs the
 * deletion behind a loading dialog. A successful deletion reloads the quota, while a failed one
 * offers a retry that reopens the confirmation. Every Rx subscription is held in one
 * CompositeDisposable, which is cleared before each quota load and when the view is destroyed.
 */
package tv.caldelio.threeready.ui.settings.fragments

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlin.math.max

import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.config.model.LayoutConfig
import tv.caldelio.threeready.api.generic.helper.StringUtils
import tv.caldelio.threeready.api.generic.helper.TimeUtils
import tv.caldelio.threeready.api.logger.Log
import tv.caldelio.threeready.api.pvr.PvrHandler
import tv.caldelio.threeready.api.pvr.model.RecordingQuota
import tv.caldelio.threeready.api.translation.Translator
import tv.caldelio.threeready.ui.R
import tv.caldelio.threeready.ui.generic.Navigator
import tv.caldelio.threeready.ui.generic.dialog.LoadingDialog
import tv.caldelio.threeready.ui.generic.view.FontTextView
import tv.caldelio.threeready.ui.generic.view.ProgressBarView
import tv.caldelio.threeready.ui.settings.SettingsBuilder

/**
 * Recording option settings page.
 *
 * Shows the options to delete recording and show how much the recordings take.
 *
 */
class SettingsRecordingOptionsFragment : SettingsBaseListWithContainerFragment() {
    /**
     * Holds both the deletion and the quota subscriptions, so clearing it cancels whichever of
     * them is still running.
     */
    private val recordingSettingsDisposables = CompositeDisposable()
    private val navigator: Navigator = Components.get(Navigator::class.java)
    private lateinit var settingsTitle: FontTextView
    private lateinit var totalView: TextView
    private lateinit var recordedTextView: TextView
    private lateinit var recordedTimeView: TextView
    private lateinit var freeView: TextView
    private lateinit var bar: ProgressBarView
    /**
     * Records whether anything can be deleted. updateContent sets it from the used quota and a
     * quota error sets it to false. It is only read when a quota load succeeds, to enable or
     * disable the button.
     */
    private var deletable: Boolean = true

    override fun getContainerLayout(): Int? = R.layout.settings_recording_option

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // super may return null, and in that case none of the lateinit views are assigned.
        return super.onCreateView(inflater, container, savedInstanceState)?.also { view ->
            settingsTitle = view.findViewById(R.id.recording_settings_title)
            totalView = view.findViewById(R.id.recording_total_time)
            recordedTextView = view.findViewById(R.id.recording_recorded_text)
            recordedTimeView = view.findViewById(R.id.recording_recorded_time)
            freeView = view.findViewById(R.id.recording_free_time)
            bar = view.findViewById(R.id.recorder_progress_bar)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val config = Components.get(LayoutConfig::class.java)
        settingsTitle.text = translator.get("SETTINGS_RECORDINGS_STORAGE")
        settingsTitle.setTextColor(config.fontColor)
        totalView.setTextColor(config.fontColor)
        recordedTextView.setTextColor(config.recordedTextColor)
        recordedTimeView.setTextColor(config.fontColor)
        freeView.setTextColor(config.fontColor)

        // This placeholder shows before the quota arrives. The total is clamped to 1, and
        // deletable becomes false because used is 0.
        updateContent(0, 0, 0)
        subscribeToRecordingQuota()
    }

    /**
     * Update the containers content with the recording quota.
     */
    private fun updateContent(total: Long, used: Long, free: Long) {
        val translatedTotal = translator["SETTINGS_RECORDINGS_STORAGE_TOTAL"]
        val translatedRec = translator["SETTINGS_RECORDINGS_STORAGE_RECORDED"]
        val translatedFree = translator["SETTINGS_RECORDINGS_STORAGE_FREE"]

        // Clamping keeps the bar duration at least 1. For example, a total of 0 gives duration 1
        // and progress 0, and the total label shows that same clamped value.
        bar.setDurationAndProgress(max(1, total), used)
        // The total is formatted with hours only, while the recorded and free values also get
        // minutes.
        updateTime(totalView, null, translatedTotal, max(1, total), false)
        updateTime(recordedTextView, recordedTimeView, translatedRec, used, true)
        updateTime(freeView, null, translatedFree, free, true)

        // For example, a used value of 0 makes deletable false, so the button stays disabled after
        // the quota loads.
        deletable = used > 0
    }

    override fun buildList(list: SettingsBuilder): SettingsBuilder {
        return list
    }

    /**
     * Update a Time text field with hours and minutes.
     * @param nameView the textview for the name.
     * @param timeView the textview for the time.
     * @param title the text to show, before the time.
     * @param timestamp the time to display.
     * @param showMinutes whether the minutes should be displayed.
     */
    private fun updateTime(
        nameView: TextView,
        timeView: TextView?,
        title: String,
        timestamp: Long,
        showMinutes: Boolean
    ) {
        // This local translator comes from Components and shadows the inherited translator
        // property used elsewhere in the class.
        val translator = Components.get(Translator::class.java)
        val hours = translator["SCREEN_DETAIL_TIME_HOURS"]
        val minutes = translator["SCREEN_DETAIL_TIME_MINUTES"]
        val time: String

        // showMinutes chooses between formatSimpleTime, which uses the hours and minutes labels,
        // and formatSimpleHours, which uses only the hours label.
        if(showMinutes) {
            time = TimeUtils.formatSimpleTime(timestamp, hours, minutes)
        } else {
            time = TimeUtils.formatSimpleHours(timestamp, hours)
        }

        // With a separate time view, the name view gets the title plus two spaces and the time
        // goes into its own view. Otherwise both are joined in one spannable that is passed to
        // StringUtils.applyBoldToText together with the title.
        if(timeView != null) {
            nameView.text = "$title  "
            timeView.text = time
        } else {
            val textToApply = "$title  $time"
            val spannableMessage = SpannableStringBuilder(textToApply)
            StringUtils.applyBoldToText(spannableMessage, textToApply, title)
            nameView.text = spannableMessage
        }
    }

    override fun getTitle() = translator["SETTINGS_RECORDINGS"]

    override fun buttonTitle() = translator["DELETE_ALL_RECORDINGS_BUTTON"]

    override fun onButtonClick() {
        showDeleteAllRecordingsDialog()
    }

    /**
     * The button starts disabled and is only enabled once a quota load succeeds with a used value
     * above 0.
     */
    override fun enableButtonByDefault() = false

    /**
     * Show the dialog to delete recordings.
     * If the user confirms the deletion remove all recordings.
     */
    private fun showDeleteAllRecordingsDialog() = navigator.showDeleteRecordingsDialog(
        "ALERT_DELETE_ALL_RECORDINGS_TITLE",
        "ALERT_DELETE_ALL_RECORDINGS_BODY"
    ) { confirmationDialog ->
        deleteAllRecordings()
        // The deletion runs asynchronously, so the confirmation closes right away while the
        // loading dialog stays up.
        confirmationDialog.dismiss()
    }

    /**
     * Delete all recordings.
     * If successful disable the button and re-query the recording quota.
     * If not show an error that allows retrying the deletion.
     */
    private fun deleteAllRecordings() {
        // The loading dialog is shown before the request starts and is dismissed in both the
        // success and the error callback.
        val loadingDialog = LoadingDialog()
        loadingDialog.show(parentFragmentManager, "TAG_DELETE_ALL_RECORDINGS_DIALOG")

        recordingSettingsDisposables.add(
            Components.get(PvrHandler::class.java)
                .deleteAllRecordings()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The button is disabled first, and the quota reload then re-enables it only
                    // if the new used value is above 0.
                    setButtonEnabled(false)
                    subscribeToRecordingQuota()

                    loadingDialog.dismiss()
                }, { e ->
                    loadingDialog.dismiss()
                    // The retry callback reopens the confirmation dialog, so the user must confirm
                    // again before deletion is retried.
                    navigator.showGenericError(e) {
                        showDeleteAllRecordingsDialog()
                    }
                })
        )
    }

    /**
     * Load the recording quota and show it on the page.
     */
    private fun subscribeToRecordingQuota() {
        // This clears every subscription in the composite, including earlier quota loads, so only
        // the newest request can update the views.
        recordingSettingsDisposables.clear()
        val pvrHandler = Components.get(PvrHandler::class.java)
        pvrHandler.recordingQuota
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<RecordingQuota> {
                override fun onSubscribe(d: Disposable) {
                    // Adding the disposable here lets the next quota load or onDestroyView cancel
                    // this request.
                    recordingSettingsDisposables.add(d)
                }

                override fun onSuccess(recordingQuota: RecordingQuota) {
                    updateContent(recordingQuota.quota, recordingQuota.usedQuota, recordingQuota.remainingQuota)
                    setButtonEnabled(deletable)
                }

                override fun onError(e: Throwable) {
                    // On failure the button stays disabled, a generic error is shown and the error
                    // is logged.
                    deletable = false
                    setButtonEnabled(false)
                    navigator.showGenericError()
                    Log.e(TAG, "Could not retrieve recording quota!", e)
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here stops pending callbacks from writing to the views after the view is
        // destroyed.
        recordingSettingsDisposables.clear()
    }
}
