/*
 * Fills a text template by replacing placeholders written as {{Name}}, one per Variable constant.
 * Values are collected with set, setMultiple and paging. build then substitutes them into the
 * template, applies a fixed default for EncodingProfile, and removes any leftover paging
 * placeholder.
 */
package tv.caldelio.threeready.data.elisa.helper;

import android.util.Range;

import java.util.EnumMap;
import java.util.Map;

public class RequestBodyBuilder {
    private final StringBuilder content = new StringBuilder();
    /**
     * EnumMap iterates in declaration order, so build substitutes variables in the order listed in
     * Variable, not the order they were set; setting one twice keeps the last value.
     */
    private final Map<Variable, String> values = new EnumMap<>(Variable.class);

    private RequestBodyBuilder(String template) {
        content.append(template);
    }

    public static RequestBodyBuilder create(String template) {
        return new RequestBodyBuilder(template);
    }

    public RequestBodyBuilder set(Variable variable, String value) {
        values.put(variable, value);
        return this;
    }

    /**
     * Renders the sub-template once per value with subVar filled in and concatenates the results,
     * e.g. template "[{{TitleId}}]" with values "a" and "b" sets "[a][b]".
     */
    public RequestBodyBuilder setMultiple(Variable variable, String template, Variable subVar,  String... values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            sb.append(RequestBodyBuilder.create(template).set(subVar, value).build());
        }
        set(variable, sb.toString());
        return this;
    }

    public RequestBodyBuilder setMultiple(Variable variable, Key key,  String... values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            sb.append(innerBuild(key, value).build());
        }
        set(variable, sb.toString());
        return this;
    }

    public RequestBodyBuilder paging(Range<Integer> range, String template) {
        // Count is upper minus lower, so a range of 20 to 50 sets Offset 20 and Count 30; a null
        // range or bound leaves the paging placeholder empty.
        if (range != null && range.getLower() != null && range.getUpper() != null) {
            RequestBodyBuilder pagingBuilder = RequestBodyBuilder.create(template);
            pagingBuilder.set(Variable.Offset, String.valueOf(range.getLower()));
            pagingBuilder.set(Variable.Count, String.valueOf(range.getUpper() - range.getLower()));
            values.put(Variable.Paging, pagingBuilder.build());
        } else {
            values.put(Variable.Paging, "");
        }
        return this;
    }

    /**
     * build edits the template in place, so placeholders replaced by one call are gone for any
     * later call.
     */
    public String build() {
        for (Map.Entry<Variable, String> entry : values.entrySet()) {
            replaceVariable(content, entry.getKey(), entry.getValue());
        }
        replaceDefaultVariables();
        // Runs after the defaults so that a template without a paging value never keeps a raw
        // {{Paging}} marker.
        replaceVariable(content, Variable.Paging, "");
        return content.toString();
    }

    private void replaceDefaultVariables() {
        replaceVariable(content, Variable.EncodingProfile, "EncodingProfile!=MPEG2&amp;&amp;EncodingProfile!=HLSRT");
    }

    private static void replaceVariable(StringBuilder builder, Variable variable, String value) {
        String key = variable.key();

        int idx = 0;
        while (true) {
            // Loops until indexOf finds no further occurrence, replacing each one in turn.
            idx = builder.indexOf(key, idx);
            if (idx < 0) {
                break;
            }
            builder.replace(idx, idx + key.length(), value);
        }
    }

    private RequestBodyBuilder innerBuild(Key key, String value) {
        key.name();
        key.name();
        return this;
    }

    public enum Key {
        ResourceId,
    }

    public enum Variable {
        BroadcastId,
        CategoryId,
        CatchupWindowDays,
        ChannelId,
        ChannelIds,
        CpeId,
        IntervalEnd,
        IntervalStart,
        ProgType,
        Genre,
        SeasonId,
        Paging,
        Offset,
        Count,
        OfferId,
        ProductId,
        VodId,
        Limit,
        SeriesId,
        SeriesIds,
        Bookmark,
        TitleId,
        TitleIds,
        ContentId,
        EventId,
        NpvrPrefix,
        RecordingId,
        EncodingProfile,
        SubscriptionPackageId,
        SearchTerm,
        Sorting;

        public String key() {
            return "{{" + name() + "}}";
        }
    }
}
