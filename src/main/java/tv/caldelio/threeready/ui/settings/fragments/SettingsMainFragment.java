/*
 * Builds the main settings menu from the menu items in the content config. Each item's action type
 * is mapped to a target screen or click handler, an icon and a visibility flag; for custom
 * actions, the internal action is used instead. One row is added for each item that maps to
 * values. Items with no action, no type or an unmapped type get no row and are logged instead. The
 * screen title and each row title are translated through keys.
 */
package tv.caldelio.threeready.ui.settings.fragments;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.ContentConfig;
import tv.caldelio.threeready.api.config.model.FeatureControl;
import tv.caldelio.threeready.api.config.model.page.SettingsMenuItemConfig;
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.settings.SettingsBuilder;
import tv.caldelio.threeready.ui.settings.contract.SettingsMenuValues;

/**
 * Settings menu to display the available menu items.
 */
public class SettingsMainFragment extends SettingsBaseListFragment {

    /**
     * Factory method; the fragment takes no arguments and keeps no state of its own.
     */
    public static SettingsMainFragment newInstance() {
        return new SettingsMainFragment();
    }

    @Override
    String getTitle() {
        return translator.get("SETTINGS_SECTION_TITLE");
    }

    @Override
    SettingsBuilder buildList(SettingsBuilder builder) {
        // The loop follows the order of the configured items, so menu rows appear in config order.
        for (SettingsMenuItemConfig config : Components.get(ContentConfig.class).getSettingsMenuItems()) {
            // Stays null unless a case below matches. A null value means the item is skipped and
            // logged.
            SettingsMenuValues values = null;
            if (config.getAction() != null
                    && config.getAction().getType() != null) {

                switch (config.getAction().getType()) {
                    case ABOUT:
                        values = new SettingsMenuValues(SettingsAboutFragment.class, true, true, null, R.drawable.ico_app_info);
                        break;

                    case LANGUAGE:
                        values = new SettingsMenuValues(SettingsLanguageFragment.class, true, true, null, R.drawable.ico_language);
                        break;

                    case LOGOUT:
                        // Logout opens no fragment. Its click listener asks the navigator to show
                        // the logout alert, and it passes no icon.
                        values = new SettingsMenuValues(view -> Components.get(Navigator.class).showLogoutAlert(), false, true, null, null);
                        break;

                    case CUSTOM:
                        // A custom action whose internal action is null leaves values null, so the
                        // item is logged as missing.
                        if (config.getInternalAction() != null) {

                            switch (config.getInternalAction()) {
                                case PIN:
                                    values = new SettingsMenuValues(SettingsPinProtectionFragment.class, true, true, null, R.drawable.ico_open_padlock);
                                    break;

                                case AUTOPLAY:
                                    values = new SettingsMenuValues(SettingsAllowBingeWatchingFragment.class, true, true, null, R.drawable.ico_auto_play);
                                    break;

                                case ACCOUNT_INFO:
                                    values = new SettingsMenuValues(SettingsAccountInfoFragment.class, true, true, null, R.drawable.ico_user);
                                    break;

                                case MANAGE_DEVICES:
                                    values = new SettingsMenuValues(SettingsManageRegisteredDevicesFragment.class, true, true, null, R.drawable.ico_device_management);
                                    break;

                                case MANAGE_STREAMS:
                                    // This row gets no icon, unlike the other internal actions.
                                    values = new SettingsMenuValues(SettingsManageConcurrentStreamsFragment.class, true, true, null, null);
                                    break;

                                case RECORDINGS:
                                    // True only when the feature control has the NPVR upsell on
                                    // and the stored preference says NPVR is enabled for the user.
                                    // blockingGet waits on the calling thread for that stored
                                    // value.
                                    boolean isNpvrHandsUp = Components.get(FeatureControl.class).hasNpvrUpsell()
                                            && Components.get(SharedPreferencesHandler.class).isNpvrEnabledForUser().blockingGet();
                                    // isNpvrHandsUp goes in the slot where every other row passes
                                    // a constant true.
                                    values = new SettingsMenuValues(SettingsRecordingOptionsFragment.class, true, isNpvrHandsUp, null, R.drawable.ico_recording);
                                    break;
                            }
                        }
                        break;
                }
            }

            if (values != null) {
                // The menu title from the config is a translation key, not display text. Every
                // mapping above passes a null subtitle.
                builder.addRow()
                        .setTitle(translator.get(config.getMenuTitle()))
                        .setSubtitle(values.getSubtitle())
                        .isVisible(values.isEnabled())
                        .setTargetFragment(values.getTargetFragment())
                        .hasArrow(values.hasArrow())
                        .setClickListener(values.getClickListener())
                        .setIcon(values.getIconResourceId())
                        .build();
            } else {
                // For example, an item with action type CUSTOM and a null internal action reaches
                // this line with its menu id.
                Log.e(TAG, "Settings menu [" + config.getMenuId() + "] does not exist");
            }
        }
        return builder;
    }
}
