package com.dorderix.mythoughtsandstories;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Small helpers shared by the screen tests: list rows, typing, the back key and direct backend calls. */
public abstract class ScreenTestBase extends AppTest {

    /** The text of every row of the list, in adapter order, scrolling to the rows not laid out. */
    static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // The adapter is read on every pass because it can still be null or change while rows
        // load.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            // Rows not laid out have no holder, so the list scrolls there and idles to bind them.
            if (list.findViewHolderForAdapterPosition(i) == null) {
                list.scrollToPosition(i);
                idle(50);
            }
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A row that still won't bind is kept as "?", so the result stays as long as the
            // adapter count.
            out.add(holder == null ? "?" : screen(holder.itemView).trim());
        }
        return out;
    }

    static RecyclerView list(Activity activity, String idName) {
        return (RecyclerView) view(activity, idName);
    }

    /** Waits for a row containing the text, scrolls to it and returns its view as laid out. */
    static View row(RecyclerView list, String text) {
        // The index is an array so the lambda can write it. It stays -1 until a row matches.
        int[] at = {-1};
        waitFor("a row with " + text, () -> {
            List<String> rows = rows(list);
            // Only the first matching row is taken.
            for (int i = 0; i < rows.size() && at[0] < 0; i++) if (rows.get(i).contains(text)) at[0] = i;
            return at[0] >= 0;
        });
        // rows() may have left the list scrolled elsewhere, so it scrolls back and waits for that
        // row to be bound.
        list.scrollToPosition(at[0]);
        waitFor("row " + at[0] + " laid out", () -> list.findViewHolderForAdapterPosition(at[0]) != null);
        return list.findViewHolderForAdapterPosition(at[0]).itemView;
    }

    static void clickRow(RecyclerView list, String text) {
        row(list, text).performClick();
        idle(100);
    }

    static void type(Activity activity, String idName, String text) {
        ((EditText) view(activity, idName)).setText(text);
    }

    static void pressBack(Activity activity) {
        // Both down and up are sent, since back handling usually fires on the up event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(100);
    }

    static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    /** The next intent the app started, whatever its target (also ones leaving the app). */
    static Intent nextIntent() {
        // peek waits without using up the intent; get then takes it off the queue.
        waitFor("an intent", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void clearIntents() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
    }

    /** Calls a backend script directly (GET, or POST when form is given), to arrange or check data. */
    static String backend(String pathAndQuery, String form) {
        try {
            // backend.url is expected to end with "/", since the path is appended directly.
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("backend.url") + pathAndQuery).openConnection();
            if (form != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // For an error status getInputStream throws, so a failing script fails the test here.
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                return body.toString(StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void assertContains(String text, String part) {
        assertTrue("expected \"" + part + "\" in:\n" + text, text.contains(part));
    }
}
