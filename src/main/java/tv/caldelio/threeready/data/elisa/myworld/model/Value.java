/*
 * Wraps one keyword value string for the favourite request bodies.
 */
package tv.caldelio.threeready.data.elisa.myworld.model;

public class Value {
    String value;

    public Value (String value){
        this.value = value;
    }
}
