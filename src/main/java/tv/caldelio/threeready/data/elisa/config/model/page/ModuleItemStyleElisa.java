/*
 * Carries the visual style of a module item: size, title color, gradient, background image, icon,
 * title font size and focus scale. The title color is stored as the string the adapter produces
 * and is parsed into a color int only when getTitleColor is called. The has* methods report
 * whether the optional color, font size and background image were given. The parcel constructor
 * and writeToParcel keep one field order.
 */
package tv.caldelio.threeready.data.elisa.config.model.page;

import android.graphics.Color;
import android.os.Parcel;
import android.text.TextUtils;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.config.model.page.GradientStyle;
import tv.caldelio.threeready.api.config.model.page.ModuleItemStyle;
import tv.caldelio.threeready.api.generic.helper.ColorUtils;
import tv.caldelio.threeready.data.elisa.config.adapter.ColorTypeAdapter;

public class ModuleItemStyleElisa implements ModuleItemStyle {

    @SerializedName("width")
    private float width;
    @SerializedName("height")
    private float height;
    /**
     * ColorTypeAdapter fills this string, and parsing waits until getTitleColor is called.
     */
    @JsonAdapter(value = ColorTypeAdapter.class)
    @SerializedName("title_color")
    private String titleColor;
    @SerializedName("gradient")
    private GradientStyleElisa gradientStyle;
    @SerializedName("background_image")
    private String backgroundImage;
    @SerializedName("icon")
    private String icon;
    @SerializedName("font_size")
    private float titleFontSize;
    @SerializedName("focus_scale_size")
    private float focusScaleSize;

    @Override
    public float getTitleFontSize() {
        return titleFontSize;
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public int getTitleColor() {
        // Color.BLACK is passed to ColorUtils.parseColor as the fallback value.
        return ColorUtils.parseColor(titleColor, Color.BLACK);
    }

    @Override
    public String getBackgroundImage() {
        return backgroundImage;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public GradientStyle getGradientStyle() {
        return gradientStyle;
    }

    @Override
    public boolean hasTitleColor() {
        // TextUtils.isEmpty treats both null and "" as no color.
        return !TextUtils.isEmpty(titleColor);
    }

    @Override
    public boolean hasFontSize() {
        // An absent font_size leaves the float at 0, so 0 gives false and, for example, 14 gives
        // true.
        return titleFontSize > 0;
    }

    @Override
    public boolean hasBackgroundImage() {
        return !TextUtils.isEmpty(backgroundImage);
    }

    /**
     * Fields are read in the order writeToParcel writes them, with focusScaleSize last.
     */
    protected ModuleItemStyleElisa(Parcel in) {
        width = in.readFloat();
        height = in.readFloat();
        titleColor = in.readString();
        gradientStyle = in.readParcelable(GradientStyle.class.getClassLoader());
        backgroundImage = in.readString();
        icon = in.readString();
        titleFontSize = in.readFloat();
        focusScaleSize = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeString(titleColor);
        dest.writeParcelable(gradientStyle, flags);
        dest.writeString(backgroundImage);
        dest.writeString(icon);
        dest.writeFloat(titleFontSize);
        dest.writeFloat(focusScaleSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ModuleItemStyleElisa> CREATOR = new Creator<ModuleItemStyleElisa>() {
        @Override
        public ModuleItemStyleElisa createFromParcel(Parcel in) {
            return new ModuleItemStyleElisa(in);
        }

        @Override
        public ModuleItemStyleElisa[] newArray(int size) {
            return new ModuleItemStyleElisa[size];
        }
    };
}
