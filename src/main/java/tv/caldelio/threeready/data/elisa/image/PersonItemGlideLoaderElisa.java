/*
 * Resolves a Person's portrait by returning the first picture of the Person type, regardless of
 * the requested size or image type options.
 */
package tv.caldelio.threeready.data.elisa.image;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.InputStream;
import java.util.List;

import tv.caldelio.threeready.api.generic.model.Picture;
import tv.caldelio.threeready.api.vod.model.Person;
import tv.caldelio.threeready.data.elisa.image.model.PictureElisa;

public class PersonItemGlideLoaderElisa extends DefaultGlideModelLoaderElisa<Person> {

    public PersonItemGlideLoaderElisa(ModelLoader<GlideUrl, InputStream> modelLoader) {
        super(modelLoader);
    }

    @Override
    protected String getUrl(Person model, int width, int height, Options options) {
        List<Picture> pictureList = model.getPictures();
        // A null list gives an empty string, while an empty list or one without a Person entry
        // gives null.
        if (pictureList == null) {
            return "";
        }

        return getUrlForType(pictureList, PictureElisa.PictureType.Person);
    }
}
