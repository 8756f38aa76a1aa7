/*
 * Drives SelectTheme and UserName and checks which preference each choice writes, which screen
 * follows and which toast shows. The theme test resolves mainBackground on the home screen, so it
 * proves the style was applied and not only stored. The name tests cover the client-side rule:
 * longer than 8 characters, letters and digits only. They also cover the server replies success,
 * already, no and Try Later, and HTTP 500 errors. script() swaps in a local server that gives
 * every request one fixed JSON reply and counts hits, so a test can show that nothing was sent.
 */
package com.dorderix.mythoughtsandstories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.TypedValue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The theme picker and the username screen, and UserName's name rule and replies. */
public class ThemeAndNameTest extends ScreenTestBase {
    /**
     * Set by script() and stopped after each test, so every test that scripts replies starts its
     * own server.
     */
    HttpServer scripted;

    @After
    public void stopScripted() {
        if (scripted != null) scripted.stop(0);
    }

    @Test
    public void eachSwatchOrLabelStoresTheThemeRestartsAndTheThemeApplies() {
        // Each row holds the view id to click, the theme value expected in prefs and the expected
        // mainBackground as uppercase hex. The two white controls give the same theme and colour.
        String[][] choices = {{"white", "light", "FFFFFFFF"}, {"whiteText", "light", "FFFFFFFF"}, {"blackText", "dark", "FF121212"}};
        for (String[] c : choices) {
            // Clearing prefs each round removes the stored theme and id, so Logo_Page opens the
            // picker again.
            prefs().edit().clear().commit();
            start(Logo_Page.class);
            Activity picker = follow();
            click(picker, c[0]);
            // The first argument is the failure message, naming the control under test.
            assertEquals(c[0], c[1], prefs().getString("theme", "0"));
            assertTrue(picker.isFinishing());
            assertTrue(follow() instanceof Logo_Page);
            Activity home = follow();
            assertTrue(home instanceof Single_Page_Home);
            TypedValue value = new TypedValue();
            home.getTheme().resolveAttribute(R.attr.mainBackground, value, true);
            // Integer.toHexString gives lowercase digits, hence toUpperCase before comparing with
            // the table.
            assertEquals(c[0], c[2], Integer.toHexString(value.data).toUpperCase());
        }
    }

    @Test
    public void homeSendsANamelessUserToUserNameWhichSavesATypedOrAGeneratedName() {
        signIn("u7");
        start(Single_Page_Home.class);
        // Home starts UserName for a user with no name, and the test then launches that intent.
        UserName page = start(UserName.class, started(UserName.class));
        // Before a name is chosen, the stored username reads "0", not the empty default passed
        // here.
        assertEquals("0", prefs().getString("username", ""));
        type(page, "editUserName", "NewWriter77");
        click(page, "button_username");
        waitForToast("User name created");
        assertEquals("NewWriter77", prefs().getString("username", ""));
        started(Single_Page_Home.class);
        // The profile script answers with a JSON string, hence the quotes around the name.
        assertEquals("\"NewWriter77\"", backend("mts_getprofile.php?id=u7", null));

        signIn("u8");
        start(Single_Page_Home.class);
        page = start(UserName.class, started(UserName.class));
        click(page, "button_anonymous");
        // The number after Anonymous is not fixed, so the test waits on the prefix and then reuses
        // whatever was stored.
        waitFor("a generated name", () -> prefs().getString("username", "").startsWith("Anonymous"));
        started(Single_Page_Home.class);
        assertEquals("\"" + prefs().getString("username", "") + "\"", backend("mts_getprofile.php?id=u8", null));
    }

    @Test
    public void nameRuleRefusesShortOrNonAlphanumericNamesBeforeSending() {
        // Every request is answered "success", so only the hit count shows whether the app sent
        // anything.
        AtomicInteger hits = script(new AtomicReference<>("\"success\""));
        signIn("u9");
        UserName page = start(UserName.class);
        // Eight characters is still too short, because the length must exceed 8. The underscore
        // and the space are refused, and so is the empty string. Each gets the same toast.
        for (String bad : new String[]{"abcdefgh", "abcdefgh_", "abc defgh1", ""}) {
            type(page, "editUserName", bad);
            click(page, "button_username");
            assertEquals(bad, "User name length must be more than 8.\n Username can contain alphabets and numbers", toast());
        }
        // The pause gives any stray request time to reach the scripted server before zero hits is
        // checked.
        idle(300);
        assertEquals(0, hits.get());
        // Nine letters and digits is the shortest name that passes, and it produces exactly one
        // request.
        type(page, "editUserName", "abcdefgh1");
        click(page, "button_username");
        waitForToast("User name created");
        assertEquals(1, hits.get());
    }

    @Test
    public void repliesAlreadyNoAndLaterStayOnTheScreenWithTheirMessage() {
        signIn("u9");
        UserName page = start(UserName.class);
        type(page, "editUserName", "storyteller1");   // taken by u1, whatever the case
        click(page, "button_username");
        waitForToast("User name already exists. Try another name");
        // After an "already" reply the text box is emptied.
        assertEquals("", text(page, "editUserName"));

        AtomicReference<String> reply = new AtomicReference<>("\"no\"");
        script(reply);
        type(page, "editUserName", "FreshName99");
        click(page, "button_username");
        // A "no" reply shows the longer server-side message, laid out differently from the
        // client-side toast above.
        waitForToast("Enter user name.\nUser name length must be more than 8.\nUsername can contain alphabets and numbers");
        // The scripted server also answers the generated-name button, so changing the shared reply
        // tests Try Later on that path.
        reply.set("\"Try Later\"");
        click(page, "button_anonymous");
        waitForToast("Try Later");
        idle(300);
        // Neither failure leaves the screen or stores a username, so the "none" default still
        // reads back.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals("none", prefs().getString("username", "none"));
    }

    @Test
    public void anErrorStatusForEitherNameAsksToTryLater() {
        signIn("u9");
        UserName page = start(UserName.class);
        // The named script returns HTTP 500 with an empty body before its button is pressed.
        answerOnce("mts_username.php", 500, "");
        type(page, "editUserName", "FreshName99");
        click(page, "button_username");
        waitForToast("Try Later");
        // The toasts are reset so the second wait cannot be satisfied by the first Try Later.
        ShadowToast.reset();
        answerOnce("mts_username_gen.php", 500, "");
        click(page, "button_anonymous");
        waitForToast("Try Later");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals("none", prefs().getString("username", "none"));
    }

    /** Points the app at a server answering every script with the given reply; returns its hit count. */
    AtomicInteger script(AtomicReference<String> reply) {
        AtomicInteger hits = new AtomicInteger();
        try {
            // Port 0 lets the system pick a free port. A bind failure becomes a test failure
            // instead of a checked exception.
            scripted = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // The "/" context catches every path, so each script name gets the same reply and adds one
        // hit.
        scripted.createContext("/", ex -> {
            hits.incrementAndGet();
            // The reply is read on every request, so a test can change it between clicks, as the
            // Try Later test does.
            byte[] body = reply.get().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        scripted.start();
        // backend.url is pointed at the scripted server, and the hit counts show that later app
        // requests arrive there.
        System.setProperty("backend.url", "http://127.0.0.1:" + scripted.getAddress().getPort() + "/");
        return hits;
    }
}
