// Replaces the vector child finder library's own copy of VectorDrawableCompat (not served by any
// registry): a vector drawable parsed from the app's XML (never handed to the platform's
// VectorDrawable), whose named paths can be looked up and recoloured.
package com.devs.vectorchildfinder;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.OpenVectorDrawableCompat;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class VectorDrawableCompat extends OpenVectorDrawableCompat {
    private static final String TAG = "VectorDrawableCompat";

    /** A named path of the drawable; colours set on it show at the drawable's next draw. */
    public static class VFullPath {
        private final Object path;
        private final VectorDrawableCompat owner;

        VFullPath(Object path, VectorDrawableCompat owner) {
            this.path = path;
            this.owner = owner;
        }

        public void setFillColor(int color) {
            OpenVectorDrawableCompat.setFillColor(path, color);
            owner.invalidateSelf();
        }

        public void setStrokeColor(int color) {
            OpenVectorDrawableCompat.setStrokeColor(path, color);
            owner.invalidateSelf();
        }
    }

    /** Parses the vector XML; null (logged) when the resource is not a vector drawable. */
    @Nullable
    public static VectorDrawableCompat create(Resources res, @DrawableRes int resId, @Nullable Resources.Theme theme) {
        XmlResourceParser parser = null;
        try {
            parser = res.getXml(resId);
            AttributeSet attrs = Xml.asAttributeSet(parser);
            int type;
            do {
                type = parser.next();
            } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
            if (type != XmlPullParser.START_TAG) {
                throw new XmlPullParserException("No start tag found");
            }
            VectorDrawableCompat drawable = new VectorDrawableCompat();
            drawable.inflate(res, parser, attrs, theme);
            return drawable;
        } catch (XmlPullParserException | IOException | Resources.NotFoundException e) {
            Log.e(TAG, "Not a vector drawable: " + resId, e);
            return null;
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    /** A named path is returned as {@link VFullPath}; a group or clip path as it is. */
    @Override
    public Object getTargetByName(String name) {
        Object target = super.getTargetByName(name);
        return isFullPath(target) ? new VFullPath(target, this) : target;
    }
}
