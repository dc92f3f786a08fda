package tv.caldelio.threeready.api.image;

import com.bumptech.glide.load.Option;

/**
 * Class which contains the Glide image loading options.
 *
 */
public class GlideOption {

    /**
     * Option used to identify the type of an image request.
     */
    public static final Option<ImageType> IMAGE_TYPE_OPTION = Option.memory("image_type");

    /**
     * Value carried in IMAGE_TYPE_OPTION, so loaders can tell image kinds apart for the same
     * request.
     */
    public enum ImageType {
        ChannelLogo,
        Picture,
        Background
    }
}
