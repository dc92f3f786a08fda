/*
 * Picks image URLs for a TvEvent. Channel logo requests search the event's channel images for the
 * logo type, and all other requests go through the default type dispatch in
 * DefaultGlideModelLoaderElisa.
 */
package tv.caldelio.threeready.data.elisa.image;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;

import tv.caldelio.threeready.api.image.GlideOption;
import tv.caldelio.threeready.api.tv.model.TvEvent;
import tv.caldelio.threeready.data.elisa.image.model.PictureElisa;

public class PlayOptionGlideModelLoaderElisa extends DefaultGlideModelLoaderElisa<TvEvent> {

    public PlayOptionGlideModelLoaderElisa(ModelLoader modelLoader) {
        super(modelLoader);
    }

    @Override
    protected String getUrl(TvEvent model, int width, int height, Options options) {
        if (GlideOption.ImageType.ChannelLogo == options.get(GlideOption.IMAGE_TYPE_OPTION)) {
            // Missing or empty channel images give an empty string without consulting the default
            // rules.
            if (model.getChannelImages() == null || model.getChannelImages().size() == 0) {
                return "";
            }
            return getUrlForType(model.getChannelImages(), PictureElisa.PictureType.Logo);
        }

        return super.getUrl(model, width, height, options);
    }
}
