/*
 * One term and definition pair, read by Gson from "term" and "definition" or built through the
 * constructor.
 */
package tv.caldelio.threeready.data.elisa.translation;

import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.translation.Translation;

/**
 * Implementation of {@link Translation} for the ELISA integration
 *
 */
public class TranslationElisa implements Translation {

    @SerializedName("term")
    private String term;

    @SerializedName("definition")
    private String definition;

    @Override
    public String getTerm() {
        return term;
    }

    @Override
    public String getDefinition() {
        // A null definition is returned as an empty string, so lookup maps built from it never get
        // null values.
        return (definition == null) ? "" : definition;
    }

    public TranslationElisa(String term, String definition) {
        this.term = term;
        this.definition = definition;
    }
}
