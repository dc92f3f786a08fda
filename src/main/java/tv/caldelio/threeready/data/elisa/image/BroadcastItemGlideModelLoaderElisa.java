/*
 * Picks an image URL for a Broadcast. When the request asks for a channel logo, it searches the
 * broadcast's channel pictures for the logo type; every other image type goes to the shared rules
 * in DefaultGlideModelLoaderElisa.
 */
package tv.caldelio.threeready.data.elisa.image;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;

import tv.caldelio.threeready.api.image.GlideOption;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.data.elisa.image.model.PictureElisa;

public class BroadcastItemGlideModelLoaderElisa extends DefaultGlideModelLoaderElisa<Broadcast> {

    public BroadcastItemGlideModelLoaderElisa(ModelLoader modelLoader) {
        super(modelLoader);
    }

    @Override
    protected String getUrl(Broadcast model, int width, int height, Options options) {
        if (GlideOption.ImageType.ChannelLogo == options.get(GlideOption.IMAGE_TYPE_OPTION)) {
            // Missing or empty channel pictures yield an empty string, while a list without a logo
            // entry yields null from getUrlForType.
            if (model.getChannelPictures() == null || model.getChannelPictures().size() == 0) {
                return "";
            }
            return getUrlForType(model.getChannelPictures(), PictureElisa.PictureType.Logo);
        }

        return super.getUrl(model, width, height, options);
    }
}
