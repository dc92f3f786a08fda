/*
 * Holds a module's style as Gson decodes it from the config JSON keys on each field. Colors stay
 * raw strings until a getter turns them into color ints. The has* checks let callers tell an
 * absent string from a value that the color getters would replace with black. The object also
 * moves between Android components as a Parcelable, so its constructor must read fields in exactly
 * the order writeToParcel writes them.
 */
package tv.caldelio.threeready.data.elisa.config.model.page;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.config.model.page.ModuleItemStyle;
import tv.caldelio.threeready.api.config.model.page.ModuleStyle;
import tv.caldelio.threeready.api.generic.helper.ColorUtils;

/**
 * ModuleStyle for Elisa projects.
 *
 */
public class ModuleStyleElisa implements ModuleStyle {

    /**
     * Nested style for the module's items, decoded by Gson as ModuleItemStyleElisa and exposed
     * only through the ModuleItemStyle interface.
     */
    @SerializedName("items")
    ModuleItemStyleElisa itemStyle;

    @SerializedName("background_image")
    String backgroundImage;

    @SerializedName("placeholder_color")
    String placeholderColor;

    @SerializedName("background_color")
    String backgroundColor;

    @SerializedName("title_color")
    String titleColor;

    @SerializedName("text_color")
    String textColor;

    @Override
    public ModuleItemStyle getItemsStyle() {
        return itemStyle;
    }

    @Override
    public int getBackgroundColor() {
        // Each color getter passes the stored string to ColorUtils.parseColor with Color.BLACK as
        // the default, so callers that need to know whether a color was configured must check the
        // matching has* method.
        return ColorUtils.parseColor(backgroundColor, Color.BLACK);
    }

    @Override
    public int getPlaceholderColor() {
        return ColorUtils.parseColor(placeholderColor, Color.BLACK);
    }

    @Override
    public int getTitleColor() {
        return ColorUtils.parseColor(titleColor, Color.BLACK);
    }

    @Override
    public int getTextColor() {
        return ColorUtils.parseColor(textColor, Color.BLACK);
    }

    @Override
    public String getBackgroundImage() {
        return backgroundImage;
    }

    @Override
    public boolean hasTitleColor() {
        // True for any non-null, non-empty string; whether the string is a parsable color is not
        // checked.
        return !TextUtils.isEmpty(titleColor);
    }

    @Override
    public boolean hasTextColor() {
        return !TextUtils.isEmpty(textColor);
    }

    @Override
    public boolean hasBackgroundImage() {
        return !TextUtils.isEmpty(backgroundImage);
    }

    /**
     * Reads in the same order writeToParcel writes: item style, then placeholder, background,
     * title and text colors, then the background image.
     */
    protected ModuleStyleElisa(Parcel in) {
        itemStyle = in.readParcelable(ModuleItemStyle.class.getClassLoader());
        placeholderColor = in.readString();
        backgroundColor = in.readString();
        titleColor = in.readString();
        textColor = in.readString();
        backgroundImage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(itemStyle, flags);
        dest.writeString(placeholderColor);
        dest.writeString(backgroundColor);
        dest.writeString(titleColor);
        dest.writeString(textColor);
        dest.writeString(backgroundImage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ModuleStyleElisa> CREATOR = new Parcelable.Creator<ModuleStyleElisa>() {
        @Override
        public ModuleStyleElisa createFromParcel(Parcel in) {
            return new ModuleStyleElisa(in);
        }

        @Override
        public ModuleStyleElisa[] newArray(int size) {
            return new ModuleStyleElisa[size];
        }
    };
}
