/*
 * Gathers one row's settings through chained setters. On build, they become a SettingsRowObject
 * appended to the parent SettingsBuilder. The fields are package-private so the SettingsRowObject
 * constructor can copy them directly. Every setter overwrites its field, so the last call wins.
 */
package tv.caldelio.threeready.ui.settings;

import android.view.View;
import android.widget.CompoundButton;

import io.reactivex.rxjava3.subjects.PublishSubject;

import tv.caldelio.threeready.ui.settings.contract.SettingsRowViewType;

public class SettingsRowBuilder {
    private SettingsBuilder parent;

    /**
     * Not copied into the row; it only decides whether build adds the row at all.
     */
    private boolean isVisible = true;

    /**
     * Unset fields keep Java defaults (null or false), and viewType starts as DEFAULT.
     */
    String title;
    String subtitle;
    Integer iconResourceId;
    Class targetFragment;
    View.OnClickListener clickListener;
    boolean hasArrow;
    boolean hasCheckMark;
    boolean isBold;
    boolean switchStateOn = false;
    /**
     * The row receives this same subject instance, so the row and whatever emits on it share one
     * stream.
     */
    PublishSubject<Boolean> isGreyedOut;
    boolean refreshableItem;
    SettingsRowViewType viewType = SettingsRowViewType.DEFAULT;
    CompoundButton.OnCheckedChangeListener switchChangeListener;

    SettingsRowBuilder(SettingsBuilder parent) {
        this.parent = parent;
    }

    public SettingsRowBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public SettingsRowBuilder setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public SettingsRowBuilder hasArrow(boolean hasArrow) {
        this.hasArrow = hasArrow;
        return this;
    }

    public SettingsRowBuilder hasCheckMark(boolean hasCheckMark) {
        this.hasCheckMark = hasCheckMark;
        return this;
    }

    public SettingsRowBuilder isBold(boolean isBold) {
        this.isBold = isBold;
        return this;
    }

    public SettingsRowBuilder isGreyedOut(PublishSubject<Boolean> isGreyedOut) {
        this.isGreyedOut = isGreyedOut;
        return this;
    }

    public SettingsRowBuilder isVisible(boolean isVisible) {
        this.isVisible = isVisible;
        return this;
    }

    public SettingsRowBuilder setTargetFragment(Class targetFragment) {
        this.targetFragment = targetFragment;
        return this;
    }

    public SettingsRowBuilder setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public SettingsRowBuilder setSwitchChangeListener(CompoundButton.OnCheckedChangeListener switchChangeListener) {
        this.switchChangeListener = switchChangeListener;
        return this;
    }

    public SettingsRowBuilder setIcon(Integer iconResourceId) {
        this.iconResourceId = iconResourceId;
        return this;
    }

    public SettingsRowBuilder setSwitchState(boolean switchState) {
        this.switchStateOn = switchState;
        return this;
    }

    public SettingsRowBuilder setRefreshableItem(boolean isRefreshable) {
        this.refreshableItem = isRefreshable;
        return this;
    }

    public SettingsRowBuilder setViewType(SettingsRowViewType type){
        this.viewType = type;
        return this;
    }

    /**
     * A row built with isVisible(false) is dropped and the parent is returned unchanged. Each call
     * creates and adds a new SettingsRowObject, so calling build twice adds the row twice.
     */
    public SettingsBuilder build(){
        return isVisible ? parent.add(new SettingsRowObject(this)) : parent;
    }
}
