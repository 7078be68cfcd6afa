// Stand-in for the conference backend that cannot be had: a small HTTP server implementing every
// endpoint of the server API contract from the made-up data in stubs/server/data.json, serving
// stubs/server/files/ under /files/, and keeping what requests send (tokens, users, votes, feedback,
// contest answers, avatars, messages, read flags) in memory until the process ends.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StubServer {
    static final String DIR = "stubs/server/", NF = "Not found", AUTH = "Authorization required";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final Set<String> OPEN_METHODS = new HashSet<>(Arrays.asList("SimpleAPI/getToken",
            "dmsConferences/getConferencesByAccount", "dmsConferences/getDetails"));
    static final Set<String> METHODS = new HashSet<>(Arrays.asList("dmsConferences/feedback", "dmsEvents/getAll",
            "dmsSpeakers/getAll", "dmsSponsors/getAll", "dmsFacilities/getAll", "dmsDocuments/getAll",
            "dmsGalleries/getAll", "dmsGalleries/getOneById", "dmsPolls/getAll", "dmsPolls/votePoll", "dmsNews/getAll",
            "dmsNews/markAsRead", "dmsNews/checkForUnreadNews", "dmsContests/getForConference",
            "dmsContests/hasUserAnswered", "dmsContests/isClosed", "dmsContests/sendAnswer", "dmsUsers/getAll",
            "dmsUsers/getOneById", "dmsUsers/updateAndLogin", "dmsUsers/uploadAvatar", "dmsUsers/getActivationCode",
            "dmsMessages/getConversations", "dmsMessages/getMessages", "dmsMessages/sendMessage",
            "dmsMessages/deleteConversation", "dmsMessages/checkForUnreadMessages"));

    static HttpServer server;
    static final Object LOCK = new Object();
    static final Map<Integer, JsonObject> confs = new LinkedHashMap<>();
    static final Map<String, Token> tokens = new HashMap<>();
    static final Map<String, byte[]> avatars = new HashMap<>();
    static final Map<String, JsonObject> votes = new HashMap<>();          // caller/id_poll -> user_answer
    static final Set<String> readNews = new HashSet<>();                  // caller/id_news
    static final Map<String, Object> contestAnswers = new HashMap<>();    // user/id_question -> answer id or photo
    static final List<JsonObject> feedback = new ArrayList<>();
    static final List<Msg> messages = new ArrayList<>();
    static final Map<String, Integer> conversations = new HashMap<>();   // "low-high" user pair -> id
    static int nextUser, nextMsg, nextAvatar;

    static class Token { int conf; Integer user; }

    static class Msg {
        int id, conf, from, to; String at, text; boolean read; Set<Integer> hidden = new HashSet<>();
        boolean visible(int u) { return (from == u || to == u) && !hidden.contains(u); }
        int other(int u) { return from == u ? to : from; }
    }

    public static synchronized void start(int port) {
        if (server != null) return;
        try {
            final HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            load();
            s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
            s.createContext("/", StubServer::handle);
            // Started from a daemon thread, so the dispatcher thread it creates is a daemon too.
            Thread t = new Thread(s::start);
            t.setDaemon(true);
            t.start();
            t.join();
            server = s;
        } catch (BindException e) {
            System.out.println("stub server: port " + port + " is taken, using the server already there");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        start(8742);
        System.out.println("Stub conference server on http://127.0.0.1:8742/ (Ctrl+C to stop)");
        Thread.currentThread().join();
    }

    static void load() throws IOException {
        JsonObject data = new JsonParser().parse(new InputStreamReader(new FileInputStream(DIR + "data.json"), "UTF-8")).getAsJsonObject();
        int maxUser = 0, maxMsg = 0;
        for (JsonElement e : data.getAsJsonArray("conferences")) {
            JsonObject c = e.getAsJsonObject();
            confs.put(c.get("id_conference").getAsInt(), c);
            for (JsonElement u : c.getAsJsonArray("attendees")) maxUser = Math.max(maxUser, u.getAsJsonObject().get("id_user").getAsInt());
            for (JsonElement me : c.getAsJsonArray("messages")) {
                JsonObject o = me.getAsJsonObject();
                Msg m = new Msg();
                m.id = o.get("id_message").getAsInt(); m.conf = c.get("id_conference").getAsInt();
                m.from = o.get("id_sender").getAsInt(); m.to = o.get("id_receiver").getAsInt();
                m.at = o.get("sent_at").getAsString(); m.text = o.get("message").getAsString(); m.read = o.get("is_read").getAsInt() == 1;
                messages.add(m);
                maxMsg = Math.max(maxMsg, m.id);
            }
        }
        nextUser = maxUser + 1;
        nextMsg = maxMsg + 1;
    }

    // ---- transport ----

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/files/")) { serveFile(ex, URLDecoder.decode(path.substring(7), "UTF-8")); return; }
            String m = URLDecoder.decode(path.substring(1), "UTF-8").trim(); // drops a trailing space or %20
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(readAll(ex.getRequestBody()), "UTF-8"), p);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
            Object reply;
            synchronized (LOCK) { reply = call(m, p, host); }
            String body = reply instanceof JsonElement ? GSON.toJson((JsonElement) reply)
                    .replace(NF, "Not\\u0020found").replace(AUTH, "Authorization\\u0020required") : (String) reply;
            send(ex, 200, reply instanceof JsonElement ? "application/json; charset=utf-8" : "text/plain; charset=utf-8", body.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "text/plain; charset=utf-8", NF.getBytes("UTF-8"));
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    static void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] b = null;
        if (path.startsWith("avatars/")) synchronized (LOCK) { b = avatars.get(path); }
        else if (!path.contains("..") && new File(DIR + "files/" + path).isFile()) b = Files.readAllBytes(new File(DIR + "files/" + path).toPath());
        if (b == null) { send(ex, 404, "text/plain; charset=utf-8", NF.getBytes("UTF-8")); return; }
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                : ext.equals("pdf") ? "application/pdf" : ext.equals("txt") ? "text/plain; charset=utf-8" : "application/octet-stream";
        send(ex, 200, type, b);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void parseForm(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    // ---- endpoints ----

    static Object call(String m, Map<String, String> p, String host) {
        if (OPEN_METHODS.contains(m)) return openCall(m, p, host);
        if (!METHODS.contains(m)) return NF;
        Token t = tokens.get(p.get("token"));
        String ic = str(p, "id_conference");
        if (t == null || (!ic.isEmpty() && !ic.equals(String.valueOf(t.conf)))) return AUTH;
        JsonObject c = confs.get(t.conf);
        String caller = t.user != null ? "u" + t.user : "t" + p.get("token");
        Integer u = t.user;
        switch (m) {
            case "dmsConferences/feedback": {
                if (str(p, "message").isEmpty()) return NF;
                JsonObject f = new JsonObject();
                f.addProperty("id_conference", t.conf); f.addProperty("caller", caller); f.addProperty("id_user", u);
                f.addProperty("time", now()); f.addProperty("message", p.get("message"));
                feedback.add(f);
                System.out.println("stub server: feedback " + f);
                return "true";
            }
            case "dmsEvents/getAll": return events(c);
            case "dmsSpeakers/getAll": {
                JsonArray a = new JsonArray();
                for (JsonElement e : c.getAsJsonArray("speakers")) {
                    JsonObject o = withUrl(e.getAsJsonObject(), host);
                    o.add("is_favorite", JsonNull.INSTANCE);
                    a.add(o);
                }
                return a;
            }
            case "dmsSponsors/getAll": {
                JsonArray a = new JsonArray();
                for (JsonElement e : c.getAsJsonArray("sponsors")) {
                    JsonObject o = withUrl(e.getAsJsonObject(), host);
                    JsonElement size = size(e.getAsJsonObject().get("image"));
                    o.add("image_original_size", size.isJsonObject() ? size : sizeObject(0, 0));
                    a.add(o);
                }
                return a;
            }
            case "dmsFacilities/getAll": {
                JsonArray a = new JsonArray();
                for (JsonElement e : c.getAsJsonArray("facilities")) {
                    JsonObject o = withUrl(e.getAsJsonObject(), host);
                    JsonArray plans = new JsonArray();
                    for (JsonElement fe : e.getAsJsonObject().getAsJsonArray("floorplans")) {
                        JsonObject f = new JsonObject();
                        f.add("name", fe.getAsJsonObject().get("name"));
                        f.add("thumb_url", url(host, fe.getAsJsonObject().get("image")));
                        f.add("image_url", url(host, fe.getAsJsonObject().get("image")));
                        plans.add(f);
                    }
                    o.add("floorplans", plans);
                    a.add(o);
                }
                return a;
            }
            case "dmsDocuments/getAll": {
                JsonArray a = new JsonArray();
                for (JsonElement e : c.getAsJsonArray("documents")) {
                    JsonObject d = e.getAsJsonObject(), o = new JsonObject();
                    o.add("id_document", d.get("id_document"));
                    o.add("name", d.get("name"));
                    o.add("document_url", url(host, d.get("file")));
                    a.add(o);
                }
                return a;
            }
            case "dmsGalleries/getAll": {
                JsonArray a = new JsonArray();
                for (JsonElement e : c.getAsJsonArray("galleries")) {
                    JsonObject g = e.getAsJsonObject(), o = new JsonObject();
                    o.add("id_gallery", g.get("id_gallery"));
                    o.add("name", g.get("name"));
                    o.add("image_url", url(host, g.getAsJsonArray("images").get(0)));
                    o.addProperty("images_count", g.getAsJsonArray("images").size());
                    a.add(o);
                }
                return a;
            }
            case "dmsGalleries/getOneById": {
                JsonObject g = byId(c.getAsJsonArray("galleries"), "id_gallery", p.get("id_gallery"));
                if (g == null) return NF;
                JsonArray images = new JsonArray(), thumbs = new JsonArray();
                for (JsonElement e : g.getAsJsonArray("images")) { images.add(url(host, e)); thumbs.add(url(host, e)); }
                JsonObject o = new JsonObject();
                o.add("images", images);
                o.add("thumbnails", thumbs);
                return o;
            }
            case "dmsPolls/getAll": {
                JsonObject poll = poll(c, p.get("id_event"));
                if (poll == null) return NF;
                JsonObject o = copy(poll);
                JsonArray ua = new JsonArray();
                JsonObject vote = votes.get(caller + "/" + poll.get("id_poll").getAsInt());
                if (vote != null) ua.add(vote);
                o.add("user_answer", ua);
                JsonArray a = new JsonArray();
                a.add(o);
                return a;
            }
            case "dmsPolls/votePoll": {
                JsonObject poll = poll(c, p.get("id_event"));
                if (poll == null || !String.valueOf(poll.get("id_poll").getAsInt()).equals(str(p, "id_poll"))) return NF;
                JsonObject vote;
                if (poll.get("type").getAsString().equals("radio")) {
                    vote = byId(poll.getAsJsonArray("answers"), "id_polls_answer", p.get("id_polls_answer"));
                    if (vote == null) return NF;
                } else {
                    vote = new JsonObject();
                    vote.addProperty("id_polls_answer", 0);
                    vote.addProperty("answer", p.containsKey("answer") ? p.get("answer") : "");
                }
                votes.put(caller + "/" + poll.get("id_poll").getAsInt(), vote);
                return "true";
            }
            case "dmsNews/getAll": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : c.getAsJsonArray("news")) {
                    JsonObject o = copy(e.getAsJsonObject());
                    o.addProperty("readable_date_insert", readable(o.get("date_insert").getAsString()));
                    o.addProperty("is_read", readNews.contains(caller + "/" + o.get("id_news").getAsInt()));
                    list.add(o);
                }
                list.sort((a, b) -> b.get("date_insert").getAsString().compareTo(a.get("date_insert").getAsString()));
                JsonObject o = new JsonObject();
                o.add("news", array(list));
                return o;
            }
            case "dmsNews/markAsRead": {
                JsonObject n = byId(c.getAsJsonArray("news"), "id_news", p.get("id_news"));
                if (n == null) return NF;
                readNews.add(caller + "/" + n.get("id_news").getAsInt());
                return "true";
            }
            case "dmsNews/checkForUnreadNews": {
                int unread = 0;
                for (JsonElement e : c.getAsJsonArray("news"))
                    if (!readNews.contains(caller + "/" + e.getAsJsonObject().get("id_news").getAsInt())) unread++;
                JsonObject o = new JsonObject();
                o.addProperty("unread_news", unread);
                return o;
            }
            case "dmsContests/getForConference":
            case "dmsContests/hasUserAnswered":
            case "dmsContests/isClosed":
            case "dmsContests/sendAnswer":
                return contest(m, c, p, u, host);
            case "dmsUsers/getAll": {
                JsonArray a = new JsonArray();
                for (JsonElement e : c.getAsJsonArray("attendees")) a.add(userJson(e.getAsJsonObject(), host));
                return a;
            }
            case "dmsUsers/getOneById": {
                JsonObject user = byId(c.getAsJsonArray("attendees"), "id_user", p.get("id_user"));
                return user == null ? NF : userJson(user, host);
            }
            case "dmsUsers/updateAndLogin": return updateAndLogin(c, p);
            case "dmsUsers/uploadAvatar": {
                byte[] img = photo(p.get("file_content"));
                JsonObject user = u == null ? null : byId(c.getAsJsonArray("attendees"), "id_user", "" + u);
                if (img == null || user == null) return NF;
                String path = "avatars/" + u + "-" + (++nextAvatar) + ".jpg";
                avatars.put(path, img);
                user.addProperty("image", path);
                JsonObject o = new JsonObject();
                o.add("image_url", url(host, new JsonPrimitive(path)));
                return o;
            }
            case "dmsUsers/getActivationCode": {
                JsonObject user = byEmail(c, str(p, "email"));
                if (user == null) return "Unknown e-mail address";
                System.out.println("stub server: activation code for " + user.get("email").getAsString() + " is "
                        + user.get("activation_code").getAsString());
                return "true";
            }
            default: return messages(m, c, p, u, host);
        }
    }

    static Object openCall(String m, Map<String, String> p, String host) {
        if (m.equals("SimpleAPI/getToken")) {
            JsonObject c = confs.get(toInt(p.get("id_conference")));
            if (c == null) return "false";
            String email = str(p, "email"), code = str(p, "activation_code");
            Token t = new Token();
            t.conf = c.get("id_conference").getAsInt();
            if (email.isEmpty() && code.isEmpty()) {
                if (c.get("is_open").getAsInt() != 1) return "false";
            } else {
                JsonObject user = byEmail(c, email);
                if (user == null || !user.get("activation_code").getAsString().equals(code)) return "false";
                t.user = user.get("id_user").getAsInt();
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, t);
            JsonObject o = new JsonObject();
            o.addProperty("token", token);
            return o;
        }
        if (m.equals("dmsConferences/getConferencesByAccount")) {
            JsonArray a = new JsonArray();
            for (JsonObject c : confs.values()) {
                if (!c.getAsJsonArray("accounts").contains(new JsonPrimitive(str(p, "id_account")))) continue;
                JsonObject o = new JsonObject();
                for (String k : new String[]{"conference_name_en", "entry_code", "start_datetime", "end_datetime"}) o.add(k, c.get(k));
                o.add("image_url", url(host, c.get("image")));
                o.add("image_original_size", size(c.get("image")));
                a.add(o);
            }
            return a;
        }
        for (JsonObject c : confs.values()) { // dmsConferences/getDetails
            if (!c.get("entry_code").getAsString().equalsIgnoreCase(str(p, "entry_code"))) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id_conference", "is_open", "entry_code", "conference_name_en", "conference_subtitle_en",
                    "conference_description_en", "app_market_url_android", "start_datetime", "end_datetime", "duration", "facebook",
                    "twitter", "foursquare", "youtube", "website", "email", "phone"}) o.add(k, c.get(k));
            o.add("image_url", url(host, c.get("image")));
            return o;
        }
        return NF;
    }

    static JsonArray events(JsonObject c) {
        Map<Integer, JsonObject> tracks = new HashMap<>(), rooms = new HashMap<>(), places = new HashMap<>();
        for (JsonElement e : c.getAsJsonArray("tracks")) tracks.put(e.getAsJsonObject().get("id_track").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : c.getAsJsonArray("rooms")) rooms.put(e.getAsJsonObject().get("id_room").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : c.getAsJsonArray("facilities")) places.put(e.getAsJsonObject().get("id_location").getAsInt(), e.getAsJsonObject());
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : c.getAsJsonArray("events")) {
            JsonObject ev = e.getAsJsonObject(), o = new JsonObject();
            for (String k : new String[]{"id_event", "name", "description"}) o.add(k, ev.get(k));
            o.addProperty("start_date", ev.get("start_datetime").getAsString().substring(0, 10));
            o.add("start_datetime", ev.get("start_datetime"));
            o.add("end_datetime", ev.get("end_datetime"));
            o.addProperty("has_polls", ev.has("poll") && ev.get("poll").isJsonObject() ? "true" : "false");
            JsonObject room = rooms.get(ev.get("id_room").getAsInt()), track = tracks.get(ev.get("id_track").getAsInt());
            JsonObject place = room == null ? null : places.get(room.get("id_location").getAsInt());
            o.addProperty("id_room", room == null ? 0 : room.get("id_room").getAsInt());
            o.addProperty("room_name", room == null ? "" : room.get("room_name").getAsString());
            o.addProperty("facility_name", place == null ? "" : place.get("name").getAsString());
            o.addProperty("id_track", track == null ? 0 : track.get("id_track").getAsInt());
            o.addProperty("track_name", track == null ? "" : track.get("track_name").getAsString());
            o.addProperty("track_color", track == null ? 0 : (int) (0xFF000000L | Long.parseLong(track.get("color").getAsString().substring(1), 16)));
            o.add("speakers", ev.get("speakers"));
            list.add(o);
        }
        list.sort((a, b) -> a.get("start_datetime").getAsString().compareTo(b.get("start_datetime").getAsString()));
        return array(list);
    }

    static JsonObject poll(JsonObject c, String idEvent) {
        JsonObject ev = byId(c.getAsJsonArray("events"), "id_event", idEvent);
        return ev != null && ev.has("poll") && ev.get("poll").isJsonObject() ? ev.getAsJsonObject("poll") : null;
    }

    static Object contest(String m, JsonObject c, Map<String, String> p, Integer u, String host) {
        if (!c.has("contest") || !c.get("contest").isJsonObject()) return NF;
        JsonObject k = c.getAsJsonObject("contest");
        boolean answered = u != null;
        for (JsonElement q : k.getAsJsonArray("questions"))
            answered &= contestAnswers.containsKey(u + "/" + q.getAsJsonObject().get("id_contests_question").getAsInt());
        String status = k.get("status").getAsString();
        JsonObject o = new JsonObject();
        if (m.equals("dmsContests/hasUserAnswered")) { o.addProperty("has_user_answered", answered); return o; }
        if (m.equals("dmsContests/isClosed")) { o.addProperty("is_closed", status.equals("CLOSED")); return o; }
        if (m.equals("dmsContests/sendAnswer")) {
            JsonObject q = byId(k.getAsJsonArray("questions"), "id_contests_question", p.get("id_contests_question"));
            if (u == null || q == null || !status.equals("STARTED")) return NF;
            Object answer;
            if (q.get("type").getAsString().equals("radio")) {
                JsonObject a = byId(q.getAsJsonArray("answers"), "id_contests_questions_answer", p.get("id_contests_questions_answer"));
                if (a == null) return NF;
                answer = a.get("id_contests_questions_answer").getAsInt();
            } else if ((answer = photo(p.get("file_content"))) == null) return NF;
            contestAnswers.put(u + "/" + q.get("id_contests_question").getAsInt(), answer);
            return "true";
        }
        for (String key : new String[]{"id_contest", "title", "description", "not_started_description", "closed_description",
                "outcome_description", "status", "rules_url"}) o.add(key, k.get(key));
        o.addProperty("is_closed", status.equals("CLOSED") ? 1 : 0);
        o.addProperty("has_user_answered", answered);
        o.add("image_url", url(host, k.get("image")));
        JsonElement size = size(k.get("image"));
        o.add("image_original_size", size.isJsonObject() ? size : sizeObject(0, 0));
        JsonArray qs = new JsonArray();
        for (JsonElement qe : k.getAsJsonArray("questions")) {
            JsonObject q = qe.getAsJsonObject(), qo = new JsonObject();
            for (String key : new String[]{"id_contests_question", "question", "type"}) qo.add(key, q.get(key));
            qo.add("image_url", url(host, q.get("image")));
            qo.add("answers", q.get("answers"));
            qs.add(qo);
        }
        o.add("questions", qs);
        return o;
    }

    static Object updateAndLogin(JsonObject c, Map<String, String> p) {
        String email = str(p, "email"), code = str(p, "activation_code");
        JsonObject user = byEmail(c, email);
        boolean save = false;
        for (String k : new String[]{"firstname", "lastname", "headline", "company_position", "description"}) save |= p.containsKey(k);
        if (save) {
            if (user == null || code.isEmpty() || !user.get("activation_code").getAsString().equals(code)) return NF;
            for (String k : new String[]{"firstname", "lastname", "description", "company_position", "headline"})
                if (p.containsKey(k)) user.addProperty(k.equals("company_position") ? "headline" : k, p.get(k));
            return loginReply(user, "");
        }
        if (email.isEmpty() || code.isEmpty()) return loginReply(null, "Please enter your e-mail and activation code.");
        if (user != null) return user.get("activation_code").getAsString().equals(code) ? loginReply(user, "")
                : loginReply(null, "Wrong activation code.");
        if (c.get("is_open").getAsInt() != 1) return loginReply(null, "Unknown e-mail address.");
        user = new JsonObject();
        user.addProperty("id_user", nextUser++);
        user.addProperty("email", email);
        user.addProperty("activation_code", code);
        for (String k : new String[]{"firstname", "lastname", "description", "headline", "country_name", "phone", "experience", "education", "image"})
            user.addProperty(k, "");
        user.addProperty("organizer", false);
        user.addProperty("added_from", "mail");
        c.getAsJsonArray("attendees").add(user);
        return loginReply(user, "");
    }

    static JsonObject loginReply(JsonObject user, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("id_user", user == null ? "" : user.get("id_user").getAsString());
        o.addProperty("text", text);
        return o;
    }

    static Object messages(String m, JsonObject c, Map<String, String> p, Integer u, String host) {
        int conf = c.get("id_conference").getAsInt();
        if (m.equals("dmsMessages/checkForUnreadMessages")) {
            int unread = 0;
            if (u != null) for (Msg x : messages) if (x.conf == conf && x.to == u && !x.read && x.visible(u)) unread++;
            JsonObject o = new JsonObject();
            o.addProperty("unread_messages", unread);
            return o;
        }
        if (u == null) return NF;
        switch (m) {
            case "dmsMessages/getConversations": {
                Map<Integer, Msg> latest = new LinkedHashMap<>();
                Map<Integer, Integer> unread = new HashMap<>();
                for (Msg x : messages) {
                    if (x.conf != conf || !x.visible(u)) continue;
                    Msg l = latest.get(x.other(u));
                    if (l == null || cmp(x, l) > 0) latest.put(x.other(u), x);
                    if (x.to == u && !x.read) unread.merge(x.from, 1, Integer::sum);
                }
                List<Msg> list = new ArrayList<>(latest.values());
                list.sort((a, b) -> cmp(b, a));
                JsonArray a = new JsonArray();
                for (Msg x : list) {
                    int partner = x.other(u);
                    JsonObject pu = byId(c.getAsJsonArray("attendees"), "id_user", "" + partner), o = new JsonObject();
                    o.addProperty("id_conversation", conversation(u, partner));
                    o.addProperty("id_partner", partner);
                    o.addProperty("id_sender", x.from);
                    o.addProperty("id_receiver", x.to);
                    o.addProperty("sent_at", x.at);
                    o.addProperty("message", x.text);
                    o.addProperty("firstname", pu == null ? "" : pu.get("firstname").getAsString());
                    o.addProperty("lastname", pu == null ? "" : pu.get("lastname").getAsString());
                    o.add("image_url", pu == null ? new JsonPrimitive("") : url(host, pu.get("image")));
                    o.addProperty("unread_messages", unread.containsKey(partner) ? unread.get(partner) : 0);
                    a.add(o);
                }
                return a;
            }
            case "dmsMessages/getMessages": {
                JsonObject partner = byId(c.getAsJsonArray("attendees"), "id_user", p.get("id_partner"));
                Integer limit = toInt(p.get("limit"));
                if (partner == null || limit == null || limit < 1) return NF;
                int pid = partner.get("id_user").getAsInt();
                List<Msg> list = new ArrayList<>();
                for (Msg x : messages) if (x.conf == conf && x.visible(u) && x.other(u) == pid) list.add(x);
                list.sort(StubServer::cmp);
                list = list.subList(Math.max(0, list.size() - limit), list.size());
                JsonArray a = new JsonArray();
                for (Msg x : list) {
                    JsonObject o = new JsonObject(), sender = byId(c.getAsJsonArray("attendees"), "id_user", "" + x.from);
                    o.addProperty("id_sender", x.from);
                    o.addProperty("id_receiver", x.to);
                    o.addProperty("is_read", x.read ? 1 : 0);
                    o.addProperty("sent_at", x.at);
                    o.addProperty("message", x.text);
                    o.addProperty("is_from_organizer", sender != null && sender.get("organizer").getAsBoolean() ? "1" : "0");
                    a.add(o);
                }
                for (Msg x : messages) if (x.conf == conf && x.from == pid && x.to == u && x.visible(u)) x.read = true;
                return a;
            }
            case "dmsMessages/sendMessage": {
                JsonObject to = byId(c.getAsJsonArray("attendees"), "id_user", p.get("id_receiver"));
                if (to == null || to.get("id_user").getAsInt() == u || str(p, "message").isEmpty()) return NF;
                Msg x = new Msg();
                x.id = nextMsg++; x.conf = conf; x.from = u; x.to = to.get("id_user").getAsInt(); x.at = now(); x.text = p.get("message");
                messages.add(x);
                return "true";
            }
            default: { // dmsMessages/deleteConversation
                Integer partner = toInt(p.get("id_partner"));
                if (partner == null) return NF;
                for (Msg x : messages) if (x.conf == conf && x.visible(u) && x.other(u) == partner) x.hidden.add(u);
                return "true";
            }
        }
    }

    // ---- helpers ----

    /** Orders messages oldest first: by sent_at, then by id. */
    static int cmp(Msg a, Msg b) {
        int d = a.at.compareTo(b.at);
        return d != 0 ? d : Integer.compare(a.id, b.id);
    }

    static int conversation(int a, int b) {
        String key = Math.min(a, b) + "-" + Math.max(a, b);
        if (!conversations.containsKey(key)) conversations.put(key, conversations.size() + 1);
        return conversations.get(key);
    }

    static JsonObject userJson(JsonObject user, String host) {
        JsonObject o = new JsonObject();
        o.add("id_user", user.get("id_user"));
        for (String k : new String[]{"firstname", "lastname", "description", "headline", "country_name", "email", "phone", "experience", "education"})
            o.add(k, user.get(k));
        o.add("image_url", url(host, user.get("image")));
        o.addProperty("added_from", user.has("added_from") ? user.get("added_from").getAsString() : "data");
        o.add("is_favorite", JsonNull.INSTANCE);
        return o;
    }

    static JsonObject byEmail(JsonObject c, String email) {
        if (email.isEmpty()) return null;
        for (JsonElement e : c.getAsJsonArray("attendees"))
            if (e.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) return e.getAsJsonObject();
        return null;
    }

    /** The element of a whose key equals the decimal id, or null (also for a missing or invalid id). */
    static JsonObject byId(JsonArray a, String key, String id) {
        Integer n = toInt(id);
        if (n == null || a == null) return null;
        for (JsonElement e : a) if (e.getAsJsonObject().get(key).getAsInt() == n) return e.getAsJsonObject();
        return null;
    }

    /** A shallow copy whose "image" (a path under files/) becomes an absolute "image_url". */
    static JsonObject withUrl(JsonObject src, String host) {
        JsonObject o = copy(src);
        o.remove("image");
        o.add("image_url", url(host, src.get("image")));
        return o;
    }

    static JsonObject copy(JsonObject src) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : src.entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    /** null, "" and "false" (the data's "no image" values) pass through; a path becomes an absolute URL. */
    static JsonElement url(String host, JsonElement path) {
        if (path == null || path.isJsonNull()) return JsonNull.INSTANCE;
        String s = path.getAsString();
        return new JsonPrimitive(s.isEmpty() || s.equals("false") ? s : "http://" + host + "/files/" + s);
    }

    /** {"width","height"} read from the file, or false when there is none. */
    static JsonElement size(JsonElement path) {
        try {
            int[] wh = imageSize(Files.readAllBytes(new File(DIR + "files/" + path.getAsString()).toPath()));
            return wh == null ? new JsonPrimitive(false) : sizeObject(wh[0], wh[1]);
        } catch (Exception e) {
            return new JsonPrimitive(false);
        }
    }

    static JsonObject sizeObject(int w, int h) {
        JsonObject o = new JsonObject();
        o.addProperty("width", w);
        o.addProperty("height", h);
        return o;
    }

    /** Width and height of a PNG or JPEG, or null when the bytes are neither. */
    static int[] imageSize(byte[] b) {
        if (b.length > 24 && (b[0] & 255) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
            return new int[]{u16(b, 18), u16(b, 22)};
        if (b.length > 4 && (b[0] & 255) == 0xFF && (b[1] & 255) == 0xD8) {
            for (int i = 2; i + 9 < b.length && (b[i] & 255) == 0xFF; i += 2 + u16(b, i + 2)) {
                int mk = b[i + 1] & 255;
                if (mk >= 0xC0 && mk <= 0xCF && mk != 0xC4 && mk != 0xC8 && mk != 0xCC) return new int[]{u16(b, i + 7), u16(b, i + 5)};
            }
        }
        return null;
    }

    static int u16(byte[] b, int i) { return (b[i] & 255) << 8 | (b[i + 1] & 255); }

    /** The bytes of a base64 (MIME-style, line breaks allowed) PNG or JPEG, or null. */
    static byte[] photo(String base64) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(base64);
            return imageSize(b) == null ? null : b;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String str(Map<String, String> p, String k) { return p.containsKey(k) ? p.get(k).trim() : ""; }

    static Integer toInt(String s) {
        try { return Integer.valueOf(s.trim()); } catch (RuntimeException e) { return null; }
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()); }

    static String readable(String dateTime) {
        try {
            return new SimpleDateFormat("d MMM yyyy, HH:mm", Locale.ENGLISH)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(dateTime));
        } catch (Exception e) {
            return dateTime;
        }
    }
}
