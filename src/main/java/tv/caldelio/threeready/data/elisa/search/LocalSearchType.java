/*
 * Lists the two kinds of content a local search can target: movies or series.
 */
package tv.caldelio.threeready.data.elisa.search;

public enum LocalSearchType {
    Movie,
    Series
}
