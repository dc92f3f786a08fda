package tv.caldelio.threeready.api.config.model;

import android.os.Parcelable;

import tv.caldelio.lib.di.Component;

/**
 * Branding assets and the color palette. The colors are ints, presumably packed ARGB as Android
 * uses.
 */
public interface LayoutConfig extends Component, Parcelable {
    String getLogo();

    String getLoginBackground();

    String getWelcomeBackground();

    String getBackgroundImagePhone();

    String getBackgroundImageTablet();

    String getAccessForbiddenTextKey();

    /**
     * @return The translation translation placeholder to show if a page is empty.
     */
    String getEmptyPageTextKey();

    /**
     * Boxed Boolean, so it may be null. Unboxing it directly can throw a NullPointerException.
     */
    Boolean isAdvanced();

    int getBackgroundColor();

    int getFontColor();

    int getWhiteColor();

    int getBlackColor();

    int getIconColor();

    int getButtonBackgroundColor();

    int getChannelCardBackgroundColor();

    /**
     * @return The color of selected submenu path links.
     */
    int getSelectedSubmenuSelectorColor();

    int getCardBackgroundColor();

    int getDropdownBackgroundColor();

    int getNavigationBorder();

    int getPlayerBackgroundColor();

    int getSuccessColor();

    int getLinkColor();

    int getPlaceholderColor();

    int getHighContrast();

    int getFloatingActionButtonColor();

    int getNotificationColor();

    int getErrorColor();

    int getSpinnerColor();

    int getPlayerOverlayColor();

    int getProgressBarPrimaryColor();

    int getLoadingPlaceHolderColor();

    int getTimelineIndicatorColor();

    int getSettingsListUnfocusedColor();

    int getPrimeTimeIndicatorColor();

    int getNowIndicatorColor();

    int getEpgDefaultProgramColor();

    int getEpgLiveProgramColor();

    int getEpgPlayingProgramColor();

    int getPinFocusedColor();

    /**
     * @return The progress bar default color of the player's SeekBar.
     */
    int getSeekBarPrimaryColor();

    int getToggleActiveColor();

    /**
     * @return The indicator color of recorded tile.
     */
    int getRecordedTextColor();
}
