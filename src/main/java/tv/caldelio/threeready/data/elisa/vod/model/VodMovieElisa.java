package tv.caldelio.threeready.data.elisa.vod.model;

import tv.caldelio.threeready.api.vod.model.VodMovie;
import tv.caldelio.threeready.data.elisa.home.model.CategoryContent;

/**
 * Model to interact with the movie details of the elisa backend.
 */
public class VodMovieElisa extends VodItemElisa implements VodMovie {

   /**
    * Behaviour comes from VodItemElisa; this type only marks the item as a movie.
    */
   public VodMovieElisa(CategoryContent content) {
       super(content);
   }
}
