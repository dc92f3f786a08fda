package tv.caldelio.threeready.api.config.model.language;

/**
 * Only the code is required, so a lambda or method reference can implement this interface.
 */
public interface Language {
    /**
     * @return The language code of the represented language.
     */
    String getName();


    /**
     * @return True if the language is set as default in the config.
     *          False otherwise.
     */
    default boolean isDefault(){
        // Non default unless an implementation overrides this.
        return false;
    }
}
