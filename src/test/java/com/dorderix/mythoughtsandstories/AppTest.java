package com.dorderix.mythoughtsandstories;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.StoryBackend;

/**
 * Runs the app's activities under Robolectric against a fresh backend replacement on a free port,
 * as the app joins them: activities are started from the intents the app sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public abstract class AppTest {
    /**
     * A new backend for each test, so data one test changes never reaches the next.
     */
    HttpServer server;

    @Before
    public void startBackend() {
        server = StoryBackend.start(0);
        // Ends in "/", so a script name can be appended straight after it.
        System.setProperty("backend.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // Picasso.get() takes its context from this provider, which Robolectric does not create
        // unless asked.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dorderix.mythoughtsandstories.com.squareup.picasso");
    }

    @After
    public void stopBackend() {
        server.stop(0);
    }

    /** The backend's next reply to that script: this status and body (none when empty); later ones are its own. */
    void answerOnce(String script, int status, String body) {
        // HttpServer picks the longest matching path, so this context takes the script's next
        // request; it removes itself first, so it answers only once.
        server.createContext("/" + script, ex -> {
            server.removeContext("/" + script);
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            // -1 sends no body at all.
            ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", 0);
    }

    /** A user of the seed data (u1 StoryTeller1, u2 NightWriter2, u3 DreamReader3) with the dark theme. */
    static void signIn(String id) {
        // commit rather than apply, so the values are written before the next activity reads them.
        prefs().edit().putString("theme", "dark").putString("id", id).commit();
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Lets the main thread handle the screen's first requests and replies.
        idle(300);
        return activity;
    }

    /** Runs the main thread (its clock too) for about that many milliseconds. */
    static void idle(long millis) {
        // Each step moves the main looper's clock 50 ms and sleeps 10 ms of real time, so
        // background tasks can finish; 1000 ms takes 20 steps.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
    }

    /** Runs the main thread until the condition holds, failing after ten seconds. */
    static void waitFor(String what, BooleanSupplier condition) {
        // Real time, not looper time, because the backend and the tasks run on other threads.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app started, created with the intent the app gave. */
    static Activity follow() {
        waitFor("an activity to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the app to start an activity of that type, and returns the intent it gave. */
    static Intent started(Class<? extends Activity> type) {
        waitFor(type.getSimpleName() + " to start", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            // Starts of other activities are dropped, so an earlier start can't hide the one
            // awaited.
            if (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(type.getName()))) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static View view(Activity activity, String idName) {
        return view(activity.getWindow().getDecorView(), idName);
    }

    static View view(View root, String idName) {
        // Ids are looked up by name at run time, so the tests need no R constants.
        int id = root.getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        View view = root.findViewById(id);
        assertNotNull("no view " + idName, view);
        return view;
    }

    static void click(Activity activity, String idName) {
        view(activity, idName).performClick();
        idle(100);
    }

    static String text(Activity activity, String idName) {
        return ((TextView) view(activity, idName)).getText().toString();
    }

    /** Every text the views under root show, one a line. */
    static String screen(View root) {
        StringBuilder out = new StringBuilder();
        // A hidden subtree adds nothing, so the text of gone views never counts.
        if (root.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (root instanceof TextView) {
            out.append(((TextView) root).getText()).append('\n');
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.append(screen(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out.toString();
    }

    static String screen(Activity activity) {
        return screen(activity.getWindow().getDecorView());
    }

    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as no dialog.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
