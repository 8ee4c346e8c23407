/*
 * Stand-in for the player's servers: the content-management REST API (device registration and
 * pairing, device and config fetch, feature/orientation/screen/state/Esper updates, signed log
 * and beacon-report uploads), the background-music service, the app-update check and the file CDN.
 * A JDK HTTP server on 127.0.0.1 only; its state lives in memory, loaded from a JSON data file
 * (server-data.json beside this file), and every answer is computed from that state and the
 * request. It calls no network.
 *
 * Start alone: java -cp <classes and Gson> standin.PlayerServer <data file> [port]
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Data file: {"app": {version, message}, "configs": [DeviceConfig], "devices": [device records as
 * the app's DeviceRest, plus "autoPairingCode" for a provisioned record and "failWith": <status>
 * for one whose calls all fail], "playlists": {id: Playlists + "scale"}, "assets": {id: Assets},
 * "music": {"assets": {id: BackgroundMusicAsset}, "playlists": {assetId: [OptiSoundV2Playlist]},
 * "schedules": {id: [ScheduleItemEmbed]}, "campaigns": {id: Campaign}, "analytics": {uuid: [event]}},
 * "filesDir": folder (relative to the data file) served as files/<bucket>/<key>, "signKeys":
 * {accessKeyId: signKey} that file URLs must be signed with, "uploadKeys": the same for upload
 * URLs, "videoSites": {"vimeo": {id: {renditions: [{quality, file}]}}, "youtube": {id: {title,
 * video: [{height, file}]}}} (files relative to filesDir)}. The music service
 * also takes analytics events (POST/GET music/analytics/{uuid}) and, as its editor would, new
 * schedule items (PUT music/schedules/{id}/items). A device's remote commands are kept in its
 * "commands" list.
 */
public class PlayerServer {

    private final HttpServer http;
    private final JsonObject data;
    private final File filesDir;
    private final JsonArray uploads = new JsonArray();
    private final Random random = new Random();

    private PlayerServer(File dataFile, int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), data.has("filesDir") ? data.get("filesDir").getAsString() : "files");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public static PlayerServer start(String dataFile, int port) throws IOException {
        return new PlayerServer(new File(dataFile), port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The server URL to give the app: http://127.0.0.1:<port>/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: PlayerServer <data file> [port]");
            System.exit(2);
        }
        PlayerServer server = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Server stand-in at " + server.getBaseUrl());
    }

    /** An answer: status and body (JSON text or file bytes). */
    private static final class Reply {
        final int status;
        final byte[] body;
        final String type;

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        static Reply json(JsonElement element) {
            return new Reply(200, element.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        static Reply error(int status) {
            JsonObject body = new JsonObject();
            body.addProperty("error", status);
            body.addProperty("message", status == 404 ? "Not found" : "Refused");
            return new Reply(status, body.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        static Reply empty() {
            return new Reply(204, null, null);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try (InputStream in = exchange.getRequestBody()) {
            byte[] body = in.readAllBytes();
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), path.split("/"), exchange.getRequestURI().getRawQuery(), body);
            }
        } catch (RuntimeException e) {
            reply = Reply.error(400);
        }
        if (reply.type != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
        }
        exchange.sendResponseHeaders(reply.status, reply.body == null ? -1 : reply.body.length);
        if (reply.body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    private Reply route(String method, String[] p, String query, byte[] body) throws IOException {
        boolean get = "GET".equals(method);
        switch (p[0]) {
            case "devices":
                if (p.length == 1 && "POST".equals(method)) {
                    return register(parse(body));
                }
                if (p.length == 2 && "auto-pair".equals(p[1]) && "POST".equals(method)) {
                    return autoPair(parse(body));
                }
                if (p.length >= 2) {
                    return deviceCall(method, p, query, body);
                }
                break;
            case "pair":
                if (p.length == 2 && "POST".equals(method)) {
                    return pair(p[1], body.length > 0 ? parse(body) : new JsonObject());
                }
                if (p.length == 2 && get && isPairingCode(p[1])) {
                    // The auto-pairing URL's picture, as the pairing row loads it.
                    return new Reply(200, Files.readAllBytes(new File(filesDir, "pairing.png").toPath()), "image/png");
                }
                break;
            case "device-configs":
                if (get) {
                    return Reply.json(array(data, "configs"));
                }
                break;
            case "app":
                if (get && p.length == 2 && "latest".equals(p[1])) {
                    return Reply.json(data.getAsJsonObject("app"));
                }
                break;
            case "uploads":
                if (get) {
                    return Reply.json(uploads);
                }
                break;
            case "music":
                return music(method, p, body);
            case "video":
            case "youtubei":
            case "yt":
            case "media":
                return videoSites(method, p, query, body);
            case "files":
                if (get && p.length > 2) {
                    String key = String.join("/", Arrays.copyOfRange(p, 2, p.length));
                    if (!isSigned("signKeys", query, Map.of("Bucket", p[1], "Key", key))) {
                        return Reply.error(403);
                    }
                    File file = new File(filesDir, p[1] + "/" + key);
                    if (file.isFile()) {
                        return new Reply(200, Files.readAllBytes(file.toPath()), URLConnection.guessContentTypeFromName(file.getName()));
                    }
                }
                break;
            default:
                break;
        }
        return Reply.error(404);
    }

    /**
     * A URL is signed as the app's SignatureUtil signs it: Signature = hex HMAC-SHA1, with the key
     * that the data's keysName ("signKeys" for files, "uploadKeys" for uploads) gives for
     * AccessKeyId, of the JSON of the signed fields (a file's {Bucket, Key}, an upload's {Name})
     * with AccessKeyId and Expires, in key order; Expires (epoch ms) not passed. No such keys: open.
     */
    private boolean isSigned(String keysName, String query, Map<String, Object> fields) {
        JsonObject keys = object(data, keysName);
        if (keys.size() == 0) {
            return true;
        }
        String accessKeyId = queryParam(query, "AccessKeyId");
        String expires = queryParam(query, "Expires");
        String signature = queryParam(query, "Signature");
        if (accessKeyId == null || !keys.has(accessKeyId) || expires == null || signature == null
                || Long.parseLong(expires) < System.currentTimeMillis()) {
            return false;
        }
        Map<String, Object> signed = new TreeMap<>(fields);
        signed.put("AccessKeyId", accessKeyId);
        signed.put("Expires", Long.parseLong(expires));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(keys.get(accessKeyId).getAsString().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(new Gson().toJson(signed).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equals(signature);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    // Video sites: Vimeo and YouTube, reached through the app's Vimeo and YouTube URL settings

    /**
     * From the data's "videoSites": Vimeo GET video/<id>/config (player config with the id's
     * progressive renditions); YouTube POST youtubei/v1/player {videoId} (its muxed formats, or
     * for a "live" entry the HLS manifest URL of a stream that is not there; playabilityStatus
     * ERROR for an unknown id), GET yt/?<id> (player page with a global
     * `player`); GET media/<file>: a file that a video-site entry names, unsigned as a video CDN
     * serves it.
     */
    private Reply videoSites(String method, String[] p, String query, byte[] body) throws IOException {
        JsonObject sites = object(data, "videoSites");
        JsonObject vimeo = object(sites, "vimeo");
        JsonObject youtube = object(sites, "youtube");
        String id = p.length > 1 ? p[1] : null;
        switch (p[0]) {
            case "video":
                if (p.length == 3 && "config".equals(p[2]) && vimeo.has(id)) {
                    return Reply.json(vimeoConfig(vimeo.getAsJsonObject(id)));
                }
                break;
            case "youtubei":
                if ("POST".equals(method) && p.length == 3 && "player".equals(p[2])) {
                    return Reply.json(youtubePlayer(youtube, string(parse(body), "videoId")));
                }
                break;
            case "yt":
                String videoId = query == null ? null : query.split("&")[0];
                if (videoId != null && youtube.has(videoId)) {
                    return playerPage(videoId, string(youtube.getAsJsonObject(videoId), "title"));
                }
                break;
            case "media":
                String name = String.join("/", Arrays.copyOfRange(p, 1, p.length));
                File file = new File(filesDir, name);
                if (namesFile(sites, name) && file.isFile()) {
                    return new Reply(200, Files.readAllBytes(file.toPath()), URLConnection.guessContentTypeFromName(file.getName()));
                }
                break;
            default:
                break;
        }
        return Reply.error(404);
    }

    private boolean namesFile(JsonObject sites, String name) {
        return sites.toString().contains("\"file\":" + new Gson().toJson(name));
    }

    private String mediaUrl(JsonObject entry) {
        return getBaseUrl() + "media/" + string(entry, "file");
    }

    private JsonObject vimeoConfig(JsonObject video) {
        JsonArray progressive = new JsonArray();
        for (JsonElement e : array(video, "renditions")) {
            JsonObject rendition = e.getAsJsonObject();
            JsonObject file = new JsonObject();
            file.add("quality", rendition.get("quality"));
            file.addProperty("url", mediaUrl(rendition) + "?quality=" + string(rendition, "quality"));
            progressive.add(file);
        }
        JsonObject files = new JsonObject();
        files.add("progressive", progressive);
        JsonObject request = new JsonObject();
        request.add("files", files);
        JsonObject config = new JsonObject();
        config.add("request", request);
        return config;
    }

    private JsonObject youtubePlayer(JsonObject youtube, String id) {
        JsonObject status = new JsonObject();
        JsonObject player = new JsonObject();
        player.add("playabilityStatus", status);
        if (id == null || !youtube.has(id)) {
            status.addProperty("status", "ERROR");
            return player;
        }
        status.addProperty("status", "OK");
        JsonArray formats = new JsonArray();
        for (JsonElement e : array(youtube.getAsJsonObject(id), "video")) {
            JsonObject format = new JsonObject();
            format.add("height", e.getAsJsonObject().get("height"));
            format.addProperty("url", mediaUrl(e.getAsJsonObject()));
            formats.add(format);
        }
        JsonObject streaming = new JsonObject();
        streaming.add("formats", formats);
        player.add("streamingData", streaming);
        if (youtube.getAsJsonObject(id).has("live")) {
            JsonObject details = new JsonObject();
            details.addProperty("isLive", true);
            player.add("videoDetails", details);
            streaming.addProperty("hlsManifestUrl", getBaseUrl() + "media/" + id + ".m3u8");
        }
        return player;
    }

    /** A YouTube player page for the video, with the global `player` that embeds expose. */
    private Reply playerPage(String id, String title) {
        // The page holds no video: playVideo and pauseVideo only flip a flag and rewrite the state
        // text, mute and unMute only change the "(muted)" mark, and setVolume ignores its
        // argument. In YouTube's embedded player these calls start and pause real playback and set
        // the sound, with setVolume taking a level from 0 to 100.
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body style=\"margin:0;background:#000;color:#fff;font:24px sans-serif\">"
                + "<p>YouTube " + id + ": " + title + "</p><p id=\"state\">paused</p><script>"
                + "var player={playing:false,muted:false,"
                + "playVideo:function(){this.playing=true;show();},pauseVideo:function(){this.playing=false;show();},"
                + "mute:function(){this.muted=true;show();},unMute:function(){this.muted=false;show();},setVolume:function(v){}};"
                + "function show(){document.getElementById('state').textContent=(player.playing?'playing':'paused')+(player.muted?' (muted)':'');}"
                + "</script></body></html>";
        return new Reply(200, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    // Registration and pairing

    private Reply register(JsonObject body) {
        String cpuid = body.get("cpuid").getAsString();
        JsonObject device = findDevice(cpuid);
        if (device == null) {
            device = new JsonObject();
            device.addProperty("_id", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
            device.addProperty("cpuid", cpuid);
            device.addProperty("deviceName", "Player " + cpuid.substring(0, Math.min(8, cpuid.length())));
            device.addProperty("paired", false);
            array(data, "devices").add(device);
        } else if (device.has("failWith")) {
            return Reply.error(device.get("failWith").getAsInt());
        }
        device.add("featureEnabled", body.get("featureEnabled"));
        return Reply.json(deviceRest(device));
    }

    /** Binds the UUID to the record provisioned with this code, which is paired from now on. */
    private Reply autoPair(JsonObject body) {
        String cpuid = body.get("cpuid").getAsString();
        String code = body.has("autoPairingCode") ? body.get("autoPairingCode").getAsString() : "";
        for (JsonElement e : array(data, "devices")) {
            JsonObject device = e.getAsJsonObject();
            boolean free = !device.has("cpuid") || cpuid.equalsIgnoreCase(device.get("cpuid").getAsString());
            if (free && device.has("autoPairingCode") && code.equals(device.get("autoPairingCode").getAsString())) {
                JsonObject earlier = findDevice(cpuid);
                if (earlier != null && earlier != device) {
                    array(data, "devices").remove(earlier);
                }
                device.addProperty("cpuid", cpuid);
                device.addProperty("paired", true);
                device.addProperty("lastUpdateDate", now());
                return Reply.json(deviceRest(device));
            }
        }
        return Reply.error(404);
    }

    /** Stand-in only (what an administrator does): pairs the device showing this code, body {"playlistId"} assigns it. */
    private Reply pair(String code, JsonObject body) {
        for (JsonElement e : array(data, "devices")) {
            JsonObject device = e.getAsJsonObject();
            if (device.has("pairingCode") && code.equals(device.get("pairingCode").getAsString())) {
                device.addProperty("paired", true);
                if (body.has("playlistId")) {
                    device.addProperty("currentType", "playlist");
                    device.add("currentPlaylistId", body.get("playlistId"));
                }
                device.addProperty("lastUpdateDate", now());
                return Reply.json(deviceRest(device));
            }
        }
        return Reply.error(404);
    }

    private String newPairingCode() {
        while (true) {
            String code = String.valueOf(100000 + random.nextInt(900000));
            if (!"111111".equals(code) && !isPairingCode(code)) {
                return code;
            }
        }
    }

    private boolean isPairingCode(String code) {
        for (JsonElement e : array(data, "devices")) {
            if (code.equals(string(e.getAsJsonObject(), "pairingCode"))) {
                return true;
            }
        }
        return false;
    }

    // Calls on one device: devices/<uuid>[/<what>]

    private Reply deviceCall(String method, String[] p, String query, byte[] body) {
        String uuid = p[1];
        JsonObject device = findDevice(uuid);
        if (device == null) {
            return Reply.error(404);
        }
        if (device.has("failWith")) {
            return Reply.error(device.get("failWith").getAsInt());
        }
        if (p.length == 2) {
            return "GET".equals(method) ? Reply.json(deviceRest(device)) : Reply.error(405);
        }
        switch (p[2]) {
            case "feature": {
                JsonObject flags = parse(body);
                for (String key : flags.keySet()) {
                    object(device, "feature").add(key, flags.get(key));
                }
                return Reply.json(deviceRest(device));
            }
            case "orientation":
                device.add("orientation", parse(body).get("orientation"));
                return Reply.json(deviceRest(device));
            case "screen-info":
                device.add("screenInfo", parse(body));
                return Reply.json(deviceRest(device));
            case "screen-size":
                device.add("screenSize", parse(body));
                return Reply.json(deviceRest(device));
            case "esper":
                device.add("esperInfo", parse(body));
                return Reply.json(device.get("esperInfo"));
            case "state":
                device.add("state", parse(body).get("state"));
                return Reply.empty();
            case "upload": {
                if (!isSigned("uploadKeys", query, Map.of("Name", "/" + uuid + "/upload"))) {
                    return Reply.error(403);
                }
                JsonObject upload = upload("logs", uuid);
                upload.addProperty("name", queryParam(query, "name"));
                upload.addProperty("size", body.length);
                upload.addProperty("text", new String(body, StandardCharsets.UTF_8));
                return Reply.empty();
            }
            case "beacon-reports":
                upload("beacon-report", uuid).add("payload", parse(body));
                return Reply.empty();
            case "commands":
                return commands(device, method, p, body);
            case "intervals": {
                JsonObject intervals = parse(body);
                device.addProperty("intervalEnabled", true);
                device.add("primaryInterval", intervals.get("primaryInterval"));
                device.add("secondaryInterval", intervals.get("secondaryInterval"));
                return Reply.json(deviceRest(device));
            }
            case "name":
                device.add("deviceName", parse(body).get("deviceName"));
                return Reply.json(deviceRest(device));
            default:
                return Reply.error(404);
        }
    }

    /**
     * devices/<uuid>/commands: POST (stand-in only, what an administrator does) queues a command
     * {"type", ...} and answers it with its new "id"; GET hands the queued ones to the device once;
     * devices/<uuid>/commands/<id>/result POST {"result"} records the device's answer;
     * devices/<uuid>/commands/<id> GET shows the command with its "state" and "result".
     */
    private Reply commands(JsonObject device, String method, String[] p, byte[] body) {
        JsonArray commands = array(device, "commands");
        if (p.length == 3 && "POST".equals(method)) {
            JsonObject command = parse(body);
            command.addProperty("id", "cmd-" + (commands.size() + 1));
            command.addProperty("state", "queued");
            commands.add(command);
            return Reply.json(command);
        }
        if (p.length == 3 && "GET".equals(method)) {
            JsonArray handed = new JsonArray();
            for (JsonElement e : commands) {
                JsonObject command = e.getAsJsonObject();
                if ("queued".equals(string(command, "state"))) {
                    command.addProperty("state", "sent");
                    JsonObject copy = command.deepCopy();
                    copy.remove("state");
                    handed.add(copy);
                }
            }
            return Reply.json(handed);
        }
        for (JsonElement e : commands) {
            JsonObject command = e.getAsJsonObject();
            if (p[3].equals(string(command, "id"))) {
                if (p.length == 5 && "result".equals(p[4]) && "POST".equals(method)) {
                    command.addProperty("state", "answered");
                    command.add("result", parse(body).get("result"));
                    return Reply.empty();
                }
                if (p.length == 4 && "GET".equals(method)) {
                    return Reply.json(command);
                }
            }
        }
        return Reply.error(404);
    }

    private JsonObject upload(String kind, String uuid) {
        JsonObject upload = new JsonObject();
        upload.addProperty("kind", kind);
        upload.addProperty("uuid", uuid);
        upload.addProperty("receivedAt", now());
        uploads.add(upload);
        return upload;
    }

    /**
     * The record as the app reads it (DeviceRest), with display resolved from its assignment and
     * the pairing code and auto-pairing URL kept for the device (made on its first answer when the
     * data has none).
     */
    private JsonObject deviceRest(JsonObject device) {
        if (!device.has("pairingCode")) {
            device.addProperty("pairingCode", newPairingCode());
        }
        if (!device.has("autoPairingUrl")) {
            device.addProperty("autoPairingUrl", getBaseUrl() + "pair/" + string(device, "pairingCode"));
        }
        JsonObject rest = device.deepCopy();
        rest.remove("failWith");
        rest.remove("autoPairingCode");
        rest.remove("commands");
        JsonObject display = null;
        String type = string(device, "currentType");
        if ("playlist".equals(type)) {
            display = playlistDisplay(string(device, "currentPlaylistId"));
        } else if ("asset".equals(type)) {
            display = assetDisplay(string(device, "currentAssetId"));
        } else if ("schedule".equals(type)) {
            long now = System.currentTimeMillis();
            for (JsonElement e : array(device, "schedules")) {
                JsonObject item = e.getAsJsonObject();
                if (item.get("startTime").getAsLong() <= now && now < item.get("endTime").getAsLong()) {
                    display = "playlist".equals(string(item, "type"))
                            ? playlistDisplay(string(item, "playlistId")) : assetDisplay(string(item, "assetId"));
                    break;
                }
            }
        }
        if (display != null) {
            rest.add("display", display);
        }
        return rest;
    }

    private JsonObject playlistDisplay(String playlistId) {
        JsonObject playlists = object(data, "playlists");
        if (playlistId == null || !playlists.has(playlistId)) {
            return null;
        }
        JsonObject playlist = playlists.getAsJsonObject(playlistId);
        JsonObject display = new JsonObject();
        display.add("scale", playlist.get("scale"));
        display.add("playlist", playlist);
        return display;
    }

    private JsonObject assetDisplay(String assetId) {
        JsonObject assets = object(data, "assets");
        if (assetId == null || !assets.has(assetId)) {
            return null;
        }
        JsonObject playlist = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(assets.get(assetId));
        playlist.add("assets", list);
        JsonObject display = new JsonObject();
        display.add("playlist", playlist);
        return display;
    }

    // Background-music service: music/...

    private Reply music(String method, String[] p, byte[] body) {
        JsonObject music = object(data, "music");
        if (p.length >= 3 && ("queue".equals(p[1]) || "flash".equals(p[1]))) {
            JsonObject device = findDevice(p[2]);
            if (device == null) {
                return Reply.error(404);
            }
            JsonObject v2 = object(object(device, "feature"), "optisoundV2");
            JsonArray queue = array(v2, "assetQueue");
            JsonObject answer = new JsonObject();
            if ("flash".equals(p[1]) && "POST".equals(method)) {
                JsonObject flash = stamped(array(parse(body), "assets").get(0).getAsJsonObject());
                v2.add("flashAsset", flash);
                answer.add("flashAsset", flash);
                return Reply.json(answer);
            }
            if (p.length == 3 && "POST".equals(method)) {
                JsonObject request = parse(body);
                JsonArray added = new JsonArray();
                for (JsonElement e : array(request, "assets")) {
                    added.add(stamped(e.getAsJsonObject()));
                }
                if (request.has("priority") && request.get("priority").getAsBoolean()) {
                    added.addAll(queue);
                    v2.add("assetQueue", added);
                } else {
                    queue.addAll(added);
                }
            } else if (p.length == 4 && "pop".equals(p[3]) && "POST".equals(method)) {
                JsonObject request = parse(body);
                for (JsonElement e : queue) {
                    JsonObject item = e.getAsJsonObject();
                    if (Objects.equals(string(item, "assetId"), string(request, "assetId"))
                            && Objects.equals(string(item, "queuedAt"), string(request, "queuedAt"))) {
                        queue.remove(e);
                        break;
                    }
                }
            } else if (p.length != 3 || !"GET".equals(method)) {
                return Reply.error(404);
            }
            answer.add("assetQueue", array(v2, "assetQueue"));
            return Reply.json(answer);
        }
        if (p.length == 3 && "analytics".equals(p[1])) {
            if (findDevice(p[2]) == null) {
                return Reply.error(404);
            }
            JsonArray events = array(object(music, "analytics"), p[2]);
            if ("POST".equals(method)) {
                events.addAll(array(parse(body), "events"));
            } else if (!"GET".equals(method)) {
                return Reply.error(404);
            }
            return Reply.json(events);
        }
        if ("PUT".equals(method) && p.length == 4 && "schedules".equals(p[1]) && "items".equals(p[3])) {
            JsonArray items = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray();
            object(music, "schedules").add(p[2], items);
            return Reply.json(items);
        }
        if ("GET".equals(method) && p.length >= 3) {
            String table = p[1];
            boolean items = "schedules".equals(table) && p.length == 4 && "items".equals(p[3]);
            if (p.length == 3 || items) {
                JsonObject entries = object(music, table);
                if (entries.has(p[2])) {
                    return Reply.json(entries.get(p[2]));
                }
            }
        }
        return Reply.error(404);
    }

    /** A queue or flash item gets queuedAt (now, UTC) when the request has none. */
    private JsonObject stamped(JsonObject item) {
        if (!item.has("queuedAt")) {
            item.addProperty("queuedAt", now());
        }
        return item;
    }

    // Helpers

    private JsonObject findDevice(String cpuid) {
        for (JsonElement e : array(data, "devices")) {
            JsonObject device = e.getAsJsonObject();
            if (device.has("cpuid") && device.get("cpuid").getAsString().equalsIgnoreCase(cpuid)) {
                return device;
            }
        }
        return null;
    }

    private static JsonObject parse(byte[] body) {
        return new Gson().fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
    }

    private static JsonObject object(JsonObject parent, String name) {
        if (!parent.has(name) || !parent.get(name).isJsonObject()) {
            parent.add(name, new JsonObject());
        }
        return parent.getAsJsonObject(name);
    }

    private static JsonArray array(JsonObject parent, String name) {
        if (!parent.has(name) || !parent.get(name).isJsonArray()) {
            parent.add(name, new JsonArray());
        }
        return parent.getAsJsonArray(name);
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String queryParam(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
