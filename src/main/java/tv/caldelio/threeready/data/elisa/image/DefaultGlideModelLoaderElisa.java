/*
 * Base Glide URL loader for content items. Glide hands it a model with the requested size and
 * options, getUrl chooses a picture type from the model's class and the IMAGE_TYPE_OPTION value,
 * and the wrapped GlideUrl loader fetches the result. Subclasses override getUrl for their own
 * models and reuse getUrlForType and getUrlForTypes, which compare PictureElisa.PictureType
 * strings against Picture.getType. The lookups return the first matching URL or null, while the
 * dispatch in getUrl returns an empty string when there are no pictures or no rule applies.
 */
package tv.caldelio.threeready.data.elisa.image;

import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

import java.io.InputStream;
import java.util.List;

import tv.caldelio.threeready.api.generic.model.BaseContentItem;
import tv.caldelio.threeready.api.generic.model.Picture;
import tv.caldelio.threeready.api.image.GlideOption;
import tv.caldelio.threeready.api.pvr.model.Recording;
import tv.caldelio.threeready.api.tv.model.NowNext;
import tv.caldelio.threeready.api.tv.model.TvEpisode;
import tv.caldelio.threeready.api.tv.model.TvMovie;
import tv.caldelio.threeready.api.user.account.model.SubscriptionOption;
import tv.caldelio.threeready.api.vod.model.VodEpisode;
import tv.caldelio.threeready.api.vod.model.VodMovie;
import tv.caldelio.threeready.data.elisa.image.model.PictureElisa;

public class DefaultGlideModelLoaderElisa<TItem extends BaseContentItem> extends BaseGlideUrlLoader<TItem> {

    /**
     * Every item of the bound type is accepted, so the type parameter alone decides which models
     * reach this loader.
     */
    @Override
    public boolean handles(TItem item) {
        return true;
    }

    public DefaultGlideModelLoaderElisa(ModelLoader<GlideUrl, InputStream> modelLoader) {
        super(modelLoader);
    }

    @Override
    protected String getUrl(TItem model, int width, int height, Options options) {
        // This check runs before the channel logo branch, so a Recording without its own pictures
        // yields an empty string even if it carries channel pictures.
        if (model.getPictures() == null || model.getPictures().size() == 0) {
            return "";
        }

        if (GlideOption.ImageType.ChannelLogo == options.get(GlideOption.IMAGE_TYPE_OPTION)) {
            if (model instanceof NowNext) {
                return getUrlForType(model.getPictures(), PictureElisa.PictureType.Logo);
            } else if (model instanceof Recording) {
                return getUrlForType(((Recording) model).getChannelPictures(), PictureElisa.PictureType.Logo);
            }
            return "";
        } else if (GlideOption.ImageType.Background == options.get(GlideOption.IMAGE_TYPE_OPTION)) {
            if (model instanceof TvEpisode) {
                return getUrlForType(model.getPictures(), PictureElisa.PictureType.SeriesBackground);
            } else if (model instanceof Recording && ((Recording) model).isEpisode()) {
                return getUrlForType(model.getPictures(), PictureElisa.PictureType.SeriesBackground);
            } else {
                return getUrlForType(model.getPictures(), PictureElisa.PictureType.Background);
            }
        }

        // Without a special image type, episodic items try their own picture first and then the
        // series-level one. For example, a TvEpisode whose list holds only a Series_Poster entry
        // misses Poster and returns that Series_Poster URL.
        if (model instanceof TvEpisode) {
            return getUrlForTypes(model.getPictures(), PictureElisa.PictureType.Poster, PictureElisa.PictureType.SeriesPoster);
        } else if (model instanceof VodEpisode) {
            return getUrlForTypes(model.getPictures(), PictureElisa.PictureType.EpisodeCard, PictureElisa.PictureType.SeriesEpisodeCard);
        } else if (model instanceof Recording) {
            Recording recording = (Recording) model;
            if (recording.isEpisode()) {
                return getUrlForTypes(model.getPictures(), PictureElisa.PictureType.Poster, PictureElisa.PictureType.SeriesPoster);
            } else {
                return getUrlForType(model.getPictures(), PictureElisa.PictureType.Poster);
            }
        } else if (model instanceof TvMovie
                || model instanceof VodMovie
                || model instanceof NowNext
                || model instanceof SubscriptionOption) {
            return getUrlForType(model.getPictures(), PictureElisa.PictureType.Poster);
        }

        return "";
    }

    String getUrlForType(List<? extends Picture> pictures, PictureElisa.PictureType type) {
        // Returns the URL of the first picture in list order whose type equals the enum's string.
        // A picture with a null type never matches, and the list itself must not be null.
        for (Picture picture : pictures) {
            if (type.getPictureType().equals(picture.getType())) {
                return picture.getUrl();
            }
        }
        return null;
    }

    String getUrlForTypes(List<Picture> pictures, PictureElisa.PictureType... types) {
        // Types are tried in argument order, so the first type listed wins when both are present;
        // null means none matched.
        for (PictureElisa.PictureType type : types) {
            String url = getUrlForType(pictures, type);
            if (url != null) {
                return url;
            }
        }
        return null;
    }

    /**
     * Replace the query of the url with width and height parameters.
     */
    String appendWithRequestSize(String url, int width, int height) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        // Any existing query is dropped. For example, a.jpg?x=1 with width 300 and height 200
        // becomes a.jpg?w=300&h=200.
        return Uri.parse(url)
                .buildUpon()
                .clearQuery()
                .appendQueryParameter("w", String.valueOf(width))
                .appendQueryParameter("h", String.valueOf(height))
                .build()
                .toString();
    }

}
