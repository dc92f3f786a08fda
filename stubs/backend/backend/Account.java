/*
 * Part of the backend replacement (see BackendServer): the account side. A plain sign-in stand-in
 * (OAuth authorization code flow with PKCE and refresh, user info, SSO session), PINs, DRM devices
 * and the stream heartbeat, products and entitlements, a billing stand-in that answers unpaid,
 * bookmarks and "my world" favourites. Users and products come from account.json; everything a
 * user changes is kept in memory.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static backend.BackendServer.GSON;
import static backend.BackendServer.Req;
import static backend.BackendServer.Res;
import static backend.BackendServer.a;
import static backend.BackendServer.iso;
import static backend.BackendServer.o;
import static backend.BackendServer.str;
import static backend.BackendServer.strings;
import static backend.BackendServer.tag;
import static backend.BackendServer.tags;

/**
 * Routes each request by path prefix. Sign-in endpoints and the PIN reset form work without a
 * user; every other route first resolves the user from a bearer token or a sessionId query and
 * answers 401 when neither names a live grant. Random tokens from token() key the code, token,
 * session and heartbeat maps, and each value holds an expiry that lookups check. DRM calls lock
 * the user and drop streams that have had no heartbeat for three intervals before answering. A
 * null result means no route matched.
 */
class Account {
    /** Billing stand-in: false answers every order unpaid. Only a test sets it (BackendServer.setPaid). */
    static volatile boolean paid = false;
    static final String OIDC = "/auth/realms/tv/protocol/openid-connect/";
    static final SecureRandom RANDOM = new SecureRandom();
    static final AtomicInteger CART = new AtomicInteger();

    /** A user's data and everything the user changes. */
    static class User {
        final JsonObject data;
        final String sub;
        final Set<String> products = ConcurrentHashMap.newKeySet();
        final Map<String, String> pins = new ConcurrentHashMap<>();
        final Map<String, Long> bookmarks = new ConcurrentHashMap<>();
        final Map<String, Long> rentals = new ConcurrentHashMap<>();
        /** Bought titles: title id to the time of purchase. */
        final Map<String, Long> purchases = new ConcurrentHashMap<>();
        final Map<Integer, Set<String>> favourites = new ConcurrentHashMap<>();
        /** Registered DRM devices by uuid. */
        final Map<String, JsonObject> devices = new LinkedHashMap<>();
        /** Streaming devices: uuid -> last heartbeat time. */
        final Map<String, Long> streams = new LinkedHashMap<>();
        /** Devices whose stream another device took over. */
        final Set<String> replaced = ConcurrentHashMap.newKeySet();

        User(JsonObject data) {
            this.data = data;
            sub = str(data, "sub");
            products.addAll(strings(data.get("products")));
            data.getAsJsonObject("pins").entrySet().forEach(e -> pins.put(e.getKey(), e.getValue().getAsString()));
        }
    }

    final BackendServer server;
    final JsonObject data;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, JsonObject> products = new LinkedHashMap<>();
    final JsonObject limits;
    final String clientId;
    /** Authorization codes, access tokens, refresh tokens and SSO sessions, each to its grant. */
    final Map<String, Map<String, String>> codes = new ConcurrentHashMap<>();
    final Map<String, Grant> accessTokens = new ConcurrentHashMap<>();
    final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();
    final Map<String, Grant> ssoSessions = new ConcurrentHashMap<>();
    final Map<String, String> heartbeatTokens = new ConcurrentHashMap<>();

    static class Grant {
        final User user;
        final long expires;

        Grant(User user, long expires) {
            this.user = user;
            this.expires = expires;
        }

        boolean valid() {
            return System.currentTimeMillis() < expires;
        }
    }

    Account(BackendServer server) {
        this.server = server;
        data = BackendServer.loadJson("account.json");
        for (JsonElement e : data.getAsJsonArray("users")) {
            User u = new User(e.getAsJsonObject());
            users.put(str(u.data, "username"), u);
        }
        for (JsonElement e : data.getAsJsonArray("products")) {
            products.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        limits = data.getAsJsonObject("limits");
        JsonObject config = BackendServer.loadJson("config.json");
        clientId = config.getAsJsonObject("data").getAsJsonObject("app_config").getAsJsonObject("auth").get("clientid").getAsString();
    }

    int limit(String key) {
        return limits.get(key).getAsInt();
    }

    static String token() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    User userByToken(String accessToken) {
        Grant g = accessToken == null ? null : accessTokens.get(accessToken);
        return g != null && g.valid() ? g.user : null;
    }

    User userBySession(String sessionId) {
        Grant g = sessionId == null ? null : ssoSessions.get(sessionId);
        return g != null && g.valid() ? g.user : null;
    }

    /** The user of a request: bearer token (account calls) or sessionId query (catalogue calls). */
    User user(Req r) {
        User u = userByToken(r.bearer());
        return u != null ? u : userBySession(r.query.get("sessionId"));
    }

    // ------------------------------------------------------------------ requests

    Res handle(Req r) throws Exception {
        String p = r.path;
        if (p.startsWith(OIDC)) {
            return oidc(r, p.substring(OIDC.length()));
        }
        if (p.equals("/pin-reset")) {
            return pinReset(r);
        }
        User u = user(r);
        if (u == null) {
            return Res.error(401, "UNAUTHORIZED", "no valid token or session");
        }
        if (p.equals("/api/auth/sso")) {
            if (r.method.equals("POST")) {
                return Res.json(200, String.valueOf(userBySession(r.body.trim()) == u));
            }
            String sid = token();
            long seconds = limit("ssoExpirationSeconds");
            ssoSessions.put(sid, new Grant(u, System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds)));
            return Res.json(o("sessionId", sid, "expiration", seconds));
        }
        if (p.startsWith("/api/pin/")) {
            return pin(r, u, p.substring("/api/pin/".length()));
        }
        if (p.startsWith("/api/entitlement/")) {
            return entitlement(r, u, p.substring("/api/entitlement/".length()));
        }
        if (p.startsWith("/api/bookmark/")) {
            if (p.equals("/api/bookmark/save")) {
                String id = tag(r.body, "TitleId");
                String seconds = tag(r.body, "Bookmark");
                if (id == null || seconds == null) {
                    return Res.error(400, "BAD_REQUEST", "TitleId and Bookmark are required");
                }
                u.bookmarks.put(id, Long.parseLong(seconds));
                return Res.empty(200);
            }
            String id = p.substring("/api/bookmark/load/".length());
            Long seconds = u.bookmarks.get(id);
            return Res.json(seconds == null ? new JsonObject() : o("Title", o("id", id, "Bookmark", seconds)));
        }
        if (p.startsWith("/api/world/")) {
            return world(r, u, p.substring("/api/world/".length()));
        }
        if (p.startsWith("/api/drm/")) {
            return drm(r, u, p.substring("/api/drm/".length()));
        }
        return null;
    }

    // ------------------------------------------------------------------ sign-in stand-in

    Res oidc(Req r, String endpoint) throws Exception {
        switch (endpoint) {
            case "auth": {
                String redirect = r.query.get("redirect_uri");
                // A bad client_id, missing redirect_uri or wrong response_type all get a 400 HTML
                // page here. The OAuth 2.0 rules differ for an unsupported response_type: once the
                // client and redirect URI check out, a real server redirects back with
                // error=unsupported_response_type.
                if (!clientId.equals(r.query.get("client_id")) || redirect == null || !"code".equals(r.query.get("response_type"))) {
                    return Res.text(400, "text/html", "<html><body>invalid_request</body></html>");
                }
                // The user name and password come from the query of this same request, so one call
                // both signs in and issues the code. A real provider shows its own login page and
                // checks the credentials there.
                User u = users.get(r.query.getOrDefault("username", ""));
                if (u == null || !str(u.data, "password").equals(r.query.get("password"))) {
                    return Res.text(200, "text/html; charset=utf-8", loginForm(r, r.query.containsKey("username")));
                }
                String code = token();
                Map<String, String> grant = new HashMap<>(r.query);
                grant.put("sub", u.sub);
                grant.put("issued", String.valueOf(System.currentTimeMillis()));
                codes.put(code, grant);
                String state = r.query.get("state");
                return Res.redirect(redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                        + (state == null ? "" : "&state=" + java.net.URLEncoder.encode(state, StandardCharsets.UTF_8)));
            }
            case "token":
                return tokenEndpoint(r);
            case "userinfo": {
                User u = userByToken(r.bearer());
                if (u == null) {
                    return Res.error(401, "invalid_token", "access token unknown or expired");
                }
                return Res.json(o("guest", false, "subscription", str(u.data, "subscription"), "sub", u.sub,
                        "deviceId", u.devices.isEmpty() ? null : u.devices.keySet().iterator().next(),
                        "deviceType", "mobile", "email", str(u.data, "email")));
            }
            case "logout": {
                // Sign-out clears every token and session of the user named by the id token hint.
                String hint = r.query.get("id_token_hint");
                String sub = hint == null ? null : subOfIdToken(hint);
                signOut(sub);
                // This stub redirects to any post_logout_redirect_uri it is given and drops the
                // state parameter. In OpenID Connect RP-initiated logout, the provider checks the
                // URI against the client's registered URIs and passes state back on the redirect.
                String back = r.query.get("post_logout_redirect_uri");
                return back != null ? Res.redirect(back) : Res.text(200, "text/html", "<html><body>signed out</body></html>");
            }
            default:
                return null;
        }
    }

    String loginForm(Req r, boolean failed) {
        StringBuilder sb = new StringBuilder("<html><body><h1>Sign in</h1>");
        if (failed) {
            sb.append("<p id=\"error\">Wrong user name or password</p>");
        }
        sb.append("<form method=\"post\" action=\"").append(server.base).append(OIDC).append("auth\">");
        for (Map.Entry<String, String> e : r.query.entrySet()) {
            if (!e.getKey().equals("username") && !e.getKey().equals("password")) {
                sb.append("<input type=\"hidden\" name=\"").append(esc(e.getKey())).append("\" value=\"").append(esc(e.getValue())).append("\"/>");
            }
        }
        sb.append("<input name=\"username\"/><input name=\"password\" type=\"password\"/><button type=\"submit\">Sign in</button></form></body></html>");
        return sb.toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    Res tokenEndpoint(Req r) throws Exception {
        String grantType = r.query.get("grant_type");
        User u;
        String nonce = null;
        if ("authorization_code".equals(grantType)) {
            Map<String, String> grant = codes.remove(String.valueOf(r.query.get("code")));
            if (grant == null || System.currentTimeMillis() - Long.parseLong(grant.get("issued")) > TimeUnit.MINUTES.toMillis(5)
                    || !grant.get("redirect_uri").equals(r.query.get("redirect_uri"))
                    || !clientId.equals(r.query.get("client_id"))) {
                return Res.json(400, GSON.toJson(o("error", "invalid_grant")));
            }
            String challenge = grant.get("code_challenge");
            if (challenge != null) {
                String verifier = String.valueOf(r.query.get("code_verifier"));
                // PKCE in this stub treats any method other than S256 as plain, comparing the
                // verifier with the challenge as they stand. RFC 7636 defines only plain and S256,
                // and plain applies only when the method is absent.
                String computed = "S256".equals(grant.get("code_challenge_method"))
                        ? Base64.getUrlEncoder().withoutPadding().encodeToString(
                                MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)))
                        : verifier;
                if (!computed.equals(challenge)) {
                    return Res.json(400, GSON.toJson(o("error", "invalid_grant", "error_description", "PKCE verification failed")));
                }
            }
            u = userBySub(grant.get("sub"));
            nonce = grant.get("nonce");
        } else if ("refresh_token".equals(grantType)) {
            Grant g = refreshTokens.remove(String.valueOf(r.query.get("refresh_token")));
            if (g == null || !g.valid()) {
                return Res.json(400, GSON.toJson(o("error", "invalid_grant")));
            }
            u = g.user;
        } else {
            return Res.json(400, GSON.toJson(o("error", "unsupported_grant_type")));
        }
        long lifetime = limit("tokenLifetimeSeconds");
        long now = System.currentTimeMillis();
        String access = token();
        String refresh = token();
        accessTokens.put(access, new Grant(u, now + TimeUnit.SECONDS.toMillis(lifetime)));
        refreshTokens.put(refresh, new Grant(u, now + TimeUnit.DAYS.toMillis(30)));
        // The issuer's scheme is forced to https whatever the base URL uses, so a client that
        // checks "iss" still matches when the stub runs on plain http.
        JsonObject claims = o("iss", server.base.replaceFirst("^http:", "https:") + "/auth/realms/tv", "sub", u.sub,
                "aud", clientId, "exp", now / 1000 + lifetime, "iat", now / 1000, "nonce", nonce, "email", str(u.data, "email"));
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // The id token is an unsecured JWT ("alg":"none"), but its third segment is the encoded
        // word "unsigned" rather than the empty signature RFC 7519 requires for such a token. A
        // real OpenID provider signs its id tokens, so a client that verifies signatures rejects
        // this one.
        String idToken = b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(GSON.toJson(claims).getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString("unsigned".getBytes(StandardCharsets.UTF_8));
        return Res.json(o("access_token", access, "token_type", "Bearer", "expires_in", lifetime, "refresh_token", refresh,
                "id_token", idToken, "scope", "openid"));
    }

    User userBySub(String sub) {
        for (User u : users.values()) {
            if (u.sub.equals(sub)) {
                return u;
            }
        }
        return null;
    }

    String subOfIdToken(String idToken) {
        try {
            String payload = new String(Base64.getUrlDecoder().decode(idToken.split("\\.")[1]), StandardCharsets.UTF_8);
            return str(com.google.gson.JsonParser.parseString(payload).getAsJsonObject(), "sub");
        } catch (RuntimeException e) {
            return null;
        }
    }

    void signOut(String sub) {
        for (Map<String, Grant> m : List.of(accessTokens, refreshTokens, ssoSessions)) {
            m.values().removeIf(g -> g.user.sub.equals(sub));
        }
    }

    // ------------------------------------------------------------------ PIN

    Res pin(Req r, User u, String type) {
        String pin = u.pins.get(type.toUpperCase());
        if (pin == null) {
            return Res.error(404, "UNKNOWN_PIN_TYPE", type);
        }
        if (r.method.equals("POST")) {
            String given = r.body.trim().replaceAll("^\"|\"$", "");
            return given.equals(pin) ? Res.empty(200) : Res.error(403, "WRONG_PIN", "the PIN does not match");
        }
        if (r.method.equals("PUT")) {
            JsonObject change = r.jsonBody();
            String newPin = str(change, "new_pin");
            if (!pin.equals(str(change, "old_pin"))) {
                return Res.error(403, "WRONG_PIN", "the old PIN does not match");
            }
            if (newPin == null || !newPin.matches("\\d{4}")) {
                return Res.error(400, "INVALID_PIN", "a PIN is four digits");
            }
            u.pins.put(type.toUpperCase(), newPin);
            return Res.empty(200);
        }
        return null;
    }

    /** The PIN reset link: a form; posting the account's user name and password restores the PINs of the data. */
    Res pinReset(Req r) {
        if (r.method.equals("POST")) {
            User u = users.get(r.query.getOrDefault("username", ""));
            if (u == null || !str(u.data, "password").equals(r.query.get("password"))) {
                return Res.text(403, "text/html", "<html><body>Wrong user name or password</body></html>");
            }
            u.data.getAsJsonObject("pins").entrySet().forEach(e -> u.pins.put(e.getKey(), e.getValue().getAsString()));
            return Res.text(200, "text/html", "<html><body>PINs reset</body></html>");
        }
        return Res.text(200, "text/html", "<html><body><form method=\"post\"><input name=\"username\"/>"
                + "<input name=\"password\" type=\"password\"/><button>Reset PIN</button></form></body></html>");
    }

    // ------------------------------------------------------------------ products and billing

    JsonObject option(JsonObject product) {
        String id = str(product, "id");
        return o("price", o("value", product.get("price")), "name", str(product, "name"), "product_id", id,
                "short_description", str(product, "description"), "tags", a(List.of(str(product, "package"))),
                "images", o("poster", server.catalog.img("Poster", id), "logo", server.catalog.img("logo_android", id)));
    }

    JsonObject productByName(String name) {
        for (JsonObject p : products.values()) {
            if (str(p, "name").equals(name)) {
                return p;
            }
        }
        return null;
    }

    /**
     * The products a code names: a channel's subscription product name, a product id, a name prefix
     * (the NPVR upsell asks for "Npvr") or a title id, which names the package the title is in.
     */
    List<JsonObject> productsNamed(String code) {
        List<JsonObject> list = new ArrayList<>();
        JsonObject title = server.catalog.titles.get(code);
        for (JsonObject p : products.values()) {
            if (str(p, "id").equals(code) || str(p, "name").startsWith(code)
                    || title != null && str(p, "name").equals(str(title, "package"))) {
                list.add(p);
            }
        }
        return list;
    }

    Res entitlement(Req r, User u, String rest) {
        List<JsonObject> list = new ArrayList<>();
        if (rest.startsWith("options/channel/") || rest.startsWith("options/product/")) {
            productsNamed(rest.substring(rest.lastIndexOf('/') + 1)).forEach(p -> list.add(option(p)));
            return Res.json(a(list));
        }
        if (rest.equals("active_products") || rest.equals("product_options")) {
            boolean held = rest.equals("active_products");
            for (JsonObject p : products.values()) {
                if (u.products.contains(str(p, "name")) == held) {
                    list.add(option(p));
                }
            }
            return Res.json(held ? o("subscription_services", a(list)) : a(list));
        }
        if (rest.equals("entitled_products")) {
            String id = tag(r.body, "SubscriptionPackageId");
            for (JsonObject p : products.values()) {
                if ((str(p, "id").equals(id) || str(p, "name").equals(id)) && u.products.contains(str(p, "name"))) {
                    list.add(o("id", str(p, "id"), "Name", str(p, "name"), "EntitlementState", "Entitled"));
                }
            }
            return Res.json(o("Products", o("Product", a(list))));
        }
        if (rest.equals("purchased_products")) {
            // filter: Name^$A||Name^$B, names starting with A or B.
            String filter = r.query.getOrDefault("filter", "");
            for (String name : u.products) {
                boolean match = filter.isEmpty();
                for (String part : filter.split("\\|\\|")) {
                    String prefix = part.replaceFirst("^Name\\^\\$", "");
                    match |= !prefix.isEmpty() && name.startsWith(prefix);
                }
                JsonObject p = productByName(name);
                if (match && p != null) {
                    list.add(o("id", str(p, "id"), "Name", name, "EntitlementState", "Entitled"));
                }
            }
            return Res.json(o("Products", o("Product", a(list))));
        }
        if (rest.startsWith("order/") || rest.equals("unsubscribe")) {
            JsonObject p = products.get(rest.startsWith("order/") ? rest.substring("order/".length()) : r.query.get("productId"));
            if (p == null) {
                p = productByName(rest.startsWith("order/") ? rest.substring("order/".length()) : r.query.get("productId"));
            }
            if (p == null) {
                return Res.error(404, "UNKNOWN_PRODUCT", rest);
            }
            if (!paid) {
                return Res.error(402, "PAYMENT_REQUIRED", "the order is not paid");
            }
            if (rest.equals("unsubscribe")) {
                u.products.remove(str(p, "name"));
                return Res.empty(200);
            }
            u.products.add(str(p, "name"));
            return Res.json(o("cart_id", "cart-" + CART.incrementAndGet()));
        }
        return null;
    }

    /** Renting a VOD title is billing: refused unpaid; when a test has set paid, entitled for the rental period. */
    Res rent(User u, String productId, String offerId) {
        if (u == null) {
            return Res.error(401, "UNAUTHORIZED", "no session");
        }
        boolean buy = productId != null && productId.startsWith("buy-");
        String titleId = productId == null ? null : productId.replaceFirst("^(rent|buy)-", "");
        if (titleId == null || !server.catalog.titles.containsKey(titleId) || !((buy ? "buy-offer-" : "offer-") + titleId).equals(offerId)
                || buy && !server.catalog.titles.get(titleId).has("buyPrice")) {
            return Res.error(404, "UNKNOWN_OFFER", productId + "/" + offerId);
        }
        if (!paid) {
            return Res.error(402, "PAYMENT_REQUIRED", "the rental is not paid");
        }
        if (buy) {
            u.purchases.put(titleId, System.currentTimeMillis());
            return Res.empty(200);
        }
        u.rentals.put(titleId, System.currentTimeMillis() + TimeUnit.HOURS.toMillis(48));
        return Res.empty(200);
    }

    // ------------------------------------------------------------------ my world

    Res world(Req r, User u, String rest) {
        String root = "world-root-" + u.sub;
        if (rest.equals("root")) {
            return Res.json(a(List.of(o("Name", "MyWorld", "id", root))));
        }
        if (rest.startsWith("keywords/")) {
            if (!rest.substring("keywords/".length()).equals(root)) {
                return Res.error(404, "UNKNOWN_ROOT", rest);
            }
            if (r.method.equals("POST")) {
                JsonObject body = r.jsonBody();
                for (String op : new String[]{"add", "remove"}) {
                    if (body.has(op)) {
                        for (JsonElement k : body.getAsJsonArray(op)) {
                            int type = k.getAsJsonObject().get("keyWordType").getAsInt();
                            Set<String> set = u.favourites.computeIfAbsent(type, t -> new LinkedHashSet<>());
                            for (JsonElement v : k.getAsJsonObject().getAsJsonArray("keyWordValues")) {
                                String value = str(v.getAsJsonObject(), "value");
                                if (op.equals("add")) {
                                    set.add(value);
                                } else {
                                    set.remove(value);
                                }
                            }
                        }
                    }
                }
            }
            List<JsonObject> list = new ArrayList<>();
            for (int type : new int[]{1, 2}) {
                List<JsonObject> values = new ArrayList<>();
                for (String id : u.favourites.getOrDefault(type, Set.of())) {
                    values.add(o("name", nameOf(id), "value", id));
                }
                list.add(o("keyWordName", type == 1 ? "Movies" : "BroadcastsAndSeries", "keyWordType", type, "keyWordValues", a(values)));
            }
            return Res.json(a(list));
        }
        if (rest.startsWith("categories/")) {
            String id = rest.substring("categories/".length());
            Catalog c = server.catalog;
            Set<String> favMovies = u.favourites.getOrDefault(1, Set.of());
            Set<String> favSeries = u.favourites.getOrDefault(2, Set.of());
            if (id.equals(root)) {
                List<String> genres = strings(c.data.get("worldGenres"));
                return Res.json(o("Category", o("id", root, "ChildCategories", o("Category", a(List.of(
                        o("id", "world-movies", "Name", "Movies", "KeywordType", "movies", "TitleCount", favMovies.size(), "SeriesCount", 0),
                        o("id", "world-series", "Name", "Series", "KeywordType", "series", "TitleCount", 0, "SeriesCount", favSeries.size()),
                        o("id", "world-genres", "Name", "Genres", "KeywordType", "genres", "TitleCount", 0, "SeriesCount", genres.size())))))));
            }
            if (id.equals("world-movies")) {
                return Res.json(o("Category", o("id", id, "Titles", o("Titles", a(refs(favMovies, c.titles.keySet()))))));
            }
            if (id.equals("world-series")) {
                return Res.json(o("Category", o("id", id, "SeriesCollection", o("Series", a(refs(favSeries, c.series.keySet()))))));
            }
            if (id.equals("world-genres")) {
                List<JsonObject> list = new ArrayList<>();
                for (String g : strings(c.data.get("worldGenres"))) {
                    JsonObject cat = c.categories.get(g);
                    list.add(o("id", "world-cat-" + g, "Name", str(cat, "name"), "KeywordType", "category",
                            "TitleCount", cat.getAsJsonArray("titles").size(), "SeriesCount", cat.getAsJsonArray("series").size()));
                }
                return Res.json(o("Category", o("id", id, "ChildCategories", o("Category", a(list)))));
            }
            if (id.startsWith("world-cat-") && c.categories.containsKey(id.substring("world-cat-".length()))) {
                JsonObject cat = c.categories.get(id.substring("world-cat-".length()));
                return Res.json(o("Category", o("id", id,
                        "Titles", o("Titles", a(refs(strings(cat.get("titles")), c.titles.keySet()))),
                        "SeriesCollection", o("Series", a(refs(strings(cat.get("series")), c.series.keySet()))))));
            }
            return Res.error(404, "UNKNOWN_CATEGORY", id);
        }
        return null;
    }

    /** Id entries (MyWorldMainCategory form) for the ids the catalogue knows. */
    List<JsonObject> refs(Iterable<String> ids, Set<String> known) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : ids) {
            if (known.contains(id)) {
                list.add(o("id", id, "Name", id, "KeywordType", "title"));
            }
        }
        return list;
    }

    String nameOf(String id) {
        Catalog c = server.catalog;
        JsonObject t = c.titles.containsKey(id) ? c.titles.get(id) : c.series.get(id);
        if (t == null) {
            Catalog.Broadcast b = c.broadcast(id);
            t = b == null ? null : b.program;
        }
        return t == null ? id : str(t, "name");
    }

    // ------------------------------------------------------------------ DRM devices and heartbeat

    Res drm(Req r, User u, String rest) {
        synchronized (u) {
            long now = System.currentTimeMillis();
            long stale = TimeUnit.SECONDS.toMillis(limit("heartbeatIntervalSeconds") * 3L);
            u.streams.values().removeIf(t -> now - t > stale);
            if (rest.equals("devices") && r.method.equals("GET")) {
                return Res.json(devices(u));
            }
            if (rest.equals("devices/register")) {
                JsonObject d = r.jsonBody();
                String uuid = str(d, "uuid");
                if (uuid == null) {
                    return Res.error(400, "BAD_REQUEST", "uuid is required");
                }
                if (!u.devices.containsKey(uuid) && u.devices.size() >= limit("maxDevices")) {
                    return Res.error(400, "INACTIVE_DEVICE", "device limit reached");
                }
                JsonObject device = u.devices.computeIfAbsent(uuid, k -> o("device_id", "cpe-" + token().substring(0, 10)));
                for (String k : new String[]{"uuid", "device_type", "os_type", "screen_type", "friendly_name"}) {
                    if (d.has(k)) {
                        device.add(k, d.get(k));
                    }
                }
                device.addProperty("last_seen", iso(now));
                return Res.json(device);
            }
            if (rest.startsWith("devices/") && r.method.equals("DELETE")) {
                String uuid = rest.substring("devices/".length());
                if (u.devices.remove(uuid) == null) {
                    return Res.error(404, "UNKNOWN_DEVICE", uuid);
                }
                u.streams.remove(uuid);
                return Res.empty(200);
            }
            if (rest.equals("heartbeat") || rest.equals("heartbeat/v2")) {
                return heartbeat(r, u, now);
            }
        }
        return null;
    }

    JsonObject devices(User u) {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : u.devices.entrySet()) {
            JsonObject d = e.getValue().deepCopy();
            d.addProperty("is_streaming", u.streams.containsKey(e.getKey()));
            // A registered device can be signed out unless it is playing right now.
            d.addProperty("is_replaceable", !u.streams.containsKey(e.getKey()));
            list.add(d);
        }
        return o("devices", a(list), "max_stream_count", limit("maxStreams"), "stream_count", u.streams.size(),
                "max_count", limit("maxDevices"), "activated_count", u.devices.size(),
                "device_count", u.devices.size(), "max_device_count", limit("maxDevices"));
    }

    /** Open (POST), repeat (PUT) and close (DELETE) a stream; concurrent streams are counted against maxStreams. */
    Res heartbeat(Req r, User u, long now) {
        String uuid;
        String toReplace = null;
        String body = r.body.trim();
        if (body.startsWith("{")) {
            JsonObject j = r.jsonBody();
            uuid = str(j, "uuid");
            toReplace = str(j, "uuid_to_replace");
        } else {
            uuid = body;
        }
        if (uuid == null || !u.devices.containsKey(uuid)) {
            return Res.error(400, "UNKNOWN_DEVICE", "device is not registered");
        }
        switch (r.method) {
            case "DELETE":
                u.streams.remove(uuid);
                return Res.empty(200);
            case "PUT":
                if (u.replaced.remove(uuid) || !u.streams.containsKey(uuid)) {
                    return Res.error(400, "STREAM_REPLACED", "another device took over this stream");
                }
                u.streams.put(uuid, now);
                return Res.json(heartbeatAnswer(uuid));
            case "POST":
                if (toReplace != null && u.streams.remove(toReplace) != null) {
                    u.replaced.add(toReplace);
                }
                if (!u.streams.containsKey(uuid) && u.streams.size() >= limit("maxStreams")) {
                    String other = u.streams.keySet().iterator().next();
                    JsonObject err = o("status", "400", "id", "STREAM_LIMIT", "error", "STREAM_LIMIT",
                            "details", o("substitute_name", str(u.devices.get(other), "friendly_name"), "substitute_uuid", other));
                    return Res.json(400, GSON.toJson(err));
                }
                u.streams.put(uuid, now);
                u.replaced.remove(uuid);
                return Res.json(heartbeatAnswer(uuid));
            default:
                return null;
        }
    }

    JsonObject heartbeatAnswer(String uuid) {
        String t = token();
        heartbeatTokens.put(t, uuid);
        return o("interval", limit("heartbeatIntervalSeconds"), "authentication_data", t);
    }
}
