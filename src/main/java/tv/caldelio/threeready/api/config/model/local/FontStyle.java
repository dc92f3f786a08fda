/*
 * Pairs each font style constant with the JSON file name it was given.
 */
package tv.caldelio.threeready.api.config.model.local;

public enum FontStyle {

    DEFAULT("default_fonts.json");

    public final String fileName;

    FontStyle(String name) {
        fileName = name;
    }

}
