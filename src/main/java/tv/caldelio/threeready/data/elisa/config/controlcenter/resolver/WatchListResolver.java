/*
 * Supplies the fixed list of ids that the WATCHLIST_IDS parameter resolves to. When the filter
 * adapter serializes a ":watchlist_ids" value, it replaces it with this array as a JSON array of
 * strings.
 */
package tv.caldelio.threeready.data.elisa.config.controlcenter.resolver;

/**
 * Resolver for the watch list ids.
 */
public class WatchListResolver implements ValueResolver<String[]> {

    @Override
    public String[] resolve() {
        // A new array is built on every call, so a caller changing the result does not affect
        // later calls. It holds 33 hard-coded entries and reads no state or input.
        return new String[] {
                "MV002854410000",
                "MV002098150000",
                "MV001460390000",
                "MV004187840000",
                "MV008627670000",
                "MV002939370000",
                "MV002850480000",
                "MV002841320000",
                "MV000254520000",
                "MV003239240000",
                "MV003565450000",
                "MV009491650000",
                "MV000071920000",
                "MV003807950000",
                "MV003032210000",
                "MV008610830000",
                "MV008536580000",
                "MV001376100000",
                "MV002992170000",
                "MV002939370000",
                "MV002932940000",
                "MV003315110000",
                "MV003237900000",
                "MV002823070000",
                "MV005752300000",
                "MV007797500000",
                "MV008598370000",
                "MV002849680000",
                "MV002927990000",
                "MV004606600000",
                "MV003201750000",
                "MV006795590000",
                "MV008627710000"
        };
    }
}
