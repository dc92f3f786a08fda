package tv.caldelio.threeready.api.tv.model;

import java.util.List;

import tv.caldelio.threeready.api.vod.model.Person;

/**
 * Interface representing events including its details.
 */
public interface CompleteBroadcast extends Broadcast {

    /*
     * Return the directors of the TvEvent
     * */
    List<Person> getDirectors();

    /*
     * Return the casts of the TvEvent
     * */
    List<Person> getCasts();

    /*
     * Return the actors of the TvEvent
     * */
    List<Person> getActors();
}
