/*
 * Gson-flattened response carrying actor and director names as plain strings read from nested
 * Title paths; the getters wrap each name in a person or director model.
 */
package tv.caldelio.threeready.data.elisa.vod.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.itishka.gsonflatten.Flatten;

public class FallbackPersonsResponse {

    @Flatten("Title::Actors::Actor")
    List<String> actors;

    @Flatten("Title::Directors::Director")
    List<String> directors;

    public List<PersonElisa> getActors() {
        // A missing list gives an immutable empty list; otherwise a new list is built on every
        // call, in the order of the names.
        if (actors == null) {
            return Collections.emptyList();
        }

        List<PersonElisa> actorsList = new ArrayList<>();
        for (String name : actors) {
            actorsList.add(new PersonElisa(name));
        }

        return actorsList;
    }

    public List<DirectorElisa> getDirectors() {
        if (directors == null) {
            return Collections.emptyList();
        }

        List<DirectorElisa> directorsList = new ArrayList<>();
        for (String name : directors) {
            directorsList.add(new DirectorElisa(name));
        }

        return directorsList;
    }
}
