// Stand-in for the app's own back end (ApiUrls' endpoints) and its verification service, which
// can't be had: an in-memory HTTP server on 127.0.0.1 that keeps what clients send and answers
// each endpoint in the JSON shape the app parses, computed from what was sent. What the real server
// would push to a device it keeps per user; takePushes hands it over for delivery the way GCM does.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    private final HttpServer http;
    private int pushCount = 0;

    final Set<String> users = new LinkedHashSet<String>();
    // the last code each number asked to be sent, and the device each number signed up on
    final Map<String, String> codes = new HashMap<String, String>();
    final Map<String, String> devices = new HashMap<String, String>();
    final Map<String, String> pushTokens = new HashMap<String, String>();
    final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();
    // status of a friendship as each side sees it, keyed "who|friend", in the app's codes
    final Map<String, Integer> statuses = new HashMap<String, Integer>();
    final Set<String> friendships = new LinkedHashSet<String>();
    final Map<String, List<JSONObject>> pushes = new HashMap<String, List<JSONObject>>();
    final Map<String, JSONObject> apps = new HashMap<String, JSONObject>();
    // what the app store lists for each package
    final Map<String, JSONObject> store = new HashMap<String, JSONObject>();
    final Map<String, JSONArray> songs = new HashMap<String, JSONArray>();
    final Map<String, JSONArray> feeds = new HashMap<String, JSONArray>();
    final Map<String, JSONObject> shares = new HashMap<String, JSONObject>();
    final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
    final Map<String, Object> received = new LinkedHashMap<String, Object>();
    final List<String> links = new ArrayList<String>();
    JSONObject config = new JSONObject();

    public BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    /** The address to give the app's settings fenvimex.api.url and fenvimex.verify.url. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** What the back office sets as the app's config. */
    public synchronized void setConfig(JSONObject config) {
        this.config = config;
    }

    /**
     * What the app store lists for a package, as the back office keeps it: starRating,
     * numDownloads, appCategory (GAME_... for a game), iconImage and title.
     */
    public synchronized void setStoreDetails(String packageId, JSONObject details) {
        store.put(packageId, details);
    }

    /** The pushes waiting for a user, each a GCM "message" string, in the order they were made. */
    public synchronized List<String> takePushes(String number) {
        List<String> messages = new ArrayList<String>();
        List<JSONObject> waiting = pushes.remove(number);
        if (waiting != null) {
            for (JSONObject message : waiting) {
                messages.add(message.toString());
            }
        }
        return messages;
    }

    /** The last payload received on an endpoint, e.g. "/UpdateApps". */
    public synchronized Object received(String path) {
        return received.get(path);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        int status = 200;
        try {
            Map<String, byte[]> form = readForm(exchange);
            synchronized (this) {
                reply = answer(path, form);
            }
            // the app's uploads of deflated files expect a deflated reply
            if (reply != null && "/UploadMyApps".equals(path)) {
                reply = deflate(reply);
            }
            if (reply == null) {
                status = 404;
                reply = "Not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException | DataFormatException | RuntimeException e) {
            status = 400;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private byte[] answer(String path, Map<String, byte[]> form) throws JSONException, DataFormatException {
        // profile pictures arrive as "<number>.jpg" and are served back at /p/<number>.jpg
        if ("/UpdateUserProfile".equals(path)) {
            String name = form.keySet().iterator().next();
            pictures.put(name.substring(0, name.indexOf('.')), form.get(name));
            return ok();
        }
        if (path.startsWith("/p/")) {
            return pictures.get(path.substring(3, path.lastIndexOf('.')));
        }
        JSONObject request = request(form, "/UploadMyApps".equals(path));
        String who = request.optString("who", null);
        Object has = request.opt("has");
        received.put(path, has != null ? has : request);
        if ("/SignupOrSignin".equals(path)) {
            return signUp(who, (JSONObject) has);
        }
        if (who != null && !"1234512345".equals(who)) {
            users.add(who);
        }
        switch (path) {
            case "/PushRegistration":
                pushTokens.put(who, String.valueOf(has));
                return ok();
            case "/UploadMyApps":
                apps.put(who, request.getJSONObject("has"));
                return ok();
            case "/VerificationOTPApi":
                return text(new JSONObject().put("status", "0000")
                        .put("type", request.getJSONObject("service").optString("type")));
            case "/ConfigService":
                return text(config);
            case "/PushAcknowledgement":
                return ok();
            case "/ContactsUpload":
                return text(findFriends(who, request.getJSONObject("data").keys()));
            case "/FindFriends":
                return text(findFriends(who, strings((JSONArray) has).iterator()));
            case "/JoiningPush":
                pushToFollowers(who, "0001", new JSONObject());
                return ok();
            case "/GetFriendsList":
                return text(new JSONObject().put("has", friendList(who)));
            case "/FriendRequestApi":
                return friendRequest(who, (JSONObject) has);
            case "/FeedReciever":
                JSONObject feed = (JSONObject) has;
                list(feeds, who).put(feed);
                return text(new JSONObject().put("status", "0").put("data", feed));
            case "/GetFeed":
                return text(new JSONObject().put("events", ownFeed(who)));
            case "/P2P":
                JSONObject message = (JSONObject) has;
                push(message.getString("to"), "0099", who, message.getJSONObject("data"));
                return ok();
            case "/UpdateApps":
                updateApps(who, (JSONObject) has);
                return ok();
            case "/GetAppDetail":
                return text(appDetails(request.getJSONArray("package")));
            case "/GetUserApps":
                return text(new JSONObject().put(who, userApps(strings((JSONArray) has))));
            case "/GetApps":
                return text(discover(who));
            case "/LinkShortner":
                links.add(String.valueOf(has));
                return text(new JSONObject().put("has", url() + "/l/" + links.size()));
            case "/ShareSongsApi":
                JSONObject share = (JSONObject) has;
                shares.put(share.getString("uid"), new JSONObject().put("from", who).put("songs", share.get("songs")));
                return ok();
            case "/InvitePostBack":
                JSONObject referral = (JSONObject) has;
                JSONObject shared = shares.get(referral.optString("utm_content"));
                JSONArray sharedSongs = shared != null && shared.getString("from").equals(referral.optString("utm_source"))
                        ? songsOf(shared.getString("from"), shared.getJSONArray("songs")) : new JSONArray();
                return text(new JSONObject().put("shareSongs", new JSONObject().put("shareSongs", sharedSongs)));
            case "/UpdateSongs":
                addSongs(who, new JSONArray().put(((JSONObject) has).getJSONObject("song")));
                return ok();
            case "/UploadMySongs":
                addSongs(who, (JSONArray) has);
                return ok();
            case "/getUserSongs":
                JSONObject friendsSongs = new JSONObject();
                for (String friend : strings(((JSONObject) has).optJSONArray("has"))) {
                    if (!friend.equals(who) && songs.containsKey(friend)) {
                        friendsSongs.put(friend, songsOf(friend, songs.get(friend)));
                    }
                }
                return text(new JSONObject().put(who, friendsSongs));
            case "/GetProfilePicture":
                JSONObject urls = new JSONObject();
                for (String number : strings((JSONArray) has)) {
                    if (pictures.containsKey(number)) {
                        urls.put(number, url() + "/p/" + number + ".jpg");
                    }
                }
                return text(urls);
            case "/InvalidContactsApi":
            case "/LogsReciever":
                return ok();
            default:
                return null;
        }
    }

    /* REQUESTS */

    // Volley posts forms; the multipart uploads carry a file part instead.
    private Map<String, byte[]> readForm(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> form = new LinkedHashMap<String, byte[]>();
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                String content = part.substring(headerEnd + 4, part.length() - 2);
                String name = attribute(headers, "filename");
                if (name == null) {
                    name = attribute(headers, "name");
                }
                form.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8").getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return form;
    }

    // The JSON a request carries: the "json" or "data" form field, or the uploaded file, whose
    // name is the sender's number; a deflated file holds the payload.
    private JSONObject request(Map<String, byte[]> form, boolean deflated) throws JSONException, DataFormatException {
        if (form.containsKey("json")) {
            return new JSONObject(new String(form.get("json"), StandardCharsets.UTF_8));
        }
        if (form.containsKey("data")) {
            return new JSONObject(new String(form.get("data"), StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, byte[]> file : form.entrySet()) {
            String name = file.getKey();
            String who = name.substring(0, name.indexOf('.'));
            if (deflated) {
                JSONObject has = new JSONObject(new String(inflate(file.getValue()), StandardCharsets.UTF_8));
                return new JSONObject().put("who", who).put("has", has);
            }
            return new JSONObject(new String(file.getValue(), StandardCharsets.UTF_8)).put("who", who);
        }
        return new JSONObject();
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int start = at + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static byte[] text(JSONObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] ok() throws JSONException {
        return text(new JSONObject().put("status", "0"));
    }

    static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }

    static byte[] inflate(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!inflater.finished()) {
            int count = inflater.inflate(buffer);
            if (count == 0 && inflater.needsInput()) {
                throw new DataFormatException("incomplete deflate data");
            }
            out.write(buffer, 0, count);
        }
        inflater.end();
        return out.toByteArray();
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> values = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            values.add(array.getString(i));
        }
        return values;
    }

    private static JSONArray list(Map<String, JSONArray> lists, String who) {
        JSONArray list = lists.get(who);
        if (list == null) {
            list = new JSONArray();
            lists.put(who, list);
        }
        return list;
    }

    private void push(String to, String type, String from, JSONObject data) throws JSONException {
        JSONObject message = new JSONObject().put("type", type).put("from", from)
                .put("id", String.valueOf(++pushCount)).put("data", data);
        List<JSONObject> waiting = pushes.get(to);
        if (waiting == null) {
            waiting = new ArrayList<JSONObject>();
            pushes.put(to, waiting);
        }
        waiting.add(message);
    }

    /* REGISTRATION */

    // A request with a code asks for it to be sent by SMS; one with the device signs the number up
    // with the code it received: rout 1 a new number, 2 the same device again, 3 another device.
    private byte[] signUp(String who, JSONObject request) throws JSONException {
        if (!request.has("device")) {
            codes.put(who, request.optString("mvc"));
            return ok();
        }
        if (!request.optString("mvc").equals(codes.get(who))) {
            return text(new JSONObject().put("status", "9999"));
        }
        String device = request.getJSONObject("device").optString("deviceId");
        String before = devices.put(who, device);
        users.add(who);
        String rout = before == null ? "1" : before.equals(device) ? "2" : "3";
        return text(new JSONObject().put("status", "0000").put("rout", rout));
    }

    /* FRIENDS */

    // The uploaded numbers that belong to users, the sender's own included.
    private JSONObject findFriends(String who, Iterator<String> numbers) throws JSONException {
        Set<String> theirs = contacts.get(who);
        if (theirs == null) {
            theirs = new LinkedHashSet<String>();
            contacts.put(who, theirs);
        }
        while (numbers.hasNext()) {
            theirs.add(numbers.next());
        }
        JSONArray found = new JSONArray().put(who);
        for (String number : theirs) {
            if (users.contains(number) && !number.equals(who)) {
                found.put(number);
            }
        }
        return new JSONObject().put("has", found);
    }

    private JSONArray friendList(String who) throws JSONException {
        Set<String> numbers = new LinkedHashSet<String>();
        if (contacts.containsKey(who)) {
            for (String number : contacts.get(who)) {
                if (users.contains(number)) {
                    numbers.add(number);
                }
            }
        }
        for (String key : statuses.keySet()) {
            if (key.startsWith(who + "|")) {
                numbers.add(key.substring(who.length() + 1));
            }
        }
        numbers.remove(who);
        JSONArray list = new JSONArray();
        for (String friend : numbers) {
            Integer status = statuses.get(who + "|" + friend);
            list.put(new JSONObject().put("friend", friend)
                    .put("if_Friend", friendships.contains(pair(who, friend)) ? 1 : 0)
                    .put("status", status == null ? 0 : status));
        }
        return list;
    }

    // The events the user himself posted, in the fields of the app's FeedItem: an event's
    // duration is its label, its title its kind and its jsonString its json.
    private JSONArray ownFeed(String who) throws JSONException {
        JSONArray events = new JSONArray();
        JSONArray posted = list(feeds, who);
        for (int i = 0; i < posted.length(); i++) {
            JSONObject feed = posted.getJSONObject(i);
            JSONObject event = feed.getJSONObject("event");
            events.put(new JSONObject().put("timestamp", feed.opt("timestamp")).put("type", feed.opt("type"))
                    .put("who", feed.opt("who")).put("event", new JSONObject()
                            .put("peer", event.opt("peer")).put("code", event.opt("code"))
                            .put("label", event.opt("duration")).put("kind", event.opt("title"))
                            .put("json", String.valueOf(event.opt("jsonString")))));
        }
        return events;
    }

    // 3002 accepts the friend, 3003 rejects; the friend is told with a push of the same type.
    private byte[] friendRequest(String who, JSONObject request) throws JSONException {
        String friend = request.getString("friend");
        String code = request.getString("code");
        if ("3002".equals(code)) {
            statuses.put(who + "|" + friend, 6);
            statuses.put(friend + "|" + who, 2);
            friendships.add(pair(who, friend));
        } else if ("3003".equals(code)) {
            statuses.put(who + "|" + friend, 7);
            statuses.put(friend + "|" + who, 3);
            friendships.remove(pair(who, friend));
        } else {
            return text(new JSONObject().put("result", "ERROR").put("status", 1));
        }
        push(friend, code, who, new JSONObject());
        return text(new JSONObject().put("result", "OK").put("status", 0));
    }

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    /* APPS */

    // The users who have the sender among their contacts hear of a new shared app (0002), of a
    // change of an app's sharing (0004) and of a removed app (0005).
    private void updateApps(String who, JSONObject has) throws JSONException {
        JSONObject theirs = apps.get(who);
        if (theirs == null) {
            theirs = new JSONObject();
            apps.put(who, theirs);
        }
        JSONArray added = has.optJSONArray("added");
        for (int i = 0; added != null && i < added.length(); i++) {
            JSONObject app = added.getJSONObject(i);
            String packageId = app.getString("package");
            JSONObject before = theirs.optJSONObject(packageId);
            theirs.put(packageId, app);
            boolean shared = app.optBoolean("shared", true);
            if (before == null && shared) {
                pushToFollowers(who, "0002", new JSONObject().put(packageId, appFields(app)));
            } else if (before != null && before.optBoolean("shared", true) != shared) {
                pushToFollowers(who, "0004", new JSONObject().put(packageId, new JSONObject()
                        .put("shared", shared).put("install_time", app.optString("install_time"))));
            }
        }
        for (String deleted : strings(has.optJSONArray("deleted"))) {
            if (theirs.remove(deleted) != null) {
                pushToFollowers(who, "0005", new JSONObject().put(deleted, true));
            }
        }
    }

    private void pushToFollowers(String who, String type, JSONObject data) throws JSONException {
        for (String user : users) {
            Set<String> theirs = contacts.get(user);
            if (!user.equals(who) && theirs != null && theirs.contains(who)) {
                push(user, type, who, data);
            }
        }
    }

    // An app as a friend sees it: what its user reported, with what the store lists for it; the
    // store's category tells a game.
    private JSONObject appFields(JSONObject app) throws JSONException {
        String packageId = app.getString("package");
        JSONObject fields = new JSONObject()
                .put("packageId", packageId)
                .put("name", app.optString("name"))
                .put("title", app.optString("name"))
                .put("system", app.optBoolean("system"))
                .put("shared", app.optBoolean("shared", true))
                .put("install_time", app.optString("install_time"))
                .put("via_fenvimex", app.optBoolean("via_fenvimex"));
        JSONObject listed = store.get(packageId);
        if (listed != null) {
            Iterator<String> keys = listed.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                fields.put(key, listed.get(key));
            }
        }
        return fields.put("appType", fields.optString("appCategory").startsWith("GAME") ? "GAME" : "APPLICATION");
    }

    // What the store lists and the users have told of each package.
    private JSONObject appDetails(JSONArray packages) throws JSONException {
        JSONObject details = new JSONObject();
        for (String packageId : strings(packages)) {
            if (store.containsKey(packageId)) {
                details.put(packageId, appFields(new JSONObject().put("package", packageId)));
            }
            for (JSONObject theirs : apps.values()) {
                JSONObject app = theirs.optJSONObject(packageId);
                if (app != null) {
                    details.put(packageId, appFields(app));
                }
            }
        }
        return details;
    }

    // Each friend's apps, in the maps "application" and "game" of package to the app's fields.
    private JSONObject userApps(List<String> friends) throws JSONException {
        JSONObject all = new JSONObject();
        for (String friend : friends) {
            JSONObject theirs = apps.get(friend);
            JSONObject application = new JSONObject();
            JSONObject game = new JSONObject();
            Iterator<String> keys = theirs == null ? new ArrayList<String>().iterator() : theirs.keys();
            while (keys.hasNext()) {
                JSONObject fields = appFields(theirs.getJSONObject(keys.next()));
                ("GAME".equals(fields.getString("appType")) ? game : application).put(fields.getString("packageId"), fields);
            }
            all.put(friend, new JSONObject().put("application", application).put("game", game));
        }
        return all;
    }

    // The apps the user's friends share, each with the friends who have it and since when.
    private JSONObject discover(String who) throws JSONException {
        JSONObject items = new JSONObject();
        JSONArray friends = friendList(who);
        for (int i = 0; i < friends.length(); i++) {
            String friend = friends.getJSONObject(i).getString("friend");
            JSONObject theirs = apps.get(friend);
            Iterator<String> keys = theirs == null ? new ArrayList<String>().iterator() : theirs.keys();
            while (keys.hasNext()) {
                JSONObject app = theirs.getJSONObject(keys.next());
                if (!app.optBoolean("shared", true)) {
                    continue;
                }
                String packageId = app.getString("package");
                JSONObject item = items.optJSONObject(packageId);
                if (item == null) {
                    JSONObject fields = appFields(app);
                    item = new JSONObject().put("name", app.optString("name"))
                            .put("details", fields.put("icon_url", fields.opt("iconImage")))
                            .put("user", new JSONObject());
                    items.put(packageId, item);
                }
                item.getJSONObject("user").put(friend, app.optString("install_time"));
            }
        }
        return items;
    }

    /* MUSIC */

    // A user's songs as the server hands them out: each carries its owner's number.
    private static JSONArray songsOf(String owner, JSONArray kept) throws JSONException {
        JSONArray theirs = new JSONArray();
        for (int i = 0; i < kept.length(); i++) {
            theirs.put(new JSONObject(kept.getJSONObject(i).toString()).put("who", owner));
        }
        return theirs;
    }

    // A song already kept with the same checksum is replaced.
    private void addSongs(String who, JSONArray added) throws JSONException {
        JSONArray theirs = list(songs, who);
        for (int i = 0; i < added.length(); i++) {
            JSONObject song = added.getJSONObject(i);
            for (int j = theirs.length() - 1; j >= 0; j--) {
                if (theirs.getJSONObject(j).optString("checksum").equals(song.optString("checksum"))) {
                    theirs.remove(j);
                }
            }
            theirs.put(song);
        }
    }
}
