/*
 * Resolves a TvChannel's logo URL from its picture list and ignores the requested size and image
 * type options. It tries the regular logo first and falls back to the dark logo.
 */
package tv.caldelio.threeready.data.elisa.image;

import android.text.TextUtils;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.InputStream;
import java.util.List;

import tv.caldelio.threeready.api.generic.model.Picture;
import tv.caldelio.threeready.api.tv.model.TvChannel;
import tv.caldelio.threeready.data.elisa.image.model.PictureElisa;

public class ChannelItemGlideLoaderElisa extends DefaultGlideModelLoaderElisa<TvChannel> {

    public ChannelItemGlideLoaderElisa(ModelLoader<GlideUrl, InputStream> modelLoader) {
        super(modelLoader);
    }

    @Override
    protected String getUrl(TvChannel model, int width, int height, Options options) {
        List<Picture> pictureList = model.getPictures();
        // A null list gives an empty string, but an empty list reaches the lookups below and ends
        // as null.
        if (pictureList == null) {
            return "";
        }
        String url = getUrlForType(pictureList, PictureElisa.PictureType.Logo);
        // TextUtils.isEmpty treats both a missing logo (null) and an empty URL as absent, so
        // either case moves on to the dark variant.
        if (!TextUtils.isEmpty(url)) {
            return url;
        } else {
            // we have a case where a TvChannel arrives and only logo_dark available
            return getUrlForType(pictureList, PictureElisa.PictureType.LogoDark);
        }
    }
}
