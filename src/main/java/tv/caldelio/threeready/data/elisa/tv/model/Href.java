/*
 * Pairs each reference constant with its string key. byKey compares keys ignoring case and returns
 * null when none matches, so callers must handle null.
 */
package tv.caldelio.threeready.data.elisa.tv.model;

public enum Href {
    PreGuardTime("urn:eventis:metadata:cs:PropertyCS:2010:guardTime.Pre"),
    PostGuardTime("urn:eventis:metadata:cs:PropertyCS:2010:guardTime.Post"),
    ProgType("progtypeCS"),
    AdiGenre("AdiGenreCS"),
    Channels("Channels")
    ;

    public final String key;

    Href(String key) {
        this.key = key;
    }

    public static Href byKey(String key) {

        for(Href href : values()) {
            if(href.key.equalsIgnoreCase(key)) {
                return href;
            }
        }

        return null;
    }
}
