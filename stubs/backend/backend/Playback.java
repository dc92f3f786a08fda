/*
 * Part of the backend replacement (see BackendServer): playback and recordings. Play sessions for
 * live channels and content (replay, recordings, VOD, trailers) with keep-alive and end, DASH
 * made here for every session (an MPD, fragmented MP4 segments whose samples are placeholders the
 * player's extractor reads, decoding is a device's work, and thumbnail sprites), answered only while
 * the session lives, a plain DRM licence stand-in, and network recordings kept in memory per user
 * with a quota computed from what is recorded.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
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

/**
 * Routes playback requests, where stream and licence paths need no signed-in user and every other
 * path needs one from the account service. Creating a session checks the channel, title or airing
 * against entitlements and replay or recording rules, stores the session with a two-minute expiry,
 * and returns a manifest URL under /stream/ that carries the session id. Keep-alive calls push
 * that expiry forward, and every stream request looks the session up by id alone and builds its
 * bytes with the nested Mp4 helpers. Recordings sit in one synchronized map per user; recording
 * requests lock that map, and the remaining quota is the sum of the recorded airings' lengths.
 */
class Playback {
    static final int SEGMENT_SECONDS = 6;
    /** How far back a live stream's window reaches. */
    static final int WINDOW_SECONDS = 30;
    /** Seek thumbnails: tiles a sprite holds, and the seconds one tile stands for. */
    static final int THUMB_TILES = 5;
    static final int THUMB_SECONDS = 10;
    static final String TIMEOUT = "PT2M";

    static class Session {
        final String id;
        final Account.User user;
        final boolean live;
        final String channelId;
        final long durationSeconds;
        volatile long expires;
        /** The video representation last asked for. */
        volatile String video;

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
                duration = (b.end - b.start) / 1000 + Catalog.PRE_GUARD_SECONDS + Catalog.POST_GUARD_SECONDS;
            } else {
                return Res.error(404, "UNKNOWN_CONTENT", contentId);
            }
            s = new Session(Account.token(), u, false, null, duration);
        }
        s.expires = now + timeoutMillis();
        sessions.put(s.id, s);
        String url = server.base + "/stream/" + s.id + "/manifest.mpd";
        JsonObject playlist = s.live ? o("Channel", o("Value", url)) : o("Asset", a(List.of(o("Value", url))));
        return Res.json(o("Session", o("id", s.id, "Timeout", TIMEOUT, "Playlist", playlist)));
    }

    /**
     * DASH made for a session of a known, unexpired session: the MPD, fragmented MP4 init and media segments for
     * every representation, and the thumbnail sprites.
     */
    Res stream(String rest) {
        String[] parts = rest.split("/");
        Session s = sessions.get(parts[0]);
        if (s == null || s.expires < System.currentTimeMillis()) {
            return Res.error(404, "UNKNOWN_SESSION", parts[0]);
        }
        JsonObject desc = server.catalog.data.getAsJsonObject("stream");
        if (parts.length == 2 && parts[1].equals("manifest.mpd")) {
            return Res.text(200, "application/dash+xml", manifest(s, desc));
        }
        if (parts.length != 3) {
            return null;
        }
        String rep = parts[1];
        String file = parts[2];
        long count = s.live ? Long.MAX_VALUE : (s.durationSeconds + SEGMENT_SECONDS - 1) / SEGMENT_SECONDS;
        if (rep.equals("thumbs") && file.matches("\\d+\\.png")) {
            long n = Long.parseLong(file.substring(0, file.length() - 4));
            return n * THUMB_TILES * THUMB_SECONDS < (s.live ? Long.MAX_VALUE : s.durationSeconds)
                    ? new Res(200, "image/png", Mp4.sprite(n)) : null;
        }
        String kind = rep.substring(0, rep.indexOf('-') + 1);
        String value = rep.substring(kind.length());
        if (!kind.matches("video-|audio-|text-")) {
            return null;
        }
        boolean listed = false;
        for (JsonElement e : desc.getAsJsonArray(kind.equals("video-") ? "video" : kind.equals("audio-") ? "audio" : "subtitles")) {
            listed |= kind.equals("video-") ? String.valueOf(e.getAsJsonObject().get("height")).equals(value) : e.getAsString().equals(value);
        }
        if (!listed) {
            return null;
        }
        if (file.equals("init.mp4")) {
            JsonObject video = null;
            for (JsonElement e : desc.getAsJsonArray("video")) {
                video = String.valueOf(e.getAsJsonObject().get("height")).equals(value) ? e.getAsJsonObject() : video;
            }
            return new Res(200, "video/mp4", kind.equals("video-") ? Mp4.videoInit(video.get("width").getAsInt(), video.get("height").getAsInt())
                    : kind.equals("audio-") ? Mp4.audioInit(value) : Mp4.textInit(value));
        }
        if (!file.matches("\\d{1,15}\\.m4s")) {
            return null;
        }
        long n = Long.parseLong(file.substring(0, file.length() - 4));
        if (s.live) {
            // The sliding window: the segments that have ended within the last WINDOW_SECONDS.
            long ended = System.currentTimeMillis() / 1000 / SEGMENT_SECONDS;
            if (n >= ended || n < ended - WINDOW_SECONDS / SEGMENT_SECONDS - 1) {
                return Res.error(404, "OUTSIDE_WINDOW", file);
            }
        } else if (n >= count) {
            return null;
        }
        if (kind.equals("video-") && !rep.equals(s.video)) {
            // Shows which size the player asks for, from which segment on.
            System.out.println("stream " + s.id + ": " + rep + " from segment " + n);
            s.video = rep;
        }
        long start = n * SEGMENT_SECONDS;
        long end = s.live ? start + SEGMENT_SECONDS : Math.min(start + SEGMENT_SECONDS, s.durationSeconds);
        return new Res(200, "video/mp4", kind.equals("video-") ? Mp4.videoSegment(n, start, end)
                : kind.equals("audio-") ? Mp4.audioSegment(n, start, end) : Mp4.textSegment(n, start, end, value));
    }

    /** The MPD: static with the full duration for content, dynamic with a sliding window for live. */
    String manifest(Session s, JsonObject desc) {
        StringBuilder m = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\""
                + " profiles=\"urn:mpeg:dash:profile:isoff-live:2011\" minBufferTime=\"PT2S\"");
        if (s.live) {
            m.append(" type=\"dynamic\" availabilityStartTime=\"1970-01-01T00:00:00Z\" publishTime=\"")
                    .append(BackendServer.iso(System.currentTimeMillis())).append("\" timeShiftBufferDepth=\"PT").append(WINDOW_SECONDS)
                    .append("S\" suggestedPresentationDelay=\"PT").append(3 * SEGMENT_SECONDS).append("S\">\n");
        } else {
            m.append(" type=\"static\" mediaPresentationDuration=\"PT").append(s.durationSeconds).append("S\">\n");
        }
        m.append("<Period id=\"0\" start=\"PT0S\">\n");
        String template = "<SegmentTemplate timescale=\"1\" duration=\"" + SEGMENT_SECONDS + "\" startNumber=\"0\""
                + " initialization=\"$RepresentationID$/init.mp4\" media=\"$RepresentationID$/$Number$.m4s\"/>\n";
        int set = 0;
        m.append("<AdaptationSet id=\"").append(set++).append("\" contentType=\"video\" mimeType=\"video/mp4\" segmentAlignment=\"true\">\n").append(template);
        for (JsonElement v : desc.getAsJsonArray("video")) {
            JsonObject video = v.getAsJsonObject();
            m.append("<Representation id=\"video-").append(video.get("height")).append("\" codecs=\"").append(Mp4.AVC_CODECS)
                    .append("\" width=\"").append(video.get("width")).append("\" height=\"").append(video.get("height"))
                    .append("\" frameRate=\"").append(Mp4.FRAME_RATE).append("\" bandwidth=\"").append(video.get("bandwidth")).append("\"/>\n");
        }
        m.append("</AdaptationSet>\n");
        for (JsonElement l : desc.getAsJsonArray("audio")) {
            m.append("<AdaptationSet id=\"").append(set++).append("\" contentType=\"audio\" mimeType=\"audio/mp4\" lang=\"")
                    .append(l.getAsString()).append("\">\n<Role schemeIdUri=\"urn:mpeg:dash:role:2011\" value=\"main\"/>\n").append(template)
                    .append("<Representation id=\"audio-").append(l.getAsString()).append("\" codecs=\"mp4a.40.2\" audioSamplingRate=\"")
                    .append(Mp4.SAMPLE_RATE).append("\" bandwidth=\"128000\">\n<AudioChannelConfiguration")
                    .append(" schemeIdUri=\"urn:mpeg:dash:23003:3:audio_channel_configuration:2011\" value=\"2\"/>\n</Representation>\n</AdaptationSet>\n");
        }
        for (JsonElement l : desc.getAsJsonArray("subtitles")) {
            m.append("<AdaptationSet id=\"").append(set++).append("\" contentType=\"text\" mimeType=\"application/mp4\" lang=\"")
                    .append(l.getAsString()).append("\">\n<Role schemeIdUri=\"urn:mpeg:dash:role:2011\" value=\"subtitle\"/>\n").append(template)
                    .append("<Representation id=\"text-").append(l.getAsString()).append("\" codecs=\"wvtt\" bandwidth=\"1000\"/>\n</AdaptationSet>\n");
        }
        // Seek thumbnails: sprites of THUMB_TILES tiles in a row; the bandwidth carries the milliseconds a tile shows.
        m.append("<AdaptationSet id=\"").append(set).append("\" contentType=\"image\" mimeType=\"image/png\">\n<SegmentTemplate timescale=\"1\" duration=\"")
                .append(THUMB_TILES * THUMB_SECONDS).append("\" startNumber=\"0\" media=\"$RepresentationID$/$Number$.png\"/>\n")
                .append("<Representation id=\"thumbs\" bandwidth=\"").append(THUMB_SECONDS * 1000).append("\" width=\"")
                .append(THUMB_TILES * Mp4.TILE_WIDTH).append("\" height=\"").append(Mp4.TILE_HEIGHT).append("\">\n")
                .append("<EssentialProperty schemeIdUri=\"http://dashif.org/thumbnail_tile\" value=\"").append(THUMB_TILES)
                .append("x1\"/>\n</Representation>\n</AdaptationSet>\n</Period>\n</MPD>\n");
        return m.toString();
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

    /**
     * Fragmented MP4 as the player's extractor reads it: an init segment (ftyp, moov with one track and mvex) and
     * media segments (moof with tfdt and trun, then mdat). Video samples are H.264 IDR slices behind an SPS and PPS
     * of the representation's size, audio samples AAC-LC frames, subtitle samples WebVTT cues (wvtt); the sample
     * bytes are placeholders that a device's decoder would turn into picture and sound.
     */
    static final class Mp4 {
        static final String AVC_CODECS = "avc1.42c01f";
        static final int FRAME_RATE = 5;
        static final int SAMPLE_RATE = 48000;
        static final int AAC_FRAME = 1024;
        static final int TILE_WIDTH = 160;
        static final int TILE_HEIGHT = 90;
        static final int TRACK_ID = 1;
        static final int SYNC_SAMPLE = 0x02000000;
        static final byte[] VIDEO_SAMPLE = {0, 0, 0, 4, 0x65, (byte) 0x88, (byte) 0x84, 0x21};
        static final byte[] AUDIO_SAMPLE = {0x21, 0x10, 0x04, 0x60, (byte) 0x8c, 0x1c};

        static byte[] box(String type, byte[]... parts) {
            byte[] body = concat(parts);
            return concat(ints(8 + body.length), ascii(type), body);
        }

        /** A full box: version and flags, then the fields. */
        static byte[] full(String type, int versionAndFlags, byte[]... parts) {
            byte[][] all = new byte[parts.length + 1][];
            all[0] = ints(versionAndFlags);
            System.arraycopy(parts, 0, all, 1, parts.length);
            return box(type, all);
        }

        static byte[] ints(int... values) {
            ByteBuffer b = ByteBuffer.allocate(4 * values.length);
            for (int v : values) {
                b.putInt(v);
            }
            return b.array();
        }

        static byte[] shorts(int... values) {
            ByteBuffer b = ByteBuffer.allocate(2 * values.length);
            for (int v : values) {
                b.putShort((short) v);
            }
            return b.array();
        }

        static byte[] ascii(String s) {
            return s.getBytes(StandardCharsets.US_ASCII);
        }

        static final byte[] MATRIX = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);

        static byte[] init(String handler, int timescale, int width, int height, byte[] header, byte[] sampleEntry) {
            byte[] ftyp = box("ftyp", ascii("iso6"), ints(0), ascii("iso6dashmsdh"));
            byte[] mvhd = full("mvhd", 0, ints(0, 0, 1000, 0, 0x10000), shorts(0x100, 0), ints(0, 0), MATRIX, new byte[24], ints(TRACK_ID + 1));
            byte[] tkhd = full("tkhd", 3, ints(0, 0, TRACK_ID, 0, 0, 0, 0), shorts(0, 0, handler.equals("soun") ? 0x100 : 0, 0), MATRIX,
                    ints(width << 16, height << 16));
            // Language "und": the manifest names each adaptation set's language.
            byte[] mdhd = full("mdhd", 0, ints(0, 0, timescale, 0), shorts((21 << 10) | (14 << 5) | 4, 0));
            byte[] hdlr = full("hdlr", 0, ints(0), ascii(handler), new byte[12], ascii(handler), new byte[1]);
            byte[] dinf = box("dinf", full("dref", 0, ints(1), full("url ", 1)));
            byte[] stbl = box("stbl", full("stsd", 0, ints(1), sampleEntry), full("stts", 0, ints(0)), full("stsc", 0, ints(0)),
                    full("stsz", 0, ints(0, 0)), full("stco", 0, ints(0)));
            byte[] trak = box("trak", tkhd, box("mdia", mdhd, hdlr, box("minf", header, dinf, stbl)));
            byte[] mvex = box("mvex", full("trex", 0, ints(TRACK_ID, 1, 0, 0, 0)));
            return concat(ftyp, box("moov", mvhd, trak, mvex));
        }

        static byte[] videoInit(int width, int height) {
            byte[] sps = nal(sps(width, height));
            byte[] pps = nal(new byte[] {0x68, (byte) 0xce, 0x3c, (byte) 0x80});
            byte[] avcC = box("avcC", new byte[] {1, sps[1], sps[2], sps[3], (byte) 0xff, (byte) 0xe1}, shorts(sps.length), sps,
                    new byte[] {1}, shorts(pps.length), pps);
            byte[] avc1 = box("avc1", new byte[6], shorts(1), new byte[16], shorts(width, height), ints(0x480000, 0x480000, 0),
                    shorts(1), new byte[32], shorts(0x18, -1), avcC);
            return init("vide", 1000, width, height, full("vmhd", 1, new byte[8]), avc1);
        }

        static byte[] audioInit(String language) {
            // AudioSpecificConfig: AAC-LC, 48 kHz, two channels.
            byte[] config = {0x11, (byte) 0x90};
            byte[] decoderConfig = concat(new byte[] {0x04, 17, 0x40, 0x15, 0, 0, 0}, ints(128000, 128000), new byte[] {0x05, 2}, config);
            byte[] esds = full("esds", 0, new byte[] {0x03, (byte) (3 + decoderConfig.length + 3), 0, 1, 0}, decoderConfig,
                    new byte[] {0x06, 1, 2});
            byte[] mp4a = box("mp4a", new byte[6], shorts(1), new byte[8], shorts(2, 16, 0, 0), ints(SAMPLE_RATE << 16), esds);
            return init("soun", SAMPLE_RATE, 0, 0, full("smhd", 0, new byte[4]), mp4a);
        }

        static byte[] textInit(String language) {
            byte[] wvtt = box("wvtt", new byte[6], shorts(1), box("vttC", ascii("WEBVTT")));
            return init("text", 1000, 0, 0, full("nmhd", 0), wvtt);
        }

        /** A media segment of samples of one size and duration from baseTime; the segment number is its sequence number. */
        static byte[] segment(long number, long baseTime, int count, int duration, byte[] sample) {
            byte[] moof = moof(number, baseTime, count, duration, sample.length, 0);
            moof = moof(number, baseTime, count, duration, sample.length, moof.length + 8);
            byte[] data = new byte[count * sample.length];
            for (int i = 0; i < count; i++) {
                System.arraycopy(sample, 0, data, i * sample.length, sample.length);
            }
            return concat(moof, box("mdat", data));
        }

        static byte[] moof(long number, long baseTime, int count, int duration, int size, int dataOffset) {
            byte[] tfhd = full("tfhd", 0x020038, ints(TRACK_ID, duration, size, SYNC_SAMPLE));
            byte[] tfdt = full("tfdt", 0x01000000, ByteBuffer.allocate(8).putLong(baseTime).array());
            byte[] trun = full("trun", 0x000001, ints(count, dataOffset));
            return box("moof", full("mfhd", 0, ints((int) number)), box("traf", tfhd, tfdt, trun));
        }

        static byte[] videoSegment(long number, long start, long end) {
            return segment(number, start * 1000, (int) ((end - start) * FRAME_RATE), 1000 / FRAME_RATE, VIDEO_SAMPLE);
        }

        static byte[] audioSegment(long number, long start, long end) {
            // The frames that start within [start, end): each lasts AAC_FRAME samples.
            long first = (start * SAMPLE_RATE + AAC_FRAME - 1) / AAC_FRAME;
            long last = (end * SAMPLE_RATE + AAC_FRAME - 1) / AAC_FRAME;
            return segment(number, first * AAC_FRAME, (int) (last - first), AAC_FRAME, AUDIO_SAMPLE);
        }

        /** One cue for the whole segment: the language and the segment's start time. */
        static byte[] textSegment(long number, long start, long end, String language) {
            String text = language + " " + (start / 60 % 60) + ":" + String.format("%02d", start % 60);
            return segment(number, start * 1000, 1, (int) ((end - start) * 1000), box("vttc", box("payl", text.getBytes(StandardCharsets.UTF_8))));
        }

        /** A sprite of the thumbnails, one solid colour per tile computed from the tile's time. */
        static byte[] sprite(long number) {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(THUMB_TILES * TILE_WIDTH, TILE_HEIGHT,
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int tile = 0; tile < THUMB_TILES; tile++) {
                long seconds = (number * THUMB_TILES + tile) * THUMB_SECONDS;
                int rgb = java.awt.Color.HSBtoRGB((seconds / THUMB_SECONDS * 0.137f) % 1f, 0.55f, 0.8f);
                for (int x = 0; x < TILE_WIDTH; x++) {
                    for (int y = 0; y < TILE_HEIGHT; y++) {
                        image.setRGB(tile * TILE_WIDTH + x, y, rgb);
                    }
                }
            }
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            try {
                javax.imageio.ImageIO.write(image, "png", png);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            return png.toByteArray();
        }

        /** A baseline-profile sequence parameter set (level 3.1) for the size, cropped from whole macroblocks. */
        static byte[] sps(int width, int height) {
            Bits b = new Bits();
            b.bits(8, 0x67).bits(8, 66).bits(8, 0xc0).bits(8, 31);
            b.ue(0).ue(0).ue(2).ue(1).bits(1, 0);
            int columns = (width + 15) / 16;
            int rows = (height + 15) / 16;
            b.ue(columns - 1).ue(rows - 1).bits(1, 1).bits(1, 1);
            int cropRight = (columns * 16 - width) / 2;
            int cropBottom = (rows * 16 - height) / 2;
            if (cropRight > 0 || cropBottom > 0) {
                b.bits(1, 1).ue(0).ue(cropRight).ue(0).ue(cropBottom);
            } else {
                b.bits(1, 0);
            }
            return b.bits(1, 0).bits(1, 1).bytes();
        }

        /** Inserts the emulation prevention bytes a NAL unit needs after two zero bytes. */
        static byte[] nal(byte[] rbsp) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            int zeros = 0;
            for (byte v : rbsp) {
                if (zeros == 2 && (v & 0xff) <= 3) {
                    out.write(3);
                    zeros = 0;
                }
                out.write(v);
                zeros = v == 0 ? zeros + 1 : 0;
            }
            return out.toByteArray();
        }

        static byte[] concat(byte[]... parts) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            for (byte[] p : parts) {
                out.writeBytes(p);
            }
            return out.toByteArray();
        }

        /** Writes bits most significant first, with exp-Golomb codes. */
        static final class Bits {
            final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            int current;
            int count;

            Bits bits(int n, int value) {
                for (int i = n - 1; i >= 0; i--) {
                    current = (current << 1) | ((value >> i) & 1);
                    if (++count == 8) {
                        out.write(current);
                        current = 0;
                        count = 0;
                    }
                }
                return this;
            }

            Bits ue(int value) {
                int length = 32 - Integer.numberOfLeadingZeros(value + 1);
                return bits(length - 1, 0).bits(length, value + 1);
            }

            byte[] bytes() {
                while (count != 0) {
                    bits(1, 0);
                }
                return out.toByteArray();
            }
        }
    }
}
