/*
 * Drives the chat screen against the backend and opens it as the app does: sign in, tap a
 * partner's card in the chat list, then build the activity from the intent the list sent. The
 * tests cover loading, sending, polling between two open screens of the two partners, refusal when
 * blocked, and polling that survives a malformed reply and rests while paused. One test puts a
 * recording proxy in front of the backend by replacing the "backend.url" property, and the proxy
 * is stopped after each test.
 */
package com.dorderix.mythoughtsandstories;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorderix.mythoughtsandstories.chat.ActivityChat;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityChatTest extends ScreenTestBase {
    /**
     * The proxy's server thread adds to this list while the test thread reads and clears it, so it
     * has to be a thread-safe list.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    HttpServer proxy;

    @Test
    public void chatLoadsSendsReportsOnlineStatusAndGoesBackToTheList() throws Exception {
        recordRequests();
        ActivityController<ActivityChat> controller = openChat("u1", 0);
        ActivityChat chat = controller.get();
        assertEquals("NightWriter2", text(chat, "userName"));
        waitFor("the messages", () -> bubbles(chat) == 2);
        assertTrue(screen(chat).contains("Loved your bench story!"));
        assertTrue(screen(chat).contains("Thank you! Yours too."));

        send(chat, "See you at the bench");
        // Checked right after the tap with no waitFor, so the new bubble is drawn without waiting
        // for a reply.
        assertEquals(3, bubbles(chat));
        // Read straight from the backend on u2's side, which proves the message was stored and not
        // only drawn.
        waitFor("the message to be saved", () -> get("mts_getchat_msgs.php?id=u2&withid=u1").contains("See you at the bench"));

        waitFor("online", () -> requests.contains("GET /mts_save_online.php?id=u1&ty=1"));
        controller.pause();
        waitFor("offline on pause", () -> requests.contains("GET /mts_save_online.php?id=u1&ty=0"));
        // Cleared so that the ty=1 awaited next comes from the resume and not from the report
        // already logged when the screen opened.
        requests.clear();
        controller.resume();
        waitFor("online on resume", () -> requests.contains("GET /mts_save_online.php?id=u1&ty=1"));

        chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        started(ChatsList.class);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void pollingBringsEachNewPartnerMessageOnce() {
        // Two screens stay open at once: u1 with u2, and u2 with its first card, StoryTeller1
        // (u1). Each send can reach the other screen only through polling.
        ActivityChat mine = openChat("u1", 0).get();
        waitFor("my messages", () -> bubbles(mine) == 2);
        ActivityChat theirs = openChat("u2", 0).get();
        waitFor("their messages", () -> bubbles(theirs) == 2);

        // Bubble counts: theirs goes from 2 to 3 on sending and mine from 2 to 3 by poll; then
        // both reach 4, then both reach 5. Two more seconds of polling must add nothing, so no
        // message is shown twice.
        send(theirs, "Are you there?");
        waitFor("the poll", () -> bubbles(mine) == 3 && screen(mine).contains("Are you there?"));
        send(mine, "Yes, here");
        waitFor("the poll back", () -> bubbles(theirs) == 4 && screen(theirs).contains("Yes, here"));
        send(theirs, "Great");
        waitFor("the next message past maxId", () -> bubbles(mine) == 5 && screen(mine).contains("Great"));
        idle(2000);
        assertEquals(5, bubbles(mine));
        assertEquals(5, bubbles(theirs));
    }

    @Test
    public void aMessageToAPartnerWhoBlockedYouIsRefused() {
        // The block is made from u2's own list, so the refusal u1 meets later comes from the
        // backend.
        signIn("u2");
        ChatsListTest.menu(ChatsListTest.open(), 0, "block"); // u2 blocks StoryTeller1
        ActivityChat chat = openChat("u1", 0).get();
        waitFor("the messages", () -> bubbles(chat) == 2);
        send(chat, "Hello?");
        waitFor("the reply", () -> "Message not sent. You are blocked by the user.".equals(toast()));
        assertFalse(get("mts_getchat_msgs.php?id=u2&withid=u1").contains("Hello?"));
    }

    @Test
    public void pollingOutlivesAMalformedReplyAndRestsWhileTheScreenIsPaused() {
        ActivityController<ActivityChat> controller = openChat("u1", 0);
        ActivityChat chat = controller.get();
        waitFor("the messages", () -> bubbles(chat) == 2);
        // Only the next reply of the new-messages script is a one-item array whose rowid is not a
        // number. The 500 ms gives a poll the time to take it.
        answerOnce("mts_getchat_new.php", 200, "[{\"rowid\":\"x\"}]");
        idle(500);
        controller.pause();
        // While the screen is paused, a message from u2 to u1 is saved straight on the backend,
        // and a second of looper time must bring no bubble.
        backend("mts_save_chatmsg.php", "uid=u2&withid=u1&msg=Still+there");
        idle(1000);
        assertEquals(2, bubbles(chat));
        controller.resume();
        // The message arrives after resume, so polling went on past the malformed reply.
        waitFor("the message after resume", () -> bubbles(chat) == 3 && screen(chat).contains("Still there"));
    }

    /** Signs in, opens the chat list and taps the partner's card. */
    static ActivityController<ActivityChat> openChat(String id, int position) {
        signIn(id);
        ChatsListTest.card(ChatsListTest.open(), position).performClick();
        // Built from the intent the chat list sent, as started() returns it after skipping any
        // other activity started in the meantime.
        ActivityController<ActivityChat> controller = Robolectric.buildActivity(ActivityChat.class, started(ActivityChat.class)).setup();
        idle(300);
        return controller;
    }

    static int bubbles(ActivityChat chat) {
        return ((LinearLayout) view(chat, "layout1")).getChildCount();
    }

    static void send(ActivityChat chat, String message) {
        ((EditText) view(chat, "et_Message")).setText(message);
        click(chat, "send");
    }

    /** The check only: a backend reply read directly. */
    static String get(String query) {
        // backend.url is read at call time, so while the proxy is set this check also passes
        // through it and is recorded.
        try (InputStream in = new URL(System.getProperty("backend.url") + query).openStream()) {
            return new String(in.readAllBytes(), UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Puts a proxy between the app and the backend that records each request line. */
    void recordRequests() throws Exception {
        // Taken before the property is replaced, so the proxy forwards to the real backend and not
        // to itself.
        String target = System.getProperty("backend.url");
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            // substring(1) drops the URI's leading '/', because the base already ends in one, as
            // get() also assumes.
            HttpURLConnection c = (HttpURLConnection) new URL(target + ex.getRequestURI().toString().substring(1)).openConnection();
            c.setRequestMethod(ex.getRequestMethod());
            // Output is opened only when there is a body, so a GET without a body is forwarded as
            // a GET.
            if (body.length > 0) {
                c.setDoOutput(true);
                c.getOutputStream().write(body);
            }
            byte[] reply = c.getInputStream().readAllBytes();
            // The backend's status is passed on. A length of -1 tells HttpServer there is no body,
            // where 0 would mean a chunked one.
            ex.sendResponseHeaders(c.getResponseCode(), reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply);
            }
        });
        proxy.start();
        System.setProperty("backend.url", "http://127.0.0.1:" + proxy.getAddress().getPort() + "/");
    }

    @After
    public void stopProxy() {
        if (proxy != null) proxy.stop(0);
    }
}
