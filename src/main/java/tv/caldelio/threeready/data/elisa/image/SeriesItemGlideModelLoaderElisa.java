/*
 * Chooses a series image URL. Background requests take only the series-level background, while
 * other requests pick a poster-like picture by series kind and fall back to the series background.
 * Unlike the default loader, channel logo requests get no special handling and follow the
 * non-background path.
 */
package tv.caldelio.threeready.data.elisa.image;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;

import tv.caldelio.threeready.api.image.GlideOption;
import tv.caldelio.threeready.api.tv.model.Series;
import tv.caldelio.threeready.api.tv.model.TvSeries;
import tv.caldelio.threeready.api.vod.model.VodSeries;
import tv.caldelio.threeready.data.elisa.image.model.PictureElisa;

public class SeriesItemGlideModelLoaderElisa extends DefaultGlideModelLoaderElisa<Series> {

    public SeriesItemGlideModelLoaderElisa(ModelLoader modelLoader) {
        super(modelLoader);
    }

    @Override
    protected String getUrl(Series model, int width, int height, Options options) {
        if (model.getPictures() == null || model.getPictures().size() == 0) {
            return "";
        }

        if (GlideOption.ImageType.Background == options.get(GlideOption.IMAGE_TYPE_OPTION)) {
            return getUrlForTypes(model.getPictures(), PictureElisa.PictureType.SeriesBackground);
        }

        // A TvSeries holding only Series_Background is matched by the second type. Series
        // subclasses other than TvSeries and VodSeries get an empty string.
        if (model instanceof TvSeries) {
            return getUrlForTypes(model.getPictures(), PictureElisa.PictureType.SeriesPoster, PictureElisa.PictureType.SeriesBackground);
        } else if (model instanceof VodSeries) {
            return getUrlForTypes(model.getPictures(), PictureElisa.PictureType.SeriesEpisodeCard, PictureElisa.PictureType.SeriesBackground);
        }
        return "";
    }
}
