package tv.caldelio.threeready.data.elisa.config.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.generic.helper.CloneUtils;
import tv.caldelio.threeready.api.generic.helper.ColorUtils;
import tv.caldelio.threeready.data.elisa.config.adapter.ColorTypeAdapter;

/**
 * Models for the three ready layout configurations.
 */
public class LayoutConfigElisa implements LayoutConfig {
    /**
     * The Creator is typed to the LayoutConfig interface, so newArray returns LayoutConfig[]
     * rather than an array of this class.
     */
    public static final Parcelable.Creator<LayoutConfig> CREATOR = new Parcelable.Creator<LayoutConfig>() {
        @Override
        public LayoutConfig createFromParcel(Parcel in) {
            return new LayoutConfigElisa(in);
        }

        @Override
        public LayoutConfig[] newArray(int size) {
            return new LayoutConfig[size];
        }
    };

    /**
     * This is a boxed Boolean, so a missing "advanced" key leaves it null instead of false.
     */
    @SerializedName("advanced") private Boolean advanced;
    @SerializedName("welcome_background") private String welcomeBackground;
    @SerializedName("background_image_phone_portrait") private String backgroundImagePhone;
    @SerializedName("background_image_web_tablet") private String backgroundImageTablet;
    @SerializedName("login_background") private String loginBackground;
    @SerializedName("logo") private String logo;

    /**
     * ColorTypeAdapter parses each color from JSON into a packed int. A color whose key is absent
     * stays 0.
     */
    @JsonAdapter(ColorTypeAdapter.class)
    @SerializedName("primary") private int primary;

    @JsonAdapter(ColorTypeAdapter.class)
    @SerializedName("secondary") private int secondary;

    @JsonAdapter(ColorTypeAdapter.class)
    @SerializedName("background") private int background;

    /**
     * The JSON keys low_contrast and low_contrast_light are stored under the placeHolder field
     * names.
     */
    @JsonAdapter(ColorTypeAdapter.class)
    @SerializedName("low_contrast") private int placeHolder;

    @JsonAdapter(ColorTypeAdapter.class)
    @SerializedName("low_contrast_light") private int placeHolderLight;

    @JsonAdapter(ColorTypeAdapter.class)
    @SerializedName("high_contrast") private int highContrast;

    @JsonAdapter(ColorTypeAdapter.class)
    @SerializedName("error_color") private int errorColor;

    @JsonAdapter(ColorTypeAdapter.class)
    @SerializedName("success_color") private int successColor;

    @JsonAdapter(ColorTypeAdapter.class)
    @SerializedName("black_color") private int blackColor;

    @JsonAdapter(ColorTypeAdapter.class)
    @SerializedName("white_color") private int whiteColor;

    @JsonAdapter(ColorTypeAdapter.class)
    @SerializedName("card_background_color") private int cardBackgroundColor;

    @JsonAdapter(ColorTypeAdapter.class)
    @SerializedName("notification_background_color") private int notificationColor;

    @JsonAdapter(ColorTypeAdapter.class)
    @SerializedName("neutral_dark_body_color") private int neutralDarkBodyColor;

    @JsonAdapter(ColorTypeAdapter.class)
    @SerializedName("neutral_dark_foreground_color") private int neutralDarkForegroundColor;

    @JsonAdapter(ColorTypeAdapter.class)
    @SerializedName("neutral_dark_background_color") private int neutralDarkBackgroundColor;

    @JsonAdapter(ColorTypeAdapter.class)
    @SerializedName("neutral_main_black") private int neutralMainBlack;

    @SerializedName("empty_page_message") private String emptyPageTextKey;

    @SerializedName("access_forbidden") private String accessForbiddenTextKey;

    /**
     * @return If the layout is advanced.
     */
    @Override
    public Boolean isAdvanced() {
        return advanced;
    }

    /**
     * @return The url of the welcome background.
     */
    @Override
    public String getWelcomeBackground() {
        return welcomeBackground;
    }

    /**
     * @return The url of the background image on the phone.
     */
    @Override
    public String getBackgroundImagePhone() {
        return backgroundImagePhone;
    }

    /**
     * @return The url of the background image on the tablet.
     */
    @Override
    public String getBackgroundImageTablet() {
        return backgroundImageTablet;
    }

    /**
     * @return The url of the background image in the login screen.
     */
    @Override
    public String getLoginBackground() {
        return loginBackground;
    }

    /**
     * @return The url of the logo image.
     */
    @Override
    public String getLogo() {
        return logo;
    }

    /**
     * @return The color of the buttons.
     */
    public int getButtonBackgroundColor() {
        // Many accessors return this same primary color. Changing it restyles buttons, the
        // spinner, toggles, the prime time marker, pin cells, links, recorded text, floating
        // action buttons and playing EPG cells together.
        return primary;
    }

    /**
     * @return The color of the spinner.
     */
    public int getSpinnerColor() {
        return primary;
    }

    /**
     * @return The color of the selected option in settings page.
     */
    public int getToggleActiveColor() {
        return primary;
    }

    /**
     * @return The color of the player Prime Time marker.
     */
    @Override
    public int getPrimeTimeIndicatorColor() {
        return primary;
    }

    /**
     * @return COlor of pin input cells.
     */
    @Override
    public int getPinFocusedColor() {
        return primary;
    }

    /**
     * @return Color to use when rendering info link.
     */
    public int getLinkColor() {
        return primary;
    }

    /**
     * @return The color of the background.
     */
    public int getBackgroundColor() {
        // Background, loading, dropdown, settings, channel card and default EPG cells are derived
        // from the neutral dark colors, not from the "background" key.
        return neutralDarkBackgroundColor;
    }

    /**
     * @return The color of the loading place holder.
     */
    public int getLoadingPlaceHolderColor() {
        return neutralDarkForegroundColor;
    }

    /**
     * @return Background color of the drop down.
     */
    public int getDropdownBackgroundColor() {
        return neutralDarkForegroundColor;
    }

    /**
     * @return The color of unfocused background in settings.
     */
    public int getSettingsListUnfocusedColor() {
        return neutralDarkForegroundColor;
    }

    /**
     * @return The color of the image place holder.
     */
    public int getPlaceholderColor() {
        return placeHolder;
    }

    /**
     * @return The color of the text.
     */
    public int getFontColor() {
        return neutralDarkBodyColor;
    }

    /**
     * @return The color of the icons.
     */
    public int getIconColor() {
        return neutralDarkBodyColor;
    }

    /**
     * @return The color of the borders in navigation.
     */
    @Override
    public int getNavigationBorder() {
        // The high contrast color is passed to ColorUtils with a transparency factor of 0.13F, so
        // navigation borders stay tied to highContrast.
        return ColorUtils.applyTransparencyToColor(highContrast, 0.13F);
    }

    /**
     * @return The color of the timeline indicator.
     */
    public int getTimelineIndicatorColor() {
        return highContrast;
    }

    /**
     * @return Selector color of the selected submenu.
     */
    public int getSelectedSubmenuSelectorColor() {
        return highContrast;
    }

    /**
     * @return Primary color of the seek bar.
     */
    public int getSeekBarPrimaryColor() {
        return neutralDarkBodyColor;
    }

    /**
     * @return The color of the element with high contrast.
     */
    @Override
    public int getHighContrast() {
        return highContrast;
    }

    /**
     * @return The color of the error.
     */
    public int getErrorColor() {
        return errorColor;
    }

    /**
     * @return Color of the now playing hour line and progress line.
     */
    @Override
    public int getNowIndicatorColor() {
        return errorColor;
    }

    /**
     * @return The color of the success.
     */
    public int getSuccessColor() {
        return successColor;
    }

    /**
     * @return The color of the black.
     */
    public int getBlackColor() {
        return blackColor;
    }

    /**
     * @return The color of the white.
     */
    public int getWhiteColor() {
        return whiteColor;
    }

    /**
     * @return The color of the card background.
     */
    @Override
    public int getCardBackgroundColor() {
        return 0;
    }

    /**
     * @return THe color of the notification background.
     */
    public int getNotificationColor() {
        return notificationColor;
    }

    /**
     * @return Text color for the recorded content.
     */
    @Override
    public int getRecordedTextColor() {
        return primary;
    }

    /**
     * @return Background color of floating action buttons.
     */
    @Override
    public int getFloatingActionButtonColor() {
        return primary;
    }

    /**
     * @return Main progress bar color.
     */
    @Override
    public int getProgressBarPrimaryColor() {
        return neutralDarkBodyColor;
    }

    /**
     * @return Background color of channel card.
     */
    @Override
    public int getChannelCardBackgroundColor() {
        return neutralDarkForegroundColor;
    }

    /**
     * @return Background color of the player.
     */
    @Override
    public int getPlayerBackgroundColor() {
        return blackColor;
    }

    /**
     * @return Color code of the generic overlay on the player.
     */
    @Override
    public int getPlayerOverlayColor() {
        return neutralMainBlack;
    }

    /**
     * @return Default background color for programs in the epg.
     */
    @Override
    public int getEpgDefaultProgramColor() {
        return neutralDarkForegroundColor;
    }

    /**
     * @return The background color for live program cells.
     */
    @Override
    public int getEpgLiveProgramColor() {
        // The default program color is blended with white at a ratio of 0.15, which gives 85% of
        // the default and 15% of white per channel. For example, opaque black 0xFF000000 becomes
        // about 0xFF262626, because 255 * 0.15 = 38.25, which rounds to 0x26.
        return androidx.core.graphics.ColorUtils.blendARGB(getEpgDefaultProgramColor(), getWhiteColor(), 0.15f);
    }

    /**
     * @return Background color of program cells which have partially elapsed.
     */
    @Override
    public int getEpgPlayingProgramColor() {
        return primary;
    }

    /**
     * @return The text which should be displayed instead of empty page.
     */
    @Override
    public String getEmptyPageTextKey() {
        return emptyPageTextKey;
    }

    /**
     * @return The text overlay to display instead of access forbidden action.
     */
    @Override
    public String getAccessForbiddenTextKey() {
        return accessForbiddenTextKey;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them: one byte, five strings, the
     * color ints, then two strings. Any change must be mirrored there.
     */
    protected LayoutConfigElisa(Parcel in) {
        // advanced is read back through CloneUtils.byteToBoolean, matching the booleanToByte
        // write.
        advanced = CloneUtils.byteToBoolean(in.readByte());
        welcomeBackground = in.readString();
        backgroundImagePhone = in.readString();
        backgroundImageTablet = in.readString();
        loginBackground = in.readString();
        logo = in.readString();
        // The color ints follow the strings in the same sequence they are written. Swapping two
        // lines here silently swaps the two colors.
        primary = in.readInt();
        secondary = in.readInt();
        background = in.readInt();
        placeHolder = in.readInt();
        highContrast = in.readInt();
        errorColor = in.readInt();
        successColor = in.readInt();
        blackColor = in.readInt();
        whiteColor = in.readInt();
        cardBackgroundColor = in.readInt();
        notificationColor = in.readInt();
        neutralDarkBodyColor = in.readInt();
        neutralDarkForegroundColor = in.readInt();
        neutralDarkBackgroundColor = in.readInt();
        neutralMainBlack = in.readInt();
        emptyPageTextKey = in.readString();
        accessForbiddenTextKey = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format the Parcel constructor relies on. Keep both lists
        // aligned field by field.
        dest.writeByte(CloneUtils.booleanToByte(advanced));
        dest.writeString(welcomeBackground);
        dest.writeString(backgroundImagePhone);
        dest.writeString(backgroundImageTablet);
        dest.writeString(loginBackground);
        dest.writeString(logo);
        dest.writeInt(primary);
        dest.writeInt(secondary);
        dest.writeInt(background);
        dest.writeInt(placeHolder);
        dest.writeInt(highContrast);
        dest.writeInt(errorColor);
        dest.writeInt(successColor);
        dest.writeInt(blackColor);
        dest.writeInt(whiteColor);
        dest.writeInt(cardBackgroundColor);
        dest.writeInt(notificationColor);
        dest.writeInt(neutralDarkBodyColor);
        dest.writeInt(neutralDarkForegroundColor);
        dest.writeInt(neutralDarkBackgroundColor);
        dest.writeInt(neutralMainBlack);
        dest.writeString(emptyPageTextKey);
        dest.writeString(accessForbiddenTextKey);
    }
}
