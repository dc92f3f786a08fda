/*
 * Gson model for actor and director lists; both fields start as empty lists, so a response that
 * lacks either key still yields an empty list.
 */
package tv.caldelio.threeready.data.elisa.vod.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PersonResponse {

    @SerializedName("Actors")
    private List<PersonElisa> actors = new ArrayList<>();

    @SerializedName("Directors")
    private List<DirectorElisa> directors = new ArrayList<>();

    public List<PersonElisa> getActors() {
        return actors;
    }

    public List<DirectorElisa> getDirectors() {
        return directors;
    }
}
