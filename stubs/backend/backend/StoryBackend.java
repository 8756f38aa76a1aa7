/*
 * Stand-in for the app's server scripts (mts_*.php and my_apps_pics/myAppsPics.php), which are not
 * available: a small working backend for local runs and tests. Plain JDK HttpServer, all data in
 * memory, seeded at start from the classpath resource /backend/seed.json (beside this file).
 * Scripts are matched by the last ".php" path segment, whatever prefix comes before it. Scripts the
 * app reads through Retrofit/Gson answer JSON (strings as JSON literals, "nothing" as null); the
 * others (read as raw text by the app's HTTP tasks) answer plain text or bare JSON arrays.
 * Run: java backend.StoryBackend PORT   (tests: StoryBackend.start(0))
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StoryBackend {
    static final List<String> CATEGORIES = List.of("All", "Love", "Crush", "Other", "For Kids", "Fiction", "At Work", "Family", "Friend");
    /** Scripts read by the app as raw text; all others are read through Retrofit's Gson converter. */
    static final Set<String> RAW = Set.of("mts_getAllBlogs", "mts_updateBlogView", "mts_saveblogpoint", "mts_referredcheck",
            "mts_getRefProfile", "mts_getchatlist", "mts_save_mbc", "mts_getchat_msgs", "mts_getchat_new", "mts_save_chatmsg", "mts_save_online");
    /**
     * Raw-text list scripts answer this instead of an empty array when they have no rows.
     */
    static final String NA = "[\"NA\"]";
    /**
     * These are page sizes, the feed cap, and the reward per completed referral; 3 completed
     * referrals give pending_amt "30".
     */
    static final int STORY_PAGE = 5, BLOG_PAGE = 6, FEED_MAX = 30, REF_REWARD = 10;
    /**
     * A separate sentinel, because a null reply is valid and is sent as JSON null with status 200.
     */
    static final Object NOT_FOUND = new Object();
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final class User {
        final String id;
        /**
         * An empty name means the user has not been named yet; chat lists and referral codes skip
         * such users.
         */
        String name = "", refBy, online = "0";
        int points;
        final Set<String> credited = new HashSet<>();   // "s12" story points, "b3" blog points
        User(String id) { this.id = id; }
    }

    static final class Story {
        int id, views, reports;
        long pub;                                        // publish order, for newest first
        String owner, title = "", content = "", category = "Other", created = "";
        /**
         * A story stays a draft until it is saved with type=No, and drafts are never listed or
         * readable by others.
         */
        boolean draft = true;
        final List<String[]> comments = new ArrayList<>(); // {commenter id, text}
    }

    static final class Msg {
        int rowid;
        String uid, withid, msg, sent;
        boolean read;
        /**
         * Ids of the users who cleared this conversation; the message stays visible to the other
         * side.
         */
        final Set<String> clearedBy = new HashSet<>();
    }

    /**
     * Insertion order fixes the order of chat lists and of name lookups.
     */
    private final Map<String, User> users = new LinkedHashMap<>();
    /**
     * Sorted by id, so scans visit stories from the oldest id up.
     */
    private final Map<Integer, Story> stories = new TreeMap<>();
    private final List<Map<String, String>> feed = new ArrayList<>();
    /**
     * Maps an owner id to comment events on that owner's stories written by other users.
     */
    private final Map<String, List<Map<String, String>>> notify = new HashMap<>();
    private final List<Map<String, String>> blogs = new ArrayList<>();
    private final List<Map<String, String>> apps = new ArrayList<>();
    private final List<Msg> msgs = new ArrayList<>();
    private final Map<String, String> chatPrefs = new HashMap<>(); // id \n withid \n M|B -> Yes/No
    private int nextStory = 1, nextRow = 1;
    private long pubSeq;

    /** Starts a server on 127.0.0.1 (port 0 = any free port) with fresh data seeded from seed.json. */
    public static HttpServer start(int port) {
        // Each start gets its own instance, so servers never share data.
        StoryBackend b = new StoryBackend();
        b.seed();
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            // handle is synchronized, so the plain collections here see one request at a time.
            s.createContext("/", b::handle);
            s.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StoryBackend listening on http://127.0.0.1:" + s.getAddress().getPort() + "/");
    }

    // ---------------------------------------------------------------- seeding

    private void seed() {
        JsonObject root;
        try (InputStream in = StoryBackend.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) throw new IllegalStateException("resource /backend/seed.json not found");
            root = GSON.fromJson(new InputStreamReader(in, UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement e : root.getAsJsonArray("apps")) apps.add(strings(e.getAsJsonObject()));
        for (JsonElement e : root.getAsJsonArray("blogs")) blogs.add(strings(e.getAsJsonObject()));
        List<Map<String, String>> events = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = user(str(o, "id"));
            u.name = str(o, "username");
            // A missing points value means zero.
            u.points = o.has("points") ? o.get("points").getAsInt() : 0;
            u.refBy = o.has("ref_by") ? str(o, "ref_by") : null;
            events.add(event("New User", " joined the community", "0", u.name, "0", str(o, "joined")));
        }
        for (JsonElement e : root.getAsJsonArray("stories")) {
            JsonObject o = e.getAsJsonObject();
            Story s = new Story();
            s.id = o.get("id").getAsInt();
            s.owner = str(o, "owner");
            s.title = str(o, "title");
            s.content = str(o, "content");
            s.category = str(o, "category");
            s.created = str(o, "created");
            s.views = o.has("views") ? o.get("views").getAsInt() : 0;
            // Only an explicit true makes a seeded story a draft.
            s.draft = o.has("draft") && o.get("draft").getAsBoolean();
            if (!s.draft) {
                // The order of the seed file sets publish order: later entries count as newer.
                s.pub = ++pubSeq;
                events.add(event("New Story", " published ", "" + s.id, name(s.owner), s.title, s.created));
            }
            stories.put(s.id, s);
            // Keeps new story ids above every seeded id.
            nextStory = Math.max(nextStory, s.id + 1);
        }
        for (JsonElement e : root.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            Story s = stories.get(o.get("sid").getAsInt());
            s.comments.add(new String[]{str(o, "user"), str(o, "comment")});
            Map<String, String> ev = event("Comment Story", " commented on ", "" + s.id, name(str(o, "user")), s.title, str(o, "dt"));
            events.add(ev);
            // Only comments by someone other than the owner notify the owner.
            if (!s.owner.equals(str(o, "user"))) notify.computeIfAbsent(s.owner, k -> new ArrayList<>()).add(ev);
        }
        // The dates sort as text, which matches time order only because all of them use the
        // yyyy-MM-dd HH:mm:ss form. The sort is stable, so equal dates keep their seed order.
        events.sort(Comparator.comparing(m -> m.get("dt")));
        feed.addAll(events);
        // Unlike the other arrays, messages may be absent.
        if (root.has("messages")) for (JsonElement e : root.getAsJsonArray("messages")) {
            JsonObject o = e.getAsJsonObject();
            addMsg(str(o, "uid"), str(o, "withid"), str(o, "msg"), str(o, "sent_date"));
        }
    }

    private static Map<String, String> strings(JsonObject o) {
        Map<String, String> m = new LinkedHashMap<>();
        // Each value must be a JSON primitive; numbers become their text.
        o.entrySet().forEach(en -> m.put(en.getKey(), en.getValue().getAsString()));
        return m;
    }

    private static String str(JsonObject o, String k) {
        // A missing key and a JSON null both give "".
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String[] segs = ex.getRequestURI().getPath().split("/"); // a trailing "/" leaves no empty last segment
            // A path of just "/" splits into an empty array.
            String last = segs.length == 0 ? "" : segs[segs.length - 1];
            Object reply = NOT_FOUND;
            String script = "";
            // Only the last segment counts, so any prefix reaches the same script.
            if (last.endsWith(".php")) {
                script = last.substring(0, last.length() - 4);
                Map<String, String> p = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), p);
                boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
                // Body fields are parsed after the query, so a repeated key takes its value from
                // the body.
                if (post) parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
                reply = route(script, post, p);
            }
            if (reply == NOT_FOUND) {
                send(ex, 404, "text/plain", "Not Found");
            } else if (RAW.contains(script) && reply instanceof String) {
                send(ex, 200, "text/plain", (String) reply);
            } else {
                send(ex, 200, "application/json", GSON.toJson(reply));
            }
        } catch (RuntimeException e) {
            // A runtime failure in a script, such as a non-numeric view_count, becomes a 500 with
            // the exception text.
            send(ex, 500, "text/plain", "Server error: " + e);
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        // -1 tells HttpServer there is no body; a length of 0 would mean chunked encoding.
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            // A key with no '=' maps to "", and a later duplicate replaces an earlier one.
            into.put(dec(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : dec(pair.substring(eq + 1)));
        }
    }

    private static String dec(String s) {
        try {
            // Turns '+' into a space; a malformed escape such as "a%2" is kept as given.
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- scripts

    private Object route(String script, boolean post, Map<String, String> p) {
        // Requests without an id act on the user "".
        String id = p.getOrDefault("id", "");
        switch (script) {
            case "mts_username":
                // A GET reports the current name, or "no" while the user is unnamed.
                if (!post) return name(id).isEmpty() ? "no" : name(id);
                return setName(id, p.getOrDefault("username", "").trim());
            case "mts_username_gen": return genName(id);
            case "mts_getprofile": return name(id);
            // Reading the points of an unknown user gives 0 and creates no user.
            case "mts_gettotalpoints": return String.valueOf(users.containsKey(id) ? users.get(id).points : 0);
            case "mts_getcategory": {
                List<Map<String, String>> l = new ArrayList<>();
                for (String c : CATEGORIES) l.add(Map.of("category", c));
                return l;
            }
            case "mts_getstories": return getStories(p);
            case "mts_getdraft": return getDraft(id, p);
            case "mts_savedraft": return saveDraft(id, p);
            case "mts_deletestory": {
                Story s = story(p.get("sid"));
                // Only the owner's drafts can be deleted; a published story has to be hidden
                // first.
                if (s == null || !s.owner.equals(id) || !s.draft) return "Try later";
                stories.remove(s.id);
                return "Done";
            }
            case "mts_hidestory": {
                Story s = story(p.get("sid"));
                if (s == null || !s.owner.equals(id) || s.draft) return "No";
                // Hiding drops the comments and returns the story to the drafts; a later publish
                // gives it a new pub.
                s.comments.clear();
                s.draft = true;
                return "Done";
            }
            case "mts_reportstory": {
                Story s = story(p.get("sid"));
                if (s == null) return "No";
                s.reports++;
                return "Done";
            }
            case "mts_getcomment": {
                Story s = story(p.get("sid"));
                // No comments gives JSON null rather than [].
                if (s == null || s.comments.isEmpty()) return null;
                List<Map<String, String>> l = new ArrayList<>();
                for (String[] c : s.comments) l.add(map("user", name(c[0]), "comment", c[1]));
                return l;
            }
            case "mts_savecomment": return saveComment(id, p);
            case "mts_savepostpoint": {
                Story s = story(p.get("sid"));
                if (s == null || s.draft || id.isEmpty()) return "Try later";
                // A user earns at most one point per story; a repeat answers "Already credited".
                return credit(id, "s" + s.id) ? "Done" : "Already credited";
            }
            case "mts_getnotify": return newestFirst(notify.getOrDefault(id, List.of()), Integer.MAX_VALUE);
            case "mts_getfeed": return newestFirst(feed, FEED_MAX);
            case "myAppsPics": {
                List<Map<String, String>> l = new ArrayList<>();
                // Leaves out the caller's own app.
                for (Map<String, String> a : apps) if (!a.get("app_name").equals(p.get("appName"))) l.add(a);
                return l;
            }
            case "mts_getAllBlogs": {
                List<Map<String, String>> l = page(blogs, page(p), BLOG_PAGE);
                return l.isEmpty() ? NA : l;
            }
            case "mts_updateBlogView": {
                Map<String, String> b = blog(id);
                if (b == null) return "No";
                b.put("view_count", String.valueOf(Integer.parseInt(b.get("view_count")) + 1));
                return "Done";
            }
            case "mts_saveblogpoint": {
                Map<String, String> b = blog(p.get("bid"));
                if (b == null || id.isEmpty()) return "Try later";
                return credit(id, "b" + b.get("id")) ? "Done" : "Already credited";
            }
            // A GET answers "allow" only while the user has no referrer.
            case "mts_referredcheck": return post ? applyRef(id, p.getOrDefault("ref", "").trim()) : (user(id).refBy == null ? "allow" : "no");
            case "mts_getRefProfile": {
                int refs = 0, done = 0;
                for (User u : users.values()) {
                    if (!id.equals(u.refBy)) continue;
                    refs++;
                    // A referral counts as completed once the referred user has a published story.
                    if (stories.values().stream().anyMatch(s -> s.owner.equals(u.id) && !s.draft)) done++;
                }
                return List.of(map("ref_count", "" + refs, "completed_refs", "" + done, "paid_amt", "0", "pending_amt", "" + done * REF_REWARD));
            }
            case "mts_getchatlist": return chatList(id);
            case "mts_save_mbc": {
                String with = p.getOrDefault("withid", ""), type = p.getOrDefault("type", "");
                if (type.equals("M") || type.equals("B")) {
                    // Any casing of "Yes" turns the setting on; anything else turns it off.
                    chatPrefs.put(id + "\n" + with + "\n" + type, "Yes".equalsIgnoreCase(p.get("val")) ? "Yes" : "No");
                } else if (type.equals("C")) {
                    for (Msg m : msgs) {
                        if (between(m, id, with)) {
                            m.clearedBy.add(id);
                            // Clearing also marks the caller's incoming messages read, so they
                            // leave the unread count.
                            if (m.withid.equals(id)) m.read = true;
                        }
                    }
                } else return "No";
                return "Done";
            }
            case "mts_getchat_msgs": return chatMsgs(id, p.getOrDefault("withid", ""), -1);
            // A missing or non-numeric maxId gives -1, which returns the whole conversation.
            case "mts_getchat_new": return chatMsgs(id, p.getOrDefault("withid", ""), num(p.get("maxId")));
            case "mts_save_chatmsg": {
                String uid = p.getOrDefault("uid", ""), with = p.getOrDefault("withid", ""), msg = p.getOrDefault("msg", "");
                if (uid.isEmpty() || with.isEmpty() || msg.trim().isEmpty()) return "Try later";
                // The key is the recipient's block setting on the sender, so a block works in one
                // direction only.
                if ("Yes".equals(chatPrefs.get(with + "\n" + uid + "\nB"))) return "blocked";
                String sent = p.getOrDefault("sentdate", "");
                addMsg(uid, with, msg, sent.isEmpty() ? now() : sent);
                return "Done";
            }
            case "mts_save_online":
                user(id).online = "1".equals(p.get("ty")) ? "1" : "0";
                return "Done";
            default:
                return NOT_FOUND;
        }
    }

    private String setName(String id, String n) {
        // The name needs more than 8 characters, all ASCII letters or digits: "abcdefgh" is
        // refused, "abcdefgh1" is accepted.
        if (n.length() <= 8 || !n.matches("[A-Za-z0-9]+")) return "no";
        // Names are compared ignoring case, and the user's own current name does not count as
        // taken.
        if (taken(n, id)) return "already";
        User u = user(id);
        boolean isNew = u.name.isEmpty();
        u.name = n;
        // Only a user's first name adds a "joined" event to the feed.
        if (isNew) joined(u);
        return "success";
    }

    private String genName(String id) {
        User u = user(id);
        // A user who already has a name keeps it.
        if (!u.name.isEmpty()) return u.name; // already named: keep it
        // The user was added just above, so the count includes them: with 4 users the first try is
        // Anonymous1004.
        int n = 1000 + users.size();
        while (taken("Anonymous" + n, id)) n++;
        u.name = "Anonymous" + n;
        joined(u);
        return u.name;
    }

    private boolean taken(String n, String exceptId) {
        for (User u : users.values()) if (!u.id.equals(exceptId) && u.name.equalsIgnoreCase(n)) return true;
        return false;
    }

    private void joined(User u) {
        feed.add(event("New User", " joined the community", "0", u.name, "0", now()));
    }

    private Object getStories(Map<String, String> p) {
        String cat = p.getOrDefault("cat", "");
        List<Story> l = new ArrayList<>();
        for (Story s : stories.values())
            if (!s.draft && (cat.isEmpty() || cat.equals("All") || cat.equals(s.category))) l.add(s);
        // Newest published first.
        l.sort(Comparator.comparingLong((Story s) -> s.pub).reversed());
        List<Map<String, String>> out = new ArrayList<>();
        for (Story s : page(l, page(p), STORY_PAGE))
            out.add(map("storyId", "" + s.id, "title", s.title, "content", s.content, "created", s.created,
                    "category", s.category, "author", name(s.owner)));
        // A page past the end gives null, not an empty list.
        return out.isEmpty() ? null : out;
    }

    private Object getDraft(String id, Map<String, String> p) {
        if (!p.containsKey("sid")) {
            List<Map<String, String>> l = new ArrayList<>();
            // Inserting at the front reverses the ascending id order, so the highest id comes
            // first.
            for (Story s : stories.values())
                if (s.draft && s.owner.equals(id)) l.add(0, map("title", s.title, "content", s.content, "sid", "" + s.id));
            return l.isEmpty() ? null : l;
        }
        Story s = story(p.get("sid"));
        // The reader view works for any user, counts a view, and never shows drafts.
        if ("V".equalsIgnoreCase(p.get("ty"))) {
            if (s == null || s.draft) return null;
            s.views++;
            return List.of(map("title", s.title, "content", s.content, "author", name(s.owner), "view_count", "" + s.views,
                    "aid", s.owner, "aname", name(s.owner), "id", s.owner, "requestPay", "No"));
        }
        // Without ty=V only the owner gets the story back, whether it is a draft or published.
        if (s == null || !s.owner.equals(id)) return null;
        return List.of(map("title", s.title, "content", s.content, "sid", "" + s.id));
    }

    private String saveDraft(String id, Map<String, String> p) {
        String sid = p.getOrDefault("sid", "0");
        // A sid of "" or "0" creates a new story, and a new story needs an id.
        boolean create = sid.isEmpty() || sid.equals("0");
        Story s;
        if (create) {
            if (id.isEmpty()) return "Try later";
            s = new Story();
            s.id = nextStory++;
            s.owner = id;
            s.created = now();
            stories.put(s.id, s);
        } else {
            s = story(sid);
            if (s == null || !s.owner.equals(id)) return "Try later";
        }
        // A field that is missing keeps its old value.
        s.title = p.getOrDefault("title", s.title);
        s.content = p.getOrDefault("content", s.content);
        String cat = p.getOrDefault("category", "");
        // Only a known category other than "All" replaces the current one, so a new story
        // otherwise stays "Other".
        if (CATEGORIES.contains(cat) && !cat.equals("All")) s.category = cat;
        // type defaults to "Yes", which keeps or makes the story a draft. Saving an already
        // published story with "No" does not restamp it.
        if ("No".equalsIgnoreCase(p.getOrDefault("type", "Yes"))) {
            if (s.draft) {
                s.draft = false;
                s.pub = ++pubSeq;
                s.created = now();
                feed.add(event("New Story", " published ", "" + s.id, name(id), s.title, s.created));
            }
        } else {
            s.draft = true;
        }
        // Creating answers the new sid as text; an update answers "Done".
        return create ? String.valueOf(s.id) : "Done";
    }

    private String saveComment(String id, Map<String, String> p) {
        Story s = story(p.get("sid"));
        String text = p.getOrDefault("comment", "").trim();
        // A comment that is only whitespace is refused.
        if (s == null || s.draft || id.isEmpty() || text.isEmpty()) return "Try later";
        s.comments.add(new String[]{id, text});
        Map<String, String> ev = event("Comment Story", " commented on ", "" + s.id, name(id), s.title, now());
        feed.add(ev);
        if (!s.owner.equals(id)) notify.computeIfAbsent(s.owner, k -> new ArrayList<>()).add(ev);
        return "Done";
    }

    private String applyRef(String id, String code) {
        User owner = null;
        // The code is a user name compared ignoring case; if several match, the last one wins.
        for (User u : users.values()) if (!u.name.isEmpty() && u.name.equalsIgnoreCase(code)) owner = u;
        // A code that matches no user, or matches the caller, is "invalid".
        if (owner == null || owner.id.equals(id)) return "invalid";
        User me = user(id);
        // A referrer can be set only once.
        if (me.refBy != null || id.isEmpty()) return "try later";
        me.refBy = owner.id;
        return "done";
    }

    private Object chatList(String id) {
        List<Map<String, String>> l = new ArrayList<>();
        for (User u : users.values()) {
            if (u.id.equals(id) || u.name.isEmpty()) continue;
            // Counts unread messages from u to id that id has not cleared.
            long unread = msgs.stream().filter(m -> m.uid.equals(u.id) && m.withid.equals(id) && !m.read && !m.clearedBy.contains(id)).count();
            l.add(map("uname", u.name, "unread", "" + unread,
                    "muted", chatPrefs.getOrDefault(id + "\n" + u.id + "\nM", "No"),
                    "blocked", chatPrefs.getOrDefault(id + "\n" + u.id + "\nB", "No"), "oauth_uid", u.id));
        }
        return l.isEmpty() ? NA : l;
    }

    /** All messages between id and with (maxId < 0), or only those from with above maxId; marks them read. */
    private Object chatMsgs(String id, String with, int maxId) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Msg m : msgs) {
            if (!between(m, id, with) || m.clearedBy.contains(id)) continue;
            // With maxId set, only the other side's messages with a higher rowid are returned.
            if (maxId >= 0 && (!m.uid.equals(with) || m.rowid <= maxId)) continue;
            if (m.withid.equals(id)) m.read = true;
            Map<String, Object> o = new LinkedHashMap<>();
            // rowid is stored as a number so it is sent as a JSON number, not a string.
            o.put("rowid", m.rowid);
            o.putAll(map("uid", m.uid, "withid", m.withid, "msg", m.msg, "sent_date", m.sent, "name", name(m.uid)));
            l.add(o);
        }
        return l.isEmpty() ? NA : l;
    }

    private static boolean between(Msg m, String a, String b) {
        return (m.uid.equals(a) && m.withid.equals(b)) || (m.uid.equals(b) && m.withid.equals(a));
    }

    private void addMsg(String uid, String with, String text, String sent) {
        Msg m = new Msg();
        // rowid grows across all conversations, which lets maxId act as a cursor.
        m.rowid = nextRow++;
        m.uid = uid;
        m.withid = with;
        m.msg = text;
        m.sent = sent;
        msgs.add(m);
    }

    // ---------------------------------------------------------------- helpers

    private User user(String id) {
        // Creates the user on first use; name() below never creates one.
        return users.computeIfAbsent(id, User::new);
    }

    private String name(String id) {
        User u = users.get(id);
        return u == null ? "" : u.name;
    }

    private boolean credit(String id, String key) {
        User u = user(id);
        // Set.add returns false for a key already credited, so no point is added twice.
        if (!u.credited.add(key)) return false;
        u.points++;
        return true;
    }

    private Story story(String sid) {
        int n = num(sid);
        // A missing or non-numeric sid gives null.
        return n < 0 ? null : stories.get(n);
    }

    private Map<String, String> blog(String bid) {
        for (Map<String, String> b : blogs) if (b.get("id").equals(bid)) return b;
        return null;
    }

    private static int num(String s) {
        try {
            return s == null ? -1 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int page(Map<String, String> p) {
        // A missing, non-numeric or negative page becomes page 0.
        return Math.max(0, num(p.get("page")));
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        // Uses long because page × size can pass the int range, e.g. 500000000 × 6 = 3000000000.
        long from = (long) page * size;
        return from >= all.size() ? List.of() : all.subList((int) from, (int) Math.min(all.size(), from + size));
    }

    private static List<Map<String, String>> newestFirst(List<Map<String, String>> l, int max) {
        List<Map<String, String>> out = new ArrayList<>();
        // The lists are appended in time order, so reading from the end gives newest first, up to
        // max entries.
        for (int i = l.size() - 1; i >= 0 && out.size() < max; i--) out.add(l.get(i));
        return out;
    }

    private static Map<String, String> event(String type, String content, String sid, String user, String title, String dt) {
        return map("type", type, "content", content, "storyid", sid, "username", user, "title", title, "dt", dt);
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        // Arguments alternate key and value; an odd count throws.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static String now() {
        // Uses the same format as the seed dates, so text order stays time order.
        return LocalDateTime.now().format(DT);
    }
}
