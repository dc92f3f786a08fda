/*
 * Shows one content marker label for a content item. showMarkers builds candidate markers from the
 * item's runtime type, keeps those whose type the given filter allows, and asks the configured
 * ContentMarkers for the one with the highest priority. updateViewDetails then turns that marker
 * into translated text and styles the label from the marker's details and the view's card or
 * detail type. When no marker qualifies, the view is hidden. The translator and the marker
 * configuration are fetched from Components when the view is created, so both must be registered
 * before the view is inflated.
 */
package tv.caldelio.threeready.ui.generic.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.Config;
import tv.caldelio.threeready.api.config.model.local.FontType;
import tv.caldelio.threeready.api.config.model.page.ContentMarkerDetails;
import tv.caldelio.threeready.api.config.model.page.ContentMarkers;
import tv.caldelio.threeready.api.config.model.page.CustomContentMarker;
import tv.caldelio.threeready.api.config.model.page.GradientStyle;
import tv.caldelio.threeready.api.config.model.page.MarkerType;
import tv.caldelio.threeready.api.generic.model.BaseContentItem;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.NowNext;
import tv.caldelio.threeready.api.tv.model.TvEvent;
import tv.caldelio.threeready.api.user.account.model.SubscriptionOption;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.api.vod.model.VodSeries;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;

/**
 * Text view which displays the highest priority content marker of an item.
 *
 */
public class ContentMarkersView extends FontTextView {

    /**
     * Literal placeholders that are swapped with String.replace in the rental templates; they are
     * not String.format specifiers.
     */
    private static final String RENTAL_MINUTES = "%MINUTES%";
    private static final String RENTAL_HOURS = "%HOURS%";

    /**
     * Resolved once per view instance, so a translator swapped out later is not seen by existing
     * views.
     */
    private final Translator translator = Components.get(Translator.class);
    /**
     * Read from the app config when the view is constructed and used to rank markers by priority
     * and to supply their colors.
     */
    private final ContentMarkers contentMarkers = Components.get(Config.class).getAppConfig().getContentMarkers();

    /**
     * Stays CARD when the view is created from code or the XML omits the viewType attribute.
     */
    private ContentMarkerViewType viewType = ContentMarkerViewType.CARD;
    /**
     * Corner radius in pixels, applied to both gradient and flat backgrounds; 0 gives square
     * corners.
     */
    private int cornerRadius = 0;

    public ContentMarkersView(Context context) {
        this(context, null);
    }

    public ContentMarkersView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentMarkersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Without attrs, viewType and cornerRadius keep their field defaults.
        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ContentMarkersView, defStyleAttr, 0);

            // The integer stored in XML must equal one of the enum's attrValue numbers (1 or 2);
            // any other value makes forAttributeValue throw during inflation.
            viewType = ContentMarkerViewType.forAttributeValue(typedArray.getInteger(
                    R.styleable.ContentMarkersView_viewType, viewType.attrValue));

            // getDimension returns pixels as a float, and the cast truncates, so 6.7px becomes 6.
            cornerRadius = (int) typedArray.getDimension(R.styleable.ContentMarkersView_cornerRadius, 0);

            typedArray.recycle();
        }

    }

    /**
     * Uses the All filter, so every marker type the item produces is a candidate.
     */
    public void showMarkers(BaseContentItem item) {
        showMarkers(item, ContentMarkers.TypeFilter.All);
    }

    /**
     * Each call recomputes the markers from the item's current state, so callers must call it
     * again after the item changes (for example, when a broadcast starts).
     */
    public void showMarkers(BaseContentItem item, ContentMarkers.TypeFilter filter) {
        List<CustomContentMarker> markers = provideContentMarkers(item);

        // Show only the allowed markers.
        List<CustomContentMarker> filteredMarkers = new ArrayList<>();
        // Keeps the candidates in their original order and drops any type that is not in the
        // filter's marker set.
        for (CustomContentMarker marker : markers) {
            if (filter.getMarkers().contains(marker.getType())) {
                filteredMarkers.add(marker);
            }
        }

        // Update view style.
        ContentMarkerDetails markerDetails = contentMarkers.getHighestPriorityContentMarker(filteredMarkers);
        // Stays null when no marker wins; updateViewDetails then hides the view without reading
        // it.
        Object[] markerArgs = null;
        if (markerDetails != null) {
            // The loop has no break, so if two candidates share the winning type, the text of the
            // last one is used.
            for (CustomContentMarker marker : filteredMarkers) {
                if (marker.getType() == markerDetails.getMarkerType()) {
                    markerArgs = marker.getText();
                }
            }
        }

        updateViewDetails(markerDetails, markerArgs);
    }

    /**
     * A null winner only sets GONE; the previous text and style remain and are not visible.
     */
    private void updateViewDetails(ContentMarkerDetails markerDetails, Object[] markerArgs) {
        if (markerDetails == null) {
            setVisibility(GONE);
            return;
        }

        // Translate the marker type.
        String markerText;
        // Each type maps to its own translation key, and the marker's text arguments are passed as
        // the String.format arguments.
        switch (markerDetails.getMarkerType()) {
            case UPCOMING:
                markerText = String.format(translator.get("CONTENT_MARKER_UPCOMING"), markerArgs);
                break;
            case LIVE:
                markerText = String.format(translator.get("CONTENT_MARKER_LIVE"), markerArgs);
                break;
            case NOW:
                markerText = String.format(translator.get("CONTENT_MARKER_NOW"), markerArgs);
                break;
            case NEXT:
                markerText = String.format(translator.get("CONTENT_MARKER_NEXT"), markerArgs);
                break;
            case FREE:
                markerText = String.format(translator.get("CONTENT_MARKER_FREE"), markerArgs);
                break;
            case NEW:
                markerText = String.format(translator.get("CONTENT_MARKER_NEW"), markerArgs);
                break;
            case NEW_EPISODES:
                markerText = String.format(translator.get("CONTENT_MARKER_NEW_EPISODES"), markerArgs);
                break;
            case SUBSCRIBED:
                markerText = String.format(translator.get("CONTENT_MARKER_SUBSCRIBED"), markerArgs);
                break;
            case NOW_PLAYING:
                markerText = String.format(translator.get("CONTENT_MARKER_NOW_PLAYING"), markerArgs);
                break;
            case REMAINING_MIN:
                // Rental markers use placeholder replacement with the first argument. For example,
                // REMAINING_MIN created with "50" puts 50 wherever %MINUTES% appears in the
                // template.
                markerText = translator.get("CONTENT_MARKER_REMAINING_MIN").replace(RENTAL_MINUTES, markerArgs[0].toString());
                break;
            case REMAINING_HOURS:
                markerText = translator.get("CONTENT_MARKER_REMAINING_HOURS").replace(RENTAL_HOURS, markerArgs[0].toString());
                break;
            default:
                // Types with no case here show their raw enum name, untranslated.
                markerText = markerDetails.getMarkerType().name();
                break;
        }

        // Modify the view properties.
        setText(markerText);
        // Styling runs after setText and before the view is shown, so the label never appears with
        // an outdated style.
        applyDefaultMarkerStyle(markerDetails);
        setVisibility(VISIBLE);
    }

    /**
     * Applies padding, alpha, text color, background, bold font, text size and line spacing.
     * Because FontTextView scales size and spacing by the current font's factors, setFontType must
     * stay before setTextSize and setLineSpacing so the bold font's factors are the ones used.
     */
    private void applyDefaultMarkerStyle(ContentMarkerDetails markerDetails) {
        Resources res = getContext().getResources();

        // Adjust padding.
        if (viewType == ContentMarkerViewType.CARD) {
            // CARD uses the card padding dimensions; DETAIL, which is the only other type, uses
            // the detail ones.
            setCardPadding(res);
        } else {
            setDetailPadding(res);
        }

        // Set Alpha
        setAlpha(markerDetails.getTransparency());

        // Set the text color.
        setTextColor(markerDetails.getColor());

        // Set the background.
        if (markerDetails.hasGradient()) {
            GradientDrawable drawable = createGradientDrawable(markerDetails.getGradient());
            // Overrides the radius set inside createGradientDrawable, so the view's cornerRadius
            // attribute is the radius actually shown.
            drawable.setCornerRadius(cornerRadius);
            setBackground(drawable);
        } else {
            // Without a gradient, the flat background color is wrapped in a rounded shape with the
            // same cornerRadius.
            setBackground(ViewUtils.getRoundedBackground(markerDetails.getBackground(), cornerRadius));
        }


        // Set the font.
        setFontType(FontType.BOLD);

        // Set the font size.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.content_marker_text_size));

        // Set the line spacing.
        setLineSpacing(res.getDimension(R.dimen.content_marker_line_spacing_extra), 1);
    }

    /**
     * The same horizontal dimension is used on the left and right; top and bottom have separate
     * dimensions.
     */
    private void setCardPadding(Resources res) {
        setPadding(
                res.getDimensionPixelOffset(R.dimen.content_marker_horizontal_padding_card),
                res.getDimensionPixelOffset(R.dimen.content_marker_top_padding_card),
                res.getDimensionPixelOffset(R.dimen.content_marker_horizontal_padding_card),
                res.getDimensionPixelOffset(R.dimen.content_marker_bottom_padding_card)
        );
    }

    /**
     * Mirrors setCardPadding with the detail dimensions.
     */
    private void setDetailPadding(Resources res) {
        setPadding(
                res.getDimensionPixelOffset(R.dimen.content_marker_horizontal_padding_detail),
                res.getDimensionPixelOffset(R.dimen.content_marker_top_padding_detail),
                res.getDimensionPixelOffset(R.dimen.content_marker_horizontal_padding_detail),
                res.getDimensionPixelOffset(R.dimen.content_marker_bottom_padding_detail)
        );
    }

    private GradientDrawable createGradientDrawable(GradientStyle gradient) {
        // The gradient runs from getFromColor on the left to getToColor on the right.
        int[] colors = {gradient.getFromColor(), gradient.getToColor()};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        // This radius is replaced by cornerRadius right after the drawable is returned in
        // applyDefaultMarkerStyle.
        drawable.setCornerRadius(getResources().getDimensionPixelOffset(R.dimen.button_border_elisa));
        return drawable;
    }


    /**
     * Provide the possible content markers for the content item.
     */
    private List<CustomContentMarker> provideContentMarkers(BaseContentItem contentItem) {
        // Item types not matched below get an empty list, which makes showMarkers hide the view.
        List<CustomContentMarker> markers = new ArrayList<>();
        if (contentItem instanceof Broadcast) {
            markers = getBroadcastMarkers((Broadcast) contentItem);
        } else if (contentItem instanceof VodItem) {
            markers = getVodMarkers((VodItem) contentItem);
        } else if (contentItem instanceof VodSeries) {
            markers = getVodSeriesMarkers((VodSeries) contentItem);
        } else if (contentItem instanceof NowNext) {
            // For now/next, only the available broadcast is checked; if it is null, the list stays
            // empty.
            Broadcast broadcast = ((NowNext) contentItem).getAvailable();
            if (broadcast != null) {
                markers = getNowNextMarkers(broadcast);
            }
        } else if (contentItem instanceof TvEvent) {
            markers = getPlayOptionMarkers((TvEvent) contentItem);
        } else if (contentItem instanceof SubscriptionOption) {
            markers = getSubscriptionOptionMarkers((SubscriptionOption) contentItem);
        }

        return markers;
    }

    /**
     * @return content markers for a Broadcast.
     */
    private List<CustomContentMarker> getBroadcastMarkers(Broadcast broadcast) {
        // A broadcast that is both live and current yields NOW and LIVE together, and the priority
        // order in the config decides which one is shown.
        List<CustomContentMarker> markers = new ArrayList<>();
        if (broadcast.isNow()) {
            markers.add(new CustomContentMarker(MarkerType.NOW));
        }
        if (broadcast.isLive() && broadcast.isNow()) {
            markers.add(new CustomContentMarker(MarkerType.LIVE));
        }
        // Future broadcasts get UPCOMING, which cannot occur together with NOW or LIVE if isNow
        // and isFuture are exclusive.
        if (broadcast.isFuture()) {
            markers.add(new CustomContentMarker(MarkerType.UPCOMING));
        }

        return markers;
    }


    /**
     * @return The corresponding content marker for NowNext broadcast.
     */
    private List<CustomContentMarker> getNowNextMarkers(Broadcast available) {
        List<CustomContentMarker> markers = new ArrayList<>();
        // Only LIVE is offered here, unlike plain broadcasts, so a current broadcast that is not
        // live gives no marker.
        if (available.isLive() && available.isNow()) {
            markers.add(new CustomContentMarker(MarkerType.LIVE));
        }
        return markers;
    }

    /**
     * @return The content marker for VOD item.
     */
    private List<CustomContentMarker> getVodMarkers(VodItem vodItem) {
        List<CustomContentMarker> markers = new ArrayList<>();

        // FREE, NEW and a rental marker can all be added together, and priority picks among them.
        if (vodItem.isFree()) {
            markers.add(new CustomContentMarker(MarkerType.FREE));
        }

        if (vodItem.isNew()) {
            markers.add(new CustomContentMarker(MarkerType.NEW));
        }
        if (vodItem.isRented()) {
            long remaining = vodItem.getRentalRemainingTime();
            // toHours truncates, so 5,400,000 ms (1.5 h) gives 1 and the REMAINING_HOURS path
            // shows "1".
            long hours = TimeUnit.MILLISECONDS.toHours(remaining);

            // Under one hour, minutes are shown instead: 3,000,000 ms gives hours 0 and mins 50,
            // producing REMAINING_MIN with "50".
            if (hours < 1) {
                long mins = TimeUnit.MILLISECONDS.toMinutes(remaining);
                markers.add(new CustomContentMarker(MarkerType.REMAINING_MIN, String.valueOf(mins)));
            } else {
                markers.add(new CustomContentMarker(MarkerType.REMAINING_HOURS, String.valueOf(hours)));
            }
        }

        return markers;
    }

    /**
     * @return The content marker for VOD series.
     */
    private List<CustomContentMarker> getVodSeriesMarkers(VodSeries vodSeries) {
        List<CustomContentMarker> markers = new ArrayList<>();
        // NEW and NEW_EPISODES can both be offered for a series.
        if (vodSeries.isNew()) {
            markers.add(new CustomContentMarker(MarkerType.NEW));
        }
        if (vodSeries.hasNewEpisode()) {
            markers.add(new CustomContentMarker(MarkerType.NEW_EPISODES));
        }

        return markers;
    }

    /**
     * @return The content marker for a TV event.
     */
    private List<CustomContentMarker> getPlayOptionMarkers(TvEvent playOption) {
        List<CustomContentMarker> markers = new ArrayList<>();
        // Same rule as broadcasts, but no UPCOMING marker is produced for TV events.
        if (playOption.isNow()) {
            markers.add(new CustomContentMarker(MarkerType.NOW));
        }
        if (playOption.isLive() && playOption.isNow()) {
            markers.add(new CustomContentMarker(MarkerType.LIVE));
        }

        return markers;
    }

    /**
     * @return The content markers for a subscription option.
     */
    private List<CustomContentMarker> getSubscriptionOptionMarkers(SubscriptionOption subscriptionOption) {
        List<CustomContentMarker> markers = new ArrayList<>();
        // Only subscribed options get a marker; any other subscription option gets none.
        if (subscriptionOption.isSubscribed()) {
            markers.add(new CustomContentMarker(MarkerType.SUBSCRIBED));
        }

        return markers;
    }

    /**
     * Maps the integer values of the viewType XML attribute to padding styles.
     */
    public enum ContentMarkerViewType {
        CARD(1),
        DETAIL(2);

        public final int attrValue;

        ContentMarkerViewType(int attrValue) {
            this.attrValue = attrValue;
        }

        /**
         * Linear search over the two constants; a value matching neither throws
         * IllegalArgumentException instead of falling back to a default.
         */
        public static ContentMarkerViewType forAttributeValue(int attrValue) {
            for (ContentMarkerViewType markerViewType : values()) {
                if (markerViewType.attrValue == attrValue) {
                    return markerViewType;
                }
            }

            throw new IllegalArgumentException("Unknown attribute value for ContentMarkerViewType: " + attrValue);
        }
    }
}
