/*
 * Shows a full-screen dialog with the metadata of one ContentItem: title, episode line, rating,
 * country and year, genres and duration, channel, airtime, season count, description, cast,
 * directors, audio and subtitle languages. The item is passed through the fragment arguments by
 * newInstance and read back in onCreate. onCreateView binds the views, and onViewCreated then
 * fills each row through its own setup method. Most rows start hidden and are made visible only
 * when they have text. The IMDb rating and, when the item has no people, the actors and directors
 * are loaded through VodHandler on the io scheduler and applied on the main thread. Both
 * subscriptions are held in fields, so a new request first disposes the old one and onDetach
 * disposes both.
 */
package tv.caldelio.threeready.ui.details.fragment

import android.app.Dialog
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.devs.vectorchildfinder.VectorChildFinder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.math.abs
import tv.caldelio.lib.di.Components
import tv.caldelio.threeready.api.config.model.LayoutConfig
import tv.caldelio.threeready.api.generic.contract.LocaleSettings
import tv.caldelio.threeready.api.generic.helper.ColorUtils
import tv.caldelio.threeready.api.generic.helper.StringUtils
import tv.caldelio.threeready.api.generic.helper.StringUtilsKotlin
import tv.caldelio.threeready.api.generic.helper.RxUtils.disposeSafely
import tv.caldelio.threeready.api.generic.model.ContentItem
import tv.caldelio.threeready.api.logger.Event
import tv.caldelio.threeready.api.logger.Log
import tv.caldelio.threeready.api.logger.events.ApplicationDetail
import tv.caldelio.threeready.api.logger.events.ApplicationEvent
import tv.caldelio.threeready.api.logger.TAG
import tv.caldelio.threeready.api.pvr.model.Recording
import tv.caldelio.threeready.api.translation.Translator
import tv.caldelio.threeready.api.tv.model.Broadcast
import tv.caldelio.threeready.api.tv.model.CompleteSeries
import tv.caldelio.threeready.api.tv.model.TvEpisode
import tv.caldelio.threeready.api.vod.VodHandler
import tv.caldelio.threeready.api.vod.model.Person
import tv.caldelio.threeready.api.vod.model.VodEpisode
import tv.caldelio.threeready.ui.R
import tv.caldelio.threeready.ui.generic.dialog.BaseDialogFragment
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils
import tv.caldelio.threeready.ui.generic.helper.LocaleTimeUtils
import tv.caldelio.threeready.ui.generic.helper.ViewUtils
import tv.caldelio.threeready.ui.generic.view.FontTextView

class DescriptionPageFragment : BaseDialogFragment() {
    /**
     * Dependencies are resolved from Components when the fragment instance is constructed, before
     * any lifecycle callback runs.
     */
    private val layoutConfig: LayoutConfig = Components.get(LayoutConfig::class.java)
    private val translator: Translator = Components.get(Translator::class.java)
    private val localeSettings: LocaleSettings = Components.get(LocaleSettings::class.java)
    private lateinit var backIcon: ImageView
    private lateinit var title: ComposeView
    private lateinit var episodeTitle: FontTextView
    private lateinit var imdbRating: FontTextView
    private lateinit var countryAndYear: FontTextView
    private lateinit var channelName: FontTextView
    private lateinit var airtime: FontTextView
    private lateinit var genres:FontTextView
    private lateinit var seasons:FontTextView
    private lateinit var content: FontTextView
    private lateinit var cast: FontTextView
    private lateinit var director: FontTextView
    private lateinit var audio: FontTextView
    private lateinit var subtitle: FontTextView
    private var contentItem: ContentItem? = null
    /**
     * Holds the orientation seen in onCreate; -1 until then. onConfigurationChanged compares
     * against it to decide whether to rebuild the dialog.
     */
    private var orientationOnCreate = -1
    /**
     * Kept apart from the rating subscription so that the people request and the rating request
     * can be cancelled independently.
     */
    private var peopleDisposable: Disposable? = null

    /**
     * Maps the three Open Sans weights to font resources so TitleView can ask for
     * FontWeight.ExtraBold and get the extra bold file.
     */
    private val openSansFamily = FontFamily(
        Font(R.font.opensans_regular, FontWeight.Normal),
        Font(R.font.opensans_bold, FontWeight.Bold),
        Font(R.font.opensans_extra_bold, FontWeight.ExtraBold)
    )
    /**
     * Forwards the change to the parent fragment, then rebuilds the page when the layout it was
     * inflated with no longer fits. For example, a rotation from portrait to landscape makes
     * orientationOnCreate differ from newConfig.orientation. The page also rebuilds when
     * DeviceUtils.isTablet disagrees with the isTablet resource now in effect.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        parentFragment?.onConfigurationChanged(newConfig)
        if (orientationOnCreate != newConfig.orientation || DeviceUtils.isTablet(requireContext()) != resources.getBoolean(R.bool.isTablet)) {
            // Close the current dialog and show a new one with updated layout.
            dismissAllowingStateLoss()
            // The replacement page receives the same contentItem, which may be null, so it shows
            // the same content with the layout for the new configuration.
            navigator.showDescriptionPage(contentItem)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From API 33 the typed getParcelable overload is used. Older versions use the untyped
        // call and a safe cast, so a stored value that is not a ContentItem becomes null instead
        // of throwing.
        contentItem = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable(EXTRA_CONTENT_ITEM, ContentItem::class.java)
        } else {
            arguments?.getParcelable<Parcelable>(EXTRA_CONTENT_ITEM) as? ContentItem
        }

        orientationOnCreate = resources.configuration.orientation
    }
    /**
     * Uses the full-dialog theme and paints the window background with the overlay color, so the
     * page covers the screen behind it.
     */
    override fun createDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), R.style.FullDialogTheme).apply {
            window?.setBackgroundDrawable(
                ColorDrawable(
                    resources.getColor(
                        R.color.more_info_overlay, null
                    )
                )
            )
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflated without attaching to the container; each lateinit view field is assigned here,
        // so every setup method must run after onCreateView.
        return inflater.inflate(R.layout.description_page, container, false).apply {
            backIcon = findViewById(R.id.description_page_exit)
            title = findViewById(R.id.description_page_title)
            episodeTitle = findViewById(R.id.description_page_episode_title)
            imdbRating = findViewById(R.id.imdb_rating)
            countryAndYear = findViewById(R.id.description_page_country_and_year)
            channelName = findViewById(R.id.description_page_channel_name)
            airtime = findViewById(R.id.description_page_air_time)
            seasons = findViewById(R.id.description_page_seasons)
            genres = findViewById(R.id.description_page_genres)
            content = findViewById(R.id.description_page_content)
            cast = findViewById(R.id.description_page_cast)
            director = findViewById(R.id.description_page_directors)
            audio = findViewById(R.id.description_page_audio)
            subtitle = findViewById(R.id.description_page_subtitles)
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lets a vertical fling anywhere on the page close the dialog.
        val gestureDetector = GestureDetector(requireContext(), object :
            GestureDetector.SimpleOnGestureListener() {
            // Returning true claims the down event. Without that the touch listener would return
            // false on ACTION_DOWN and the later move and up events of the fling would not arrive.
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                // The fling counts as vertical when the vertical speed is larger: velocityX 300
                // and velocityY -1200 dismiss the page, while 1200 and 300 fall through and return
                // false.
                if (abs(velocityX) < abs(velocityY)) {
                    // Swipe in vertical direction
                    dismissAllowingStateLoss()
                    return true
                }
                return false
            }
        })
        // The detector's return value is handed back as the listener result, so a consumed gesture
        // is not passed on to the view.
        view.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }

        setupBackButton()
        setupTitleAndSubtitle()
        setupImdbRating()
        setupCountryAndYear()
        setupGenresAndDuration()
        setupContent()
        setupChannelName()
        setupAirtime()
        setupSeasons()
        // call get actors and director API if contentItem didn't contain actors and directors
        contentItem?.let {
            if (it.actorsName.isNullOrEmpty()) {
                if (it.directorsName.isNullOrEmpty()) {
                    getAndSetupActorsAndDirectors(it.seriesId)
                } else {
                    setupActors()
                    setupDirectors()
                }
            } else {
                setupActors()
                setupDirectors()
            }
        }
        setupAudio()
        setupSubtitle()
    }

    /**
     * Recolors the path named "icon" inside the ico_close vector with the configured icon color,
     * then wires the close action.
     */
    private fun setupBackButton() {
        // Setup the icon fill color of the back button.
        ViewUtils.changeDrawableFillColor(
            VectorChildFinder(requireContext(), R.drawable.ico_close, backIcon).findPathByName("icon"),
            layoutConfig.iconColor
        )

        backIcon.setOnClickListener {
            // Logs a button-click event tagged with the track id button_close before the dialog is
            // dismissed.
            val event = Event(ApplicationEvent.ButtonClick)
            event.addDetail(
                ApplicationDetail.TrackId,
                "button_close"
            )
            Log.event(event)
            dismissAllowingStateLoss()
        }
    }

    @Composable
    fun TitleView(title: String) {
        // The dimension is read as a Dp and its raw number is reused as sp; a 24dp resource gives
        // 24.sp, so the title also scales with the user's font size setting.
        val commonFontSize: TextUnit =
            dimensionResource(R.dimen.description_page_title_font_size).value.sp // Sets common font size
        val commonColor: Color = colorResource(R.color.tools_text_color) // Sets common color

        // At most two lines; longer titles end in an ellipsis.
        Text(
            text = title,
            color = commonColor,
            fontSize = commonFontSize,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = openSansFamily,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
    private fun setupTitleAndSubtitle() {
        // Ties the composition to the view tree lifecycle, so the ComposeView content is disposed
        // when the fragment's view is destroyed and not when the view is only detached.
        title.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

        // TV episodes, VOD episodes and recordings get two lines: the series title in the
        // composable and the season/episode title in episodeTitle. Every other type shows only its
        // own title, and episodeTitle keeps its layout visibility.
        when(contentItem) {
            is TvEpisode, is VodEpisode, is Recording ->{
                title.setContent {
                    // display series title on 1st line
                    contentItem?.seriesTitle?.let { TitleView(it) }
                }
                episodeTitle.setTextColor(layoutConfig.fontColor)
                // display episode title (season/episode/title)
                episodeTitle.text = contentItem?.getTitleWithSeasonEpisode(translator, contentItem?.title, " ")
                episodeTitle.visibility = VISIBLE
            }
            else -> {
                // display series or vod title on 1st line
                title.setContent {
                    contentItem?.title?.let { TitleView(it) }
                }
            }
        }
    }
    /**
     * Only broadcasts have a channel row. The separator appended after the name is removed again
     * by trim, so the row shows just the name, and it stays hidden when the name is null or empty.
     */
    private fun setupChannelName(){
        if(contentItem is Broadcast) {
            val sb: StringBuilder = StringBuilder()
            (contentItem as Broadcast).channelName?.apply {
                if (this.isNotEmpty()) {
                    sb.append(this)
                    sb.append(SPACE_BETWEEN_METADATA)
                }
            }
            sb.toString().trim().apply {
                if (this.isNotEmpty()) {
                    channelName.setTextColor(applyTransparencyColor())
                    channelName.visibility = VISIBLE
                    channelName.text = this
                }
            }
        }
    }

    private fun setupAirtime(){
        if(contentItem is Broadcast) {
            val sb: StringBuilder = StringBuilder()
            val item = contentItem as Broadcast
            // Both start and end must be positive; a broadcast missing either timestamp gets no
            // airtime row.
            if(item.start > 0 && item.end > 0){
                sb.append(LocaleTimeUtils.getDetailsBroadcastTime(item, translator, localeSettings))
                sb.append(SPACE_BETWEEN_METADATA)
            }
            sb.toString().trim().apply {
                if(this.isNotEmpty()){
                    airtime.setTextColor(applyTransparencyColor())
                    airtime.visibility = VISIBLE
                    airtime.text = this
                }
            }
        }
    }

    /**
     * Shows the season count for complete series only: 0 leaves the row hidden, 1 uses
     * NUMBER_SEASON and any other positive count uses NUMBER_SEASONS. A count of 3 produces "3",
     * two spaces, then the translated plural.
     */
    private fun setupSeasons(){
        if(contentItem is CompleteSeries<*>) {
            val sb: StringBuilder = StringBuilder()
            val item = contentItem as CompleteSeries<*>
            item.resultCount.apply {
                if(this > 0){
                    sb.append("$this ")
                    sb.append(" ")
                    if(this != 1) {
                        sb.append(translator.get("NUMBER_SEASONS"))
                    } else {
                        sb.append(translator.get("NUMBER_SEASON"))
                    }
                }
            }
            sb.toString().trim().apply {
                if(this.isNotEmpty()){
                    seasons.setTextColor(applyTransparencyColor())
                    seasons.visibility = VISIBLE
                    seasons.text = this
                }
            }
        }
    }

    /**
     * Builds text from at most two countries followed by the release year. Countries [A, B, C]
     * with year Y give "A, B Y". With no countries the leading space is trimmed, giving "Y". With
     * neither value the row stays hidden.
     */
    private fun setupCountryAndYear(){
        contentItem?.let { item ->
            val sb: StringBuilder = StringBuilder()
            val countryText = item.productionCountries?.let {
                if (it.isNotEmpty()) {
                    // max 2 countries are shown
                    it.take(MAX_COUNT_OF_COUNTRIES_TO_SHOW).joinToString()
                } else ""
            } ?: ""

            val yearText = item.releaseYear?.let { if (it.isNotEmpty()) it else "" } ?: ""
            val countryAndYear = "$countryText $yearText".trim()
            // The trailing separator is stripped again by the trim below, so only the joined
            // country and year text reaches the view.
            val finalText = if (countryAndYear.isNotEmpty()) "$countryAndYear$SPACE_BETWEEN_METADATA" else ""
            sb.append(finalText)

            sb.toString().trim().apply {
                if (this.isNotEmpty()) {
                    // Qualified with the fragment receiver because the local val countryAndYear
                    // shadows the view field of the same name.
                    this@DescriptionPageFragment.countryAndYear.setTextColor(applyTransparencyColor())
                    this@DescriptionPageFragment.countryAndYear.visibility = VISIBLE
                    this@DescriptionPageFragment.countryAndYear.text = this
                }
            }
        }
    }

    /**
     * Null or empty genre lists are skipped, and blank or null entries are removed before the
     * first three are taken. ["Drama", "", "Crime", "War", "Comedy"] becomes "Drama, Crime, War"
     * plus the separator, then the duration text.
     */
    private fun setupGenresAndDuration() {
        contentItem?.let { item ->
            val sb: StringBuilder = StringBuilder()
            item.genres?.takeIf {
                it.isNotEmpty()
            }?.filter {
                !it.isNullOrEmpty()
            }?.take(MAX_COUNT_OF_GENRES_TO_SHOW.toInt())?.apply {
                sb.append(joinToString())
                sb.append(SPACE_BETWEEN_METADATA)
            }

            // The duration is appended even without genres. When it comes back empty, trim removes
            // the trailing separator left after the genres.
            val duration = LocaleTimeUtils.getDuration(item.duration,translator)
            sb.append(duration)
            sb.toString().trim().apply {
                if (this.isNotEmpty()) {
                    genres.setTextColor(applyTransparencyColor())
                    genres.visibility = VISIBLE
                    genres.text = this
                }
            }
        }
    }
    /**
     * Any earlier rating request held in disposable is disposed before a new one starts;
     * onSubscribe then stores the new subscription in that same field.
     */
    private fun setupImdbRating() {
        disposable?.let {
            disposeSafely(it)
        }

        Components.get(VodHandler::class.java).getRating(contentItem?.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Double> {
                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                override fun onSuccess(rating: Double) {
                    // Zero or negative ratings count as missing. A positive value is shown through
                    // Double.toString, so 7.5 displays as "7.5".
                    if (rating > 0) {
                        // If we have rating value for the current asset, then show the rating view with correct rating value.
                        imdbRating.setTextColor(applyTransparencyColor())
                        imdbRating.text = rating.toString()
                        imdbRating.visibility = VISIBLE
                    } else {
                        imdbRating.visibility = GONE
                    }
                }

                // A failed lookup hides the row and is not logged.
                override fun onError(throwable: Throwable) {
                    imdbRating.visibility = GONE
                }
            })
    }


    private fun setupContent() {
        content.setTextColor(applyTransparencyColor())
        // The description is set without a visibility change; a null description leaves the view
        // with empty text.
        content.text = contentItem?.description
    }

    /**
     * Blank names are dropped and at most ten actors are listed, each after the translated actors
     * label supplied as the prefix.
     */
    private fun setupActors() {
        contentItem?.actorsName?.run {
            this.filter { it.isNotEmpty() }.take(10).apply {
                cast.setTextColor(applyTransparencyColor())
                cast.text = StringUtilsKotlin.applyBoldPrefixToList(
                    this,
                    "${translator.get("SCREEN_MORE_INFO_ACTORS")} "
                )
                cast.visibility = VISIBLE
            }
        }
    }

    private fun setupDirectors() {
        // ifEmpty turns an empty list into null, so an item with no director entries leaves the
        // row untouched; unlike actors, the list is not capped.
        contentItem?.directorsName?.ifEmpty { null }?.run {
            this.filter { it.isNotEmpty() }.apply {
                director.setTextColor(applyTransparencyColor())
                director.text = StringUtilsKotlin.applyBoldPrefixToList(
                    this,
                    "${translator.get("SCREEN_MORE_INFO_DIRECTORS")} "
                )
                director.visibility = VISIBLE
            }
        }
    }

    /**
     * Receives the item's seriesId. The subscription is kept in peopleDisposable so onDetach or a
     * later call can cancel it.
     */
    private fun getAndSetupActorsAndDirectors(seriesId: String) {
        // load actors and directors asynchronously
        peopleDisposable?.let {
            disposeSafely(it)
        }

        peopleDisposable = Components.get(VodHandler::class.java)
            .getActorsAndDirectors(seriesId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                // After success or error, doFinally passes the stored subscription to
                // disposeSafely.
                peopleDisposable?.run {
                    disposeSafely(this)
                }
            }
            .subscribe(
                { list: List<Person> ->
                    val directors =
                        list.filter { person: Person -> person.isDirector }.ifEmpty { null }
                            ?.map { person: Person -> person.title }
                    directors?.apply {
                        director.setTextColor(applyTransparencyColor())
                        director.text = StringUtilsKotlin.applyBoldPrefixToList(
                            this,
                            "${translator.get("SCREEN_MORE_INFO_DIRECTORS")} "
                        )
                        director.visibility = VISIBLE
                    }

                    // ifEmpty turns an empty response into null, so neither row is changed when
                    // the service returns no people.
                    val actors =
                        list.ifEmpty { null }?.filter { person: Person -> !person.isDirector }
                            ?.map { person: Person -> person.title }
                    actors?.apply {
                        cast.setTextColor(applyTransparencyColor())
                        cast.text = StringUtilsKotlin.applyBoldPrefixToList(
                            this,
                            "${translator.get("SCREEN_MORE_INFO_ACTORS")} "
                        )
                        cast.visibility = VISIBLE
                    }
                }) { throwable: Throwable ->
                Log.e(
                    TAG, "VodHandler.getActorsAndDirectors failed for $seriesId",
                    throwable
                )
                director.visibility = GONE
                cast.visibility = GONE
            }
    }

    /**
     * Shows the translated audio languages when the item returns a non-empty string. The
     * spannable, the plain text and the translated DETAIL_AUDIO_LANGUAGE label go to
     * StringUtils.applyBoldToText before the text is set.
     */
    private fun setupAudio() {
        contentItem?.apply {
            val availableLanguages: String? = this.getTranslatedAudioLanguages(translator)
            availableLanguages?.run {
                if (this.isNotEmpty()) {
                    val spannableString = SpannableStringBuilder(this)
                    StringUtils.applyBoldToText(
                        spannableString,
                        this,
                        translator.get("DETAIL_AUDIO_LANGUAGE")
                    )
                    audio.setTextColor(applyTransparencyColor())
                    audio.text = spannableString
                    audio.visibility = VISIBLE
                }
            }
        }
    }


    /**
     * Same flow as setupAudio, but with the translated subtitle languages and the DETAIL_SUBTITLES
     * label.
     */
    private fun setupSubtitle() {
        contentItem?.apply {
            val availableLanguages: String? = this.getTranslatedSubtitleLanguages(translator)
            availableLanguages?.run {
                if (this.isNotEmpty()) {
                    val spannableString = SpannableStringBuilder(this)
                    StringUtils.applyBoldToText(
                        spannableString,
                        this,
                        translator.get("DETAIL_SUBTITLES")
                    )
                    subtitle.setTextColor(applyTransparencyColor())
                    subtitle.text = spannableString
                    subtitle.visibility = VISIBLE
                }
            }
        }
    }
    /**
     * Shared by every secondary row, so all metadata text uses the configured font color passed
     * through ColorUtils with the 0.8 factor. The episode title is the exception and uses the
     * plain font color.
     */
    private fun applyTransparencyColor(): Int {
        //Need to have 0.8 transparency on dynamic font color
        return ColorUtils.applyTransparencyToColor(layoutConfig.fontColor, 0.8f)
    }
    /**
     * Disposes both pending requests before detaching, so no rating or people callback runs after
     * the fragment leaves.
     */
    override fun onDetach() {
        disposable?.let {
            disposeSafely(it)
        }
        peopleDisposable?.let {
            disposeSafely(it)
        }
        super.onDetach()
    }
    /**
     * newInstance and onCreate must use the same EXTRA_CONTENT_ITEM key; a null contentItem is
     * stored as is and leaves the page empty.
     */
    companion object {
        private const val MAX_COUNT_OF_COUNTRIES_TO_SHOW = 2
        private const val EXTRA_CONTENT_ITEM = "EXTRA_CONTENT_ITEM"
        /**
         * Three spaces placed between metadata parts on one line; trim removes it whenever nothing
         * follows.
         */
        private const val SPACE_BETWEEN_METADATA = "   "
        /**
         * Declared as a Long and converted with toInt before being passed to take.
         */
        private const val MAX_COUNT_OF_GENRES_TO_SHOW = 3L
        @JvmStatic
        fun newInstance(contentItem: ContentItem?) = DescriptionPageFragment().apply {
            arguments = Bundle().apply {
                putParcelable(EXTRA_CONTENT_ITEM, contentItem)
            }
        }
    }
}
