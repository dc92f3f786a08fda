/*
 * Represents one configured item in a module, with title, position, style, action and display
 * flags read from JSON. Each instance built through the no-argument constructor gets an id of the
 * form "MI-n" from a static counter. The parcel constructor restores the stored id, so copies keep
 * it. Parcelling converts the boxed position and titleLink through CloneUtils helpers.
 */
package tv.caldelio.threeready.data.elisa.config.model.page;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.concurrent.atomic.AtomicInteger;

import tv.caldelio.threeready.api.config.model.page.ModuleItem;
import tv.caldelio.threeready.api.config.model.page.ModuleItemAction;
import tv.caldelio.threeready.api.config.model.page.ModuleItemStyle;
import tv.caldelio.threeready.api.generic.helper.CloneUtils;

public class ModuleItemElisa implements ModuleItem {

    /**
     * Shared by all items in the process and starting at 0, so the first item constructed is
     * "MI-1"; incrementAndGet keeps ids distinct across threads.
     */
    private static final AtomicInteger ID_GENERATOR = new AtomicInteger(0);

    @SerializedName("title")
    String title;

    @SerializedName("position")
    Integer position;

    @SerializedName("style")
    ModuleItemStyleElisa style;

    @SerializedName("action")
    ModuleItemActionElisa action;

    @SerializedName("page_id")
    String pageId;

    @SerializedName("show_when_subscribed")
    String showWhenSubscribed;

    @SerializedName("title_link")
    Boolean titleLink;

    /**
     * Set in the constructor rather than mapped from a named JSON key, and returned by getId.
     */
    String _id;

    public ModuleItemElisa() {
        // For example, the third item constructed in the process gets "MI-3".
        _id = "MI-" + ID_GENERATOR.incrementAndGet();
    }

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public ModuleItemStyle getStyle() {
        return style;
    }

    @Override
    public ModuleItemAction getModuleAction() {
        return action;
    }

    @Override
    public Integer getPosition() {
        return position;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getShowWhenSubscribed() {
        return showWhenSubscribed;
    }

    @Override
    public Boolean isTitleLink() {
        return titleLink;
    }

    /**
     * The generated _id is written and read here, so a parcel copy keeps the same id.
     */
    protected ModuleItemElisa(Parcel in) {
        title = in.readString();
        // position is sent as a plain int, using CloneUtils conversions in both directions.
        position = CloneUtils.primitiveToInteger(in.readInt());
        style = in.readParcelable(ModuleItemStyleElisa.class.getClassLoader());
        action = in.readParcelable(ModuleItemActionElisa.class.getClassLoader());
        pageId = in.readString();
        showWhenSubscribed = in.readString();
        titleLink = CloneUtils.byteToBoolean(in.readByte());
        // Read last because writeToParcel writes it last.
        _id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(CloneUtils.integerToPrimitive(position));
        dest.writeParcelable(style, flags);
        dest.writeParcelable(action, flags);
        dest.writeString(pageId);
        dest.writeString(showWhenSubscribed);
        dest.writeByte(CloneUtils.booleanToByte(titleLink));
        dest.writeString(_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds items inside the items list that ModuleConfigElisa reads with readArrayList.
     */
    public static final Creator<ModuleItemElisa> CREATOR = new Creator<ModuleItemElisa>() {
        @Override
        public ModuleItemElisa createFromParcel(Parcel in) {
            return new ModuleItemElisa(in);
        }

        @Override
        public ModuleItemElisa[] newArray(int size) {
            return new ModuleItemElisa[size];
        }
    };
}
