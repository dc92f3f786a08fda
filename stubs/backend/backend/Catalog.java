/*
 * Part of the backend replacement (see BackendServer): the catalogue. Channels, a broadcast
 * schedule built for any day from the daily program lists in catalog.json, VOD titles, series with
 * seasons and episodes, persons, categories, search and recommendations, answered in the JSON forms
 * the app's response models read.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.BackendServer.Req;
import static backend.BackendServer.Res;
import static backend.BackendServer.a;
import static backend.BackendServer.attr;
import static backend.BackendServer.iso;
import static backend.BackendServer.o;
import static backend.BackendServer.page;
import static backend.BackendServer.paging;
import static backend.BackendServer.parseIso;
import static backend.BackendServer.str;
import static backend.BackendServer.strings;
import static backend.BackendServer.tag;
import static backend.BackendServer.tags;

class Catalog {
    static final long DAY = TimeUnit.DAYS.toMillis(1);
    static final long REPLAY_WINDOW = TimeUnit.DAYS.toMillis(7);
    /** Every channel's guard times: a replay or recording stream starts this much before the airing and ends after it. */
    static final long PRE_GUARD_SECONDS = 60, POST_GUARD_SECONDS = 300;

    final BackendServer server;
    final Map<String, JsonObject> channels = new LinkedHashMap<>();
    final Map<String, JsonObject> programs = new LinkedHashMap<>();
    /** Movies and VOD episodes by title id. */
    final Map<String, JsonObject> titles = new LinkedHashMap<>();
    final Map<String, JsonObject> movies = new LinkedHashMap<>();
    /** VOD series and TV series by id. */
    final Map<String, JsonObject> series = new LinkedHashMap<>();
    final Map<String, JsonObject> categories = new LinkedHashMap<>();
    final Map<String, List<String>> channelCategories = new LinkedHashMap<>();
    final Map<String, List<String>> schedule = new LinkedHashMap<>();
    final JsonObject data;

    Catalog(BackendServer server) {
        this.server = server;
        data = BackendServer.loadJson("catalog.json");
        for (JsonElement e : data.getAsJsonArray("channels")) {
            channels.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("programs")) {
            JsonObject p = e.getAsJsonObject();
            programs.put(str(p, "id"), p);
            if (p.has("series")) {
                // A TV series: one season whose episodes are the airings of this program.
                JsonObject s = o("id", str(p, "series"), "name", str(p, "name"), "synopsis", str(p, "synopsis"),
                        "genres", a(List.of(str(p, "genre"))), "actors", p.get("actors"), "directors", p.get("directors"),
                        "program", str(p, "id"), "tv", true);
                series.put(str(p, "series"), s);
            }
        }
        for (JsonElement e : data.getAsJsonArray("titles")) {
            JsonObject t = e.getAsJsonObject();
            titles.put(str(t, "id"), t);
            movies.put(str(t, "id"), t);
        }
        for (JsonElement e : data.getAsJsonArray("series")) {
            JsonObject s = e.getAsJsonObject();
            series.put(str(s, "id"), s);
            for (JsonElement se : s.getAsJsonArray("seasons")) {
                int season = se.getAsJsonObject().get("number").getAsInt();
                int ep = 0;
                for (JsonElement ee : se.getAsJsonObject().getAsJsonArray("episodes")) {
                    JsonObject episode = ee.getAsJsonObject().deepCopy();
                    ep++;
                    String id = str(s, "id") + "-s" + season + "e" + ep;
                    episode.addProperty("id", id);
                    episode.addProperty("episodeName", str(episode, "name"));
                    episode.addProperty("name", str(s, "name"));
                    episode.addProperty("seriesId", str(s, "id"));
                    episode.addProperty("season", season);
                    episode.addProperty("episode", ep);
                    for (String k : new String[]{"year", "genres", "actors", "directors", "countries", "price", "free", "synopsis"}) {
                        if (s.has(k) && !episode.has(k)) {
                            episode.add(k, s.get(k));
                        }
                    }
                    titles.put(id, episode);
                }
            }
        }
        for (JsonElement e : data.getAsJsonArray("categories")) {
            categories.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("channelCategories")) {
            channelCategories.put(str(e.getAsJsonObject(), "id"), strings(e.getAsJsonObject().get("channels")));
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("schedule").entrySet()) {
            schedule.put(e.getKey(), strings(e.getValue()));
        }
    }

    // ------------------------------------------------------------------ schedule

    /** One airing of a program on a channel. */
    static class Broadcast {
        final JsonObject channel;
        final JsonObject program;
        final long start;
        final long end;
        final int episode;

        Broadcast(JsonObject channel, JsonObject program, long start, long end, int episode) {
            this.channel = channel;
            this.program = program;
            this.start = start;
            this.end = end;
            this.episode = episode;
        }

        String eventId() {
            return str(channel, "id") + "_" + start / 1000;
        }

        String titleId() {
            return program.has("series") ? str(program, "series") + "-e" + episode : str(program, "id");
        }
    }

    /** The airings of one channel on one UTC day: the daily list repeats from midnight until the day ends. */
    List<Broadcast> day(String channelId, long dayStart) {
        List<Broadcast> list = new ArrayList<>();
        List<String> ids = schedule.get(channelId);
        if (ids == null || ids.isEmpty()) {
            return list;
        }
        long dayIndex = dayStart / DAY;
        long t = dayStart;
        for (int i = 0; t < dayStart + DAY; i++) {
            JsonObject p = programs.get(ids.get(i % ids.size()));
            long end = Math.min(t + TimeUnit.MINUTES.toMillis(p.get("minutes").getAsInt()), dayStart + DAY);
            int episodes = p.has("episodes") ? p.get("episodes").getAsInt() : 1;
            int episode = (int) ((dayIndex * 3 + i) % episodes) + 1;
            list.add(new Broadcast(channels.get(channelId), p, t, end, episode));
            t = end;
        }
        return list;
    }

    /** Airings overlapping [from, to] on the given channels (all when null or empty). */
    List<Broadcast> broadcasts(long from, long to, List<String> channelIds) {
        List<Broadcast> list = new ArrayList<>();
        long limit = Math.max(to, from + 1);
        for (String ch : channels.keySet()) {
            if (channelIds != null && !channelIds.isEmpty() && !channelIds.contains(ch)) {
                continue;
            }
            for (long d = Math.floorDiv(from, DAY) * DAY - DAY; d < limit; d += DAY) {
                for (Broadcast b : day(ch, d)) {
                    if (b.end > from && b.start < limit) {
                        list.add(b);
                    }
                }
            }
        }
        return list;
    }

    /** The airing with this event id, or the airing of this title nearest to now. */
    Broadcast broadcast(String id) {
        Matcher m = Pattern.compile("(.+)_(\\d+)").matcher(id == null ? "" : id);
        if (m.matches() && channels.containsKey(m.group(1))) {
            long start = Long.parseLong(m.group(2)) * 1000;
            for (Broadcast b : day(m.group(1), Math.floorDiv(start, DAY) * DAY)) {
                if (b.start == start) {
                    return b;
                }
            }
        }
        long now = System.currentTimeMillis();
        Broadcast best = null;
        for (Broadcast b : broadcasts(now - REPLAY_WINDOW, now + REPLAY_WINDOW, null)) {
            if (b.titleId().equals(id) || str(b.program, "id").equals(id)) {
                if (best == null || Math.abs(b.start - now) < Math.abs(best.start - now) || b.start <= now && now < b.end) {
                    best = b;
                }
            }
        }
        return best;
    }

    // ------------------------------------------------------------------ JSON forms

    String img(String kind, String id) {
        return server.base + "/images/" + kind + "/" + id + ".png";
    }

    JsonObject pictures(String id, String... kinds) {
        List<JsonObject> list = new ArrayList<>();
        for (String k : kinds) {
            list.add(o("type", k, "Value", img(k, id)));
        }
        return o("Picture", a(list));
    }

    boolean channelEntitled(JsonObject ch, Account.User user) {
        return user != null && user.products.contains(str(ch, "product"));
    }

    JsonObject channel(JsonObject ch, Account.User user) {
        JsonObject product = o("id", "prod-" + str(ch, "product").toLowerCase(Locale.ROOT), "Name", str(ch, "product"),
                "Type", "Subscription", "EntitlementState", channelEntitled(ch, user) ? "Entitled" : "NotEntitled");
        List<JsonObject> aliases = new ArrayList<>();
        aliases.add(o("type", "Code", "Value", str(ch, "id")));
        if (ch.has("replay") && ch.get("replay").getAsBoolean()) {
            aliases.add(o("type", "HAS_REPLAY", "Value", "true"));
        }
        return o("id", str(ch, "id"), "Id", str(ch, "id"), "Name", str(ch, "name"), "OnFavorites", false, "Is3D", false,
                "Resolution", "HD", "LogicalChannelNumber", ch.get("number"), "IsAudioOnly", false, "IsAdult", false,
                "Pictures", pictures(str(ch, "id"), "logo_android", "logo_dark"),
                "Products", o("Product", a(List.of(product))),
                "Aliases", o("Alias", a(aliases)),
                "CustomProperties", o("CustomProperty", a(List.of(
                        o("href", "urn:eventis:metadata:cs:PropertyCS:2010:guardTime.Pre", "Value", "PT" + PRE_GUARD_SECONDS + "S"),
                        o("href", "urn:eventis:metadata:cs:PropertyCS:2010:guardTime.Post", "Value", "PT" + POST_GUARD_SECONDS + "S")))));
    }

    JsonObject genres(List<String> names, String progType) {
        List<JsonObject> list = new ArrayList<>();
        for (String g : names) {
            list.add(o("href", "urn:tva:metadata:cs:AdiGenreCS:" + g, "Value", g));
        }
        if (progType != null) {
            list.add(o("href", "urn:tva:metadata:cs:progtypeCS:" + progType, "Value", progType));
        }
        return o("AllGenre", a(list));
    }

    /** The content of one airing: replay availability, channel, event and where to play it. */
    JsonObject airingContent(Broadcast b, Account.User user) {
        long now = System.currentTimeMillis();
        boolean replay = b.channel.has("replay") && b.channel.get("replay").getAsBoolean();
        boolean recorded = user != null && server.playback.recordingFor(user, b.eventId()) != null;
        JsonObject event = o("id", b.eventId(), "IsLive", b.start <= now && now < b.end, "IsRecorded", recorded);
        // The event's availability is the airing itself; how long replay stays is in EntitlementEnd.
        JsonObject tstv = o("AvailabilityStart", iso(b.start), "AvailabilityEnd", iso(b.end),
                "Channels", o("Channel", a(List.of(channel(b.channel, user)))), "Events", o("Event", a(List.of(event))));
        return o("id", "c-" + b.eventId(), "Resolution", "hd", "IsHD", true, "EncodingProfile", "HLS",
                "FirstAvailability", iso(b.start),
                "EntitlementEnd", channelEntitled(b.channel, user) && replay ? iso(b.end + REPLAY_WINDOW) : null,
                "TstvEvents", o("TstvEvent", a(List.of(tstv))),
                "OriginalLanguages", o("OriginalLanguage", streamLanguages("audio")),
                "CaptionLanguages", o("CaptionLanguage", streamLanguages("subtitles")),
                "Products", o("Product", a(recordingOffers(user))),
                "PlayInfos", o("Location", a(List.of(o("type", "5J", "Uri", server.base + "/stream/replay/" + b.eventId(), "asset_type", "movie")))));
    }

    /** The audio or subtitle languages of the streams this server makes (catalog.json "stream"). */
    JsonArray streamLanguages(String kind) {
        return data.getAsJsonObject("stream").getAsJsonArray(kind).deepCopy();
    }

    /** The recording service offers of an airing (products tagged "pvr"), entitled while the user holds the product. */
    List<JsonObject> recordingOffers(Account.User user) {
        long now = System.currentTimeMillis();
        List<JsonObject> offers = new ArrayList<>();
        for (JsonObject p : server.account.products.values()) {
            if ("pvr".equals(str(p, "tag"))) {
                boolean held = user != null && user.products.contains(str(p, "name"));
                offers.add(o("id", str(p, "id"), "Name", str(p, "name"), "Type", "Subscription", "ListPrice", p.get("price").getAsString(),
                        "Currency", "EUR", "EntitlementEnd", held ? iso(now + 365 * DAY) : null));
            }
        }
        return offers;
    }

    /** The title of one airing (BaseContent reads it under Titles::Title::0). */
    JsonObject airingTitle(Broadcast b, Account.User user, List<Broadcast> airings) {
        JsonObject p = b.program;
        String titleId = b.titleId();
        List<JsonObject> contents = new ArrayList<>();
        for (Broadcast x : airings) {
            contents.add(airingContent(x, user));
        }
        JsonObject t = o("id", titleId, "Name", str(p, "name"), "LongSynopsis", str(p, "synopsis"),
                "MediumSynopsis", str(p, "synopsis"), "ShortSynopsis", str(p, "synopsis"),
                "DurationInSeconds", TimeUnit.MILLISECONDS.toSeconds(b.end - b.start),
                "Pictures", pictures(titleId, "Poster", "PosterLandscape", "Background", "Episode_Card"),
                "ProductionDate", "2024", "AllGenres", genres(List.of(str(p, "genre")), str(p, "progType")),
                "Actors", o("Actor", p.get("actors")), "Directors", o("Director", p.get("directors")),
                "ProductionLocations", o("ProductionLocation", a(List.of("FI"))),
                "Bookmark", user == null ? null : user.bookmarks.get(titleId),
                "Contents", o("Content", a(contents)));
        if (p.has("series")) {
            t.addProperty("EpisodeName", str(p, "name") + " " + b.episode);
            t.add("SeriesCollection", o("Series", a(List.of(o("id", str(p, "series") + "-s1", "RelationOrdinal", b.episode,
                    "ParentSeriesCollection", o("Series", a(List.of(o("id", str(p, "series"), "Name", str(p, "name"),
                            "RelationOrdinal", 1, "Pictures", pictures(str(p, "series"), "Series_Poster", "Series_Background", "Series_Episode_Card"))))))))));
        }
        return t;
    }

    /** A broadcast in the BroadcastElisa form. */
    JsonObject broadcast(Broadcast b, Account.User user) {
        long now = System.currentTimeMillis();
        boolean recorded = user != null && server.playback.recordingFor(user, b.eventId()) != null;
        boolean replay = b.channel.has("replay") && b.channel.get("replay").getAsBoolean();
        return o("id", b.eventId(), "AvailabilityStart", iso(b.start), "AvailabilityEnd", iso(b.end),
                "IsLive", b.start <= now && now < b.end, "IsRecorded", recorded,
                "Channels", o("Channel", a(List.of(channel(b.channel, user)))),
                "Titles", o("Title", a(List.of(airingTitle(b, user, List.of(b))))),
                "TstvContents", replay && b.start <= now ? o("Content", a(List.of(airingContent(b, user)))) : null);
    }

    /** Until when the user may play a title: free, held package or rental; null when not entitled. */
    Long vodEntitledUntil(JsonObject t, Account.User user) {
        long far = System.currentTimeMillis() + 365 * DAY;
        if (t.has("free") && t.get("free").getAsBoolean()) {
            return far;
        }
        if (user == null) {
            return null;
        }
        if (t.has("package") && user.products.contains(str(t, "package"))) {
            return far;
        }
        if (user.purchases.containsKey(str(t, "id"))) {
            return far;
        }
        Long until = user.rentals.get(str(t, "id"));
        return until != null && until > System.currentTimeMillis() ? until : null;
    }

    JsonObject vodContent(JsonObject t, Account.User user, boolean trailer) {
        String id = str(t, "id");
        long now = System.currentTimeMillis();
        Long rentedUntil = user == null ? null : user.rentals.get(id);
        List<JsonObject> offers = new ArrayList<>();
        if (!trailer && t.has("price")) {
            offers.add(o("id", "rent-" + id, "Name", str(t, "name"), "Type", "Transaction",
                    "ListPrice", str(t, "price"), "Currency", "EUR", "RentalPeriod", "PT48H",
                    "AvailabilityStart", iso(now - 30 * DAY), "AvailabilityEnd", iso(now + 365 * DAY),
                    "EntitlementStart", rentedUntil == null ? null : iso(rentedUntil - TimeUnit.HOURS.toMillis(48)),
                    "EntitlementEnd", rentedUntil == null ? null : iso(rentedUntil),
                    "OfferPrice", o("Offer", a(List.of(o("id", "offer-" + id)))),
                    "Aliases", o("Alias", a(List.of(o("type", "VodBackOfficeId", "Value", id))))));
        }
        if (!trailer && t.has("buyPrice")) {
            // A bought title never expires; the app tells a purchase from a rental by a negative rental period.
            Long boughtUntil = user == null ? null : user.purchases.get(id);
            offers.add(o("id", "buy-" + id, "Name", str(t, "name"), "Type", "Transaction",
                    "ListPrice", str(t, "buyPrice"), "Currency", "EUR", "RentalPeriod", "-P1D",
                    "AvailabilityStart", iso(now - 30 * DAY), "AvailabilityEnd", iso(now + 365 * DAY),
                    "EntitlementEnd", boughtUntil == null ? null : iso(boughtUntil),
                    "OfferPrice", o("Offer", a(List.of(o("id", "buy-offer-" + id)))),
                    "Aliases", o("Alias", a(List.of(o("type", "VodBackOfficeId", "Value", id))))));
        }
        if (!trailer && t.has("free") && t.get("free").getAsBoolean()) {
            offers.add(o("id", "free-" + id, "Name", str(t, "name"), "Type", "Free", "ListPrice", "0", "Currency", "EUR",
                    "AvailabilityStart", iso(now - 30 * DAY), "AvailabilityEnd", iso(now + 365 * DAY),
                    "EntitlementEnd", iso(now + 365 * DAY),
                    "Aliases", o("Alias", a(List.of(o("type", "VodBackOfficeId", "Value", id))))));
        }
        if (!trailer && t.has("package")) {
            JsonObject product = server.account.productByName(str(t, "package"));
            boolean held = user != null && user.products.contains(str(t, "package"));
            offers.add(o("id", "sub-" + id, "Name", str(t, "package"), "Type", "Subscription", "ListPrice", product.get("price").getAsString(),
                    "Currency", "EUR", "AvailabilityStart", iso(now - 30 * DAY), "AvailabilityEnd", iso(now + 365 * DAY),
                    "EntitlementEnd", held ? iso(now + 365 * DAY) : null,
                    "Aliases", o("Alias", a(List.of(o("type", "SUBSCRIPTION_PACKAGE_ID", "Value", str(product, "id")))))));
        }
        Long until = trailer ? Long.valueOf(now + 365 * DAY) : vodEntitledUntil(t, user);
        return o("id", (trailer ? "trailer-" : "c-") + id, "Resolution", "hd", "IsHD", true, "EncodingProfile", "HLS",
                "FirstAvailability", iso(now - 10 * DAY), "EntitlementEnd", until == null ? null : iso(until),
                "OriginalLanguages", o("OriginalLanguage", streamLanguages("audio")),
                "CaptionLanguages", o("CaptionLanguage", streamLanguages("subtitles")),
                "PlayInfos", o("Location", a(List.of(o("type", "5J", "Uri", server.base + "/stream/vod/" + (trailer ? "trailer-" : "") + id,
                        "asset_type", trailer ? "trailer" : "movie")))),
                "Products", offers.isEmpty() ? null : o("Product", a(offers)));
    }

    /** A movie or VOD episode in the TitleContent form. */
    JsonObject title(JsonObject t, Account.User user) {
        String id = str(t, "id");
        int minutes = t.has("minutes") ? t.get("minutes").getAsInt() : 0;
        JsonObject j = o("id", id, "Name", str(t, "name"), "EpisodeName", str(t, "episodeName"),
                "LongSynopsis", str(t, "synopsis"), "MediumSynopsis", str(t, "synopsis"), "ShortSynopsis", str(t, "synopsis"),
                "DurationInSeconds", minutes * 60, "ProductionDate", str(t, "year"),
                "AllGenres", genres(strings(t.get("genres")), null),
                "Pictures", pictures(id, "Poster", "PosterLandscape", "Background", "Gallery", "Episode_Card"),
                "ProductionLocations", o("ProductionLocation", t.get("countries")),
                "Actors", o("Actor", t.get("actors")), "Directors", o("Director", t.get("directors")),
                "IsPreview", false, "Bookmark", user == null ? null : user.bookmarks.get(id),
                "Contents", o("Content", a(List.of(vodContent(t, user, false)))),
                "PreviewContents", o("Content", a(List.of(vodContent(t, user, true)))));
        if (t.has("seriesId")) {
            String sid = str(t, "seriesId");
            int season = t.get("season").getAsInt();
            j.add("SeriesCollection", o("Series", a(List.of(o("id", sid + "-s" + season, "RelationOrdinal", t.get("episode"),
                    "ParentSeriesCollection", o("Series", a(List.of(o("id", sid, "Name", str(series.get(sid), "name"),
                            "RelationOrdinal", season, "Pictures", pictures(sid, "Series_Poster", "Series_Background", "Series_Episode_Card"))))))))));
        }
        return j;
    }

    /** Seasons of a series: VOD seasons from the data, or one TV season from the airings in the replay window. */
    List<JsonObject> seasons(JsonObject s, Account.User user) {
        List<JsonObject> list = new ArrayList<>();
        String sid = str(s, "id");
        if (s.has("tv")) {
            long now = System.currentTimeMillis();
            Map<String, List<Broadcast>> byTitle = new LinkedHashMap<>();
            for (Broadcast b : broadcasts(now - REPLAY_WINDOW, now + REPLAY_WINDOW, null)) {
                if (sid.equals(str(b.program, "series"))) {
                    byTitle.computeIfAbsent(b.titleId(), k -> new ArrayList<>()).add(b);
                }
            }
            List<JsonObject> episodes = new ArrayList<>();
            byTitle.entrySet().stream().sorted(Map.Entry.comparingByKey(Comparator.comparingInt(k -> Integer.parseInt(k.replaceAll(".*-e", "")))))
                    .forEach(e -> episodes.add(airingTitle(e.getValue().get(0), user, e.getValue())));
            list.add(o("id", sid + "-s1", "Ordinal", 1, "Titles", o("Title", a(episodes), "resultCount", episodes.size())));
            return list;
        }
        for (JsonElement se : s.getAsJsonArray("seasons")) {
            int n = se.getAsJsonObject().get("number").getAsInt();
            List<JsonObject> episodes = new ArrayList<>();
            for (JsonObject t : titles.values()) {
                if (sid.equals(str(t, "seriesId")) && t.get("season").getAsInt() == n) {
                    episodes.add(title(t, user));
                }
            }
            list.add(o("id", sid + "-s" + n, "Ordinal", n, "Titles", o("Title", a(episodes), "resultCount", episodes.size())));
        }
        return list;
    }

    /** A series in the SeriesContent form; with all seasons for the details call. */
    JsonObject seriesJson(JsonObject s, Account.User user, boolean allSeasons) {
        String sid = str(s, "id");
        List<JsonObject> seasons = seasons(s, user);
        if (!allSeasons && !seasons.isEmpty()) {
            // Lists carry the first season with its first episode, which the app reads series-level values from.
            JsonObject first = seasons.get(0).deepCopy();
            JsonArray eps = first.getAsJsonObject("Titles").getAsJsonArray("Title");
            while (eps.size() > 1) {
                eps.remove(eps.size() - 1);
            }
            seasons = List.of(first);
        }
        // The app reads a series' own id (getSeriesId) from the first parent series.
        return o("id", sid, "ParentSeriesCollection", o("Series", a(List.of(o("id", sid)))),
                "Name", str(s, "name"), "LongSynopsis", str(s, "synopsis"), "MediumSynopsis", str(s, "synopsis"),
                "ShortSynopsis", str(s, "synopsis"), "ProductionDate", str(s, "year"),
                "AllGenres", genres(strings(s.get("genres")), null),
                "Pictures", pictures(sid, "Series_Poster", "Series_Background", "Series_Episode_Card", "Poster", "PosterLandscape", "Gallery"),
                "Actors", o("Actor", s.get("actors")), "Directors", o("Director", s.get("directors")),
                "ProductionLocations", o("ProductionLocation", s.get("countries")),
                "ChildSeriesCollection", o("Series", a(seasons), "resultCount", seasons.size()));
    }

    JsonObject titlesResponse(List<JsonObject> page, int total) {
        return o("Titles", o("Title", a(page), "resultCount", total, "moreResources", false));
    }

    JsonObject seriesListResponse(List<JsonObject> page, int total) {
        return o("SeriesCollection", o("Series", a(page), "resultCount", total));
    }

    JsonObject channelsResponse(List<JsonObject> list, int total) {
        return o("Channels", o("Channel", a(list), "resultCount", total));
    }

    // ------------------------------------------------------------------ requests

    Res handle(Req r) {
        Account.User user = server.account.userBySession(r.query.get("sessionId"));
        String p = r.path;
        String type = attr(r.body, "Request", "type");
        if (p.equals("/api/tv/get_channels")) {
            List<JsonObject> list = new ArrayList<>();
            channels.values().forEach(ch -> list.add(channel(ch, user)));
            return Res.json(channelsResponse(list, list.size()));
        }
        if (p.equals("/api/tv/get_now_next")) {
            long now = System.currentTimeMillis();
            List<JsonObject> chs = page(new ArrayList<>(channels.values()), paging(r.body));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject ch : chs) {
                List<JsonObject> pf = new ArrayList<>();
                for (Broadcast b : broadcasts(now, now + TimeUnit.HOURS.toMillis(6), List.of(str(ch, "id")))) {
                    if (pf.size() < 2) {
                        pf.add(broadcast(b, user));
                    }
                }
                JsonObject c = channel(ch, user);
                c.add("Pf", o("Event", a(pf)));
                list.add(c);
            }
            return Res.json(channelsResponse(list, channels.size()));
        }
        if (p.equals("/api/tv/get_programs") || p.equals("/api/tv/get_related")) {
            long from;
            long to;
            try {
                from = parseIso(tag(r.body, "IntervalStart"));
                to = parseIso(tag(r.body, "IntervalEnd"));
            } catch (RuntimeException e) {
                return Res.error(400, "BAD_INTERVAL", "IntervalStart and IntervalEnd must be ISO-8601 times");
            }
            List<String> ids = tags(r.body, "ResourceId");
            String genre = filterValue(r.body, "Genres");
            String progType = tag(r.body, "ProgType");
            progType = progType == null || progType.isEmpty() ? null : progType.substring(progType.lastIndexOf(':') + 1);
            Map<String, List<JsonObject>> byChannel = new LinkedHashMap<>();
            for (Broadcast b : broadcasts(from, to, ids)) {
                if (genre != null && !genre.equalsIgnoreCase(str(b.program, "genre"))
                        || progType != null && !progType.equalsIgnoreCase(str(b.program, "progType"))
                        || b.eventId().equals(tag(r.body, "BroadcastId"))) {
                    continue;
                }
                byChannel.computeIfAbsent(str(b.channel, "id"), k -> new ArrayList<>()).add(broadcast(b, user));
            }
            List<JsonObject> list = new ArrayList<>();
            for (Map.Entry<String, List<JsonObject>> e : byChannel.entrySet()) {
                JsonObject c = channel(channels.get(e.getKey()), user);
                c.add("Events", o("Event", a(e.getValue())));
                list.add(c);
            }
            return Res.json(channelsResponse(list, list.size()));
        }
        if (p.equals("/api/tv/get_details")) {
            Broadcast b = broadcast(tag(r.body, "BroadcastId"));
            if ("persons".equals(type)) {
                JsonObject prog = b == null ? null : b.program;
                return Res.json(o("Title", prog == null ? new JsonObject()
                        : o("Actors", o("Actor", prog.get("actors")), "Directors", o("Director", prog.get("directors")))));
            }
            return b == null ? Res.error(404, "NOT_FOUND", "broadcast") : Res.json(o("Event", broadcast(b, user)));
        }
        if (p.equals("/api/tv/get_category")) {
            if ("titles_by_ids".equals(type)) {
                List<JsonObject> list = new ArrayList<>();
                for (String id : tags(r.body, "ResourceId")) {
                    if (titles.containsKey(id)) {
                        list.add(title(titles.get(id), user));
                    }
                }
                return Res.json(titlesResponse(list, list.size()));
            }
            JsonObject cat = categories.get(tag(r.body, "CategoryId"));
            if (cat == null) {
                return Res.json(new JsonObject());
            }
            List<JsonObject> ts = sorted(strings(cat.get("titles")), titles, tag(r.body, "Sorting"));
            List<JsonObject> ss = sorted(strings(cat.get("series")), series, tag(r.body, "Sorting"));
            int[] pg = paging(r.body);
            List<JsonObject> tPage = new ArrayList<>();
            for (JsonObject t : page(ts, pg)) {
                tPage.add(title(t, user));
            }
            int rest = Math.max(0, pg[1] == Integer.MAX_VALUE ? Integer.MAX_VALUE : pg[1] - tPage.size());
            List<JsonObject> sPage = new ArrayList<>();
            for (JsonObject s : page(ss, new int[]{Math.max(0, pg[0] - ts.size()), rest})) {
                sPage.add(seriesJson(s, user, false));
            }
            return Res.json(o("Category", o("id", str(cat, "id"), "Name", str(cat, "name"),
                    "Titles", o("Title", a(tPage), "resultCount", ts.size()),
                    "SeriesCollection", o("Series", a(sPage), "resultCount", ss.size()))));
        }
        if (p.startsWith("/api/tv/channel_category/")) {
            List<String> ids = channelCategories.get(p.substring("/api/tv/channel_category/".length()));
            if (ids == null) {
                return Res.error(404, "NOT_FOUND", "category");
            }
            List<JsonObject> props = new ArrayList<>();
            ids.forEach(id -> props.add(o("href", "Channels", "Value", id)));
            return Res.json(o("Category", o("id", p.substring(p.lastIndexOf('/') + 1), "CustomProperties", o("CustomProperty", a(props)))));
        }
        if (p.equals("/api/tv/get_cast_crew")) {
            return castCrew(r.query.get("crid"));
        }
        if (p.equals("/api/vod/get_movie_details")) {
            JsonObject t = titles.get(tag(r.body, "VodId"));
            return t == null ? Res.error(404, "NOT_FOUND", "title") : Res.json(o("Title", title(t, user)));
        }
        if (p.equals("/api/vod/get_series_details")) {
            JsonObject s = series.get(tag(r.body, "SeriesId"));
            if (s == null) {
                return Res.error(404, "NOT_FOUND", "series");
            }
            // The series-level fields the detail models read under Titles::Title::0, beside the series with all seasons.
            JsonObject full = seriesJson(s, user, true);
            JsonObject head = full.deepCopy();
            head.remove("ChildSeriesCollection");
            return Res.json(o("Series", full, "Titles", o("Title", a(List.of(head)))));
        }
        if (p.equals("/api/vod/get_series_by_ids")) {
            List<JsonObject> list = new ArrayList<>();
            for (String id : tags(r.body, "ResourceId")) {
                if (series.containsKey(id)) {
                    list.add(seriesJson(series.get(id), user, false));
                }
            }
            return Res.json(seriesListResponse(list, list.size()));
        }
        if (p.equals("/api/vod/get_similar")) {
            // The other movies sharing a genre with the asked one (or the filter's genre when the movie is unknown).
            String vodId = tag(r.body, "VodId");
            String genre = filterValue(r.body, "Genres");
            List<String> genres = movies.containsKey(vodId) ? strings(movies.get(vodId).get("genres"))
                    : genre == null ? null : List.of(genre);
            String limit = tag(r.body, "Limit");
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject t : movies.values()) {
                if (!str(t, "id").equals(vodId) && (genres == null || strings(t.get("genres")).stream().anyMatch(genres::contains))) {
                    all.add(t);
                }
            }
            int[] pg = paging(r.body);
            if (limit != null && !limit.isEmpty()) {
                pg[1] = Math.min(pg[1], Integer.parseInt(limit) - pg[0]);
            }
            List<JsonObject> list = new ArrayList<>();
            page(all, pg).forEach(t -> list.add(title(t, user)));
            return Res.json(titlesResponse(list, all.size()));
        }
        if (p.equals("/api/vod/purchased_titles")) {
            List<JsonObject> all = new ArrayList<>();
            if (user != null) {
                long now = System.currentTimeMillis();
                user.rentals.forEach((id, until) -> {
                    if (until > now && titles.containsKey(id)) {
                        all.add(titles.get(id));
                    }
                });
                user.purchases.keySet().forEach(id -> all.add(titles.get(id)));
            }
            List<JsonObject> list = new ArrayList<>();
            page(all, paging(r.body)).forEach(t -> list.add(title(t, user)));
            return Res.json(titlesResponse(list, all.size()));
        }
        if (p.equals("/api/vod/rent_vod")) {
            return server.account.rent(user, tag(r.body, "ProductId"), tag(r.body, "OfferId"));
        }
        if (p.startsWith("/api/vod/series_category/") || p.startsWith("/api/recommendations/series/")) {
            JsonObject cat = categories.get(p.substring(p.lastIndexOf('/') + 1));
            if (cat == null) {
                return Res.error(404, "NOT_FOUND", "category");
            }
            List<JsonObject> ids = new ArrayList<>();
            strings(cat.get("series")).forEach(id -> ids.add(o("id", id)));
            return Res.json(o("Category", o("id", str(cat, "id"), "SeriesCollection", o("Series", a(ids), "resultCount", ids.size()))));
        }
        if (p.startsWith("/api/recommendations/movie/")) {
            JsonObject cat = categories.get(p.substring(p.lastIndexOf('/') + 1));
            if (cat == null) {
                return Res.error(404, "NOT_FOUND", "category");
            }
            List<JsonObject> all = new ArrayList<>();
            strings(cat.get("titles")).forEach(id -> all.add(titles.get(id)));
            int start = r.query.containsKey("start") ? Integer.parseInt(r.query.get("start")) : 0;
            int count = r.query.containsKey("count") ? Integer.parseInt(r.query.get("count")) : all.size();
            List<JsonObject> list = new ArrayList<>();
            page(all, new int[]{start, count}).forEach(t -> list.add(title(t, user)));
            return Res.json(titlesResponse(list, all.size()));
        }
        if (p.equals("/api/search/search_movies") || p.equals("/api/search/search_series")) {
            List<String> words = searchWords(tag(r.body, "SearchTerm"));
            boolean movieSearch = p.endsWith("movies");
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject t : movieSearch ? movies.values() : series.values()) {
                if (matches(t, words)) {
                    hits.add(t);
                }
            }
            List<JsonObject> list = new ArrayList<>();
            page(hits, paging(r.body)).forEach(t -> list.add(movieSearch ? title(t, user) : seriesJson(t, user, false)));
            return Res.json(movieSearch ? titlesResponse(list, hits.size()) : seriesListResponse(list, hits.size()));
        }
        return null;
    }

    /** The value of NAME==value in the request's filter expression (e.g. Genres==Drama), or null. */
    static String filterValue(String xml, String name) {
        String filter = tag(xml, "Filter");
        if (filter == null) {
            return null;
        }
        Matcher m = Pattern.compile(name + "==([^&]+)").matcher(filter);
        return m.find() ? m.group(1).trim() : null;
    }

    /** The words of a "+word* +word*" search term. */
    static List<String> searchWords(String term) {
        List<String> words = new ArrayList<>();
        if (term != null) {
            for (String w : term.trim().split("\\s+")) {
                w = w.replaceAll("^\\+", "").replaceAll("\\*$", "").toLowerCase(Locale.ROOT);
                if (!w.isEmpty()) {
                    words.add(w);
                }
            }
        }
        return words;
    }

    /** Every word must start a word of the title's name, synopsis, genres or people (prefix match, as word*). */
    static boolean matches(JsonObject t, List<String> words) {
        if (words.isEmpty()) {
            return false;
        }
        StringBuilder text = new StringBuilder();
        text.append(str(t, "name")).append(' ').append(str(t, "synopsis"));
        for (String k : new String[]{"genres", "actors", "directors"}) {
            strings(t.get(k)).forEach(s -> text.append(' ').append(s));
        }
        List<String> tokens = List.of(text.toString().toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"));
        for (String w : words) {
            if (tokens.stream().noneMatch(tok -> tok.startsWith(w))) {
                return false;
            }
        }
        return true;
    }

    /** Ids looked up in a map and sorted as the request asks: "~Ordinal" newest first, "~ProductionDate", "Name". */
    static List<JsonObject> sorted(List<String> ids, Map<String, JsonObject> map, String sorting) {
        List<JsonObject> list = new ArrayList<>();
        ids.forEach(id -> {
            if (map.containsKey(id)) {
                list.add(map.get(id));
            }
        });
        if (sorting == null || sorting.isEmpty()) {
            return list;
        }
        boolean desc = sorting.startsWith("~");
        String key = sorting.replace("~", "");
        if (key.equals("Name")) {
            list.sort(Comparator.comparing(t -> str(t, "name")));
        } else if (key.equals("ProductionDate")) {
            list.sort(Comparator.comparing(t -> String.valueOf(str(t, "year"))));
        }
        if (desc) {
            java.util.Collections.reverse(list);
        }
        return list;
    }

    Res castCrew(String crid) {
        JsonObject item = crid == null ? null : titles.containsKey(crid) ? titles.get(crid) : series.get(crid);
        if (item == null && crid != null) {
            Broadcast b = broadcast(crid);
            item = b != null ? b.program : null;
            for (JsonObject t : titles.values()) {
                if (item == null && crid.equalsIgnoreCase(str(t, "name"))) {
                    item = t;
                }
            }
        }
        if (item == null) {
            return Res.error(404, "NOT_FOUND", "crid");
        }
        List<JsonObject> actors = new ArrayList<>();
        strings(item.get("actors")).forEach(n -> actors.add(o("Name", n, "Pic", img("Person", n.replace(' ', '-')))));
        List<JsonObject> directors = new ArrayList<>();
        strings(item.get("directors")).forEach(n -> directors.add(o("Name", n, "Pic", img("Person", n.replace(' ', '-')))));
        JsonElement rating = data.getAsJsonObject("ratings").get(str(item, "id"));
        return Res.json(o("Actors", a(actors), "Directors", a(directors), "ImdbId", "tt" + Math.abs(str(item, "id").hashCode()),
                "ImdbRating", rating));
    }
}
