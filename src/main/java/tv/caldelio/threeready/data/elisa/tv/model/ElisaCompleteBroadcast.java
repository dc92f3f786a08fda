package tv.caldelio.threeready.data.elisa.tv.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.caldelio.threeready.api.tv.model.CompleteBroadcast;
import tv.caldelio.threeready.api.vod.model.Person;
import tv.caldelio.threeready.data.elisa.home.model.CategoryContent;

/**
 * Complete Broadcast implementation for {@link tv.caldelio.threeready.api.tv.model.CompleteBroadcast}
 * to provide the full EPG model for a broadcast.
 */
public class ElisaCompleteBroadcast extends BroadcastElisa implements CompleteBroadcast {

    /**
     * Both lists start empty, or null when Gson builds the object without this constructor;
     * nothing here fills them, so the cast lists stay empty.
     */
    private List<Person> directors;
    private List<Person> actors;

    public ElisaCompleteBroadcast(CategoryContent event) {
        super(event);

        directors = Collections.emptyList();
        actors = Collections.emptyList();
    }

    @Override
    public List<Person> getCasts() {
        List<Person> persons = new ArrayList<>();
        if (actors != null) {
            persons.addAll(actors);
        }
        if (directors != null) {
            persons.addAll(directors);
        }
        return persons;
    }

    @Override
    public List<Person> getActors() {
        return actors;
    }

    @Override
    public List<Person> getDirectors() {
        return directors;
    }

}
