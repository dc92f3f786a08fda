package tv.caldelio.threeready.app.glide;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

import java.io.InputStream;
import java.util.List;

import tv.caldelio.threeready.api.generic.model.BaseContentItem;
import tv.caldelio.threeready.api.generic.model.Picture;
import tv.caldelio.threeready.api.image.GlideOption;

/**
 * Default model loader to load the picture url of any BaseContentItem.
 */
public class DefaultGlideModelLoader extends BaseGlideUrlLoader<BaseContentItem> {

    public DefaultGlideModelLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
        super(urlLoader);
    }

    @Override
    protected String getUrl(BaseContentItem model, int width, int height, Options options) {
        // The image type option is compared to ChannelLogo; an empty URL makes this loader yield
        // no image for logos.
        if (GlideOption.ImageType.ChannelLogo == options.get(GlideOption.IMAGE_TYPE_OPTION)) {
            // Channel logos are not loaded by this model loader.
            return "";
        }

        List<Picture> pictures = model.getPictures();
        // A null or empty picture list also gives an empty URL rather than throwing.
        if (pictures == null || pictures.isEmpty()) {
            return "";
        }

        // Only the first picture is used.
        return pictures.get(0).getUrl();
    }

    @Override
    public boolean handles(BaseContentItem model) {
        // Claims every BaseContentItem; more specific loaders must be registered ahead of this one
        // to take precedence.
        return true;
    }

}
