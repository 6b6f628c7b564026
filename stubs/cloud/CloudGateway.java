// Stand-in for the cloud gateway that com.fennolor.sxfireadyhostsdk talks to (REST under /v1/).
// A small JDK HttpServer on 127.0.0.1 that keeps users, tokens, passcodes, head profiles, app data,
// firmware and products in memory and answers the SDK's endpoints from that state, with the SDK's
// shapes: {"results":...} on success, {"error":{"code":...}} on failure, tokens in the x-auth,
// x-reset-pw and x-qr-token headers. It sends no mail or SMS: the passcodes it "sends" are readable
// through passcodeFor(). GET licenses always refuses; an account's activation is "no" unless a
// caller of setActivation() sets it. Times (activation expiry, app data updatedAt) are epoch milliseconds.
// It also answers WeChat's token service path (/sns/oauth2/access_token, outside /v1/) for the codes in weChatCodes.
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class CloudGateway {

    /** One account. */
    public static final class User {
        public final String id = UUID.randomUUID().toString();
        public String email;
        public String phone;
        public String password;
        public boolean verified;
        public String firstName;
        public String lastName;
        public String country;
        public boolean consentPromo;
        /** "no" unless a caller sets it through setActivation. */
        public String activateStatus = "no";
        /** Epoch milliseconds. */
        public long activateExpiry;
        public final JsonArray products = new JsonArray();
        /** Active head profile cluster {id,date,recent:[...]}, null when none set. */
        public JsonObject headProfileCluster;
        /** Personal head profiles [{id,desc,createdAt,mrrVer}]. */
        public final JsonArray personalHeadProfiles = new JsonArray();
        /** Provider name to {userId,openId}. */
        public final JsonObject oauth = new JsonObject();
        /** App data key (geq_config, features, headmap_config) to {dataStr, updatedAt}. */
        public final Map<String, JsonObject> appData = new ConcurrentHashMap<>();
    }

    private final HttpServer server;
    private final Random random = new Random();
    /** Login id (email or phone) to user. */
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** x-auth token to user. */
    public final Map<String, User> tokens = new ConcurrentHashMap<>();
    /** Contact (email or phone) to the last passcode sent to it. */
    public final Map<String, String> passcodes = new ConcurrentHashMap<>();
    /** Contacts a mail (verification or password reset) was sent to, in order. */
    public final List<String> mails = new ArrayList<>();
    /** x-reset-pw token to login id. */
    public final Map<String, String> resetTokens = new ConcurrentHashMap<>();
    /** x-qr-token token to the user who asked for it. */
    public final Map<String, User> qrTokens = new ConcurrentHashMap<>();
    /** QR login params accepted through users/me/qrlogin. */
    public final List<String> qrLogins = new ArrayList<>();
    /** Products the product list answers with [{hpId,name,maker,type,certStat,certified,compensation:{hcp3:[...]},updatedAt}]. */
    public final JsonArray products = new JsonArray();
    /** Firmware entries [{id,productId,verCode,minBatt,desc,note,updatedAt}]. */
    public final JsonArray firmwares = new JsonArray();
    /** Firmware id to file content. */
    public final Map<String, byte[]> firmwareFiles = new ConcurrentHashMap<>();
    /** Head profile cluster id to rr content. */
    public final Map<String, byte[]> headProfileData = new ConcurrentHashMap<>();
    /** Headphone id (hpId) to its headphone data (products/{id}/hcp?model=<hpId>), sent with an x-content-key the host holds no key for. */
    public final Map<String, byte[]> headphoneData = new ConcurrentHashMap<>();
    /** Ids of the head profiles made by POST headmaps/predict, in order. */
    public final List<String> headMaps = java.util.Collections.synchronizedList(new ArrayList<>());
    /** Application-wide app data (APPSTORE_VERSION) key to dataStr. */
    public final Map<String, String> globalAppData = new ConcurrentHashMap<>();
    /** Bodies posted to appdebuglogs. */
    public final List<JsonObject> debugLogs = new ArrayList<>();
    /** Codes WeChat's app handed this app for a sign-in its user allowed (a test's own call adds them, as that app
     *  would). The token service takes each once, for openid "openid-CODE" and unionid "unionid-CODE". */
    public final java.util.Set<String> weChatCodes = ConcurrentHashMap.newKeySet();
    /** Requests received, in order, as "METHOD /path?query". */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** "METHOD path" (path under /v1/) to an HTTP status answered instead, with an error body; for a
     *  test's own call (429 also sends x-ratelimit-limit and retry-after). */
    public final Map<String, Integer> forcedStatus = new ConcurrentHashMap<>();
    /** "METHOD path" to how many times its forced status is answered before the call goes through
     *  (no entry: every time). */
    public final Map<String, Integer> forcedTimes = new ConcurrentHashMap<>();
    public long productListUpdatedAt = 1L;
    public long headProfileClustersUpdatedAt = 1L;
    /** The global head profile clusters [{index,id,createdAt,updatedAt}] (index "0": the one a user without a head profile gets). */
    public final JsonArray globalHeadProfileClusters = new JsonArray();

    public CloudGateway() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public CloudGateway start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The gateway base, e.g. http://127.0.0.1:PORT/v1, the value the SDK's ApiUrls.apiBaseUrl takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/v1";
    }

    /** Adds an account as if it had registered and verified its address. */
    public User addUser(String email, String password) {
        User user = new User();
        user.email = email;
        user.password = password;
        user.verified = true;
        users.put(email, user);
        return user;
    }

    /** Sets an account's activation ("trial", "yes", "no") and expiry (epoch milliseconds). */
    public void setActivation(String loginId, String status, long expiry) {
        User user = users.get(loginId);
        user.activateStatus = status;
        user.activateExpiry = expiry;
    }

    /** The last passcode sent to the contact, or null. */
    public String passcodeFor(String contact) {
        return passcodes.get(contact);
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            String path = ex.getRequestURI().getPath();
            if (path.equals("/sns/oauth2/access_token")) {
                weChatToken(ex, query(ex.getRequestURI().getRawQuery()));
                return;
            }
            if (!path.startsWith("/v1/")) {
                error(ex, 404, "NotFoundError");
                return;
            }
            path = path.substring(4);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            String appId = ex.getRequestHeaders().getFirst("x-appid");
            // The head-map service is called with an API key (x-api-key) instead of the app id.
            if ((appId == null || appId.isEmpty()) && (!path.startsWith("headmaps") || ex.getRequestHeaders().getFirst("x-api-key") == null)) {
                error(ex, 403, "InvalidAppId");
                return;
            }
            Integer forced = forcedStatus.get(method + " " + path);
            Integer times = forcedTimes.computeIfPresent(method + " " + path, (k, n) -> n - 1);
            if (forced != null && (times == null || times >= 0)) {
                if (forced == 429) {
                    ex.getResponseHeaders().add("x-ratelimit-limit", "10");
                    ex.getResponseHeaders().add("retry-after", "30");
                }
                error(ex, forced, "Forced" + forced);
                return;
            }
            route(ex, method, path, q);
        } catch (RuntimeException e) {
            error(ex, 500, "InternalError");
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String m, String p, Map<String, String> q) throws IOException {
        switch (m + " " + p) {
            case "GET urls/base": {
                JsonObject urls = new JsonObject();
                urls.addProperty("analytics", baseUrl());
                urls.addProperty("qrlogin", "ws://127.0.0.1:" + port() + "/v1/qrlogin");
                urls.addProperty("oauth", baseUrl() + "/oauth");
                results(ex, 200, wrap("urls", urls));
                return;
            }
            case "POST users/login": {
                JsonObject b = body(ex);
                User u = users.get(loginId(b));
                if (u == null) {
                    error(ex, 404, "UserNotFound");
                } else if (!u.password.equals(str(b, "password"))) {
                    error(ex, 400, "InvalidCredentials");
                } else {
                    ex.getResponseHeaders().add("x-auth", newToken(u));
                    empty(ex, 200);
                }
                return;
            }
            case "GET users/isexist": {
                String id = q.containsKey("email") ? q.get("email") : q.get("phone");
                JsonObject r = new JsonObject();
                r.addProperty("isExist", id != null && users.containsKey(id));
                results(ex, 200, r);
                return;
            }
            case "POST users": {
                JsonObject b = body(ex);
                String id = loginId(b);
                // a social sign-up sends no email or phone: the account is keyed by its access and oauth user id
                String oauthId = q.get("oauthUserId") != null ? q.get("oauthUserId") : q.get("openId");
                if (id == null && q.get("access") != null && oauthId != null) id = q.get("access") + ":" + oauthId;
                if (id == null) {
                    error(ex, 400, "InvalidParameter");
                    return;
                }
                if (users.containsKey(id)) {
                    error(ex, 409, "DuplicatedUser");
                    return;
                }
                if (b.has("phone") && !id.equals(passcodeOwner(id, str(b, "passcode")))) {
                    error(ex, 400, "InvalidPasscode");
                    return;
                }
                User u = new User();
                u.email = str(b, "email");
                u.phone = str(b, "phone");
                u.password = str(b, "password");
                u.country = str(b, "country");
                u.consentPromo = "true".equals(str(b, "consentPromo"));
                String access = q.get("access");
                if (access != null && q.get("oauthToken") != null) {
                    JsonObject link = new JsonObject();
                    link.addProperty("userId", q.get("oauthUserId"));
                    link.addProperty("openId", q.get("openId"));
                    u.oauth.add(access, link);
                    u.verified = true; // made through a social provider: no email or phone to verify
                }
                users.put(id, u);
                ex.getResponseHeaders().add("x-auth", newToken(u));
                results(ex, 201, userJson(u));
                return;
            }
            case "POST users/tokenlogin": {
                JsonObject b = body(ex);
                User u = findSocial(b);
                if (u == null) {
                    error(ex, 404, "UserNotFound");
                } else {
                    ex.getResponseHeaders().add("x-auth", newToken(u));
                    empty(ex, 200);
                }
                return;
            }
            case "POST passcodes/send": {
                JsonObject b = body(ex);
                passcodes.put(str(b, "phone"), newPasscode());
                results(ex, 200, new JsonObject());
                return;
            }
            case "POST users/verifyEmail": {
                mails.add(str(body(ex), "email"));
                results(ex, 200, new JsonObject());
                return;
            }
            case "POST users/verifyEmail/passcode": {
                passcodes.put(str(body(ex), "email"), newPasscode());
                results(ex, 200, expiry());
                return;
            }
            case "PUT users/verifyEmail/passcode": {
                JsonObject b = body(ex);
                String email = str(b, "email");
                User u = users.get(email);
                if (u == null || !email.equals(passcodeOwner(email, str(b, "passcode")))) {
                    error(ex, 400, "InvalidPasscode");
                } else {
                    u.verified = true;
                    passcodes.remove(email);
                    results(ex, 200, new JsonObject());
                }
                return;
            }
            case "POST users/password/reset": {
                String id = loginId(body(ex));
                if (id == null || !users.containsKey(id)) {
                    error(ex, 400, "UserNotFound");
                } else {
                    mails.add(id);
                    results(ex, 200, new JsonObject());
                }
                return;
            }
            case "POST users/resetpw/passcode": {
                String id = loginId(body(ex));
                if (id == null || !users.containsKey(id)) {
                    error(ex, 400, "ValidationError"); // what the SDK reads as an unknown user here (117)
                } else {
                    passcodes.put(id, newPasscode());
                    results(ex, 200, expiry());
                }
                return;
            }
            case "POST users/resetpw/token": {
                JsonObject b = body(ex);
                String id = loginId(b);
                if (id == null || !id.equals(passcodeOwner(id, str(b, "passcode")))) {
                    error(ex, 400, "InvalidPasscode");
                } else {
                    passcodes.remove(id);
                    String t = UUID.randomUUID().toString();
                    resetTokens.put(t, id);
                    ex.getResponseHeaders().add("x-reset-pw", t);
                    results(ex, 200, expiry());
                }
                return;
            }
            case "PUT users/resetpw/token": {
                String t = ex.getRequestHeaders().getFirst("x-reset-pw");
                String id = t == null ? null : resetTokens.remove(t);
                if (id == null) {
                    error(ex, 401, "InvalidToken");
                } else {
                    users.get(id).password = str(body(ex), "newPassword");
                    results(ex, 200, new JsonObject());
                }
                return;
            }
            case "POST oauth/token":
                error(ex, 400, "InvalidGrant");
                return;
            case "GET licenses":
                error(ex, 403, "LicenseNotAllowed");
                return;
            case "POST appdebuglogs": {
                debugLogs.add(body(ex));
                results(ex, 201, new JsonObject());
                return;
            }
            case "GET productjsons/status":
            case "GET products/status":
            case "GET shareddata/devices/status": {
                JsonObject status = new JsonObject();
                status.addProperty("lastUpdated", productListUpdatedAt);
                JsonObject appData = new JsonObject();
                appData.addProperty("updatedAt", productListUpdatedAt);
                JsonObject r = wrap("status", status);
                r.add("appData", appData);
                results(ex, 200, r);
                return;
            }
            case "GET products": {
                JsonObject status = new JsonObject();
                status.addProperty("lastUpdated", productListUpdatedAt);
                JsonObject r = wrap("headphones", products);
                r.add("status", status);
                results(ex, 200, r);
                return;
            }
            case "GET shareddata/devices": {
                JsonObject appData = new JsonObject();
                appData.addProperty("updatedAt", productListUpdatedAt);
                appData.add("devices", new JsonArray());
                results(ex, 200, wrap("appData", appData));
                return;
            }
            case "GET productjsons":
            case "GET productjsons/macrange":
                // Product JSON is served encrypted for the licence's key pair; there is none here.
                error(ex, 404, "NotFoundError");
                return;
            case "GET headprofileclusters/updatedat": {
                // results.headprofileclusters[{id, rrGen, updatedAt}] for the ids asked for
                String ids = q.getOrDefault("ids", "");
                JsonArray list = new JsonArray();
                for (User u : users.values()) {
                    for (JsonElement e : u.personalHeadProfiles) {
                        JsonObject hp = e.getAsJsonObject();
                        String id = str(hp, "id");
                        if (id != null && java.util.Arrays.asList(ids.split(",")).contains(id)) {
                            JsonObject c = new JsonObject();
                            c.addProperty("id", id);
                            c.addProperty("rrGen", hp.has("rrGen") ? str(hp, "rrGen") : "1");
                            c.addProperty("updatedAt", hp.has("updatedAt") ? hp.get("updatedAt").getAsLong() : headProfileClustersUpdatedAt);
                            list.add(c);
                        }
                    }
                }
                JsonObject status = new JsonObject();
                status.addProperty("variantVersion", 1);
                JsonObject r = wrap("headprofileclusters", list);
                r.add("status", status);
                results(ex, 200, r);
                return;
            }
            case "GET headprofileclusters": {
                JsonObject status = new JsonObject();
                status.addProperty("variantVersion", 1);
                JsonObject r = wrap("status", status);
                r.add("headprofileclusters", globalHeadProfileClusters);
                results(ex, 200, r);
                return;
            }
            case "GET firmwares": {
                JsonObject r = new JsonObject();
                r.add("firmwares", firmwareFor(q.get("productId")));
                r.add("requestFirmwares", new JsonArray());
                r.add("vendorUpdateInfos", new JsonArray());
                results(ex, 200, r);
                return;
            }
            case "GET appdata/APPSTORE_VERSION": {
                JsonObject appData = new JsonObject();
                appData.addProperty("dataStr", globalAppData.getOrDefault("APPSTORE_VERSION", "{}"));
                appData.addProperty("updatedAt", 1L);
                results(ex, 200, wrap("appData", appData));
                return;
            }
            default:
                break;
        }
        if (p.startsWith("firmwares/") && m.equals("GET")) {
            byte[] data = firmwareFiles.get(p.substring("firmwares/".length()));
            if (data == null) error(ex, 404, "NotFoundError"); else bytes(ex, data);
            return;
        }
        if (p.startsWith("headprofileclusters/rr/") && m.equals("GET")) {
            byte[] data = headProfileData.get(p.substring("headprofileclusters/rr/".length()));
            if (data == null) error(ex, 404, "NotFoundError"); else bytes(ex, data);
            return;
        }
        if (p.startsWith("products/") && p.endsWith("/hcp")) {
            // the path holds the app's or the device's id; the headphone is the model
            byte[] data = q.get("model") == null ? null : headphoneData.get(q.get("model"));
            if (data == null) error(ex, 404, "NotFoundError");
            else {
                ex.getResponseHeaders().add("x-content-key", "hcp-content-key");
                bytes(ex, data);
            }
            return;
        }
        userRoute(ex, m, p, q);
    }

    /** Calls that need a signed-in user (x-auth). */
    private void userRoute(HttpExchange ex, String m, String p, Map<String, String> q) throws IOException {
        String token = ex.getRequestHeaders().getFirst("x-auth");
        User u = token == null ? null : tokens.get(token);
        boolean known = p.startsWith("users/me") || p.startsWith("urls/me") || p.startsWith("appdata/user/") || p.startsWith("headmaps");
        if (!known) {
            error(ex, 404, "NotFoundError");
            return;
        }
        if (u == null) {
            error(ex, 401, "InvalidToken");
            return;
        }
        switch (m + " " + p) {
            case "GET urls/me/base":
                JsonObject urls = new JsonObject();
                urls.addProperty("resource", baseUrl());
                results(ex, 200, wrap("urls", urls));
                return;
            case "GET users/me":
                results(ex, 200, userJson(u));
                return;
            case "DELETE users/me/token":
                tokens.remove(token);
                results(ex, 200, new JsonObject());
                return;
            case "DELETE users/me":
                users.values().remove(u);
                tokens.values().removeIf(v -> v == u);
                results(ex, 200, new JsonObject());
                return;
            case "PUT users/me/password": {
                JsonObject b = body(ex);
                if (!u.password.equals(str(b, "password"))) {
                    error(ex, 400, "InvalidPassword");
                } else {
                    u.password = str(b, "newPassword");
                    results(ex, 200, new JsonObject());
                }
                return;
            }
            case "POST users/me/qr/token": {
                body(ex);
                String t = UUID.randomUUID().toString();
                qrTokens.put(t, u);
                ex.getResponseHeaders().add("x-qr-token", t);
                JsonObject r = new JsonObject();
                r.addProperty("requesterId", u.id);
                results(ex, 200, r);
                return;
            }
            case "POST users/me/qrlogin": {
                String t = ex.getRequestHeaders().getFirst("x-qr-token");
                if (t == null || qrTokens.remove(t) == null) {
                    error(ex, 401, "InvalidToken");
                } else {
                    qrLogins.add(str(body(ex), "param"));
                    results(ex, 200, new JsonObject());
                }
                return;
            }
            case "GET users/me/personalheadprofilecluster":
                results(ex, 200, wrap("headProfileClusters", u.personalHeadProfiles));
                return;
            case "PUT users/me/headprofilecluster": {
                JsonObject cluster = body(ex);
                // a choice without a recent list keeps the list the cloud holds
                if (!cluster.has("recent")) {
                    cluster.add("recent", u.headProfileCluster != null && u.headProfileCluster.has("recent")
                            ? u.headProfileCluster.get("recent") : new JsonArray());
                }
                u.headProfileCluster = cluster;
                results(ex, 200, userJson(u));
                return;
            }
            case "PUT users/me/product": {
                JsonArray list = body(ex).getAsJsonArray("products");
                if (list != null) {
                    for (JsonElement e : list) u.products.add(e);
                }
                results(ex, 200, userJson(u));
                return;
            }
            default:
                break;
        }
        // ---- head mapping (EarMappingActivity through HMappingCloudAPIManager)
        if (m.equals("POST") && p.equals("headmaps")) {
            // Landmarking of one back-camera capture: points evenly on the ellipse inscribed in the box
            // it is sent ({"topLeft":[x,y],"bottomRight":[x,y]} in the multipart field "box").
            String form = new String(ex.getRequestBody().readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
            java.util.regex.Matcher box = java.util.regex.Pattern.compile("name=\"box\"\r\n\r\n(.*?)\r\n").matcher(form);
            if (!box.find()) {
                error(ex, 400, "MissingBox");
                return;
            }
            JsonObject b = com.google.gson.JsonParser.parseString(box.group(1)).getAsJsonObject();
            double l = b.getAsJsonArray("topLeft").get(0).getAsDouble(), t = b.getAsJsonArray("topLeft").get(1).getAsDouble();
            double r = b.getAsJsonArray("bottomRight").get(0).getAsDouble(), bt = b.getAsJsonArray("bottomRight").get(1).getAsDouble();
            JsonArray landmarks = new JsonArray();
            for (int i = 0; i < 20; i++) {
                JsonArray point = new JsonArray();
                point.add((l + r) / 2 + (r - l) / 2 * Math.cos(2 * Math.PI * i / 20));
                point.add((t + bt) / 2 + (bt - t) / 2 * Math.sin(2 * Math.PI * i / 20));
                landmarks.add(point);
            }
            results(ex, 200, wrap("landmarks", landmarks));
            return;
        }
        if (m.equals("POST") && p.equals("headmaps/predict")) {
            // Prediction: the packed captures become a new head profile of this user, made in each
            // channel layout and sampling rate the SDK supports. Its rr file lists those variants, one
            // a line "<variant id>\t<channel layout>\t<channel id>\t<sampling rate>" (the plain listing
            // the mrrparser_jni stand-in reads; the SDK matches the layout key in both fields); each
            // variant's rr data is the packed captures.
            byte[] blob = ex.getRequestBody().readAllBytes();
            if (blob.length == 0) {
                error(ex, 400, "InvalidHeadMapData");
                return;
            }
            String id = UUID.randomUUID().toString();
            StringBuilder variants = new StringBuilder();
            for (String layout : new String[] {"MV  0002.0", "MV  05.1.2", "MV  0007.1"}) {
                for (int rate : new int[] {48000, 44100}) {
                    String variant = id + "-" + rate + "-" + layout.replaceAll("\\W", "");
                    headProfileData.put(variant, blob);
                    variants.append(variant).append('\t').append(layout).append('\t').append(layout).append('\t').append(rate).append('\n');
                }
            }
            headProfileData.put(id, variants.toString().getBytes(StandardCharsets.UTF_8));
            headMaps.add(id);
            JsonObject profile = new JsonObject();
            profile.addProperty("id", id);
            profile.addProperty("desc", "Head map " + headMaps.size());
            profile.addProperty("date", System.currentTimeMillis());
            results(ex, 200, profile);
            return;
        }
        if (p.startsWith("appdata/user/")) {
            String key = p.substring("appdata/user/".length());
            if (m.equals("POST")) {
                JsonObject stored = new JsonObject();
                stored.addProperty("dataStr", str(body(ex), "dataStr"));
                stored.addProperty("updatedAt", System.currentTimeMillis());
                u.appData.put(key, stored);
                results(ex, 200, new JsonObject());
                return;
            }
            JsonObject stored = u.appData.get(key);
            // Nothing stored yet for this key: an empty record (no dataStr, updatedAt 0).
            JsonObject appData = stored == null ? new JsonObject() : stored.deepCopy();
            if (stored == null) appData.addProperty("updatedAt", 0L);
            if ("1".equals(q.get("updatedAt"))) {
                appData.remove("dataStr");
            }
            results(ex, 200, wrap("appData", appData));
            return;
        }
        error(ex, 404, "NotFoundError");
    }

    /** WeChat's sns/oauth2/access_token: a code in weChatCodes (taken once) for an access token and the
     *  ids derived from it; any other code gets WeChat's error answer. */
    private void weChatToken(HttpExchange ex, Map<String, String> q) throws IOException {
        String code = q.get("code");
        JsonObject r = new JsonObject();
        if (code == null || !weChatCodes.remove(code)) {
            r.addProperty("errcode", 40029);
            r.addProperty("errmsg", "invalid code");
        } else {
            r.addProperty("access_token", UUID.randomUUID().toString());
            r.addProperty("expires_in", 7200);
            r.addProperty("refresh_token", UUID.randomUUID().toString());
            r.addProperty("openid", "openid-" + code);
            r.addProperty("scope", "snsapi_userinfo");
            r.addProperty("unionid", "unionid-" + code);
        }
        json(ex, 200, r);
    }

    // ---------------------------------------------------------------- helpers

    private String newToken(User u) {
        String t = UUID.randomUUID().toString();
        tokens.put(t, u);
        return t;
    }

    private String newPasscode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    /** The contact when the passcode is the one last sent to it, else null. */
    private String passcodeOwner(String contact, String passcode) {
        String sent = contact == null ? null : passcodes.get(contact);
        return sent != null && sent.equals(passcode) ? contact : null;
    }

    private User findSocial(JsonObject b) {
        String access = str(b, "access");
        String email = str(b, "email");
        for (User u : users.values()) {
            JsonObject link = access == null ? null : u.oauth.getAsJsonObject(access);
            if (link == null) continue;
            String oauthUserId = str(b, "oauthUserId");
            String openId = str(b, "openId");
            if ((oauthUserId != null && oauthUserId.equals(str(link, "userId")))
                    || (openId != null && openId.equals(str(link, "openId")))
                    || (email != null && email.equals(u.email))) {
                return u;
            }
        }
        return null;
    }

    private JsonArray firmwareFor(String productId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : firmwares) {
            if (productId == null || productId.equals(str(e.getAsJsonObject(), "productId"))) out.add(e);
        }
        return out;
    }

    private static JsonObject expiry() {
        JsonObject r = new JsonObject();
        r.addProperty("expiryInMins", 10);
        return r;
    }

    private static JsonObject userJson(User u) {
        JsonObject r = new JsonObject();
        r.addProperty("id", u.id);
        if (u.email != null) r.addProperty("email", u.email);
        if (u.phone != null) r.addProperty("phone", u.phone);
        r.addProperty("verified", u.verified);
        r.addProperty("firstName", u.firstName);
        r.addProperty("lastName", u.lastName);
        r.addProperty("country", u.country);
        JsonObject consent = new JsonObject();
        consent.addProperty("promo", u.consentPromo);
        r.add("consent", consent);
        r.add("products", u.products);
        JsonObject activate = new JsonObject();
        activate.addProperty("status", u.activateStatus);
        activate.addProperty("expiry", u.activateExpiry);
        r.add("activate", activate);
        if (u.headProfileCluster != null) r.add("headProfileCluster", u.headProfileCluster);
        r.add("oauth", u.oauth);
        return r;
    }

    private static String loginId(JsonObject b) {
        String email = str(b, "email");
        return email != null && !email.isEmpty() ? email : str(b, "phone");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject r = new JsonObject();
        r.add(key, value);
        return r;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) buf.write(chunk, 0, n);
        String text = buf.toString("UTF-8");
        if (text.trim().isEmpty()) return new JsonObject();
        JsonElement e = JsonParser.parseString(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void results(HttpExchange ex, int status, JsonObject results) throws IOException {
        json(ex, status, wrap("results", results));
    }

    private static void error(HttpExchange ex, int status, String code) throws IOException {
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        json(ex, status, wrap("error", err));
    }

    private static void json(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static void empty(HttpExchange ex, int status) throws IOException {
        ex.sendResponseHeaders(status, status == 204 ? -1 : 0);
        ex.getResponseBody().close();
    }

    private static void bytes(HttpExchange ex, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
