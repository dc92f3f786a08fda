/*
 * Part of the backend replacement (see BackendServer): playback and recordings. Play sessions for
 * live channels and content (replay, recordings, VOD, trailers) with keep-alive and end, HLS
 * manifests made here for every session (segments are a few bytes of empty transport stream: the
 * player loads them, decoding is a device's work), a plain DRM licence stand-in, and network
 * recordings kept in memory per user with a quota computed from what is recorded.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import static backend.BackendServer.Req;
import static backend.BackendServer.Res;
import static backend.BackendServer.a;
import static backend.BackendServer.attr;
import static backend.BackendServer.o;
import static backend.BackendServer.page;
import static backend.BackendServer.paging;
import static backend.BackendServer.str;
import static backend.BackendServer.tag;

class Playback {
    static final int SEGMENT_SECONDS = 6;
    static final String TIMEOUT = "PT2M";

    static class Session {
        final String id;
        final Account.User user;
        final boolean live;
        final String channelId;
        final long durationSeconds;
        volatile long expires;

        Session(String id, Account.User user, boolean live, String channelId, long durationSeconds) {
            this.id = id;
            this.user = user;
            this.live = live;
            this.channelId = channelId;
            this.durationSeconds = durationSeconds;
        }
    }

    /** A network recording: one airing recorded for one user. */
    static class Recording {
        final String id;
        final Catalog.Broadcast broadcast;
        final long created = System.currentTimeMillis();

        Recording(Catalog.Broadcast broadcast) {
            this.broadcast = broadcast;
            this.id = "rec-" + broadcast.eventId();
        }
    }

    final BackendServer server;
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Recordings per user sub, by recording id. */
    final Map<String, Map<String, Recording>> recordings = new ConcurrentHashMap<>();

    Playback(BackendServer server) {
        this.server = server;
    }

    long timeoutMillis() {
        return TimeUnit.MINUTES.toMillis(2);
    }

    Map<String, Recording> recordingsOf(Account.User u) {
        return recordings.computeIfAbsent(u.sub, k -> java.util.Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    Recording recordingFor(Account.User u, String eventId) {
        return recordingsOf(u).get("rec-" + eventId);
    }

    Res handle(Req r) {
        String p = r.path;
        if (p.startsWith("/stream/")) {
            return stream(p.substring("/stream/".length()));
        }
        if (p.equals("/drm/license")) {
            return licence(r);
        }
        Account.User u = server.account.user(r);
        if (u == null) {
            return Res.error(401, "UNAUTHORIZED", "no valid session");
        }
        if (p.equals("/api/playback/session") && r.method.equals("POST")) {
            return createSession(r, u);
        }
        if (p.startsWith("/api/playback/session/")) {
            String rest = p.substring("/api/playback/session/".length());
            String sid = rest.replaceFirst("/keepalive$", "");
            Session s = sessions.get(sid);
            if (s == null || s.user != u || s.expires < System.currentTimeMillis()) {
                sessions.remove(sid);
                return Res.error(404, "UNKNOWN_SESSION", sid);
            }
            if (rest.endsWith("/keepalive")) {
                s.expires = System.currentTimeMillis() + timeoutMillis();
                return Res.empty(200);
            }
            if (r.method.equals("DELETE")) {
                sessions.remove(sid);
                return Res.empty(200);
            }
            return null;
        }
        if (p.startsWith("/api/recording/")) {
            return recording(r, u, p.substring("/api/recording/".length()));
        }
        return null;
    }

    // ------------------------------------------------------------------ sessions

    Res createSession(Req r, Account.User u) {
        String type = attr(r.body, "Request", "type");
        Catalog c = server.catalog;
        long now = System.currentTimeMillis();
        Session s;
        if ("create_live_play_session".equals(type)) {
            JsonObject ch = c.channels.get(tag(r.body, "ChannelId"));
            if (ch == null) {
                return Res.error(404, "UNKNOWN_CHANNEL", tag(r.body, "ChannelId"));
            }
            if (!c.channelEntitled(ch, u)) {
                return Res.error(403, "NOT_ENTITLED", "channel " + str(ch, "id"));
            }
            s = new Session(Account.token(), u, true, str(ch, "id"), 0);
        } else {
            String contentId = String.valueOf(tag(r.body, "ContentId"));
            String requestEvent = tag(r.body, "EventId");
            if (requestEvent != null && !requestEvent.isEmpty() && !c.titles.containsKey(contentId.replaceFirst("^(c|trailer)-", ""))
                    && c.broadcast(contentId.replaceFirst("^r?c-", "")) == null) {
                // An event session whose content id the app has not selected yet: the event names the airing.
                contentId = "c-" + requestEvent;
            }
            long duration;
            if (contentId.startsWith("trailer-") && c.titles.containsKey(contentId.substring(8))) {
                duration = 120;
            } else if (contentId.startsWith("c-") && c.titles.containsKey(contentId.substring(2))) {
                JsonObject t = c.titles.get(contentId.substring(2));
                if (c.vodEntitledUntil(t, u) == null) {
                    return Res.error(403, "NOT_ENTITLED", "title " + contentId.substring(2));
                }
                duration = t.get("minutes").getAsLong() * 60;
            } else if (contentId.startsWith("c-") || contentId.startsWith("rc-")) {
                String eventId = contentId.substring(contentId.indexOf('-') + 1);
                Catalog.Broadcast b = c.broadcast(eventId);
                if (b == null) {
                    return Res.error(404, "UNKNOWN_CONTENT", contentId);
                }
                if (contentId.startsWith("rc-")) {
                    if (recordingFor(u, eventId) == null || b.start > now) {
                        return Res.error(403, "NOT_RECORDED", eventId);
                    }
                } else if (!c.channelEntitled(b.channel, u) || !b.channel.get("replay").getAsBoolean()
                        || b.start > now || b.end < now - Catalog.REPLAY_WINDOW) {
                    return Res.error(403, "NOT_ENTITLED", "replay " + eventId);
                }
                duration = (b.end - b.start) / 1000;
            } else {
                return Res.error(404, "UNKNOWN_CONTENT", contentId);
            }
            s = new Session(Account.token(), u, false, null, duration);
        }
        s.expires = now + timeoutMillis();
        sessions.put(s.id, s);
        String url = server.base + "/stream/" + s.id + "/master.m3u8";
        JsonObject playlist = s.live ? o("Channel", o("Value", url)) : o("Asset", a(List.of(o("Value", url))));
        return Res.json(o("Session", o("id", s.id, "Timeout", TIMEOUT, "Playlist", playlist)));
    }

    /** HLS made for a session: master playlist, media playlist (sliding for live) and empty TS segments. */
    Res stream(String rest) {
        String[] parts = rest.split("/");
        Session s = sessions.get(parts[0]);
        String file = parts.length > 1 ? parts[parts.length - 1] : "master.m3u8";
        String type = "application/vnd.apple.mpegurl";
        if (file.equals("master.m3u8")) {
            // Renditions from the catalogue's stream description: audio and subtitle languages, video sizes.
            JsonObject desc = server.catalog.data.getAsJsonObject("stream");
            StringBuilder m = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
            String[] kinds = {"audio", "subtitles"};
            for (String kind : kinds) {
                boolean first = true;
                for (JsonElement lang : desc.getAsJsonArray(kind)) {
                    String l = lang.getAsString();
                    m.append("#EXT-X-MEDIA:TYPE=").append(kind.toUpperCase()).append(",GROUP-ID=\"").append(kind)
                            .append("\",LANGUAGE=\"").append(l).append("\",NAME=\"").append(l).append("\",DEFAULT=")
                            .append(first && kind.equals("audio") ? "YES" : "NO").append(",AUTOSELECT=YES,URI=\"")
                            .append(kind).append('-').append(l).append(".m3u8\"\n");
                    first = false;
                }
            }
            for (JsonElement v : desc.getAsJsonArray("video")) {
                JsonObject video = v.getAsJsonObject();
                m.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(video.get("bandwidth").getAsLong()).append(",RESOLUTION=")
                        .append(video.get("width").getAsInt()).append('x').append(video.get("height").getAsInt())
                        .append(",CODECS=\"avc1.42e01e,mp4a.40.2\",AUDIO=\"audio\",SUBTITLES=\"subtitles\"\nvideo-")
                        .append(video.get("height").getAsInt()).append(".m3u8\n");
            }
            return Res.text(200, type, m.toString());
        }
        if (file.endsWith(".m3u8")) {
            // Every rendition has the same segment timeline; subtitle renditions have WebVTT segments.
            String ext = file.startsWith("subtitles-") ? ".vtt" : ".ts";
            StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS + "\n");
            if (s != null && s.live) {
                long seq = System.currentTimeMillis() / 1000 / SEGMENT_SECONDS;
                sb.append("#EXT-X-MEDIA-SEQUENCE:").append(seq - 3).append('\n');
                for (long i = seq - 3; i < seq; i++) {
                    sb.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\nseg").append(i).append(ext).append('\n');
                }
            } else {
                long duration = s != null ? s.durationSeconds : 600;
                sb.append("#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-MEDIA-SEQUENCE:0\n");
                for (long i = 0; i * SEGMENT_SECONDS < duration; i++) {
                    sb.append("#EXTINF:").append(Math.min(SEGMENT_SECONDS, duration - i * SEGMENT_SECONDS)).append(".0,\nseg").append(i).append(ext).append('\n');
                }
                sb.append("#EXT-X-ENDLIST\n");
            }
            return Res.text(200, type, sb.toString());
        }
        if (file.matches("seg\\d+\\.vtt")) {
            return Res.text(200, "text/vtt", "WEBVTT\n\n");
        }
        if (file.matches("seg\\d+\\.ts")) {
            byte[] ts = new byte[188 * 4];
            for (int i = 0; i < ts.length; i += 188) {
                ts[i] = 0x47;
                ts[i + 1] = 0x1F;
                ts[i + 2] = (byte) 0xFF;
                ts[i + 3] = 0x10;
                for (int j = 4; j < 188; j++) {
                    ts[i + j] = (byte) 0xFF;
                }
            }
            return new Res(200, "video/mp2t", ts);
        }
        return null;
    }

    /** DRM licence stand-in: answers when the request carries the token of an open heartbeat. */
    Res licence(Req r) {
        String custom = r.header("Conax-Custom-Data");
        String token = null;
        if (custom != null) {
            try {
                token = str(com.google.gson.JsonParser.parseString(custom).getAsJsonObject(), "CxAuthenticationDataToken");
            } catch (RuntimeException ignored) {
                // not JSON: no token
            }
        }
        String uuid = token == null ? null : server.account.heartbeatTokens.get(token);
        if (uuid == null) {
            return Res.error(403, "NO_LICENCE", "no valid stream token");
        }
        return new Res(200, "application/octet-stream", ("licence stand-in for device " + uuid).getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ recordings

    boolean hasNpvr(Account.User u) {
        String prefix = "Npvr";
        return u.products.stream().anyMatch(n -> n.startsWith(prefix));
    }

    long usedMinutes(Account.User u) {
        long ms = 0;
        for (Recording rec : recordingsOf(u).values()) {
            ms += rec.broadcast.end - rec.broadcast.start;
        }
        return TimeUnit.MILLISECONDS.toMinutes(ms);
    }

    JsonObject recordingJson(Recording rec, Account.User u) {
        Catalog c = server.catalog;
        Catalog.Broadcast b = rec.broadcast;
        long now = System.currentTimeMillis();
        JsonObject j = c.broadcast(b, u);
        JsonObject content = c.airingContent(b, u);
        content.addProperty("id", "rc-" + b.eventId());
        content.add("PlayInfos", o("Location", a(List.of(o("type", "5J", "Uri", server.base + "/stream/recording/" + rec.id, "asset_type", "movie")))));
        content.addProperty("EntitlementEnd", BackendServer.iso(now + TimeUnit.DAYS.toMillis(365)));
        j.addProperty("id", rec.id);
        j.addProperty("Name", str(b.program, "name"));
        j.addProperty("TitleId", b.titleId());
        j.addProperty("EventId", b.eventId());
        j.addProperty("IsRecorded", b.end <= now);
        j.add("Events", o("Event", a(List.of(o("id", b.eventId(), "IsLive", b.start <= now && now < b.end)))));
        j.add("Contents", o("Content", a(List.of(content))));
        return j;
    }

    Res recordingList(Req r, Account.User u, java.util.function.Predicate<Recording> filter) {
        List<Recording> all = new ArrayList<>();
        for (Recording rec : recordingsOf(u).values()) {
            if (filter.test(rec)) {
                all.add(rec);
            }
        }
        all.sort(Comparator.comparingLong((Recording x) -> x.broadcast.start).reversed());
        List<JsonObject> list = new ArrayList<>();
        page(all, paging(r.body)).forEach(rec -> list.add(recordingJson(rec, u)));
        return Res.json(o("Recordings", o("Recording", a(list), "resultCount", all.size())));
    }

    Recording find(Account.User u, String id) {
        if (id == null) {
            return null;
        }
        Map<String, Recording> mine = recordingsOf(u);
        return mine.containsKey(id) ? mine.get(id) : mine.get("rec-" + id);
    }

    Res recording(Req r, Account.User u, String key) {
        long now = System.currentTimeMillis();
        String type = attr(r.body, "Request", "type");
        Map<String, Recording> mine = recordingsOf(u);
        synchronized (mine) {
            switch (key) {
                case "get_quota": {
                    long quota = server.account.limit("npvrQuotaMinutes");
                    return Res.json(o("Customers", o("Customer", a(List.of(o("NpvrQuota", quota,
                            "NpvrQuotaRemaining", Math.max(0, quota - usedMinutes(u))))))));
                }
                case "get_all_recordings":
                    return recordingList(r, u, rec -> true);
                case "get_scheduled":
                    return recordingList(r, u, rec -> rec.broadcast.end > now);
                case "get_movies":
                    return recordingList(r, u, rec -> rec.broadcast.end <= now && !rec.broadcast.program.has("series"));
                case "get_episodes":
                    return recordingList(r, u, rec -> rec.broadcast.end <= now && rec.broadcast.program.has("series"));
                case "get_by_event": {
                    Recording rec = "recording".equals(type) ? find(u, tag(r.body, "RecordingId")) : find(u, tag(r.body, "BroadcastId"));
                    if (rec == null) {
                        return Res.error(404, "UNKNOWN_RECORDING", String.valueOf(tag(r.body, "recording".equals(type) ? "RecordingId" : "BroadcastId")));
                    }
                    return "recording".equals(type) ? Res.json(o("Recording", recordingJson(rec, u)))
                            : Res.json(o("Recordings", o("Recording", a(List.of(recordingJson(rec, u))), "resultCount", 1)));
                }
                case "manage":
                    if ("record_event".equals(type)) {
                        if (!hasNpvr(u)) {
                            return Res.error(403, "NPVR_NOT_SUBSCRIBED", "no recording service");
                        }
                        Catalog.Broadcast b = server.catalog.broadcast(tag(r.body, "BroadcastId"));
                        if (b == null) {
                            return Res.error(404, "UNKNOWN_EVENT", tag(r.body, "BroadcastId"));
                        }
                        if (b.end <= now) {
                            return Res.error(400, "EVENT_ENDED", b.eventId());
                        }
                        if (!mine.containsKey("rec-" + b.eventId())) {
                            long minutes = TimeUnit.MILLISECONDS.toMinutes(b.end - b.start);
                            if (usedMinutes(u) + minutes > server.account.limit("npvrQuotaMinutes")) {
                                return Res.error(400, "QuotaExceeded", "not enough recording space");
                            }
                            mine.put("rec-" + b.eventId(), new Recording(b));
                        }
                        return Res.empty(200);
                    }
                    if ("delete_recording".equals(type)) {
                        Recording rec = find(u, tag(r.body, "RecordingId"));
                        if (rec == null) {
                            return Res.error(404, "UNKNOWN_RECORDING", tag(r.body, "RecordingId"));
                        }
                        mine.remove(rec.id);
                        return Res.empty(200);
                    }
                    if ("delete_all_recordings".equals(type)) {
                        mine.clear();
                        return Res.empty(200);
                    }
                    return Res.error(400, "BAD_REQUEST", "unknown request " + type);
                default:
                    return null;
            }
        }
    }
}
